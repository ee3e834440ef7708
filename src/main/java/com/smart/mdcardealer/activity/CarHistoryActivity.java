/*
 * Lists the signed-in user's cars. onCreate injects the views, registers for EventBus and shows a
 * skeleton over the list, and every onStart posts the list request with the stored login token.
 * The reply arrives as a ResultEvent; it is parsed with Gson and handed to the adapter, which also
 * toggles the empty view and scrolls back to the row that was first visible before the reload.
 * Tapping a row opens the publish editor for drafts and the published detail page for any other
 * status.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarHistoryAdapter;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.data.CarHistoryData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 车源历史列表的页面实现
 */
public class CarHistoryActivity extends BaseActivity implements OnRecItemClickListener {


    @ViewInject(R.id.back_title_text)
    private TextView titleText;

    @ViewInject(R.id.car_recycler)
    private RecyclerView carRecycler;

    @ViewInject(R.id.empty_view)
    private RelativeLayout emptyView;

    private CarHistoryAdapter adapter;
    private Gson gson;
    /**
     * Rows from the latest successful reply; onItemClick indexes into this list with the adapter
     * position.
     */
    private List<CarHistoryData.DataBean> historyList;
    private LinearLayoutManager layoutManager;
    /**
     * The first visible row, captured in onStart before each reload; a non-empty reply scrolls
     * back to it.
     */
    private int lastVisiblePosition = 0;

    private SkeletonScreen skeletonScreen;

    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(this);
        carRecycler.setLayoutManager(layoutManager);
        adapter = new CarHistoryAdapter(this);
        carRecycler.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        //骨架屏
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(carRecycler);
        // Passing the real adapter lets the skeleton put it back on the list when hidden.
        builder.adapter(adapter);
        builder.load(R.layout.project_car_history_skeleton_layout);
        builder.shimmer(false);
        builder.color(R.color.view2);
        skeletonScreen = builder.show();
    }


    private void initView() {
        titleText.setText("我的车库");
        // The title also acts as the back control and closes the page.
        titleText.setOnClickListener(v -> finish());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();//获取到当前的视图
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏使用深色字体
        setContentView(R.layout.activity_car_history);
        x.view().inject(this);
        // Registered before the first request in onStart so that the reply is received; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
        setupRecycler();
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
        if (tag.equals("https://api.cartrade.example/muc/customer_android/v1/customer_used_car_list/")) {  //历史车源
            // Hidden on both outcomes. On failure, the list keeps its previous contents and the
            // empty view stays as it was.
            skeletonScreen.hide();
            if (!result.equals("postError")) {
                CarHistoryData carHistoryData = gson.fromJson(result, CarHistoryData.class);
                historyList = carHistoryData.getData();
                adapter.setNewData(historyList);
                // A non-empty list hides the empty view and restores the earlier scroll position;
                // an empty one shows the empty view.
                if (historyList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    //恢复之前的浏览位置
                    carRecycler.scrollToPosition(lastVisiblePosition);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // A car whose status is DRAFT opens in PublishCarActivity, and any other status opens
        // PublishCarDetailActivity; both receive the car id under carId.
        if (historyList.get(position).getStatus().equals("DRAFT")) {
            Intent intent = new Intent(this, PublishCarActivity.class);
            intent.putExtra("carId", historyList.get(position).getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PublishCarDetailActivity.class);
            intent.putExtra("carId", historyList.get(position).getId());
            startActivity(intent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (layoutManager != null) {
            // Captured before the request so that returning from a detail page lands on the same
            // row once the list reloads.
            lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }
        HttpRequest.post(this, "https://api.cartrade.example/muc/customer_android/v1/customer_used_car_list/", "token",
                SharedPrefsUtil.getValue(this, "login_token", ""));
    }
}
