/*
 * Shows the result of a recharge order by asking the server for the order's status, with a
 * skeleton placeholder covering the result area until the answer arrives. onCreate reads orderId
 * from the intent, registers with EventBus, builds the skeleton and posts the query. The reply
 * comes back as a ResultEvent tagged with the request URL. onEventMainThread hides the skeleton,
 * reads errcode and data, and fills in the success or failure view. The stored pay_source value
 * decides which buttons appear on success.
 */
package com.smart.mdcardealer.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BaseActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RechargeStateActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.result_back)
    private TextView backText;

    @ViewInject(R.id.result_image)
    private ImageView resultImage;

    @ViewInject(R.id.result_message)
    private TextView messageText;

    @ViewInject(R.id.result_detail)
    private TextView detailText;

    @ViewInject(R.id.result_close)
    private Button balanceButton;

    @ViewInject(R.id.result_home)
    private Button homeButton;

    @ViewInject(R.id.skeleton_result)
    private LinearLayout skeletonContainer;

    /**
     * Read from shared preferences with recharge as the default. It only matters once a successful
     * result arrives.
     */
    private String paySource;
    /**
     * Sent as mer_ordr_no in the query. It is null if the starting intent carried no orderId
     * extra.
     */
    private String orderId;

    private SkeletonScreen skeletonScreen;

    // 初始化控件
    private void initView() {
        //骨架屏引入
        ViewSkeletonScreen.Builder builder = Skeleton.bind(skeletonContainer);
        // The item_result layout is drawn over skeletonContainer until hide is called.
        builder.load(R.layout.item_result);
        builder.duration(3000);
        builder.shimmer(false);

        builder.color(2131034325);

        builder.angle(30);
        // show returns the handle that onEventMainThread later hides. This is why initView must
        // run before the request is posted.
        skeletonScreen = builder.show();

        // 添加点击监听
        backText.setOnClickListener(this);
        balanceButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_state);
        x.view().inject(this);

        // No null check: a missing extra is posted to the server as is.
        orderId = getIntent().getStringExtra("orderId");

        //初始化，订阅EventBus
        EventBus.getDefault().register(this);

        paySource =  SharedPrefsUtil.getValue(RechargeStateActivity.this, "pay_source","recharge");

        // 初始化控件
        initView();

        // This URL is also the event tag matched in onEventMainThread. If only one of the two is
        // changed, the skeleton never hides.
        HttpRequest.post(RechargeStateActivity.this,"https://api.dealer-app.example/muc/v6/cardealers/android/v2/order_search/",
                "token", SharedPrefsUtil.getValue(RechargeStateActivity.this, "login_token", ""),
                "mer_ordr_no", orderId);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        JSONObject jsonObject;
        String tag = event.getTag();
        String result = event.getResult();

        // Events with any other tag are ignored, and the skeleton stays up for them.
        if ( tag.equals("https://api.dealer-app.example/muc/v6/cardealers/android/v2/order_search/") ) {
            //隐藏骨架屏
            skeletonScreen.hide();
            // On postError, the placeholder goes away but no success or failure text is set.
            if (!result.equals("postError")) {
                try {
                    jsonObject = new JSONObject(result);
                    // 获得订单查询返回码
                    int status = jsonObject.getInt("errcode");

                    // Success needs both codes. For example, {"errcode":0,"data":1} shows success,
                    // while {"errcode":0,"data":0} shows failure. A nonzero errcode skips reading
                    // data, and a missing key throws JSONException.
                    if(status == 0 && jsonObject.getInt("data") == 1) {
                        resultImage.setImageResource(R.drawable.icon_result_success);
                        messageText.setText("充值成功!");
                        detailText.setText("余额充值成功，快去竞价爱车吧～");
                        // The same button rules as AlipayActivity: deal hides home, and recharge
                        // shows home and relabels the close button.
                        if (paySource.equals("deal")) {
                            homeButton.setVisibility(View.GONE);
                        } else if (paySource.equals("recharge")) {
                            homeButton.setVisibility(View.VISIBLE);
                            balanceButton.setText("查看余额");
                        }
                    }else{
                        resultImage.setImageResource(R.drawable.icon_result_fail);
                        messageText.setText("充值失败!");
                        detailText.setText("余额充值失败，请返回重新充值");
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, so the screen keeps its default content.
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_back:
            // Unlike AlipayActivity, closing here posts no removeSelf event.
            case R.id.result_close:
                finish();
                break;
            case R.id.result_home:
                // 去主页
                Intent intent = new Intent(RechargeStateActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

}
