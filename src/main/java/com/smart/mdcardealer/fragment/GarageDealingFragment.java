/*
 * Shows the garage's cars with status "ONSALE", fetched from the server page by page into a
 * RecyclerView with pull-to-refresh and load-more. onCreateView finds the views and installs the
 * adapter and skeleton but sends no request; each onResume asks for page 1, and the refresh and
 * load-more listeners send the same request with their own page. requestGarageList puts the token
 * and app version in headers and the other pairs in a JSON body, and its callback ends the loading
 * state and passes successful list replies to handleResult. handleResult replaces or extends
 * garageList according to the shared loadingMore flag, switches the empty state and posts a
 * MsgEvent that says whether any car was found.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.adapter.GarageAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.GarageData2;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Listens for taps on the rows of its own GarageAdapter.
 */
public class GarageDealingFragment extends BaseFragment implements ItemClickListener {

    private View rootView;

    /**
     * Cached in onCreate and used as the context for views, intents, preferences and requests.
     */
    private Activity activity;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Belongs to the host activity's layout, not to this fragment's; handleResult shows or hides
     * it along with the list.
     */
    private TextView statusText;
    private RelativeLayout emptyLayout;

    /**
     * Sent as the "token" header; read in onCreateView, so onResume requests that come later
     * always have it.
     */
    private String token;
    private Gson gson;
    private GarageAdapter adapter;
    private GarageData2 garageData;
    /**
     * Null until a first page succeeds; the load-more listener relies on that to refuse extending
     * nothing.
     */
    private List<GarageData2.DataBean> garageList;
    private SkeletonScreen skeletonScreen;

    /**
     * Cleared before every page-1 request and set for a next-page request; handleResult appends
     * when it is true, and the callbacks hide the skeleton only when it is false.
     */
    private boolean loadingMore = false;
    /**
     * Page number of the next request; the refresh listener and onResume reset it to 1.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // Falls back to an empty string when no "login_token" is stored.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");

        //初始化控件
        initViews();
        //初始化列表
        initRecyclerView();

        return rootView;
    }

    /**
     * The position indexes garageList, which must be loaded and ordered like the adapter's rows;
     * the "type" extra "car_garage" goes to the detail screen with the id.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent  = new Intent(activity, CarDetailDealerActivity.class);
        intent.putExtra("car_id", garageList.get(position).getId());
        intent.putExtra("type", "car_garage");
        startActivity(intent);
    }

    /**
     * Runs on the main thread while registered; only the "choose" tag is matched and any other tag
     * passes through the switch, and getMsg must hold a String or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        String tag = msgEvent.getTag();
        String msg = (String) msgEvent.getMsg();
        switch (tag) {
            case "choose": {
                msg.equals("chooseClick");
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps each registration from onResume matched by one unregister, so events stop while
        // the fragment is paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Sent on every resume for the first page, so the reply replaces the list. A refresh
        // resets them to 1 and false too.
        page = 1;
        loadingMore = false;
        requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "status", "ONSALE", "size", 10, "page", page);
    }

    private void initViews() {
        // Found through the activity, so the activity's content view must already be set and
        // contain this id when onCreateView runs, or handleResult gets null.
        statusText = activity.findViewById(R.id.tv_car_status);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.rv_garage_list);
        emptyLayout = rootView.findViewById(R.id.rl_empty_layout);
        Button publishButton = rootView.findViewById(R.id.btn_refresh_publish);

        publishButton.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PublishCarActivity.class);
            activity.startActivity(intent);
        });

        // Both gestures are on; refresh reloads page 1 and load-more asks for the next page.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));

        // A pull reloads page 1 and replaces the list, whatever page was reached before.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            loadingMore = false;
            requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "status", "ONSALE", "size", 10, "page", page);
        });

        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            // Nothing is loaded yet, so the footer is closed without sending a request.
            if (garageList == null) {
                refreshLayout.finishLoadMore();
                return;
            }
            // Advanced before sending, e.g. from 1 to 2. A failed request steps it back.
            page += 1;
            loadingMore = true;
            requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "status", "ONSALE", "size", 10, "page", page);
        });

    }

    /**
     * Only sets up the list and shows the skeleton; the first data request comes from onResume,
     * which runs after this view exists.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GarageAdapter(activity);

        //构建配置骨架屏
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // The skeleton swaps in unshimmered item_skeleton_garage rows for the real adapter until
        // the first-page callback hides it.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_skeleton_garage);
        builder.shimmer(false);
        builder.color(R.color.skeleton_colors);
        skeletonScreen = builder.show();
    }

    /**
     * The varargs are alternating key, value pairs: the count must be even, every key a String and
     * the token value a String, or the casts throw.
     */
    public void requestGarageList(Activity activity, String str, Object... args) {
        LogUtils.e("post", str);
        RequestParams params = new RequestParams(str);
        String version = GetVersionUtils.getVersionName(activity);
        // Unlike GarageAllFragment, the version name goes in a header rather than in the body.
        params.setHeader("version", version);
        // The body is built from a HashMap with a local Gson, so number arguments stay JSON
        // numbers, e.g. status "ONSALE", size 10 and page 2, and the key order is not fixed.
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // token 放在请求头，其余参数以 JSON 放在请求体
        for (int i = 0; i < args.length; i += 2) {
            if (args[i].equals("token")) {
                params.setHeader((String) args[i], (String) args[i + 1]);
            } else {
                map.put((String) args[i], args[i + 1]);
            }
        }
        String jsonResult = gson.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        params.setBodyContent(jsonResult);
        // Eight seconds to connect.
        params.setConnectTimeout(8000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only page-1 replies hide the skeleton; by the time a next page is asked for, it
                // is already gone.
                if (!loadingMore) skeletonScreen.hide();
                stopLoading();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        // Only the garage-list address is parsed into the list; a successful reply
                        // from any other address only ends the loading state.
                        if (str.equals("https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/")) {
                            handleResult(result);
                        }
                    } else {
                        // A non-zero errcode hands the whole reply to CodeUtils, leaves page as it
                        // is, and a reply with no numeric errcode ends in the catch with nothing
                        // shown.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!loadingMore) skeletonScreen.hide();
                // For example, a failed page 3 sets page back to 2; page 1 is never lowered.
                if (loadingMore && page > 1) page -= 1;
                stopLoading();
                // As in GarageAllFragment, an error here leaves the host activity open.
                CodeUtils.code(activity, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancel ends the loading state and skeleton like the other callbacks without
                // touching page.
                cex.printStackTrace();
                stopLoading();
                if (!loadingMore) skeletonScreen.hide();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The parsed reply and loadingMore go to the adapter together, so the adapter and garageList
     * make the same replace-or-append choice.
     */
    private void handleResult(String result) {
        garageData = gson.fromJson(result, GarageData2.class);
        adapter.setNewData(garageData, loadingMore);
        if (!loadingMore) {
            garageList = garageData.getData();
            // An empty first page hides the list and the activity's status text and shows the
            // empty layout; a first page with at least one item does the reverse.
            if (garageList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                // Posts the result of the emptiness check on the default EventBus, "no" here and
                // "yes" below, each with "hasDealingCar", so other subscribers can follow whether
                // this list has cars; later pages post nothing.
                EventBus.getDefault().post(new MsgEvent("no", "hasDealingCar"));
            } else {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MsgEvent("yes", "hasDealingCar"));
            }
        } else {
            List<GarageData2.DataBean> dataBeans = garageData.getData();
            // Appends to the list kept from the first page, so onItemClick positions keep matching
            // the rows.
            garageList.addAll(dataBeans);
        }
    }

    /**
     * Closes whichever of the refresh header or load-more footer is running, then dismisses the
     * static ProgressUtils dialog if it is showing.
     */
    private void stopLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }

}
