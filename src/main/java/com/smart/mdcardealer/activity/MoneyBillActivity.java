/*
 * Shows the detail of a single account record. onCreate reads the record id from the "id" extra
 * (default -1) and the login token, places a skeleton placeholder over skeletonContainer, and
 * posts the detail request. The reply arrives as a ResultEvent on the main thread. It hides the
 * skeleton whether or not the request failed, and unless the result is "postError" it is parsed
 * into bill and drawn. showBill sets the signed amount, the car icon, a set of labels chosen by
 * record type, the remark, the time and the order number. Once bill is loaded, tapping the car row
 * opens DealDetailActivity for the record's used car.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.MoneyBillData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class MoneyBillActivity extends BaseActivity {

    @ViewInject(R.id.skeletonContainer)
    private LinearLayout skeletonContainer;
    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.billTitleText)
    private TextView titleText;
    @ViewInject(R.id.createTimeText)
    private TextView createTimeText;
    @ViewInject(R.id.amountText)
    private TextView amountText;
    @ViewInject(R.id.recordTypeText)
    private TextView recordTypeText;
    @ViewInject(R.id.modeText)
    private TextView modeText;
    @ViewInject(R.id.orderNumberText)
    private TextView orderNumberText;
    @ViewInject(R.id.remarkText)
    private TextView remarkText;
    @ViewInject(R.id.carLayout)
    private RelativeLayout carLayout;
    @ViewInject(R.id.carIcon)
    private ImageView carIcon;
    @ViewInject(R.id.payInfoText)
    private TextView payInfoText;
    @ViewInject(R.id.carNumText)
    private TextView carNumText;

    private SkeletonScreen skeletonScreen;

    private Gson gson;

    private String token;
    /**
     * -1 when the extra is missing; it is sent as record_id unchanged.
     */
    private int recordId;

    /**
     * Null until a successful reply; the car row's click handler checks it before using it.
     */
    private MoneyBillData bill;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // 最上方状态栏文字变黑
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_money_bill);
        x.view().inject(this);

        EventBus.getDefault().register(this);

        gson = new Gson();

        token = SharedPrefsUtil.getValue(this, "login_token", "");
        recordId = getIntent().getIntExtra("id", -1);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/v2/cust_account_detail/")) {
            // Hidden before the failure check, so the placeholder never stays up after a
            // "postError" reply.
            skeletonScreen.hide();

            if (!result.equals("postError")) {
                showBill(result);
            }
        }
    }

    private void initView() {
        backButton.setOnClickListener(v -> finish());

        // Does nothing until bill is loaded and has a used_car_id. The id string is parsed to an
        // int for the "car_id" extra, so a non-numeric value throws NumberFormatException.
        carLayout.setOnClickListener(v -> {
            if (bill != null && !ValidateUtil.isEmpty(bill.getData().getUsed_car_id())) {
                Intent intent = new Intent(this, DealDetailActivity.class);
                intent.putExtra("car_id", Integer.parseInt(bill.getData().getUsed_car_id()));
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Covers the container with the skeleton_money_bill layout, without shimmer, until the
        // reply arrives and onEventMainThread hides it.
        ViewSkeletonScreen.Builder builder = Skeleton.bind(skeletonContainer);
        builder.load(R.layout.skeleton_money_bill);
        builder.duration(3000);
        builder.shimmer(false);
        builder.color(R.color.shimmer_white_color);
        builder.angle(30);
        skeletonScreen = builder.show();

        HttpRequest.postForJson(this, "https://api.cardealer.example/muc/v6/cardealers/v2/cust_account_detail/", "token", token,
                "record_id", recordId);
    }

    /**
     * Sign rules: with no record_mode, "-" is added only when record_type contains 扣除定金, and
     * otherwise the amount is shown bare. Mode 增加 adds "+" and 减少 adds "-", while any other mode
     * leaves amountText as the layout set it. For example, amount "500" with mode 减少 shows "-500".
     */
    private void showBill(String result) {
        bill = gson.fromJson(result, MoneyBillData.class);

        String recordType = bill.getData().getRecord_type();

        if (ValidateUtil.isEmpty(bill.getData().getRecord_mode())) {
            if (!ValidateUtil.isEmpty(recordType) && recordType.contains("扣除定金")) {
                amountText.setText("-" + bill.getData().getAmount());
            } else {
                amountText.setText(bill.getData().getAmount());
            }
        } else {
            if (bill.getData().getRecord_mode().equals("增加")) {
                amountText.setText("+" + bill.getData().getAmount());
            } else if (bill.getData().getRecord_mode().equals("减少")) {
                amountText.setText("-" + bill.getData().getAmount());
            }
        }

        // The car icon shows only when the record has a car number.
        if (ValidateUtil.isEmpty(bill.getData().getCar_num())) {
            carIcon.setVisibility(View.GONE);
        } else {
            carIcon.setVisibility(View.VISIBLE);
        }

        // textType and recordType hold the same record_type value. The chain below compares it
        // exactly, applies only the first match, and leaves the layout's labels for any type it
        // does not list. Only 扣除服务费 and 扣除定金 turn the type text red. Car-related types show the
        // number as "[#car_num]".
        String textType = bill.getData().getRecord_type();

        // 扣除服务费
        if (recordType.equals("扣除服务费")) {
            recordTypeText.setText("扣除服务费");
            recordTypeText.setTextColor(getResources().getColor(R.color.red_color));
            titleText.setText("扣除服务费");
            modeText.setText("扣除方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[#" + bill.getData().getCar_num() + "]");
            payInfoText.setText("账户余额");
        }
        // 充值
        else if (textType.equals("充值")) {
            recordTypeText.setText("充值成功");
            titleText.setText("充值余额");
            modeText.setText("付款方式");
            payInfoText.setText(bill.getData().getPay_type());
        }
        // 解冻定金
        else if (textType.equals("解冻定金")) {
            recordTypeText.setText("解冻定金");
            titleText.setText("解冻定金");
            modeText.setText("到账方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[#" + bill.getData().getCar_num() + "]");
            payInfoText.setText("冻结定金");
        }
        // 冻结定金
        else if (textType.equals("冻结定金")) {
            recordTypeText.setText("冻结定金");
            titleText.setText("冻结定金");
            modeText.setText("付款方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[#" + bill.getData().getCar_num() + "]");
            payInfoText.setText("账户余额");
        }
        // 扣除定金
        else if (textType.equals("扣除定金")) {
            recordTypeText.setText("扣除定金");
            recordTypeText.setTextColor(getResources().getColor(R.color.red_color));
            titleText.setText("扣除定金");
            modeText.setText("扣除方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[#" + bill.getData().getCar_num() + "]");
            payInfoText.setText("冻结定金");
        }
        // 提现
        else if (textType.equals("提现")) {
            recordTypeText.setText("提现");
            titleText.setText("提现余额");
            modeText.setText("到账方式");
            payInfoText.setText(bill.getData().getWithdraw_type());
        }
        // 退还服务费
        else if (recordType.equals("退还服务费")) {
            recordTypeText.setText("退还服务费");
            titleText.setText("退还服务费");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[#" + bill.getData().getCar_num() + "]");
            payInfoText.setText("冻结服务费");
        }
        // 提现退款
        else if (recordType.equals("提现退款")) {
            recordTypeText.setText("提现退款");
            titleText.setText("提现退款");
            payInfoText.setText("冻结提现金额");
        }
        // 提现取消退回
        else if (recordType.equals("提现取消退回")) {
            recordTypeText.setText("提现取消退回");
            titleText.setText("提现取消退回");
            payInfoText.setText("冻结提现金额");
        }
        // 扣除信息费
        else if (recordType.equals("扣除信息费")) {
            recordTypeText.setText("扣除信息费");
            titleText.setText("扣除信息费");
            payInfoText.setText("账户余额");
            modeText.setText("扣除方式");
            carNumText.setVisibility(View.VISIBLE);
            carNumText.setText("[#" + bill.getData().getCar_num() + "]");
        }

        // The remark line is shown only when the record has a non-empty remark; otherwise it is
        // removed from the layout.
        if (!ValidateUtil.isEmpty(bill.getData().getRemark())) {
            remarkText.setText(bill.getData().getRemark());
            remarkText.setVisibility(View.VISIBLE);
        } else {
            remarkText.setVisibility(View.GONE);
        }

        createTimeText.setText(bill.getData().getCreate_time());
        orderNumberText.setText(bill.getData().getOrder_number());
    }

}
