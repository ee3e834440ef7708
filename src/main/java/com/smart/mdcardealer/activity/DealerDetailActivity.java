/*
 * Shows one dealer company's profile header above a paged list of that company's cars. onCreate
 * reads the login token and the company_id extra. initView then wires the back button, the call
 * button and the collapsing app bar, and initData builds the list and sends the car-list and
 * company-info requests. Each reply comes back as a ResultEvent on the main thread and is sent to
 * parseCarList or parseCompanyInfo according to its URL tag. Paging state is kept in page and
 * isMore: the list listeners set both before each request, and parseCarList reads isMore to decide
 * whether to append or replace.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarListDealerAdapter;
import com.smart.mdcardealer.data.DealDetailData;
import com.smart.mdcardealer.data.DealerInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.SpacesItemDecoration;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DealerDetailActivity extends BaseActivity implements ItemClickListener, CollectionClickListener {
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.empty)
    private RelativeLayout emptyView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.common_title_text)
    private TextView toolbarTitle;
    @ViewInject(R.id.app_bar)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.back_button)
    private ImageView backButton;
    @ViewInject(R.id.call_button)
    private TextView callButton;
    @ViewInject(R.id.name)
    private TextView nameView;
    @ViewInject(R.id.company_name)
    private TextView companyNameView;
    @ViewInject(R.id.avatar)
    private RoundCornerImageView avatarView;


    /**
     * The first page number sent to the server, with size 10; load-more adds one to it and refresh
     * sets it back to 1.
     */
    private int page = 1;
    /**
     * True while the pending car-list reply answers a load-more, so parseCarList appends that
     * reply instead of replacing the list.
     */
    private boolean isMore = false;
    private String token;
    private Gson gson;
    /**
     * The cars loaded so far, in adapter order, so onItemClick can map a position to a car id; it
     * stays null until the first successful reply.
     */
    private List<DealDetailData.DataBean> carList;
    private CarListDealerAdapter adapter;
    private int companyId;
    /**
     * Stays null until the company-info reply is parsed; until then the call button does nothing.
     */
    private DealerInfoData companyInfoData;
    private DealDetailData carListData;  //车源列表


    /**
     * Sends whatever page holds at the moment of the call, so callers must set page and isMore
     * first. The reply returns as a ResultEvent tagged with this same URL.
     */
    private void requestCarList() {
        HttpRequest.postForJson(DealerDetailActivity.this, "https://api.carmarket.example/muc/v6/cardealers/b2b/android/company_car_list/", "token", token, "company_id", companyId, "page", page, "size", 10);
    }

    private void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DealerDetailActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));
        adapter = new CarListDealerAdapter(DealerDetailActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);
        //刷新
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {//下拉刷新
                // Resetting isMore makes parseCarList replace the list and re-check the empty
                // view.
                page = 1;
                isMore = false;
                requestCarList();
            }
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Moves to the next page before asking for it: after the first page, page becomes 2
            // and the server is asked for the second page of 10.
            page++;
            isMore = true;
            requestCarList();
        });
        // The two requests run at the same time and may answer in either order; each reply is
        // handled on its own by its tag.
        requestCarList();
        HttpRequest.postForJson(DealerDetailActivity.this, "https://api.carmarket.example/muc/v6/cardealers/b2b/android/get_company_info/", "token", token, "company_id", companyId);
    }

    @SuppressLint("InlinedApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        //返回
        backButton.setOnClickListener((View view) -> {
            finish();
        });
        //拨打电话
        callButton.setOnClickListener((View view) -> {
            // Dials only after the company info has loaded and only if a mobile number exists.
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            if (companyInfoData != null) {
                if (!ValidateUtil.isEmpty(companyInfoData.getData().getMobile())) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + companyInfoData.getData().getMobile()));
                    DealerDetailActivity.this.startActivity(intent);
                }
            }
        });
        // i is the app bar's vertical offset. It is 0 when fully expanded and grows more negative
        // as the bar collapses, down to minus getTotalScrollRange(). The threshold uses integer
        // maths: a range of 400 gives 400 * 13 / 20 = 260.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            if (i == 0) {
                //完全展开
                backButton.setImageResource(2131165289);
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange() * 13 / 20) {
                //折叠超过 13 / 20
                toolbarTitle.setTextColor(DealerDetailActivity.this.getResources().getColor(2131034198));
                //API大于等于21 可以设置状态栏颜色
                Window window = getWindow();
                // The translucent-status flag must be cleared for setStatusBarColor to take
                // effect; that call needs API 21, which is why the method carries @RequiresApi.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(DealerDetailActivity.this.getResources().getColor(2131034554));
            } else if (Math.abs(i) < appBarLayout.getTotalScrollRange() * 13 / 20) {
                toolbarTitle.setTextColor(DealerDetailActivity.this.getResources().getColor(2131034554));
                //恢复透明状态栏
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Math.abs(i * 1.0f) == appBarLayout.getTotalScrollRange()) {
                //完全折叠
                backButton.setImageResource(2131165288);
            }
            // Runs after the branches on every offset change. An offset of -200 with a range of
            // 400 gives 0.5, which turns the toolbar white at alpha 127. The title colour set in
            // the branches above is replaced here by the faded colour.
            float ratio = Math.abs(i * 1.0f) / appBarLayout.getTotalScrollRange();
            toolbar.setBackgroundColor(changeAlpha(Color.WHITE, ratio));
            toolbarTitle.setTextColor(changeAlpha(getResources().getColor(2131034198), ratio));
            backButton.setColorFilter(changeAlpha(getResources().getColor(2131034198), ratio));
        });
    }

    //动态改变透明度
    public int changeAlpha(int color, float fraction) {
        // Keeps the RGB channels and scales only the alpha, cutting off the fraction: opaque white
        // (alpha 255) at 0.5 gives 127, at 0 it gives fully transparent, at 1 it is unchanged.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    //结束刷新或加载更多
    public void finishRefreshLayout() {
        // Ends whichever gesture is in progress, refresh first. If neither is running, nothing
        // happens.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore();
            }
        }
    }

    //车源收藏
    @Override
    public void onCollectionClick(int position, int carId, boolean isCollected) {
        // isCollected is the state before the tap as the adapter reports it: true sends the cancel
        // request, false sends the add request. onEventMainThread has no branch for these tags, so
        // their replies are not handled here.
        if (isCollected) {
            //取消收藏
            HttpRequest.post(DealerDetailActivity.this, "https://api.carmarket.example/muc/v6/cardealers/b2b/android/collection_cancel/", "token", token, "car_id", carId);
        } else {
            //收藏
            HttpRequest.post(DealerDetailActivity.this, "https://api.carmarket.example/muc/v6/cardealers/b2b/android/collection_add/", "token", token, "car_id", carId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the light-status-bar flag, which draws the status-bar icons dark for the
        // transparent top of the screen.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(2131427391);
        // Must follow setContentView so the @ViewInject fields can be found in the inflated
        // layout; initView and initData rely on them.
        x.view().inject(this);
        // Registered before initData sends any request, so no ResultEvent is missed; unregistered
        // again in onDestroy.
        EventBus.getDefault().register(this);
        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        // Falls back to -1 when the extra is missing, and that value is still sent as company_id.
        companyId = getIntent().getIntExtra("company_id", -1);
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
        // The progress dialog and the refresh indicator are closed before the "postError" check,
        // so a failed request also stops the spinner and leaves the current list as it was.
        if ("https://api.carmarket.example/muc/v6/cardealers/b2b/android/company_car_list/".equals(tag)) {//车源列表
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            finishRefreshLayout();//关闭刷新
            if (!result.equals("postError")) {
                parseCarList(result);
            }
        } else if ("https://api.carmarket.example/muc/v6/cardealers/b2b/android/get_company_info/".equals(tag)) {
            // A failed company-info request is ignored, so the header keeps its layout defaults.
            if (!result.equals("postError")) {
                parseCompanyInfo(result);
            }
        }
    }

    //车源点击
    @Override
    public void onItemClick(int position) {
        Intent carDetailIntent = new Intent(this, CarDetailDealerActivity.class);
        // A position past the end of carList falls back to the first car and position 0.
        if (position < carList.size()) {
            carDetailIntent.putExtra("car_id", carList.get(position).getId());
            carDetailIntent.putExtra("position", position);
        } else {
            carDetailIntent.putExtra("car_id", carList.get(0).getId());
            carDetailIntent.putExtra("position", 0);
        }
        startActivity(carDetailIntent);
    }

    /**
     * 车源
     */
    public void parseCarList(String result) {
        carListData = gson.fromJson(result, DealDetailData.class);
        // The adapter gets the whole reply together with isMore; carList below is then updated the
        // same way, so positions in onItemClick match the rows shown.
        adapter.setNewData(carListData, isMore, true, 1);
        // Appends only for load-more when a list already exists. Otherwise the list is replaced,
        // and only then is the empty view switched.
        if (isMore && carList != null) {
            List<DealDetailData.DataBean> temp = carListData.getData();
            carList.addAll(temp);
        } else {
            carList = carListData.getData();
            if (carList.size() < 1) {
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        // Turns load-more off once the loaded count reaches the server's total: with a total of
        // 23, the third page brings the list to 23 and the footer is disabled.
        if (carList.size() >= carListData.getTotal()) {
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * 商家信息
     */
    private void parseCompanyInfo(String result) {
        companyInfoData = gson.fromJson(result, DealerInfoData.class);
        // The plain name is set first; core companies have it replaced below by a version with a
        // badge.
        companyNameView.setText(companyInfoData.getData().getCompany_name());
        nameView.setText(companyInfoData.getData().getName());
        // The same drawable serves as both placeholder and error image, so a missing or failed
        // avatar looks the same as one still loading.
        Glide.with(this)
                .load(companyInfoData.getData().getAvatar())
                .placeholder(2131165575)
                .error(2131165575)
                .into(avatarView);
        if (companyInfoData.getData().isIs_core()) {
            // A trailing space is added as the character the ImageSpan replaces, so the badge is
            // drawn right after the name. A 6-character name gives length 7, and the span covers
            // index 6 to 7.
            SpannableString spanText = new SpannableString(companyInfoData.getData().getCompany_name() + ' ');
            int len = spanText.length();
            Drawable img = ContextCompat.getDrawable(this, 2131165566);
            // Bounds must be set because ImageSpan draws the drawable at its bounds; here they are
            // its natural size.
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            //两个参数为（drawable，图像如何在由setSpan附加的文本范围内对齐）
            ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_CENTER);
            spanText.setSpan(span, len - 1, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            companyNameView.setText(spanText);
        }
    }
}
