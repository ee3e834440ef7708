/*
 * Drives the entry screen for publishing a used car. The user picks a brand in a sort screen and a
 * city in a picker, then starts a listing, while a two-row horizontal list of deal records scrolls
 * without stopping. Server results arrive as EventBus ResultEvents keyed by request URL. Profile,
 * deal list and region responses are cached in SharedPrefs, and each cached copy is applied before
 * a fresh request is sent. A one-shot location fix preselects the city when it matches a loaded
 * region name, whichever of the two arrives first. Starting a listing either opens the publish
 * flow with the returned car id or offers the garage when the car already exists. A login response
 * stores credentials, binds a push alias by device brand and refetches the profile.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarHistoryActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.activity.RecordActivity;
import com.smart.mdcardealer.adapter.RecordRollAdapter;
import com.smart.mdcardealer.data.AddressData;
import com.smart.mdcardealer.data.CLoginData;
import com.smart.mdcardealer.data.SellScrollData;
import com.smart.mdcardealer.data.SellUserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortActivity;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.PermissionDialogUtil;
import com.smart.mdcardealer.utils.PermissionUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.widget.AddressPicker;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private MainActivity activity;
    private RecyclerView recordList;

    private RelativeLayout addressLayout;
    private RelativeLayout brandLayout;
    private TextView brandText;
    private TextView cityText;
    private TextView recordTextView;
    private Button publishButton;
    private RecordRollAdapter recordAdapter;
    private StaggeredGridLayoutManager layoutManager;

    private Gson gson;

    private String brand;
    /**
     * Sent together with the brand name as "id-name" in the publish request; 0 until a brand is
     * picked.
     */
    private int brandId = 0;
    /**
     * Region sent with the publish request; set only by the picker callback or by matching the
     * located city to a region name.
     */
    private String city;
    /**
     * City from the last successful location fix, kept so that parseRegions can still match it
     * when regions load after the fix.
     */
    private String locatedCity;

    private List<AddressData.RegionsBean> regions;

    /**
     * City names in the same order as regions, rebuilt from each region payload and handed to the
     * picker.
     */
    private ArrayList<String> cityNames;
    private AddressPicker addressPicker;

    /**
     * Last applied deal list; scrollTask reads its size to detect when the end is visible.
     */
    private SellScrollData scrollData;

    //声明AMapLocationClient类对象
    public AMapLocationClientOption locationOption = null;
    public AMapLocationClient locationClient = null;
    //声明定位回调监听器
    public AMapLocationListener locationListener = aMapLocation -> {
        // An error code of 0 means the fix succeeded. The city is applied only when it equals a
        // loaded city name; if no names are loaded yet, parseRegions repeats the match later.
        if (aMapLocation.getErrorCode() == 0) {
            locatedCity = aMapLocation.getCity();
            if(!ValidateUtil.isEmpty(locatedCity) && cityNames!=null){
                for(int i = 0;i < cityNames.size();i++){
                    if(locatedCity.equals(cityNames.get(i))){
                        cityText.setText(locatedCity);
                        city = locatedCity;
                        break;
                    }
                }
            }
        } else {
            LogUtils.e("AmapError", "location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
        }
    };

    /**
     * Created without an explicit looper, so it posts to the thread that built the fragment; it
     * drives scrollTask.
     */
    private Handler handler = new Handler();

    private Runnable scrollTask = new Runnable() {
        // Buffer reused on every tick, holding the last visible position for each of the two
        // spans.
        int lastVisibleItemPositions[] = new int[2];

        @Override
        public void run() {
            layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
            // When either span reaches the last record, the list jumps back to position 0 so the
            // marquee loops. With 20 records, a last visible position of 19 triggers the reset.
            if(scrollData!=null && (lastVisibleItemPositions[0] == scrollData.getData().size() - 1 || lastVisibleItemPositions[1] == scrollData.getData().size() - 1)){
                recordList.scrollToPosition(0);
            }
            // Moves one pixel every 10 ms; the task reposts itself until onPause removes it.
            recordList.scrollBy(1, 0);
            handler.postDelayed(this, 10);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_publish,container,false);
        initViews();
        requestLocationPermission();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        gson = new Gson();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cached deal list is shown at once and replaced when the fresh response arrives.
        String sellData = SharedPrefsUtil.getValue(activity,"scroll_data","");
        if(!ValidateUtil.isEmpty(sellData)){
            applyScrollData(sellData);
        }
        HttpRequest.post(activity, "https://api.autotrade.example/muc/customer_android/v1/deal_used_car_list/");
    }

    /*
    * 发起定位
    * */
    private void startLocation(){
        //初始化client
        try {
            // If the client cannot be created, location is skipped and the city has to be picked
            // by hand.
            locationClient = new AMapLocationClient(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 设置定位回调监听
        locationClient.setLocationListener(locationListener);
        // 初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否只定位一次
        locationOption.setOnceLocation(true);
        // 设置是否返回最新定位数据
        locationOption.setOnceLocationLatest(true);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 请求定位
     */
    private void requestLocationPermission() {
        PermissionUtils permissionUtils = new PermissionUtils(activity);
        // Location starts directly only when both coarse and fine location are already granted;
        // otherwise it waits for the request callback.
        boolean hasPermission = permissionUtils.checkPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        if (hasPermission) {
            startLocation();
        } else {
            permissionUtils.requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    startLocation();
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    // Only permanently denied permissions open the settings dialog; a plain denial
                    // leaves location unused until the view is created again.
                    if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                        com.yanzhenjie.permission.SettingService setting = AndPermission.defineSettingDialog(activity, 1001);
                        PermissionDialogUtil.showPermissionDialog(activity, "permission2", null, setting, deniedPermissions);
                    }
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onResume() {
        super.onResume();
        // The scroller starts on every resume and is removed in onPause, so it runs only while the
        // screen is in the foreground.
        handler.postDelayed(scrollTask, 10);
        EventBus.getDefault().register(this);
        // Profile and regions load only when logged in. Otherwise cityNames stays null, and the
        // location listener skips matching.
        if(SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)){
            loadUserInfo();
            loadCachedAddresses();
        }else {
            handleLoggedOut();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(scrollTask);
    }

    /**
     * 加载本地缓存地区
     */
    private void loadCachedAddresses() {
        // A fresh list is created on each call, so it exists before parseRegions clears and
        // refills it.
        cityNames = new ArrayList<>();
        String address = SharedPrefsUtil.getValue(activity, "address_list", "");
        if(!ValidateUtil.isEmpty(address)){
            parseRegions(address);
        }
        // Always refetches; the handler parses the response only when it differs from the cached
        // copy.
        HttpRequest.post(activity,"https://api.autotrade.example/muc/customer/v1/get_location/");
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        String userInfo = SharedPrefsUtil.getValue(activity, "user_info", "");
        if(!ValidateUtil.isEmpty(userInfo)){
            parseUserInfo(userInfo);
        }
        HttpRequest.post(activity, "https://api.autotrade.example/muc/customer_android/v1/customer_profile/",
                "token", SharedPrefsUtil.getValue(activity,"login_token",""));
    }

    /**
     * 未登录时的处理
     */
    private void handleLoggedOut() {
    }

    private void initViews(){
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_address);
        brandLayout = (RelativeLayout) rootView.findViewById(R.id.rl_car_brand);
        brandText = rootView.findViewById(R.id.tv_car_brand);
        cityText = rootView.findViewById(R.id.tv_address);
        publishButton = rootView.findViewById(R.id.btn_publish_start);
        recordList = rootView.findViewById(R.id.rl_publish_record);
        recordTextView = rootView.findViewById(R.id.tv_record);

        addressLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        recordTextView.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        new ArrayList<>();
        // Two spans laid out horizontally, which is why scrollTask checks two last-visible
        // positions.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recordList.setLayoutManager(layoutManager);
        recordAdapter = new RecordRollAdapter(activity);
        recordList.setAdapter(recordAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when opening the brand picker, so only its successful
        // result updates the brand.
        if(requestCode == 1002 && resultCode == Activity.RESULT_OK){
            brand = Objects.requireNonNull(data.getExtras()).getString("brand");
            brandId = data.getExtras().getInt("brandId");
            brandText.setText(brand);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click requires login first. When logged out, the main activity's login flow starts
        // and the click is dropped.
        if (!SharedPrefsUtil.getBooleanValue(activity, "isLogin", false)) {
            //未登录
            if (activity != null) {
                activity.loginWithJg();
            }
            return;
        }
        switch (v.getId()){
            case R.id.btn_publish_start:
                // Brand is checked before city, so with neither chosen only the brand prompt
                // shows.
                if(!ValidateUtil.isEmpty(brand)){
                    if(!ValidateUtil.isEmpty(city)){
                        // The brand goes out as id-name: brand id 12 with a brand name gives "12-"
                        // followed by that name.
                        HttpRequest.post(activity, "https://api.autotrade.example/muc/customer_android/v1/add_used_car/",
                                "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                                "mobile", SharedPrefsUtil.getValue(activity,"phone",""),
                                "brand",brandId + "-" + brand,"region", city);
                    }else {
                        UIUtils.showToast(activity,"请选择地区");
                    }
                }else {
                    UIUtils.showToast(activity,"请选择车辆品牌");
                }
                break;
            case R.id.rl_address:
                // regions stays null until a cached or fetched region list has been parsed.
                if(regions!=null){
                    showAddressPicker();
                }else {
                    UIUtils.showToast(activity,"获取地区失败");
                }
                break;
            case R.id.rl_car_brand:
                Intent intent = new Intent(activity,SortActivity.class);
                intent.putExtra("from","publishFragment");
                startActivityForResult(intent,1002);
                break;
            case R.id.tv_record:
                startActivity(new Intent(activity,RecordActivity.class));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) throws JSONException {
        String tag = event.getTag();
        String result = event.getResult();
        if(tag.equals("https://api.autotrade.example/muc/customer_android/v1/customer_profile/")){
            // Any progress dialog still showing is closed when the profile response arrives, even
            // if the request failed.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if(!result.equals("postError")){
                SharedPrefsUtil.putValue(activity,"user_info",result);
                parseUserInfo(result);
            }
        }else if(tag.equals("https://api.autotrade.example/muc/customer_android/v1/login/")){
            if(!result.equals("postError")){
                CLoginData cLoginData = gson.fromJson(result,CLoginData.class);
                // The token and phone stored here are what later requests read back as login_token
                // and phone.
                SharedPrefsUtil.putValue(activity,"isLogin",true);
                SharedPrefsUtil.putValue(activity,"login_token",cLoginData.getToken());
                SharedPrefsUtil.putValue(activity,"user_id",cLoginData.getId());
                SharedPrefsUtil.putValue(activity,"phone",cLoginData.getMobile());
                String brand = GetVersionUtils.getDeviceBrand();
                // The push alias binding depends on device brand. Xiaomi and Redmi use MiPush,
                // Huawei and Honor on EMUI 10 or later go through the activity's getToken, and all
                // other devices and older EMUI use JPush.
                if(brand.toLowerCase().contains("xiaomi") || brand.toLowerCase().contains("redmi")){
                    //小米设备
                    MiPushClient.setAlias(activity,cLoginData.getMobile(),null);
                }else if(brand.toLowerCase().contains("huawei") || brand.toLowerCase().contains("honor")){
                    //在华为平台
                    if(GetVersionUtils.getHWEMUI() >= 10){
                        //华为EMUI10及以上版本
                        activity.getToken();
                    }else{
                        //华为EMUI10以下版本
                        JPushInterface.resumePush(activity);
                        // The JPush sequence number is characters 2 to 5 of the mobile number; a
                        // mobile of 13800000000 gives "3800", parsed as 3800.
                        JPushInterface.setAlias(activity,Integer.parseInt(cLoginData.getMobile().substring(1,5)),cLoginData.getMobile());
                    }
                }else{
                    JPushInterface.resumePush(activity);
                    JPushInterface.setAlias(activity,Integer.parseInt(cLoginData.getMobile().substring(1,5)),cLoginData.getMobile());
                }
                // Refetches the profile with the new token; its handler also closes any progress
                // dialog.
                HttpRequest.post(activity,"https://api.autotrade.example/muc/customer_android/v1/customer_profile/","token",SharedPrefsUtil.getValue(activity,"login_token",""));
            }
        }else if(tag.equals("https://api.autotrade.example/muc/customer_android/v1/deal_used_car_list/")){
            if(!result.equals("postError")){
                SharedPrefsUtil.putValue(activity,"scroll_data",result);
                applyScrollData(result);
            }
        }else if(tag.equals("https://api.autotrade.example/muc/customer_android/v1/add_used_car/")){
            if(!result.equals("postError")){
                JSONObject data = new JSONObject(result);
                // is_find true means the car is already in the garage, so the dialog offers to
                // open the garage instead of starting a new listing.
                if(data.getBoolean("is_find")){
                    showExistingCarDialog();
                }else {
                    // A new listing's id is passed to the publish activity as the carId extra.
                    int carId = data.getInt("used_car_id");
                    Intent intent = new Intent(activity, PublishCarActivity.class);
                    intent.putExtra("carId",carId);
                    startActivity(intent);
                }
            }
        }else if(tag.equals("https://api.autotrade.example/muc/customer/v1/get_location/")){
            if(!result.equals("postError")){
                // Saves and re-parses only when the payload changed, so an unchanged region list
                // does not rebuild cityNames.
                if(!result.equals(SharedPrefsUtil.getValue(activity, "address_list",""))){
                    SharedPrefsUtil.putValue(activity, "address_list",result);
                    parseRegions(result);
                }
            }
        }
    }

    /**
     * 显示车辆已存在弹框
     */
    private void showExistingCarDialog() {
        View view = View.inflate(activity, R.layout.layout_dialog,null);
        TextView dialogTitle =  view.findViewById(R.id.tv_dialog_title);
        TextView dialogTip = view.findViewById(R.id.tv_dialog_tip);
        TextView negativeText = view.findViewById(R.id.tv_negative);
        TextView positiveText = view.findViewById(R.id.tv_positive);

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        dialog.show();
        dialogTip.setVisibility(View.GONE);
        dialogTitle.setText("车库已有车辆，前去查看？");
        WindowManager systemService = (WindowManager) activity.getWindowManager();
        Display defaultDisplay = systemService.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog width is 80% of the display width; a 1080 px display gives 864 px.
        params.width = (int) (defaultDisplay.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        negativeText.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Confirming opens the car history screen and then closes the dialog.
        positiveText.setOnClickListener(v -> {
            startActivity(new Intent(activity,CarHistoryActivity.class));
            dialog.dismiss();
        });
    }

    /**
     * 解析地区数据
     */
    private void parseRegions(String result) {
        // Rebuilds cityNames in region order and, if a location fix already arrived, selects the
        // matching city.
        regions = gson.fromJson(result, AddressData.class).getRegions();
        cityNames.clear();
        for(int i = 0;i < regions.size();i++){
            cityNames.add(regions.get(i).getCity_name());
            if(!ValidateUtil.isEmpty(locatedCity)){
                if(locatedCity.equals(regions.get(i).getCity_name())){
                    cityText.setText(locatedCity);
                    city = locatedCity;
                }
            }
        }
    }

    private void parseUserInfo(String result) {
        SellUserInfoData sellUserInfoData = gson.fromJson(result,SellUserInfoData.class);
    }

    private void applyScrollData(String result) {
        // Replaces the deal list that scrollTask uses for its end-of-list check.
        scrollData = gson.fromJson(result, SellScrollData.class);
        recordAdapter.setNewData(scrollData.getData(),false);
    }

    private void showAddressPicker(){
        // The picker callback updates both the visible label and the city sent with the publish
        // request.
        addressPicker = new AddressPicker(activity, city -> {
            Map<String,String> cityMap = new HashMap<>();
            cityMap.put("region",city);
            cityText.setText(city);
            this.city = city;
        },cityNames);
        addressPicker.setIsLoop(false);
        String selectedCity = cityText.getText().toString();
        // While the label still shows its placeholder text, the picker opens on the first city;
        // otherwise it opens on the current choice.
        if(selectedCity.contains("选择")){
            addressPicker.show(cityNames.get(0));
        }else {
            addressPicker.show(cityText.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
