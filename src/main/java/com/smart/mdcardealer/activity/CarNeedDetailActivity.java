/*
 * Shows one purchase request, passed in the "dataBean" intent extra, together with its quotations,
 * split into a visible list and a collapsible hidden list. The purchase's status picks the status
 * icon, whether cancelling is offered, and how showQuotations splits the quotations. Requests go
 * through HttpRequest, and replies come back as ResultEvents tagged with the request URL, handled
 * from onCreate until onDestroy. A get_quotation reply redraws both lists, and a hidden_quotation
 * reply triggers a reload. Cancel and deal replies close the screen. Once the hidden list is
 * expanded, showingHidden keeps it expanded across reloads.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.adapter.CarNeedDetailAdapter;
import com.smart.mdcardealer.adapter.CarNeedDetailAdapter2;
import com.smart.mdcardealer.data.CarNeedListData;
import com.smart.mdcardealer.data.CarQuotationDetailData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarNeedDetailActivity extends BaseActivity {

    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_view)
    private TextView titleView;
    @ViewInject(R.id.car_brand_text)
    private TextView carBrandText;
    @ViewInject(R.id.price_text)
    private TextView priceText;
    @ViewInject(R.id.describe_text)
    private TextView describeText;
    @ViewInject(R.id.city_text)
    private TextView regionText;
    @ViewInject(R.id.time_text)
    private TextView timeText;
    @ViewInject(R.id.cancel_button)
    private TextView cancelButton;
    @ViewInject(R.id.status_image)
    private ImageView statusImage;
    @ViewInject(R.id.visible_recycler)
    private RecyclerView visibleRecycler;
    @ViewInject(R.id.hidden_recycler)
    private RecyclerView hiddenRecycler;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.empty_text)
    private TextView emptyText;
    @ViewInject(R.id.show_hidden_button)
    private TextView showHiddenButton;

    private Gson gson;
    private String token;
    private boolean showAll = false;

    private CarNeedDetailAdapter visibleAdapter;
    private CarNeedDetailAdapter2 hiddenAdapter;
    private List<CarQuotationDetailData.DataBean> visibleQuotations;
    private List<CarQuotationDetailData.DataBean> hiddenQuotations;
    private CarNeedListData.DataBean purchase;
    /**
     * Copy of the purchase status taken in initView; showQuotations splits quotations by this
     * value.
     */
    private int status;
    /**
     * Becomes true when the show-hidden button is pressed and is never reset, so later reloads
     * keep the hidden list open.
     */
    private boolean showingHidden;

    /**
     * Posts the token and purchase id to the quotation URL; the reply is rendered by
     * showQuotations, and the same call reloads the list after a hide or unhide reply.
     */
    private void requestPhonePermission() {

        HttpRequest.postForJson(CarNeedDetailActivity.this, "https://api.autotrade.example/muc/v6/cardealers/b2b/android/get_quotation/",
                "token", token, "purchase_id", purchase.getId());

    }

    /**
     * Reuses the dialog_login_out layout with a different prompt. Confirm posts the cancel request
     * and closes the dialog; the screen itself closes only when a cancel reply without "postError"
     * arrives.
     */
    private void showCancelDialog() {
        View view = View.inflate(this, R.layout.dialog_login_out, null);
        TextView tvTitle = view.findViewById(R.id.prompt_text);
        TextView tvCancel = view.findViewById(R.id.cancel_text);
        TextView tvConfirm = view.findViewById(R.id.confirm_button);
        tvTitle.setText("是否取消求购");
        AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setView(view);
        builder.show();

        // 设置宽度为屏幕宽度的80%
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = builder.getWindow().getAttributes();
        // The dialog width is set to 80% of the display width, so a 1080-pixel-wide display gives
        // 864; the attributes are applied after show().
        p.width = (int) (d.getWidth() * 0.8);
        builder.getWindow().setAttributes(p);
        // A transparent window background lets the inflated layout's own background define the
        // dialog's look.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvCancel.setOnClickListener(v -> builder.dismiss());
        tvConfirm.setOnClickListener(v -> {
            HttpRequest.postForJson(CarNeedDetailActivity.this, "https://api.autotrade.example/muc/v6/cardealers/b2b/android/cancel_purchase/",
                    "token", token, "purchase_id", purchase.getId());
            builder.dismiss();
        });
    }

    /**
     * Each RecyclerView gets its own LayoutManager, because one LayoutManager cannot be attached
     * to two RecyclerViews, and its own spacing decoration. The lists are created here, so this
     * must run before the first reply reaches showQuotations.
     */
    private void initData() {
        visibleQuotations = new ArrayList<>();
        hiddenQuotations = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        visibleRecycler.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(6);
        visibleRecycler.addItemDecoration(itemDecoration);
        visibleAdapter = new CarNeedDetailAdapter(this);
        visibleRecycler.setAdapter(visibleAdapter);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        hiddenRecycler.setLayoutManager(linearLayoutManager2);
        SpacesItemDecoration itemDecoration2 = new SpacesItemDecoration(6);
        hiddenRecycler.addItemDecoration(itemDecoration2);
        hiddenAdapter = new CarNeedDetailAdapter2(this);
        hiddenRecycler.setAdapter(hiddenAdapter);
    }

    private void initView() {
        titleView.setText("报价详情");
        carBrandText.setText(purchase.getCar_brand() + "-" + purchase.getCar_series());
        priceText.setText(ValidateUtil.getPrice(purchase.getMin_price()) + "～"
                + ValidateUtil.getPrice(purchase.getMax_price()));
        describeText.setText(purchase.getDescribe());
        regionText.setText(purchase.getRegion());
        timeText.setText(ValidateUtil.getTime(purchase.getTimer(),
                purchase.getCreate_time()));
        // Status 0 and 2 hide the cancel button, status 1 shows it; any other value leaves the
        // image and button as the layout defines them.
        status = purchase.getStatus();
        if (status == 0) {
            statusImage.setImageResource(R.drawable.ic_done);
            cancelButton.setVisibility(View.GONE);
        } else if (status == 1) {
            statusImage.setImageResource(R.drawable.ic_different);
            cancelButton.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            statusImage.setImageResource(R.drawable.ic_deal);
            cancelButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(v -> finish());
        cancelButton.setOnClickListener(v -> showCancelDialog());
        // Expanding is one-way: the button hides itself and the hidden list stays visible.
        showHiddenButton.setOnClickListener(v -> {
            showingHidden = true;
            showHiddenButton.setVisibility(View.GONE);
            hiddenRecycler.setVisibility(View.VISIBLE);
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_car_need_detail);
        x.view().inject(CarNeedDetailActivity.this);

        // Every later use of purchase dereferences it, so the screen must be started with this
        // extra set.
        purchase = (CarNeedListData.DataBean) getIntent().getSerializableExtra("dataBean");

        // Registered before the first request is sent so that its reply is not missed; with
        // unregistering in onDestroy, replies arriving while paused still update the screen.
        EventBus.getDefault().register(this);
        gson = new Gson();

        token = SharedPrefsUtil.getValue(this, "login_token", "");

        // initView only reads purchase and the views; initData must precede requestPhonePermission
        // because showQuotations uses the adapters and lists it creates.
        initView();
        initData();
        requestPhonePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String type = event.getTag();
        String result = event.getResult();
        if (type.equals("https://api.autotrade.example/muc/v6/cardealers/b2b/android/get_quotation/")) {
            if (!result.equals("postError")) {
                showQuotations(result);
            }

        } else if (type.equals("https://api.autotrade.example/muc/v6/cardealers/b2b/android/cancel_purchase/")) {
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "取消成功");
                finish();
            }

        } else if (type.equals("https://api.dealer-service.example/muc/v6/cardealers/b2b/android/hidden_quotation/")) {
            if (!result.equals("postError")) {
                // The static SessionManager.hidden flag decides which toast is shown; either way
                // the quotations are reloaded so the split reflects the change.
                if (SessionManager.hidden) {
                    UIUtils.showToast(this, "隐藏成功");
                } else {
                    UIUtils.showToast(this, "取消隐藏成功");
                }
                requestPhonePermission();
            }

        } else if (type.equals("https://api.dealer-service.example/muc/v6/cardealers/b2b/android/purchase_deal/")) {
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "操作成功");
                finish();
            }

        }
    }

    /**
     * Both adapters receive the full response and the purchase status and do their own rendering;
     * the local lists are rebuilt here only to decide which views to show. With status 1,
     * quotations split on isHidden. With status 2, quotations whose own status is 2 count as
     * visible and the rest as hidden, so statuses [2,1,1] give one visible and two hidden and show
     * the button. For any other status both lists stay empty.
     */
    private void showQuotations(String result) {
        CarQuotationDetailData carQuotationDetailData = gson.fromJson(result, CarQuotationDetailData.class);
        visibleAdapter.setNewData(carQuotationDetailData, showAll, purchase.getStatus());
        hiddenAdapter.setNewData(carQuotationDetailData, showAll, purchase.getStatus());
        visibleQuotations.clear();
        hiddenQuotations.clear();
        if (status == 1) {
            for (int i = 0; i < carQuotationDetailData.getData().size(); i++) {
                if (carQuotationDetailData.getData().get(i).isHidden()) {
                    hiddenQuotations.add(carQuotationDetailData.getData().get(i));
                } else {
                    visibleQuotations.add(carQuotationDetailData.getData().get(i));
                }
            }
        } else if (status == 2) {
            for (int i = 0; i < carQuotationDetailData.getData().size(); i++) {
                LogUtils.e("getStatus", "" + carQuotationDetailData.getData().get(i).getStatus());
                if (carQuotationDetailData.getData().get(i).getStatus() == 2) {
                    visibleQuotations.add(carQuotationDetailData.getData().get(i));
                } else {
                    hiddenQuotations.add(carQuotationDetailData.getData().get(i));
                }
            }
        }

        // An empty response shows the empty layout regardless of the expanded state.
        if (carQuotationDetailData.getData().size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("暂无报价");

        } else {
            emptyLayout.setVisibility(View.GONE);
            // While collapsed, the show-hidden button appears only when at least one quotation
            // landed in the hidden list.
            if (!showingHidden) {
                if (hiddenQuotations.size() > 0) {
                    showHiddenButton.setVisibility(View.VISIBLE);
                } else {
                    showHiddenButton.setVisibility(View.GONE);
                }
                hiddenRecycler.setVisibility(View.GONE);
            } else {
                // After expanding, both lists are shown and the button stays hidden.
                visibleRecycler.setVisibility(View.VISIBLE);
                showHiddenButton.setVisibility(View.GONE);
                hiddenRecycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
