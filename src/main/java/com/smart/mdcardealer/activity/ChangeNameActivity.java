/*
 * Edits a user's name. The screen is prefilled with the "name" extra, and saving is only possible
 * once the text is non-empty and differs from that original. On save, the trimmed text, the
 * "user_id" extra and the stored login token are posted through HttpRequest. The reply comes back
 * as a ResultEvent on EventBus, which this activity receives between onCreate and onDestroy. A
 * successful reply closes the screen.
 */
package com.smart.mdcardealer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_name)
    private TextView titleText;
    @ViewInject(R.id.confirm)
    private TextView saveButton; //保存按钮
    @ViewInject(R.id.name)
    private EditText nameEdit;

    private String originalName;
    private int userId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_name);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        // When the extra is missing, userId is -1, and that value is sent unchanged in the
        // request.
        userId = getIntent().getIntExtra("user_id",-1);
        // This must not be null, because afterTextChanged calls equals on it.
        originalName = getIntent().getStringExtra("name"); //获取传过来的用户名
        initView();
        initData();
    }
    private void initData() {
    }

    private void initView() {
        titleText.setText("修改姓名");
        // The text watcher is added only after this prefill, so the prefill does not run it and
        // the button stays disabled by the next line.
        nameEdit.setText(originalName);
        saveButton.setEnabled(false); //禁用确定按钮
        saveButton.setAlpha(0.3f); //设置透明度
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String newNmae = s.toString();
                // The check uses the untrimmed text. For example, with original "Li", typing "Li "
                // gives length 3 and a different string, so the button is enabled, while the
                // posted value after trim is "Li".
                if (newNmae.length() > 0 && !originalName.equals(newNmae)){ //输入不为空且与原名不同
                    saveButton.setEnabled(true); //启用确定按钮
                    saveButton.setAlpha(1f);
                } else {
                    saveButton.setEnabled(false); //禁用确定按钮
                    saveButton.setAlpha(0.3f);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // One listener serves both views, dispatched by view id.
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.confirm:
                //修改姓名
                String token = SharedPrefsUtil.getValue(this, "login_token", "");
                // The text is trimmed before sending; the result is handled in onEventMainThread,
                // matched by this URL.
                HttpRequest.postForJson(ChangeNameActivity.this, "https://api.dealer-app.example/muc/v6/users/v1/cust_user_edit/","token",token,"user_id",userId,"name",nameEdit.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    //获取网络请求结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.dealer-app.example/muc/v6/users/v1/cust_user_edit/")) {
            // On "postError" the screen stays open with no message, so the user can retry.
            if (!result.equals("postError")) {
                finish(); //修改名字成功退出
            }
        }
    }
}
