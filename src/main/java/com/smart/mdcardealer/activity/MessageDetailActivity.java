/*
 * Shows one category of inbox messages as a paged list and sends taps on a message to a related
 * screen. onCreate reads the category from the intent and the login token from shared preferences,
 * sets up the title and list, requests page 1, and posts a mark-as-read request for the whole
 * category. Replies arrive as ResultEvent on the main thread through EventBus. Inbox replies stop
 * the load-more footer and, unless the result is "postError", are parsed and passed to the adapter
 * and to messageList. Pulling up asks for the next page and sets isUpdating, so later replies are
 * appended instead of replacing the list.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.MessageDetailAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MessageDetailData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class MessageDetailActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.toTopView)
    private View toTopView;
    @ViewInject(R.id.titleText)
    private TextView titleText;
    @ViewInject(R.id.backButton)
    private TextView backButton;

    private MessageDetailAdapter adapter;

    /**
     * Login token read once in onCreate and sent with every request this screen posts.
     */
    private String token;

    /**
     * Category from the "msg_type" extra, defaulting to 1. It picks the title, is sent with every
     * inbox request, and decides where item taps lead; only 1 and 2 have tap routes.
     */
    private int msgType;
    /**
     * Page to request next. It starts at 1, and each load-more adds 1 before posting, so the first
     * pull asks for page 2 and the second for page 3.
     */
    private int page = 1;
    /**
     * Set only by the load-more listener. showMessageList and the adapter read it to decide
     * between replacing and appending.
     */
    private boolean isUpdating = false;

    /**
     * Rows looked up by position in onItemClick. They are filled from parsed replies in
     * showMessageList.
     */
    private List<MessageDetailData.DataBean> messageList;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // 最上方状态栏文字变黑
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_message_detail);
        x.view().inject(this);

        // Registered before initData posts any request, so the replies can reach
        // onEventMainThread. onDestroy unregisters.
        EventBus.getDefault().register(this);

        msgType = getIntent().getIntExtra("msg_type", 1);
        token = SharedPrefsUtil.getValue(this,"login_token","");

        initView();
        initData();

        // 已读信息
        HttpRequest.postForJson(this, "https://api.cardealer.example/muc/v6/cardealers/v1/set_to_read/", "token", token,
                "msg_type", msgType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every ResultEvent on the default bus and filters by tag, which is the endpoint of
     * the request. Only inbox replies are handled, so mark-as-read replies are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();

        if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/v1/user_inbox/")) {
            // The footer is finished before the "postError" check, so a failed page still ends the
            // loading state.
            finishRefreshLayout();

            if (!result.equals("postError")) {
                showMessageList(result);
            }

        }
    }

    /**
     * Sets a title for categories 1 to 3; any other value keeps the layout's own title text.
     */
    private void initView() {
        if (msgType == 1) {
            titleText.setText("账户变动");
        } else if (msgType == 2) {
            titleText.setText("交易通知");
        } else if (msgType == 3) {
            titleText.setText("车辆提醒");
        }

        backButton.setOnClickListener(v -> finish());
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageDetailAdapter(this, msgType);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        HttpRequest.postForJson(this, "https://api.cardealer.example/muc/v6/cardealers/v1/user_inbox/", "token", token,
                "msg_type", msgType, "page",page, "size",10);

        // 上拉加载更多
        refreshLayout.setEnableRefresh(false);
        // Pull-to-refresh is turned off above, so only pull-up paging is active on this layout.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Each pull-up requests the next page of 10 rows with the same token and category. The
        // reply comes back through onEventMainThread.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refresh -> {
            page += 1;
            isUpdating = true;

            HttpRequest.postForJson(this, "https://api.cardealer.example/muc/v6/cardealers/v1/user_inbox/", "token", token,
                    "msg_type", msgType, "size", 10, "page", page);
        });

        // Shows the back-to-top view once the first row has scrolled more than 20dp above the list
        // top. findViewByPosition(0) returns null when that row is not laid out, meaning it has
        // scrolled far off, and the view is then shown. For example, a first-row top of -30dp
        // gives cur 30dp, which is over 20dp, so the view is shown; a top of -10dp hides it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                View firstView = layoutManager.findViewByPosition(0);

                if (firstView != null) {
                    // 第一项顶部已滚出的距离
                    int cur = - firstView.getTop();

                    // The 20dp threshold is converted so it compares against getTop in the same
                    // units.
                    if (cur > DensityUtils.dpTopx(MessageDetailActivity.this, 20.0F)) {
                        toTopView.setVisibility(View.VISIBLE);
                    } else {
                        toTopView.setVisibility(View.GONE);
                    }
                } else {
                    toTopView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parses the reply with fastjson and gives the whole object plus the isUpdating flag to the
     * adapter. messageList is replaced on the first load, or whenever it is null; otherwise the
     * new page's rows are added after the earlier ones.
     */
    private void showMessageList(String result) {
        MessageDetailData messageDetailData = JSON.parseObject(result, MessageDetailData.class);
        adapter.setNewData(messageDetailData, isUpdating);

        if (!isUpdating || messageList == null) {
            messageList = messageDetailData.getData();
        } else {
            List<MessageDetailData.DataBean> data = messageDetailData.getData();
            messageList.addAll(data);
        }
    }

    /**
     * Ends whichever of the two states is active. With refresh disabled, this is the load-more
     * state.
     */
    private void finishRefreshLayout() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * First posts a read marker for the tapped message's eid, then routes by category. Category 1
     * opens MoneyDetailActivity with list_type "2". Category 2 matches the title exactly: 发起签约 and
     * 发起交车 open SigningActivity with position 0, and 签约完成 opens it with position 1. 交车完成 and 交易关闭
     * open DeliveryManagerActivity with positions 1 and 4. Any other title or category only sends
     * the read marker.
     */
    @Override
    public void onItemClick(int position) {
        // 已读信息
        HttpRequest.postForJson(this, "https://api.cardealer.example/muc/v6/mp/v1/msglog/", "token", token,
                "eid", messageList.get(position).getEid());

        if (msgType == 1) {
            Intent intent = new Intent(MessageDetailActivity.this, MoneyDetailActivity.class);
            intent.putExtra("list_type", "2");
            startActivity(intent);
        } else if (msgType == 2) {
            if (messageList.get(position).getTitle().equals("发起签约")) {
                Intent intent = new Intent(MessageDetailActivity.this, SigningActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
            } else if (messageList.get(position).getTitle().equals("签约完成")) {
                Intent intent = new Intent(MessageDetailActivity.this, SigningActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            } else if (messageList.get(position).getTitle().equals("发起交车")) {
                Intent intent = new Intent(MessageDetailActivity.this, SigningActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
            } else if (messageList.get(position).getTitle().equals("交车完成")) {
                Intent intent = new Intent(MessageDetailActivity.this, DeliveryManagerActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            } else if (messageList.get(position).getTitle().equals("交易关闭")) {
                Intent intent = new Intent(MessageDetailActivity.this, DeliveryManagerActivity.class);
                intent.putExtra("position", 4);
                startActivity(intent);
            }
        }
    }

}
