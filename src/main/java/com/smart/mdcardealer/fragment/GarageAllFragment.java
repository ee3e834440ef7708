/*
 * Shows the dealer's full garage list, fetched from the server page by page into a RecyclerView
 * behind a skeleton placeholder. onCreateView finds the views, installs the adapter and skeleton,
 * then sends the request for page 1, and the load-more footer asks for later pages.
 * requestGarageList posts the token as a header and the other pairs, plus the app version, as form
 * body parameters. Its callback ends the loading state, hides the skeleton on first-page replies
 * and passes successful replies to handleResult. The page counter and loadingMore flag are shared
 * by the footer listener and the callback, and they decide whether a reply replaces or extends
 * garageList, which item clicks read car ids from.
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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.adapter.GarageAdapter;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.GarageData2;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as both the item-click listener and the deal-end listener of its own GarageAdapter, wired
 * in initRecyclerView.
 */
public class GarageAllFragment extends BaseFragment implements ItemClickListener, MarkerListener {

    private View rootView;

    /**
     * Cached once in onCreate from getActivity() and used as the context for views, intents,
     * preferences and requests.
     */
    private Activity activity;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Button publishButton;
    private RelativeLayout emptyLayout;

    private Gson gson;
    /**
     * Sent as the "token" header of every request.
     */
    private String token;
    private GarageAdapter adapter;
    /**
     * Holds the last parsed reply, first page or later.
     */
    private GarageData2 garageData;
    /**
     * Stays null until a first page succeeds, which the load-more listener checks; after that it
     * holds the first page's rows followed by each later page's rows.
     */
    private List<GarageData2.DataBean> garageList;
    /**
     * Placeholder rows over the list, shown in initRecyclerView and hidden by the first-page
     * callback, whether the request succeeds, fails or is cancelled.
     */
    private SkeletonScreen skeletonScreen;

    /**
     * True while the pending request is a next-page load. It decides whether a reply replaces or
     * extends the list, and whether the skeleton is touched. The load-more listener sets it, and
     * initRecyclerView sets it back to false before requesting the first page.
     */
    private boolean loadingMore = false;
    /**
     * Page number for the next request, starting at 1; the load-more listener raises it and
     * onError lowers it again.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // One Gson instance, reused by handleResult to parse every reply.
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // Read on each view creation from shared preferences under "login_token", falling back to
        // an empty string when nothing is stored.
        token = SharedPrefsUtil.getValue(activity,"login_token","");

        //初始化控件
        initViews();
        //初始化列表
        initRecyclerView();

        return rootView;
    }

    /**
     * Runs on the main thread for each ResultEvent posted while the fragment is registered, which
     * is only between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        event.getTag();
        event.getResult();
    }

    /**
     * The adapter position indexes garageList, so that list must already be loaded and in the same
     * order as the rows; this list opens the detail screen without the "type" extra that the other
     * garage lists add.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent  = new Intent(activity, CarDetailDealerActivity.class);
        intent.putExtra("car_id", garageList.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so every register is matched by exactly one
        // unregister and no events arrive while paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Must run after initViews, because it uses recyclerView, and the request it sends reaches
     * refreshLayout and emptyLayout through its callback.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GarageAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setDealEndListener(this);

        // The skeleton replaces the real adapter with unshimmered item_skeleton_garage rows until
        // hide puts the adapter back.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.item_skeleton_garage);
        builder.shimmer(false);
        builder.color(R.color.skeleton_colors);
        skeletonScreen = builder.show();

        page = 1;
        loadingMore = false;
        // Only here is page 1 requested, once per view creation; page and size go as strings, e.g.
        // "page"="1" and "size"="10".
        requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "size", "10", "page", page+"");
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.rv_garage_list);
        emptyLayout = rootView.findViewById(R.id.rl_empty_layout);
        publishButton = rootView.findViewById(R.id.btn_refresh_publish);

        publishButton.setOnClickListener(v -> startActivity(new Intent(activity, PublishCarActivity.class)));

        // Pull-to-refresh is off, so the only way to get more data in this view is the load-more
        // footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With no first page yet there is nothing to extend, so the footer is closed at
                // once and no request is sent.
                if (garageList == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                // Moves to the next page before sending, e.g. from 1 to 2.
                page += 1;
                loadingMore = true;
                requestGarageList(activity, "https://api.garage.example/muc/v6/cardealers/b2b/android/my_garage_list/", "token", token, "size", "10", "page", page + "");
            }
        });
    }

    /**
     * The varargs are alternating key, value pairs, so their count must be even, every key a
     * String and the token value a String, or the casts throw.
     */
    public void requestGarageList(Activity activity, String str, Object... args) {
        RequestParams params = new RequestParams(str);
        // token 放在请求头，其余参数放在请求体
        for (int i = 0; i < args.length; i+=2) {
            if (args[i].equals("token")) {
                params.setHeader((String) args[i], (String) args[i+1]);
            } else {
                params.addBodyParameter((String) args[i], args[i+1]);
            }
        }
        // The app's version name is sent as one more form field.
        String version = GetVersionUtils.getVersionName(activity);
        params.addBodyParameter("version", version);
        params.setConnectTimeout(10000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Ends the footer animation and the shared progress dialog before parsing, so they
                // stop even when the reply cannot be read.
                stopLoading();
                // Only a first-page reply hides the skeleton; a later page comes after it is
                // already gone.
                if (!loadingMore) skeletonScreen.hide();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // errcode 0 means success; any other code is handed to CodeUtils with the
                    // whole reply, and a reply without a numeric errcode ends in the catch with
                    // nothing shown.
                    int error = object.getInt("errcode");
                    if (error == 0) {
                        handleResult(result);
                    } else {
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                stopLoading();
                if (!loadingMore) skeletonScreen.hide();
                CodeUtils.code(activity, ex.toString());
                // Undoes the load-more increment, e.g. a failed page 3 leaves page at 2, so the
                // next pull asks for page 3 again; page 1 is never lowered.
                if (loadingMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request ends the loading state and skeleton like the other callbacks
                // but leaves page as it is.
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
     * loadingMore is passed to the adapter together with the parsed reply, so the adapter and
     * garageList follow the same replace-or-append choice.
     */
    private void handleResult(String result) {
        garageData = gson.fromJson(result, GarageData2.class);
        adapter.setNewData(garageData, loadingMore);
        if (!loadingMore) {
            garageList = garageData.getData();
            // An empty first page shows the empty layout, and a first page with at least one item
            // hides it; later pages never change it.
            if(garageList.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            List<GarageData2.DataBean> dataBeans = garageData.getData();
            // Appends to the same list that came from the first page, keeping its order aligned
            // with the rows that onItemClick indexes.
            garageList.addAll(dataBeans);
        }
    }

    /**
     * Ends whichever of the refresh header or load-more footer is running, then dismisses the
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
