/*
 * Shows the outcome of a payment from the query parameters of the URI that opened this activity.
 * The errStr parameter picks the success or failure icon and texts. The stored pay_source value
 * then decides which buttons appear on success. The back label, the close button and the back key
 * all post a removeSelf ResultEvent on the default EventBus and finish. The home button opens
 * MainActivity instead.
 */
package com.smart.mdcardealer.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BaseActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AlipayActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.result_back)
    private TextView backText;

    @ViewInject(R.id.result_image)
    private ImageView resultImage;

    @ViewInject(R.id.result_message)
    private TextView messageText;

    @ViewInject(R.id.result_detail)
    private TextView detailText;

    @ViewInject(R.id.result_close)
    private Button closeButton;

    @ViewInject(R.id.result_home)
    private Button homeButton;

    private String paySource;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Dark status-bar icons are requested on the window before the superclass sets up the
        // activity.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_state);
        // Binds the @ViewInject fields. It has to follow setContentView, because the views are
        // found in that content.
        x.view().inject(this);

        Gson gson = new Gson();

        // Falls back to recharge when nothing is stored, which gives the recharge layout of
        // buttons.
        paySource =  SharedPrefsUtil.getValue(AlipayActivity.this, "pay_source","recharge");

        // Without a data URI, no result is shown and initView is skipped, so the buttons get no
        // click listeners.
        if (getIntent() != null && getIntent().getData() != null) {

            Uri data = getIntent().getData();

            JsonObject res = new JsonObject();
            res.addProperty("errCode", data.getQueryParameter("errCode"));
            res.addProperty("errStr", data.getQueryParameter("errStr"));

            String res_json = gson.toJson(res);

            messageText.setText(res_json);

            // Objects.equals accepts a missing errStr. Null, like any other text, goes to the
            // failure branch.
            if (Objects.equals(data.getQueryParameter("errStr"), "支付成功")) {
                resultImage.setImageResource(R.drawable.icon_result_success);
                messageText.setText("充值成功!");
                detailText.setText("余额充值成功，快去竞价爱车吧～");

                // The value deal hides the home button. Any value other than deal or recharge
                // leaves both buttons as the layout defines them.
                if( paySource.equals("deal") ) {
                    homeButton.setVisibility(View.GONE);
                } else if( paySource.equals("recharge") ) {
                    homeButton.setVisibility(View.VISIBLE);
                    closeButton.setText("查看余额");
                }

            } else {
                resultImage.setImageResource(R.drawable.icon_result_fail);
                messageText.setText("充值失败!");
                detailText.setText("余额充值失败，请返回重新充值");
            }

            // 初始化控件
            initView();
        }
    }

    // 控件初始化方法
    private void initView() {

        // 添加点击监听
        backText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back and close share one path. Only the home button skips posting the event.
        switch (v.getId()) {
            case R.id.result_back:
            case R.id.result_close:
                // Other EventBus subscribers receive the removeSelf event before this screen
                // closes.
                EventBus.getDefault().post(new ResultEvent("removeSelf", "remove"));
                finish();
                break;
            case R.id.result_home:
                // 去主页
                Intent intent = new Intent(AlipayActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    // 捕获返回键的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key posts the same removeSelf event as the close button before finishing.
            EventBus.getDefault().post(new ResultEvent("removeSelf", "remove"));
            finish();
        }
        // The superclass result is still returned, so the default back handling runs as well.
        return super.onKeyDown(keyCode, event);
    }
}
