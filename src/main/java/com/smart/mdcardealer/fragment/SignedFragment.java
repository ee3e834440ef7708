/*
 * Shows the dealer's contracts as a paged list filtered by contract type. onResume and each filter
 * choice reset to page 1 and call requestList, and the load-more footer advances page and sets
 * isLoadMore before calling it. requestList picks the query fields and postRequest sends them,
 * with the token in a header and the rest in a JSON body. The response hides the skeleton on
 * first-page loads, stops the footer, and passes successful data to renderList. renderList
 * replaces or extends signList, which onItemClick reads to open the matching car detail screen.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smart.mdcardealer.R;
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

/**
 * 合同列表 Fragment
 */

public class SignedFragment extends BaseFragment implements ItemClickListener {

    private View rootView;
    private Activity activity;
    private Gson gson;
    private TextView typeText;
    private ImageView arrowIcon;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    private SignAdapter adapter;
    private SkeletonScreen skeletonScreen;
    private String token;
    /**
     * Page sent with each request. It starts at 1 and is reset to 1 whenever the list reloads from
     * the top.
     */
    private int page = 1;
    /**
     * True while the pending request is a load-more page. The response then appends instead of
     * replacing and leaves the skeleton and the empty view untouched.
     */
    private boolean isLoadMore = false;
    private PopupWindow popupWindow;
    /**
     * Label of the active filter. requestList shows it in typeText, and showFilterPopup compares
     * against it to highlight the current option; the option handlers keep it in step with
     * contractType.
     */
    private String contractFilter = "全部合同";
    /**
     * With -1 the contract_type key is left out of the request entirely.
     */
    private int contractType = -1;//默认-1  -1 全部合同 2 销售合同 3 交车合同

    //调用初始化
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }
    //视图
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_new, container, false);
        // The token is read only here, so a token saved later is not seen until the view is
        // created again.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");//拿到用户token值
        initViews();//初始化
        initRecycler();//初始化列表
        return rootView;
    }
    //初始化控件
    private void initViews(){
        typeText = rootView.findViewById(R.id.text_filter_type);//合同类型文字
        arrowIcon = rootView.findViewById(R.id.icon_arrow);//箭头图标
        refreshLayout = rootView.findViewById(R.id.sign_refreshLayout);//刷新布局
        recyclerView = rootView.findViewById(R.id.sign_recycler_view);//合同列表
        emptyLayout = rootView.findViewById(R.id.sign_have_no_contract);//没有合同时的界面

        typeText.setOnClickListener(view -> showFilterPopup());

        // Pull-to-refresh is off. The list reloads only through onResume and the filter popup, and
        // grows only through the load-more footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            //上拉加载下一页
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page advances before the request; onError steps it back if this page fails.
                page++;
                isLoadMore = true;
                requestList();
            }
        });
    }

    //点击弹出合同类型选择框
    private void showFilterPopup(){
        arrowIcon.setImageResource(R.drawable.icon_arrow_up);//更换箭头方向
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_filter, null);//弹出框布局
        // The fourth argument makes the window focusable, so touching outside dismisses it and
        // runs the dismiss listener below.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);//点击事件
        TextView all = popupView.findViewById(R.id.text_all_type);//全部合同
        TextView sell = popupView.findViewById(R.id.text_selling_type);//销售合同
        TextView car = popupView.findViewById(R.id.text_car_type);//交车合同
        if (contractFilter.equals("全部合同")){//高亮当前选中的类型
            all.setTextColor(getResources().getColor(R.color.collectionMark));
        } else if (contractFilter.equals("销售合同")){//销售合同
            sell.setTextColor(getResources().getColor(R.color.collectionMark));
        } else if (contractFilter.equals("交车合同")){//交车合同
            car.setTextColor(getResources().getColor(R.color.collectionMark));
        }

        popupWindow.showAsDropDown(typeText, -20, -60);//显示合同类型选择框

        //全部合同
        all.setOnClickListener(view -> {
            contractFilter = "全部合同";
            isLoadMore = false;
            page = 1;
            contractType = -1;
            requestList();//请求合同列表
            popupWindow.dismiss();
        });

        //销售合同
        sell.setOnClickListener(view -> {
            contractFilter = "销售合同";
            isLoadMore = false;
            page = 1;
            contractType = 2;
            requestList();//请求合同列表
            popupWindow.dismiss();
        });

        //交车合同
        car.setOnClickListener(view -> {
            contractFilter = "交车合同";
            isLoadMore = false;
            page = 1;
            contractType = 3;
            requestList();//请求合同列表
            popupWindow.dismiss();
        });

        popupWindow.setOnDismissListener(() -> {//弹出框关闭时恢复样式
            arrowIcon.setImageResource(R.drawable.icon_arrow_down);//箭头朝下
            all.setTextColor(getResources().getColor(R.color.grayContent));//恢复文字颜色
            sell.setTextColor(getResources().getColor(R.color.grayContent));
            car.setTextColor(getResources().getColor(R.color.grayContent));
        });
    }
    //初始化列表信息
    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SignAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);

        // Skeleton rows stand in for the adapter until data arrives. postRequest's callbacks hide
        // it only when isLoadMore is false.
        RecyclerViewSkeletonScreen.Builder builder = Skeleton.bind(recyclerView);//骨架屏
        builder.adapter(adapter);//列表适配器
        builder.load(R.layout.item_skeleton);//骨架屏子布局
        builder.shimmer(false);
        builder.color(R.color.foldGray);
        skeletonScreen = builder.show();//显示骨架屏
    }

    private void requestList() {
        typeText.setText(contractFilter);
        // status 2 is always sent and size 10 fixes the page length; contract_type is added only
        // for a concrete type. For example, the sales filter on page 1 sends the token header plus
        // body keys status 2, contract_type 2, size 10 and page 1.
        if (contractType == -1){//全部合同
            postRequest(activity, "https://api.dealerapp.example/muc/v6/cardealers/android/v1/e_contract_list/", "token", token, "status", 2, "size", 10, "page", page);
        } else {//销售合同 交车合同
            postRequest(activity, "https://api.dealerapp.example/muc/v6/cardealers/android/v1/e_contract_list/", "token", token, "status", 2, "contract_type", contractType, "size", 10, "page", page);
        }
    }

    /**
     * 发送请求，token放入请求头，其余参数以json形式提交
     * */
    public void postRequest(Activity activity, String Url, Object... params) {
        // params is read as alternating key and value, so the count must be even and every key a
        // String, or the casts and params[i + 1] throw. The value paired with "token" goes to a
        // header and must be a String; all other pairs go into the JSON body.
        RequestParams request = new RequestParams(Url);//请求
        Gson gson = new Gson();//gson
        Map<String, Object> jsonParams = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i].equals("token")) {
                request.setHeader((String) params[i], (String) params[i + 1]);//token放入请求头
            } else {
                jsonParams.put((String) params[i], params[i + 1]);
            }
        }
        String jsonResult = gson.toJson(jsonParams);//转换为json格式
        LogUtils.e("jsonResult",jsonResult);
        request.setBodyContent(jsonResult);
        // Connect timeout in milliseconds; a timeout arrives in onError.
        request.setConnectTimeout(8000);//请求超时时间
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only non-append responses hide the skeleton, because it is shown just once, in
                // initRecycler.
                if (!isLoadMore)
                    skeletonScreen.hide();
                finishRefresh();
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when errcode is missing or not a number. The
                    // catch below only logs, so the list stays as it was.
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0){//0表示成功，其他表示错误状态
                        renderList(result);
                    } else {
                        // Non-zero codes hand the raw response to CodeUtils.code instead of
                        // rendering.
                        CodeUtils.code(activity, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isLoadMore)
                    skeletonScreen.hide();
                finishRefresh();
                CodeUtils.code(activity, ex.toString());
                // Undoes the page++ from onLoadMore, so the next pull asks for the same page
                // again. For example, a failed page 3 leaves page at 2, and the retry sends 3.
                if (isLoadMore && page > 1) page -= 1;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                finishRefresh();
                if (!isLoadMore)
                    skeletonScreen.hide();
            }

            @Override
            public void onFinished() {    }
        });
    }

    /**
     * Copy of the rows the adapter shows, in the same order, so onItemClick can map a position to
     * a car.
     */
    private  List<SignData.DataBean>  signList;

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads page 1 with the current filter. This is also what
        // performs the first load after onCreateView.
        page = 1;
        isLoadMore = false;
        requestList();//重新请求合同列表
    }
    //display列表
    private void renderList(String result) {
        SignData data = gson.fromJson(result, SignData.class);//解析数据
        // The adapter gets the same isLoadMore flag as signList, so both are replaced or extended
        // together and positions stay aligned.
        adapter.setNewData(data, isLoadMore);
        if (!isLoadMore){//不加载更多
            signList = data.getData();//列表添加合同信息
            // The empty view is decided only on a first-page load; an empty extra page leaves it
            // as it is.
            if (signList.size() < 1){//没有合同信息
                emptyLayout.setVisibility(View.VISIBLE);//显示空布局
            } else {
                emptyLayout.setVisibility(View.GONE);//不可视
            }
        } else {//加载更多合同信息
            List<SignData.DataBean> list = data.getData();
            signList.addAll(list);
        }
    }
    //结束刷新或加载
    private void finishRefresh(){
        // Only the indicator that is running is stopped. Refresh is disabled in initViews, so in
        // practice this ends the load-more footer.
        if (refreshLayout.isRefreshing()){
            refreshLayout.finishRefresh();//完成刷新
        } else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore();
        }

        // Also closes the shared ProgressUtils dialog if one is showing.
        if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()){
            ProgressUtils.progressDialog.dismiss();//关闭进度框
        }
    }
    //点击条目进入车辆详情
    @Override
    public void onItemClick(int position) {
            // sales_mode 1 opens the personal-source detail and 2 the certified detail, each given
            // the used car id; any other mode does nothing.
            if (signList.get(position).getSales_mode() == 1){//个人车源
                Intent intent = new Intent(activity, CarDetailPersonalActivity.class);
                intent.putExtra("car_id", signList.get(position).getUsed_car_id());
                startActivity(intent);
            } else if (signList.get(position).getSales_mode() == 2){
                Intent intent = new Intent(activity, CarDetailCertificationActivity.class);
                intent.putExtra("car_id", signList.get(position).getUsed_car_id());
                startActivity(intent);
            }
    }
}
