/*
 * Shows the company's staff list in a paged RecyclerView and lets an administrator invite new
 * members by sharing a WeChat mini program card. onCreate injects views, registers with EventBus,
 * reads the login token, then wires the views and the adapter. onResume posts the list request,
 * and the reply comes back as a ResultEvent whose tag is the request URL. handleListResult hands
 * each page to the adapter with the loadingMore flag, replaces or extends dataList for item
 * clicks, and reveals the invite button when the first admin row carries the logged-in user's
 * mobile.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.PersonalAdapter;
import com.smart.mdcardealer.data.CustListData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.wxapi.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class PersonalManagerActivity extends BaseActivity implements ItemClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.title_tv)
    private TextView titleText;

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    @ViewInject(R.id.empty_lay)
    private RelativeLayout emptyLayout;

    @ViewInject(R.id.refresh_lay)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.add_button)
    private Button addButton;

    private Gson gson;
    /**
     * Parsed from the cached user_info JSON in initView; the invite text and the admin check read
     * the customer's id, name, mobile and company from it.
     */
    private UserInfoData userInfo;
    private String loginToken;
    /**
     * Page sent to the list endpoint, starting at 1; only the load-more listener increments it,
     * and onResume re-sends whatever value it holds.
     */
    private int pageNumber = 1;
    /**
     * Set true by the load-more listener and not reset anywhere here, so once set, each later
     * reply is handled as an appended page.
     */
    private boolean loadingMore = false;
    /**
     * Rows looked up by onItemClick; it is null until the first reply with loadingMore false
     * arrives, and later pages are appended to it.
     */
    private List<CustListData.DataBean> dataList;
    private PersonalAdapter adapter;

    /**
     * Builds and sends a WeChat share request for the invitation mini program page. The path
     * carries the customer's id, the current millisecond time as sign_timestamp, the name and the
     * company name, e.g. id 7 gives ?id=7&sign_timestamp=<millis>&name=...&company=.... The card
     * title names the inviter and the company, the thumbnail is the base drawable as PNG bytes,
     * and the request goes to a single chat through a newly created IWXAPI.
     */
    private void requestPhonePermission() {
            String path = "/pages/invitation/invitation?id=" + userInfo.getData().getCust().getId()+
                    "&sign_timestamp=" + System.currentTimeMillis() + "&name=" +
                    userInfo.getData().getCust().getName() + "&company=" + userInfo.getData().getCust().getCompany_info().getName();
            // 初始化一个WXMiniProgramObject，填充小程序原始id和path
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";// 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = path;            //小程序页面路径
            // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象，填写小程序的各信息，如标题、描述、图片等
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = userInfo.getData().getCust().getName() + "邀请你加入「" + userInfo.getData().getCust().getCompany_info().getName() + "」";
            msg.description = "邀请加入公司";
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), com.smart.mdcardealer.R.drawable.base);
            msg.thumbData = BitmapUtils.toPngBytes(bmp, true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction =buildTransaction("miniProgram"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
            // 调用api接口，发送数据到微信
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.sendReq(req);

    }

    /**
     * Must run after view injection; the activity registers itself as the click listener, so row
     * taps reach onItemClick.
     */
    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonalAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setonItemClickListener(this);
    }

    /**
     * userInfo is parsed here before the invite button is wired, because requestPhonePermission
     * reads it on every tap.
     */
    private void initView() {
        userInfo = gson.fromJson(SharedPrefsUtil.getValue(this,
                "user_info", ""), UserInfoData.class);
        titleText.setText("员工管理");
        backButton.setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> {
            requestPhonePermission();
        });
        // Pull-to-refresh and load-more both start disabled; the footer and listener set below
        // only come into play once load-more is enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Each load-more bumps pageNumber before posting, e.g. a second page request sends page 2
        // and its reply is appended because loadingMore is now true.
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {
            pageNumber++;
            loadingMore = true;
            HttpRequest.post(this,
                    "https://api.service.example/muc/v6/users/v1/cust_user_list/",
                    "token", loginToken,
                    "size", "10",
                    "page", ""+ pageNumber);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_manager);
        x.view().inject(this);
        // Created before initView, which parses user_info with it.
        gson = new Gson();
        // Pairs with the unregister call in onDestroy; until then every posted ResultEvent reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
        loginToken = SharedPrefsUtil.getValue(this,
                "login_token", "");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();
        // Replies are matched by URL tag; a result equal to postError is dropped, leaving the list
        // and the empty view unchanged.
        if (tag.equals("https://api.service.example/muc/v6/users/v1/cust_user_list/")) {
            if (!result.equals("postError")) {
                handleListResult(result);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, MeActivity.class);
        // The position is looked up in dataList, so this relies on dataList holding the rows in
        // the order the adapter shows them.
        intent.putExtra("user_id", dataList.get(position).getId());
        intent.putExtra("from", "PersonaManagerActivity");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so returning from MeActivity
        // requests the list again at the current pageNumber.
        HttpRequest.post(this,
                "https://api.service.example/muc/v6/users/v1/cust_user_list/",
                "token", loginToken,
                "size", "10",
                "page", ""+ pageNumber);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void handleListResult(String result) {
        CustListData custListData = gson.fromJson(result,CustListData.class);
        adapter.setNewData(custListData, loadingMore);
        // A first page replaces dataList and toggles the empty view; e.g. an empty data array
        // makes empty_lay visible, one row hides it.
        if (!loadingMore) {
            dataList = custListData.getData();
            if (dataList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<CustListData.DataBean> data = custListData.getData();
            dataList.addAll(data);
        }
        // 当前用户是管理员时显示邀请按钮
        for (int i = 0; i < custListData.getData().size(); i++) {
            if (custListData.getData().get(i).isId_admin()) {
                if (custListData.getData().get(i).getMobile().equals(userInfo.getData().getCust().getMobile())) {
                    addButton.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Appends the current millisecond count to the tag, so "miniProgram" becomes "miniProgram"
     * followed by that number; a null tag yields the number alone.
     */
    private String buildTransaction(String fromTag) {
        if (fromTag == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return fromTag + System.currentTimeMillis();
        }
    }

}
