/*
 * Lists the current user's inbox entries, ordered by message type, with an empty-state view and a
 * mark-all-read action. onCreate binds the views and requests the inbox; its ResultEvent reply is
 * parsed in showMessages, sorted and given to MessageAdapter. Marking all as read posts to the
 * read endpoint and, on success, requests the inbox again so the list refreshes. Tapping an item
 * tells the adapter its position and opens MessageDetailActivity with that entry's msg_type.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.MessageAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MessageData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lets onClick switch on resource ids without the lint warning.
 */
@SuppressLint("NonConstantResourceId")
public class MessageActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {

    @ViewInject(R.id.title_text)
    private TextView titleText;

    @ViewInject(R.id.read_all_button)
    private TextView markAllReadButton;

    @ViewInject(R.id.action_title)
    private TextView backButton;

    @ViewInject(R.id.message_list)
    private RecyclerView messageList;

    @ViewInject(R.id.no_data_layout)
    private RelativeLayout emptyLayout;

    private MessageAdapter messageAdapter;

    private Gson gson;

    /**
     * Read once in onCreate and sent with every request this activity makes.
     */
    private String loginToken;

    /**
     * Holds the very list object that showMessages sorts, so indexes used in onItemClick follow
     * the sorted order.
     */
    private List<MessageData.DataBean> messages;

    private Map<String, Boolean> readMap = new HashMap<>();

    /**
     * An empty list shows the empty layout and hides both the list and the mark-all-read button.
     * The sort runs in place before setNewData, ordering by msg_type ascending; for example, types
     * 3, 1, 2 become 1, 2, 3.
     */
    private void showMessages(String json) {
        MessageData messageData = gson.fromJson(json, MessageData.class);

        messages = messageData.getData();

        if (messages.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
            markAllReadButton.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
            markAllReadButton.setVisibility(View.VISIBLE);

            Collections.sort(messageData.getData(), (o1, o2) -> o1.getMsg_type() - o2.getMsg_type());
        }

        messageAdapter.setNewData(messageData, false);
    }

    /**
     * The adapter must exist before the inbox reply arrives, because showMessages calls setNewData
     * on it.
     */
    private void initData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        messageAdapter.setOnRecItemClickListener(this);

        HttpRequest.postForJson(this, "https://api.host.example/muc/v6/cardealers/v1/user_inbox_statistics/", "token", loginToken);
    }

    private void initView() {
        titleText.setText("消息通知");
        markAllReadButton.setText("全部已读");
        markAllReadButton.setTextColor(getResources().getColor(R.color.blue_main));
        // The button starts out visible and is hidden again by showMessages when the inbox is
        // empty.
        markAllReadButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        markAllReadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_title:
                finish();
                break;
            case R.id.read_all_button:
                // read_all marks every entry at once. The reply is handled in onEventMainThread,
                // which reloads the list.
                HttpRequest.postForJson(this, "https://api.host.example/muc/v6/cardealers/v1/set_to_read/", "token", loginToken, "read_all", true);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //狀態欄黑色字體
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_message);
        x.view().inject(this);
        // Registration comes before initData sends the first request, so its reply is received.
        EventBus.getDefault().register(this);

        gson = new Gson();
        loginToken = SharedPrefsUtil.getValue(this, "login_token", "");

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
        if (tag.equals("https://api.host.example/muc/v6/cardealers/v1/user_inbox_statistics/")) {
            if (!result.equals("postError")) {
                showMessages(result);
            }
        } else if (tag.equals("https://api.host.example/muc/v6/cardealers/v1/set_to_read/")) {
            if (!result.equals("postError")) {
                // After a successful mark-all-read, the inbox is requested again so the read state
                // shown comes from the server.
                HttpRequest.postForJson(this, "https://api.host.example/muc/v6/cardealers/v1/user_inbox_statistics/", "token", loginToken);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter is told of the tap before the detail screen opens. msg_type is read from
        // messages, which share the adapter's sorted order.
        messageAdapter.notifyPos(position);

        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("msg_type", messages.get(position).getMsg_type());
        startActivity(intent);
    }
}
