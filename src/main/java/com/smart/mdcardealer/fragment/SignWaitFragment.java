/*
 * Lists contracts requested with status 1, ten per page, filtered by a contract type picked from a
 * dropdown popup, and opens a car detail screen chosen by each row's sales mode. onCreateView
 * wires the views and shows a skeleton but sends no request. onResume resets to page 1 and calls
 * loadData, so each return to the screen reloads. loadData, the load-more footer and the three
 * popup options all go through postRequest, whose callback passes successful bodies to bindData.
 * The popup options reset paging and load-more advances it. bindData uses isLoadingMore to replace
 * or extend the list and, on a first page, updates a total count shown in the hosting activity.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.smart.mdcardealer.activity.CarDetailCertificationActivity;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.adapter.SignAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.SignData;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SignWaitFragment extends BaseFragment implements ItemClickListener {
    private Activity activity;
    private TextView statusText;
    private ImageView filterIcon;
    private View rootView;
    /**
     * One-based page for the next request. onResume and every filter choice reset it to 1,
     * load-more raises it, and a failed load-more lowers it again.
     */
    private int page = 1;
    private Gson gson;
    private SignAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Set false by onResume and the filter options and true by load-more. It decides whether
     * bindData replaces or appends and whether the skeleton is hidden.
     */
    private boolean isLoadingMore = false;
    /**
     * Null until a first page is bound, then extended by later pages. onItemClick reads rows from
     * it by position.
     */
    private List<SignData.DataBean> dataList;
    private RelativeLayout emptyView;
    /**
     * Both the label shown in statusText and the key showFilterPopup matches to highlight the
     * current option. It must equal one of the three strings the option listeners assign.
     */
    private String filterText = "全部合同";
    /**
     * Holds the popup most recently built by showFilterPopup, since a new one is created on every
     * open.
     */
    private PopupWindow popupWindow;
    private String token;
    private SkeletonScreen skeletonScreen;
    private int contractType = -1; // -1全部 2销售 3交车

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427526, container, false);
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // initViews assigns recyclerView, which initRecycler needs, so it has to run first.
        initViews();
        // No request is sent here; the first load comes from onResume.
        initRecycler();
        return rootView;
    }

    @Override
    public void onItemClick(final int pos) {
        // Sales mode 1 opens the personal detail screen and 2 the certification one, both with
        // used_car_id as car_id. Any other mode ignores the tap.
        if (dataList.get(pos).getSales_mode() == 1) {
            startActivity(new Intent(activity, CarDetailPersonalActivity.class)
                    .putExtra("car_id", dataList.get(pos).getUsed_car_id()));
        }else if (dataList.get(pos).getSales_mode() == 2){
            startActivity(new Intent(activity, CarDetailCertificationActivity.class)
                    .putExtra("car_id", dataList.get(pos).getUsed_car_id()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the current filter from the first page, so returning to
        // this screen always sends a new request that replaces the list.
        page = 1;
        isLoadingMore = false;
        loadData();
    }

    private void loadData() {

        // The label is refreshed before every request, so it names the filter being loaded.
        statusText.setText(filterText);

        // With contractType -1 the body leaves out contract_type. For example, contractType 3 on
        // page 2 sends {"status":1,"contract_type":3,"size":10,"page":2}.
        if (contractType == -1) {
            postRequest(activity, "https://api.carshop.example/muc/v6/cardealers/android/v1/e_contract_list/",
                    "token", token,
                    "status", 1,
                    "size", 10,
                    "page", page);
        } else {
            postRequest(activity, "https://api.carshop.example/muc/v6/cardealers/android/v1/e_contract_list/",
                    "token", token,
                    "status", 1,
                    "contract_type", contractType,
                    "size", 10,
                    "page", page);
        }
    }

    private void initRecycler() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SignAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // The skeleton is shown once here over the real adapter and is hidden by the first
        // non-append response.
        RecyclerViewSkeletonScreen.Builder skeletonBuilder = Skeleton.bind(recyclerView);
        skeletonBuilder.adapter(adapter);
        skeletonBuilder.load(2131427603);
        skeletonBuilder.shimmer(false);
        skeletonBuilder.color(2131034325);
        skeletonScreen = skeletonBuilder.show();
    }

    private void initViews() {
        statusText = rootView.findViewById(2131231836);
        filterIcon = rootView.findViewById(2131231117);
        refreshLayout = rootView.findViewById(2131231485);
        recyclerView = rootView.findViewById(2131231631);
        emptyView = rootView.findViewById(2131231529);

        // Tapping the filter label opens the dropdown of contract types.
        statusText.setOnClickListener(view -> {
            showFilterPopup();
        });

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before loadData, which rebuilds the body from the current contractType,
                // so later pages keep the chosen filter.
                page++;
                isLoadingMore = true;
                loadData();
            }
        });

    }

    private void showFilterPopup() {

        // The icon shows the open state while the popup is up, and the dismiss listener switches
        // it back.
        filterIcon.setImageResource(2131165280);
        View view = LayoutInflater.from(activity).inflate(2131427687, null);
        // Built fresh on each open from a newly inflated layout, sized to its content and
        // focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        TextView wait = view.findViewById(2131231787);
        TextView send = view.findViewById(2131232006);
        TextView finish = view.findViewById(2131231849);

        // Highlights the option matching filterText. A label outside these three cases leaves
        // every option in its default color.
        switch (filterText) {
            case "全部合同":
                wait.setTextColor(getResources().getColor(2131034180));
                break;
            case "销售合同":
                send.setTextColor(getResources().getColor(2131034180));
                break;
            case "交车合同":
                finish.setTextColor(getResources().getColor(2131034180));
                break;
        }

        //弹窗位置设置
        popupWindow.showAsDropDown(statusText, -20, -60);

        // Each option sets the label and type, resets to page 1 with append off so the response
        // replaces the list, loads, then closes the popup.
        wait.setOnClickListener(view1 -> {
            filterText = "全部合同";
            isLoadingMore = false;
            page = 1;
            contractType = -1;
            loadData();
            popupWindow.dismiss();
        });

        send.setOnClickListener(view1 -> {
            filterText = "销售合同";
            isLoadingMore = false;
            page = 1;
            contractType = 2;
            loadData();
            popupWindow.dismiss();
        });

        finish.setOnClickListener(view1 -> {
            filterText = "交车合同";
            isLoadingMore = false;
            page = 1;
            contractType = 3;
            loadData();
            popupWindow.dismiss();
        });

        // On close, restores the icon and returns all three option texts to the default color.
        popupWindow.setOnDismissListener(() -> {
            filterIcon.setImageResource(2131165279);
            wait.setTextColor(getResources().getColor(2131034300));
            send.setTextColor(getResources().getColor(2131034300));
            finish.setTextColor(getResources().getColor(2131034300));
        });
    }

    /**
     * Posts a JSON body built from alternating keys and values in objects. The token pair goes to
     * a header, the connect timeout is eight seconds and no version header is set.
     */
    public void postRequest(final Activity mContext, String url, Object... objects) {
        RequestParams params = new RequestParams(url);
        Gson gsonToJson = new Gson();
        Map<String, Object> map = new HashMap<>();

        // Walks objects in pairs, so it needs an even length with String keys, or i + 1 or the
        // casts throw.
        for (int i = 0; i < objects.length; i = i + 2) {
            if (objects[i].equals("token")) {
                params.setHeader((String) objects[i], (String) objects[i + 1]);
            } else {
                map.put((String) objects[i], objects[i + 1]);
            }
        }
        LogUtils.e("jsonResult", gsonToJson.toJson((map)));
        params.setBodyContent(gsonToJson.toJson((map)));

        params.setConnectTimeout(8 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a first-page load hides the skeleton.
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // errcode 0 goes to bindData, and any other value passes the raw body to
                    // CodeUtils. A body that is not JSON or lacks errcode is caught and leaves the
                    // list unchanged.
                    if (jsonObject.getInt("errcode") == 0) {
                        bindData(result);
                    } else {
                        CodeUtils.code(mContext, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
                hideLoading();
                CodeUtils.code(mContext, ex.toString());
                // Rolls back the page++ of a failed load-more so the same page is asked for again,
                // keeping page at 1 or more.
                if (isLoadingMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request only clears the loading indicators and skeleton. page stays
                // as it was.
                cex.printStackTrace();
                hideLoading();
                if (!isLoadingMore) {
                    skeletonScreen.hide();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void bindData(String result) {
        SignData signData = gson.fromJson(result, SignData.class);
        // total is read from every response but used only when a first page is bound.
        int total = signData.getTotal();
        adapter.setNewData(signData, isLoadingMore);
        if (!isLoadingMore) {
            // A first page, after resume or a filter change, replaces dataList and shows the empty
            // view when it has no rows.
            dataList = signData.getData();
            if (dataList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // The count view is looked up in the hosting activity's layout, not in rootView.
            TextView textView = activity.findViewById(2131232019);

            // A positive total is shown as its number (12 becomes "12"). Zero or less hides the
            // view.
            if (total > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(total));
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            List<SignData.DataBean> data = signData.getData();
            // Later pages are appended so onItemClick can reach their rows by position.
            dataList.addAll(data);
        }
    }

    /**
     * Finishes any running refresh or load-more animation and dismisses the shared ProgressUtils
     * dialog if it is showing. The success, error and cancel callbacks all call it.
     */
    private void hideLoading() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
        AlertDialog progressDialog = ProgressUtils.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            ProgressUtils.progressDialog.dismiss();
        }
    }
}
