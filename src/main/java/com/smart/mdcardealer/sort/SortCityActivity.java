/*
 * Shows a city picker window that loads grouped cities from the server, sorts them and lists them
 * through CityAdapter. It adds the user's current city from a one-shot AMap location fix. The list
 * request carries a token, an enter flag and a purpose derived from the launching screen's "from"
 * extra. Its response arrives on the main thread as an EventBus ResultEvent. A search box filters
 * the groups, and the side bar and scrolling stay in step through the adapter's section methods.
 */
package com.smart.mdcardealer.sort;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.BrandClickListener;
import com.smart.mdcardealer.data.CityData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.PermissionDialogUtil;
import com.smart.mdcardealer.utils.PermissionUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SortCityActivity extends Activity implements BrandClickListener {

    @ViewInject(R.id.city_recycler)
    private RecyclerView cityRecycler;
    @ViewInject(R.id.close_btn)
    private ImageView closeButton;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.search_view)
    private ClearEditText searchEdit;
    @ViewInject(R.id.subscribe_btn)
    private Button subscribeButton;
    @ViewInject(R.id.side_bar)
    private SideBar sideBar;
    @ViewInject(R.id.back_btn)
    private TextView backView;
    @ViewInject(R.id.overlay)
    private TextView overlayText;

    /**
     * Supplies the spelling of city names, which search matches by prefix.
     */
    private CharacterParser characterParser;
    private CityComparator comparator;
    private CityAdapter cityAdapter;

    /**
     * Null for publish or certification launches, otherwise "all". It is sent with the list
     * request and decides where the located city is inserted.
     */
    private String purpose;
    /**
     * True only when "from" is non-empty and names neither publish nor certification; it is sent
     * as the enter parameter.
     */
    private boolean enter;
    private String from;

    private Gson gson;
    /**
     * Sorted groups from the server. It is null until the response arrives, and the location
     * callback edits it in place.
     */
    private List<CityData.DataBean> cityList;
    /**
     * Result of the latest location fix. The id keeps its previous value (0 at first) when no
     * listed city has the located name.
     */
    private String currentCity;
    private int currentCityId;

    /**
     * Set when permission was already held at start, so the grant callback does not build a second
     * client.
     */
    private boolean locationStarted;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;

    /**
     * Reads and edits cityList and redraws through cityAdapter, which is why location is started
     * only after the list has loaded.
     */
    private AMapLocationListener locationListener = aMapLocation -> {
        if (aMapLocation.getErrorCode() == 0) {
            currentCity = aMapLocation.getCity();
            // Searches every group for a city with the located name. The break leaves only the
            // inner loop, so a match in a later group overrides the id.
            for (int i = 0; i < cityList.size(); i++) {
                for (int j = 0; j < cityList.get(i).getCity().size(); j++) {
                    if (cityList.get(i).getCity().get(j).getCityName().equals(currentCity)) {
                        currentCityId = cityList.get(i).getCity().get(j).getId();
                        break;
                    }
                }
            }
        } else {
            // On failure, the retry prompt is shown in place of a city name, and the id is left
            // unchanged.
            currentCity = "定位失败，点击重试";
        }
        // With a purpose, the located city is put at the front of the first sorted group. Without
        // one, a separate "定位" group holding only that city is put at index 0.
        if (!ValidateUtil.isEmpty(purpose)) {
            List<CityData.DataBean.CityBean> data = cityList.get(0).getCity();
            CityData.DataBean.CityBean cityBean = new CityData.DataBean.CityBean();
            cityBean.setCityName(currentCity);
            cityBean.setId(currentCityId);
            data.add(0, cityBean);
        } else {
            List<CityData.DataBean.CityBean> data = new ArrayList<>();
            CityData.DataBean.CityBean cityBean = new CityData.DataBean.CityBean();
            cityBean.setCityName(currentCity);
            cityBean.setId(currentCityId);
            data.add(cityBean);

            CityData.DataBean bean = new CityData.DataBean();
            bean.setWord("定位");
            bean.setCity(data);
            cityList.add(0, bean);
        }
        // Redraws the whole list and selects the side bar's first entry.
        cityAdapter.setNewData(cityList, false);
        sideBar.setChoosePos(0);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(73924736);
        setContentView(R.layout.activity_sort_city);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();

        from = getIntent().getStringExtra("from");
        // Publish or certification launches send no purpose and enter false. Other named screens
        // send "all" with enter true. A missing "from" sends "all" with enter false.
        if (!ValidateUtil.isEmpty(from)) {
            if (from.contains("publish") || from.contains("certification")) {
                purpose = null;
                enter = false;
            } else {
                enter = true;
                purpose = "all";
                // Only the subscribe screen shows the confirm button.
                if (from.equals("SubscribeActivity")) {
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            enter = false;
            purpose = "all";
        }

        // Permission is checked first, but this only builds the location client. Location starts
        // once both the list and the client exist: in handleCityData, or in onSucceed if the list
        // came first. initViews must create cityAdapter before the request's response can reach it.
        requestLocationPermission();
        initViews();
        requestCityList();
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
        // Handles only a successful response to the city-list request; "postError" marks a failed
        // post.
        if (tag.equals("https://api.dealerapp.example/muc/v6/customer/v1/get_city/") && !result.equals("postError")) {
            handleCityData(result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        // A "refreshCity" message re-parses the adapter's most recently bound detail grid.
        if (tag.equals("refreshCity")) {
            cityAdapter.refreshData();
        }
    }

    @Override
    public void onBrandClick(int position, String from) {

    }

    private void initViews() {
        // Makes the window background transparent, anchors the window to the bottom at full width
        // and sets its height to 80% of the display, for example 1600 px on a 2000 px display.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (display.getHeight() * 0.8);
        getWindow().setAttributes(layoutParams);

        titleView.setText("选择城市");
        sideBar.setTextView(overlayText);
        backView.setOnClickListener(view -> finish());
        closeButton.setOnClickListener(view -> finish());
        // Posts a "confirm" message tagged "subscribe" for its subscribers, then closes the
        // picker.
        subscribeButton.setOnClickListener(view -> {
            EventBus.getDefault().post(new MsgEvent("confirm", "subscribe"));
            finish();
        });

        characterParser = CharacterParser.getInstance();
        comparator = new CityComparator();

        sideBar.setOnTouchingLetterChangedListener(s -> {
            // "#" jumps to the top. Any other letter jumps to the first group whose word starts
            // with it, and a letter with no group (-1) is ignored.
            int position = s.equals("#") ? 0 : cityAdapter.getPositionForSection(s.charAt(0));
            if (position == -1) {
                return;
            }
            cityRecycler.scrollToPosition(position);
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        cityRecycler.setLayoutManager(linearLayoutManager);
        cityAdapter = new CityAdapter(this, from);
        cityRecycler.setAdapter(cityAdapter);
        cityAdapter.setBrandClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters again on every keystroke.
                filterCities(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cityRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlights the side-bar letter of the first visible group; -1, returned when no
                // row is shown, is skipped.
                int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisible >= 0) {
                    int section = cityAdapter.getSectionForPosition(firstVisible);
                    sideBar.setChoose(section);
                }
            }
        });
    }

    //通过输入关键字查找目的地
    private void filterCities(String key) {
        // There is nothing to filter before the list has loaded.
        if (cityList == null) {
            return;
        }
        // Tracks the group of the previous match so that consecutive matches from one group share
        // a list. The "A" seed means that a first match in group "A" keeps the initial empty list.
        String currentType = "A";
        List<CityData.DataBean> filterCityList = new ArrayList<>();
        List<CityData.DataBean.CityBean> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            // An empty key restores the full list object itself, which the sort below reorders in
            // place.
            filterCityList = cityList;
        } else {
            filterCityList.clear();
            for (int x = 0; x < cityList.size(); x++) {
                for (int y = 0; y < cityList.get(x).getCity().size(); y++) {
                    String cityName = cityList.get(x).getCity().get(y).getCityName();
                    if (!ValidateUtil.isEmpty(cityName)) {
                        // A city matches when its name contains the key or its spelling starts
                        // with the key. Only the name is copied into the result; the id is not.
                        if (cityName.contains(key) || characterParser.getSpelling(cityName).startsWith(key)) {
                            String type = cityList.get(x).getWord();
                            if (!type.equals(currentType)) {
                                currentType = type;
                                filterList = new ArrayList<>();
                            }
                            CityData.DataBean.CityBean bean = new CityData.DataBean.CityBean();
                            bean.setCityName(cityName);
                            filterList.add(bean);

                            // Reuses a result group with the same word by pointing it at the
                            // current list, or else adds a new group. For example, with matches y
                            // and z both in group B, y opens a new list [y] and adds group B; z
                            // joins that list to make [y, z], and B is pointed at it again.
                            boolean hadType = false;
                            for (int z = 0; z < filterCityList.size(); z++) {
                                if (filterCityList.get(z).getWord().equals(currentType)) {
                                    filterCityList.get(z).setCity(filterList);
                                    hadType = true;
                                }
                            }
                            if (!hadType) {
                                CityData.DataBean cityBean = new CityData.DataBean();
                                cityBean.setWord(currentType);
                                cityBean.setCity(filterList);
                                filterCityList.add(cityBean);
                            }
                        }
                    }
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterCityList, comparator);
        // The filtered groups are sorted with the same comparator as the full list before they
        // replace the shown list.
        cityAdapter.setNewData(filterCityList, false);
    }

    private void handleCityData(String result) {
        // Parses the response into groups, sorts and shows them, and only then starts location, so
        // the callback finds the list loaded.
        CityData bean = gson.fromJson(result, CityData.class);
        cityList = bean.getData();
        Collections.sort(cityList, comparator);
        cityAdapter.setNewData(cityList, false);
        // the client only exists once location permission was granted
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    private void requestLocationPermission() {
        PermissionUtils request = new PermissionUtils(this);
        // If permission is already held, the client is built now and the flag is set. The request
        // below still runs, and its success callback then does nothing.
        if (request.checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION})) {
            startLocation();
            locationStarted = true;
        }
        request.requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // For permission granted later, builds the client and starts it at once
                        // only if the list has already arrived; otherwise handleCityData starts
                        // it.
                        if (!locationStarted) {
                            startLocation();
                            if (cityList != null && locationClient != null) {
                                locationClient.startLocation();
                            }
                        }
                    }
                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // Only permissions denied with "don't ask again" lead to a dialog pointing
                        // to the settings screen, using request code 1001.
                        if (AndPermission.hasAlwaysDeniedPermission(SortCityActivity.this, deniedPermissions)) {
                            com.yanzhenjie.permission.SettingService setting = AndPermission.defineSettingDialog(SortCityActivity.this, 1001);
                            PermissionDialogUtil.showPermissionDialog(SortCityActivity.this, "permission2", null, setting, deniedPermissions);
                        }
                    }
                });
    }

    private void startLocation() {
        try {
            // The privacy calls run before the client is created. An exception thrown before
            // construction leaves locationClient null, so location is then not started.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(locationListener);
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Asks for a single high-accuracy fix rather than continuous updates.
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            locationClient.setLocationOption(locationOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCityList() {
        // The token comes from shared preferences and is empty when none is stored. The response
        // returns through onEventMainThread, matched by this same address tag.
        HttpRequest.postForJson(this, "https://api.dealerapp.example/muc/v6/customer/v1/get_city/", "token",
                SharedPrefsUtil.getValue(this, "login_token", ""), "enter", enter, "purpose", purpose);
    }
}
