/*
 * Shows a "review in progress" screen for one of two audit kinds, picked by the "type" intent
 * extra. For "certification" the action button opens CertificationActivity and closes this screen;
 * for "withdrawal" the button is hidden. A cancel request for the withdrawal id is posted through
 * HttpRequest, and its reply comes back as a ResultEvent on EventBus. The activity is registered
 * from onCreate until onDestroy to receive it.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CertificationAuditActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.action_button)
    private Button actionButton;
    @ViewInject(R.id.audit_status)
    private TextView statusText;

    private String auditType; //audit type
    private String withdrawalId; //提现单id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_certification_or_withdrawal_audit);
        x.view().inject(this);
        // The "type" extra must be present, because initView and the click handler call equals on
        // it directly.
        auditType = getIntent().getStringExtra("type");
        withdrawalId = getIntent().getStringExtra("withdrawalId");
        // Registered before any request can be posted, so the reply event has a receiver.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // Any other type value keeps the layout's default text and leaves the button visible with
        // no action.
        if (auditType.equals("certification")){ //certify page audit
            statusText.setText("审核中，请耐心等待");
            actionButton.setText("查看提交的信息");
        }else if (auditType.equals("withdrawal")){ //withdrawal page
            statusText.setText("提现审核中，请耐心等待~");
            actionButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(v -> {
            finish();
        });
        actionButton.setOnClickListener(v -> {
            if (auditType.equals("certification")){  //certify page
                Intent intent = new Intent(this,CertificationActivity.class);
                startActivity(intent);
                // Closing here keeps back navigation from returning to the pending screen.
                finish();
            }else if (auditType.equals("withdrawal")){ //withdrawal page
                //取消提现
                String token = SharedPrefsUtil.getValue(this, "login_token", "");
                // Nothing is handled here; the outcome arrives in onEventMainThread, tagged with
                // this same request URL.
                HttpRequest.postForJson(this,"https://api.dealer-app.example/muc/v6/cardealers/android/v2/withdrawal_cancel/","token",token,"id",withdrawalId);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    //获取网络请求结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // The tag is the request URL, so events from other requests are ignored.
        if (tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v2/withdrawal_cancel/")) { //取消提现
            // Any result other than the "postError" marker counts as success.
            if (! result.equals("postError")){
                UIUtils.showToast(this,"取消成功");
                finish(); //取消成功退出
            }else {
                UIUtils.showToast(this,"操作失败");
            }
        }
    }
}
