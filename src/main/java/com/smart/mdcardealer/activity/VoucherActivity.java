/*
 * Lists the logged-in dealer's cars from one request and lets a tap open VoucherUpdateActivity for
 * that car. initData shows a skeleton placeholder over the RecyclerView and posts the car-list
 * request with the token saved at login. The reply comes back as a ResultEvent tagged with the
 * request URL: it hides the skeleton and fills the adapter, or closes the screen when the reply is
 * empty or not valid JSON. An eid in the intent also triggers a message-log request, and a
 * MsgEvent tagged "updateSuc" passes its integer to the adapter.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.VoucherAdapter;
import com.smart.mdcardealer.data.VoucherData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoucherActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.emptyView)
    private RelativeLayout emptyView;
    private VoucherAdapter adapter;
    private SkeletonScreen skeletonScreen;
    private String token;
    private Gson gson;
    /**
     * Both come from the intent. A non-empty fr means the screen was opened from outside the main
     * flow, so leaving it reopens MainActivity.
     */
    private String eid, fromSource;
    /**
     * Filled only by a successful parse and read by onItemClick, so positions match the rows the
     * adapter was given.
     */
    private List<VoucherData.CarsBean> cars;

    /**
     * Throws JsonSyntaxException on malformed input, which the caller turns into closing the
     * screen.
     */
    private void showCarList(String result) {
        VoucherData voucherData = gson.fromJson(result, VoucherData.class);
        cars = voucherData.getCars();
        adapter.setNewData(voucherData, false);
        // The empty placeholder shows only when the reply parsed but held no cars.
        if (cars.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VoucherAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        // The skeleton temporarily takes the adapter's place and stays until the car-list reply
        // hides it.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_skeleton_voucher);
        builder.shimmer(false);
        builder.color(R.color.white_F0F3F0);
        skeletonScreen = builder.show();

        // The message-log call is made only when the screen was opened with an eid.
        if (!ValidateUtil.isEmpty(eid)) {
            HttpRequest.post(this,"https://api.dealerapp.example/muc/v6/mp/v1/msglog/","token",token,"fr",fromSource,"eid",eid);
        }
        HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/cardealers/android/v1/my_car_list/",
                "token", token);
    }

    private void initView() {
        backButton.setOnClickListener(this);
        // Pull-to-refresh and load-more are both off, so the list is loaded once per screen.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                if(!ValidateUtil.isEmpty(fromSource)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_voucher);
        x.view().inject(this);
        // Registered before initData posts its requests, so their replies are delivered here.
        EventBus.getDefault().register(this);
        fromSource = getIntent().getStringExtra("fr");
        eid = getIntent().getStringExtra("eid");
        gson = new Gson();
        // An empty string when no login token is stored, and it is sent as-is.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        initView();
        initData();
        String action = getIntent().getStringExtra("action");
        if(ValidateUtil.isEmpty(action)){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String method = resultEvent.getTag();
        String result = resultEvent.getResult();
        if (method.equals("https://api.dealerapp.example/muc/v6/cardealers/android/v1/my_car_list/")) {
            // The skeleton is hidden on every reply, including failures, before the result is
            // checked.
            skeletonScreen.hide();
            // Both an empty reply and unparseable JSON close the screen rather than leave a blank
            // list.
            if (!ValidateUtil.isEmpty(result)) {
                try {
                    showCarList(result);
                } catch (JsonSyntaxException e) {
                    finish();
                }
            }else {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        VoucherData.CarsBean carsBean = cars.get(position);
        Intent intent = new Intent(this, VoucherUpdateActivity.class);
        intent.putExtra("carDesc", carsBean.getCar_attrs());
        intent.putExtra("car_id", carsBean.getId());
        // Price is sent as a string, so the receiving screen must read it with getStringExtra.
        intent.putExtra("price", String.valueOf(carsBean.getFinal_price()));
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The hardware Back key follows the same rule as the on-screen back button and consumes
        // the event by returning true, and every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!ValidateUtil.isEmpty(fromSource)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msg) {
        String tag = msg.getTag();
        Object message = msg.getMsg();
        // After an update succeeds elsewhere, the adapter gets the integer from the event so one
        // row can change without a reload.
        if (tag.equals("updateSuc")) {
            adapter.notifyStatus((int) message);
        }
    }
}
