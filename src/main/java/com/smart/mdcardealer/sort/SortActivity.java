/*
 * Shows car brands as an alphabetically sorted list with a hot-brands group and a letter side bar,
 * and routes the chosen brand according to the "from" extra. Data comes first from a cached JSON
 * string and then from a POST; any successful response overwrites the cache and is parsed again.
 * Both paths end in parseBrands, which sorts the brands and hands brands and hot brands to the
 * adapter. The side bar and the list stay in step: touching a letter scrolls to its section, and
 * scrolling highlights the section of the first visible row. Search edits re-send the brand
 * request with a keyword through the same response handler.
 */
package com.smart.mdcardealer.sort;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BaseActivity;
import com.smart.mdcardealer.listener.BrandClickListener;
import com.smart.mdcardealer.data.CarBrandData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SortActivity extends BaseActivity implements BrandClickListener {

    @ViewInject(R.id.rv_brand)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sideBar)
    private SideBar sideBar;
    @ViewInject(R.id.letter)
    private TextView letterHint;
    @ViewInject(R.id.searchEdit)
    private ClearEditText searchEdit;
    @ViewInject(R.id.back_button)
    private TextView backButton;
    private CarBrandAdapter adapter;
    private Gson gson;
    /**
     * Sorted brand list. It is the same object given to the adapter, so click positions not tagged
     * "hot" index straight into it.
     */
    private List<CarBrandData.ResBean.ResultBean> brands;
    /**
     * Hot brands in the order the response gives them; positions tagged "hot" index into this
     * list.
     */
    private List<CarBrandData.HotsBean> hotBrands;
    /**
     * Caller name from the intent. Null or empty means a pick only shows a toast.
     */
    private String from;
    private CarBrandComparator comparator;

    // 未使用的联系人查询字段
    static {
        String[] projection = {"display_name", "data1", "photo_id", "contact_id"};
    }

    /**
     * Wires every view: side bar hint, back button, comparator, list adapter, search watcher and
     * scroll sync. It must run before initData, because parseBrands uses the comparator and the
     * adapter created here.
     */
    private void requestPhonePermission() {
        sideBar.setTextView(letterHint);
        //点击返回按钮
        backButton.setOnClickListener(v -> finish());
        CharacterParser.init();
        comparator = new CarBrandComparator();
        //设置右侧SideBar触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {
            //该字母首次出现的位置
            char word;
            // The side bar's "热" entry is mapped to section 'A'; any other entry uses its first
            // character as the section.
            if (s.equals("热")) {
                word = "A".charAt(0);
            } else {
                word = s.charAt(0);
            }
            int position = adapter.getPositionForSection(word);
            // -1 means no brand falls under that letter, and then the list stays where it is.
            if (position != -1) {
                recyclerView.scrollToPosition(position);
            }

        });
        //使用一个线性布局管理器
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CarBrandAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setBrandClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including deleting all text, sends a keyword request, so results
                // follow the box as the user types.
                String keyWords = s.toString();
                searchBrands(keyWords);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //SideBar跟随滑动
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is -1 when no row is laid out, for example on an empty list, so no section
                // is looked up then.
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition >= 0) {
                    // The adapter's section value for the top row is passed straight to the side
                    // bar as its highlighted entry.
                    int pinyin = adapter.getSectionForPosition(firstVisibleItemPosition);
                    sideBar.setChoose(pinyin);
                }
            }
        });

    }

    private void initData() {
        // The cached body is parsed before the request is sent, so a cached list can show while
        // the network call is pending.
        String brands = SharedPrefsUtil.getValue(SortActivity.this, "car_brand_cache", "");
        if (!ValidateUtil.isEmpty(brands)) {
            parseBrands(brands);
        }
        HttpRequest.post(SortActivity.this, "https://api.vehicles.example/muc/v6/customer/android/v1/brand_list/",
                "token", SharedPrefsUtil.getValue(SortActivity.this, "login_token", ""));
    }


    /**
     * A tag of "hot" selects from hotBrands and any other tag selects from brands. Routing by from
     * works like this: null or empty shows a toast with the name. recordActivity and
     * publishFragment get brand and brandId back as the activity result. PublishCarActivity and
     * SendPurchaseActivity get a "car_brand" event and move on to CarSeriesActivity. Any other
     * value does nothing and leaves the screen open.
     */
    @Override
    public void onBrandClick(int position, String tag) {
        if (!ValidateUtil.isEmpty(from)) {
            //后面还需要跳转到车系页面
            if (!from.equals("recordActivity") && !from.equals("publishFragment")) {
                if (from.equals("PublishCarActivity") || from.equals("SendPurchaseActivity")) {
                    if (tag.equals("hot")) {
                        String car_brand = hotBrands.get(position).getBrand_name();
                        int brandId = hotBrands.get(position).getId();
                        MsgEvent msgEvent = new MsgEvent(car_brand, "car_brand");
                        EventBus.getDefault().post(msgEvent);
                        Intent intent = new Intent(SortActivity.this, CarSeriesActivity.class);
                        // from is forwarded so CarSeriesActivity can decide whether a model step
                        // follows.
                        intent.putExtra("from", from);
                        intent.putExtra("brand", car_brand);
                        intent.putExtra("brandId", brandId);
                        startActivity(intent);
                    } else {
                        String car_brand = brands.get(position).getBrand_name();
                        int brandId = brands.get(position).getId();
                        MsgEvent msgEvent = new MsgEvent(car_brand, "car_brand");
                        EventBus.getDefault().post(msgEvent);
                        Intent intent = new Intent(SortActivity.this, CarSeriesActivity.class);
                        intent.putExtra("from", from);
                        intent.putExtra("brand", car_brand);
                        intent.putExtra("brandId", brandId);
                        startActivity(intent);
                    }
                    finish();
                }
                //recordActivity和publishFragment过来的直接返回结果
            } else {
                if (tag.equals("hot")) {
                    Intent intent = new Intent();
                    intent.putExtra("brand", hotBrands.get(position).getBrand_name());
                    intent.putExtra("brandId", hotBrands.get(position).getId());
                    // The pick goes back through the activity result instead of EventBus, carrying
                    // both name and id.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("brand", brands.get(position).getBrand_name());
                    intent.putExtra("brandId", brands.get(position).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        } else {
            //没有来源页面时只提示品牌名称
            if (tag.equals("hot")) {
                UIUtils.showToast2(SortActivity.this, hotBrands.get(position).getBrand_name());
            } else {
                UIUtils.showToast2(SortActivity.this, brands.get(position).getBrand_name());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_sort3);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        from = getIntent().getStringExtra("from");
        // Views, adapter and comparator must exist before initData, which may parse the cached
        // list right away.
        requestPhonePermission();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent result) {
        String obj = result.getResult();
        String tag = result.getTag();
        //车品牌类
        if (tag.equals("https://api.vehicles.example/muc/v6/customer/android/v1/brand_list/")) {
            if (!obj.equals("postError")) {
                // Every successful brand-list response, keyword searches included, replaces the
                // cache before it is shown.
                SharedPrefsUtil.putValue(SortActivity.this, "car_brand_cache", obj);
                parseBrands(obj);
            }
        }
    }

    /**
     * 按关键字搜索品牌
     *
     * @param key
     */
    private void searchBrands(String key) {
        HttpRequest.post(SortActivity.this, "https://api.vehicles.example/muc/v6/customer/android/v1/brand_list/",
                "token", SharedPrefsUtil.getValue(SortActivity.this, "login_token", ""),
                "keyword", key);
    }

    /**
     * Replaces both fields from one JSON body. The brand list is sorted in place with the
     * comparator before the adapter receives it, so the adapter and the brands field share one
     * order. The adapter and comparator must already be set up.
     */
    private void parseBrands(String brands) {
        CarBrandData carBrandData = gson.fromJson(brands, CarBrandData.class);
        this.brands = carBrandData.getRes().getResult();
        this.hotBrands = carBrandData.getHots();
        //按首字母排序
        Collections.sort(this.brands, comparator);
        adapter.setData(this.brands, this.hotBrands, false);
    }
}
