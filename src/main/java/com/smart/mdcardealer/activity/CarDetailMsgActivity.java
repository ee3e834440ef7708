/*
 * Shows a car's detection details. On start it posts the car id to the initial-condition endpoint,
 * stores the reply's "data" in shared preferences, fills the photo grid and, by the stored
 * version, fetches one of two condition templates. The template (section to item to option code to
 * label) builds one entry per section with every item defaulting to "正常", then fillDetectionData
 * overlays the stored server findings. Two title bars, inline and floating, mirror the sections:
 * tapping a title scrolls the page, and scrolling selects a title from item heights measured after
 * the first layout.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarDetectionAdapter;
import com.smart.mdcardealer.adapter.CarPicDetailMsgAdapter;
import com.smart.mdcardealer.adapter.DetectionTitleAdapter;
import com.smart.mdcardealer.data.CarBeforeMsgData;
import com.smart.mdcardealer.data.DetectionMsgData;
import com.smart.mdcardealer.data.SeriaMap;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: CarDetailMsgActivity
 * @Description: 车辆检测信息详情列表
 */
@SuppressLint("NonConstantResourceId")
public class CarDetailMsgActivity extends BaseActivity {
    /**
     * 添加注解之后初始化控件
     */
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.car_detection_rv)
    private RecyclerView detailRecyclerView;
    @ViewInject(R.id.car_detection_title_rv)
    private RecyclerView titleRecyclerView;
    @ViewInject(R.id.car_pic_list)
    private RecyclerView picList;
    @ViewInject(R.id.car_pic_list_rv)
    private RecyclerView floatingTitleRecyclerView;
    @ViewInject(R.id.report_icon)
    private ImageView reportIcon;
    @ViewInject(R.id.car_detail_msg_sv)
    private NestedScrollView scrollView;

    /**
     * Car id from the launching intent, -1 when the extra is missing; sent with the
     * initial-condition request and passed on to ReportActivity.
     */
    private int carId;
    private List<String> detailKeys;
    private List<DetectionMsgData.DataBean> detailBeans;
    /**
     * Parsed condition template: section title to item title to option code to display label, in
     * the template's own order, which also fixes the order of msgTitles and detectionMsgDatas.
     */
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> conditionMap;
    /**
     * Section titles in template order; index i here names the same section as index i in
     * detectionMsgDatas, which fillDetectionData relies on when it looks up option labels.
     */
    private List<String> msgTitles;
    private Gson gson;
    private List<CarBeforeMsgData.DataBean.CarImagesBeforeRepairBean> carImages;
    /**
     * Filled once on the first layout of the detail list, one entry per attached child; it stays
     * null before that, and the scroll listener returns early while it is null.
     */
    private int[] itemHeights;//存放所有item的高度
    /**
     * At most one entry is true after selectTitle, and selectTitle is only called for an index
     * whose flag is false, so repeated scroll events inside the same section do nothing.
     */
    private boolean[] selectedFlags;
    private ArrayList<DetectionMsgData> detectionMsgDatas;// 列表详情项数据
    private DetectionTitleAdapter titleAdapter, floatingTitleAdapter;
    private CarDetectionAdapter detectionAdapter;
    private CarBeforeMsgData beforeMsgData;
    /**
     * contentHeight is the height of the scroll view's single child and detailHeight the height of
     * the detail list, both taken on the first layout; a title tap uses their difference as its
     * base scroll offset.
     */
    private int contentHeight, detailHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detection);
        x.view().inject(this);
        // Registration must come before initData, because the reply to the first request reaches
        // this object only as a ResultEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        carId = getIntent().getIntExtra("car_id", -1);
        gson = new Gson();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 方法名称：onEventMainThread
     * 功能描述：http请求返回的消息，可以是后台返回，也可以是请求失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        // 得到传过来的url
        String tag = resultEvent.getTag();
        // 得到传过来的字符串
        String result = resultEvent.getResult();
        int type;
        // Maps the request URL carried in the event tag to a reply kind: 0 for the
        // initial-condition reply, 1 and 2 for the two condition templates, -1 for anything else,
        // which the second switch ignores.
        switch (tag) {
            case "https://api.dealer.example/muc/v6/cardealers/v2/initial_condition/":
                type = 0;
                break;
            case "https://cdn.dealer.example/common/vehicle_condition_2.json":
                type = 1;
                break;
            case "https://cdn.dealer.example/common/vehicle_condition_4-a.json":
                type = 2;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String serverResult = jsonObject.getString("data");
                    // Stored before showBeforeMsg runs because requestPhonePermission and later
                    // fillDetectionData read it back from shared preferences rather than from this
                    // reply; a body that isn't JSON or lacks "data" throws and is only printed, so
                    // loading stops there.
                    SharedPrefsUtil.putValue(this, "car_before_msg", serverResult);
                    // Gets the whole reply body, not the "data" string, because CarBeforeMsgData
                    // is parsed from the full body.
                    showBeforeMsg(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
            case 2:
                // Skips the failure string the request helper delivers in place of a body; either
                // template is cached under the same key and handled the same way.
                if (!result.equals("getError")) {
                    LogUtils.e("result", result);
                    SharedPrefsUtil.putValue(this, "detectionBasicResult", result);
                    setupDetectionViews(result);
                }
                break;
        }
    }

    private void initView() {
        titleView.setText("详细信息");
        backView.setOnClickListener(v -> finish());
        reportIcon.setOnClickListener(v -> {
            // 根据car_id传过去相应的标准参数
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("car_id", carId);
            startActivity(intent);
        });
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 检测数据尚未加载完成时不处理
            if (selectedFlags == null || itemHeights == null) {
                return;
            }
            Rect localVisibleRect = new Rect();
            scrollView.getHitRect(localVisibleRect);
            int[] recRectLocation = new int[2];
            detailRecyclerView.getLocationInWindow(recRectLocation);
            int recViewTop = recRectLocation[1];
            // Threshold line in pixels; for example at density 3 it is 324 px.
            int newScrollY = DensityUtils.dpTopx(this, 108);
            int size = selectedFlags.length;
            // The floating title bar shows once the detail list's top reaches the threshold line
            // and hides again when the list moves back below it.
            if (recRectLocation[1] <= newScrollY) {
                floatingTitleRecyclerView.setVisibility(View.VISIBLE);
            } else {
                floatingTitleRecyclerView.setVisibility(View.GONE);
            }
            // Section i is selected while the list top lies below threshold minus the heights of
            // sections 0..i-1 and at or above threshold minus the heights of 0..i. Example:
            // threshold 324, heights 300 and 400: top 100 selects section 0 (100 < 324, 100 ≥ 24),
            // top 0 selects section 1 (0 < 24, 0 ≥ -376). With five or fewer measured items
            // nothing is selected, and only sections 0 to 6 are covered.
            if (size > 5) {
                // 根据列表滚动位置选中对应标题
                if (recViewTop < (newScrollY) && recViewTop >= (newScrollY - itemHeights[0])) {
                    if (!selectedFlags[0]) {
                        selectTitle(0);
                    }
                } else if (recViewTop < (newScrollY - itemHeights[0]) && recViewTop >= (newScrollY - itemHeights[0] - itemHeights[1])) {
                    if (!selectedFlags[1]) {
                        selectTitle(1);
                    }
                } else if (recViewTop < (newScrollY - itemHeights[0] - itemHeights[1]) && recViewTop >= (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2])) {
                    if (!selectedFlags[2]) {
                        selectTitle(2);
                    }
                } else if (recViewTop < (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2]) && recViewTop >= (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2] - itemHeights[3])) {
                    if (!selectedFlags[3]) {
                        selectTitle(3);
                    }
                } else if (recViewTop < (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2] - itemHeights[3]) && recViewTop >= (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2] - itemHeights[3] - itemHeights[4])) {
                    if (!selectedFlags[4]) {
                        selectTitle(4);
                    }
                } else if (recViewTop < (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2] - itemHeights[3] - itemHeights[4]) && recViewTop >= (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2] - itemHeights[3] - itemHeights[4] - itemHeights[5])) {
                    if (!selectedFlags[5]) {
                        selectTitle(5);
                    }
                } else if (size > 6 && recViewTop < (newScrollY - itemHeights[0] - itemHeights[1] - itemHeights[2] - itemHeights[3] - itemHeights[4] - itemHeights[5])) {
                    if (!selectedFlags[6]) {
                        selectTitle(6);
                    }
                }
            }
        });
    }

    private void initData() {
        // 获取车辆前期信息
        HttpRequest.post(this, "https://api.dealer.example/muc/v6/cardealers/v2/initial_condition/", "token", SharedPrefsUtil.getValue(this, "login_token", ""), "used_car_id", carId);
    }

    /**
     * Makes position the only selected flag, marks it in both title adapters and scrolls both
     * title bars to it; it needs setupDetectionViews and the first layout to have run, since it
     * uses the adapters and selectedFlags.
     */
    private void selectTitle(int position) {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = i == position;
        }
        titleAdapter.setSelectPosition(position);
        floatingTitleAdapter.setSelectPosition(position);
        titleRecyclerView.smoothScrollToPosition(position);
        floatingTitleRecyclerView.smoothScrollToPosition(position);
    }

    private void initPicList() {
        // Car photos from before repair, three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        picList.setLayoutManager(manager);
        CarPicDetailMsgAdapter adapter = new CarPicDetailMsgAdapter(CarDetailMsgActivity.this, carImages);
        picList.setAdapter(adapter);
    }

    /**
     * @Description: 添加车辆检测信息
     */
    private void setupDetectionViews(String gsonData) {
        // Lists and adapters are created anew on each template reply, so a second reply replaces
        // them rather than adding to them.
        msgTitles = new ArrayList<>();
        detectionMsgDatas = new ArrayList<>();
        SeriaMap seriaMap = new SeriaMap();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        detailRecyclerView.setLayoutManager(manager);
        detectionAdapter = new CarDetectionAdapter(this);
        detailRecyclerView.setAdapter(detectionAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        titleRecyclerView.setLayoutManager(layoutManager);
        titleAdapter = new DetectionTitleAdapter(this);
        titleRecyclerView.setAdapter(titleAdapter);

        LinearLayoutManager layoutMan = new LinearLayoutManager(this);
        layoutMan.setOrientation(RecyclerView.HORIZONTAL);
        floatingTitleRecyclerView.setLayoutManager(layoutMan);
        floatingTitleAdapter = new DetectionTitleAdapter(this);
        floatingTitleRecyclerView.setAdapter(floatingTitleAdapter);

        // Both title bars scroll the page the same way: base offset contentHeight - detailHeight -
        // 100dp, plus the heights of all sections above pos. Example: contentHeight 3000,
        // detailHeight 2000 and 100dp = 300 px give 700 for pos 0; with heights 400 and 500, pos 2
        // gives 1600. The selection is set here directly, and the scroll listener may select
        // another title as the page moves.
        titleAdapter.setOnRecItemClickListener(pos -> {
            titleAdapter.setSelectPosition(pos);
            floatingTitleAdapter.setSelectPosition(pos);
            int buttonH = DensityUtils.dpTopx(this, 100);
            int newScrollY = contentHeight - detailHeight - buttonH;
            if (pos != 0) {
                for (int i = 0; i < pos; i++) {
                    newScrollY += itemHeights[i];
                }
            }
            scrollView.smoothScrollTo(0, newScrollY);
        });
        floatingTitleAdapter.setOnRecItemClickListener(pos -> {
            titleAdapter.setSelectPosition(pos);
            floatingTitleAdapter.setSelectPosition(pos);
            int buttonH = DensityUtils.dpTopx(this, 100);
            int newScrollY = contentHeight - detailHeight - buttonH;
            if (pos != 0) {
                for (int i = 0; i < pos; i++) {
                    newScrollY += itemHeights[i];
                }
            }
            scrollView.smoothScrollTo(0, newScrollY);
        });

        // 解析并填充详情数据
        Type type = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>>() {
        }.getType();
        // Gson with a LinkedHashMap type keeps the JSON key order, so sections and items appear as
        // the template lists them.
        conditionMap = gson.fromJson(gsonData, type);
        msgTitles.addAll(conditionMap.keySet());
        for (int i = 0; i < msgTitles.size(); i++) {
            DetectionMsgData detectionMsgData = new DetectionMsgData();
            detectionMsgData.setDetectionMsg(msgTitles.get(i));
            // Each section starts marked finished with a count of 0 and every item as "正常";
            // fillDetectionData only changes entries the server data mentions.
            detectionMsgData.setFinished(true);
            detectionMsgData.setDetectionMsgCount(0);
            LinkedHashMap<String, LinkedHashMap<String, String>> detailMap = conditionMap.get(msgTitles.get(i));
            // detailKeys and detailBeans are fresh per section, so each DetectionMsgData holds its
            // own item list.
            detailKeys = new ArrayList<>();
            detailBeans = new ArrayList<>();
            detailKeys.addAll(detailMap.keySet());
            for (int j = 0; j < detailKeys.size(); j++) {
                DetectionMsgData.DataBean dataBean = new DetectionMsgData.DataBean();
                dataBean.setDetectionDetail(detailKeys.get(j));
                dataBean.setDetectionDetailState("正常");
                detailBeans.add(dataBean);
            }
            detectionMsgData.setData(detailBeans);
            detectionMsgDatas.add(detectionMsgData);
        }
        // First display with template defaults; fillDetectionData pushes the same lists again
        // after overlaying the findings.
        detectionAdapter.setNewData(detectionMsgDatas);
        titleAdapter.setNewData(detectionMsgDatas);
        floatingTitleAdapter.setNewData(detectionMsgDatas);
        // The listeners are added after the data is set so the measured layout includes the new
        // section views; fillDetectionData runs in this same call, before that layout pass.
        registerLayoutListeners();
        fillDetectionData();
    }

    /**
     * Overlays the findings stored under "car_before_msg" onto detectionMsgDatas by matching
     * section and item titles; titles absent from the template are ignored, and nothing is pushed
     * to the adapters when "car_condition" is absent.
     */
    private void fillDetectionData() {
        String serverResult = SharedPrefsUtil.getValue(this, "car_before_msg", "");
        LogUtils.e("serverResult", serverResult);
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(serverResult);
        // Expected shape: section title to item title to fields such as "options", "remark" and
        // "images".
        Map<String, Map<String, Map<String, Object>>> data = (Map<String, Map<String, Map<String, Object>>>) json.get("car_condition");
        if (data != null) {
            for (String basicTitle : data.keySet()) {
                for (int i = 0; i < detectionMsgDatas.size(); i++) {
                    if (basicTitle.equals(detectionMsgDatas.get(i).getDetectionMsg())) {
                        // 获取每个detail对应的几个key
                        Map<String, Map<String, Object>> detailMap = data.get(basicTitle);
                        if (detailMap != null) {
                            // 获取item对应的items个数 若存在items
                            detectionMsgDatas.get(i).setDetectionMsgCount(detailMap.size());
                            for (String basicDetailTitle : detailMap.keySet()) {
                                for (int k = 0; k < detectionMsgDatas.get(i).getData().size(); k++) {
                                    if (basicDetailTitle.equals(detectionMsgDatas.get(i).getData().get(k).getDetectionDetail())) {
                                        // Only items with a non-empty "options" list change;
                                        // others keep "正常" and get no remark or pictures.
                                        if (Objects.requireNonNull(detailMap.get(basicDetailTitle)).containsKey("options")) {
                                            if (Objects.requireNonNull(detailMap.get(basicDetailTitle)).get("options") != null) {
                                                List<String> deStateList = (List<String>) detailMap.get(basicDetailTitle).get("options");
                                                if (Objects.requireNonNull(deStateList).size() > 0) {
                                                    // State text: several options give "N项异常"; a single
                                                    // "-1" gives "其他: " plus the remark; any other
                                                    // single option shows its template label, or "1项异常"
                                                    // when the template has none. Example: options
                                                    // ["2","5"] become "2项异常".
                                                    if (deStateList.size() > 1) {
                                                        detectionMsgDatas.get(i).getData().get(k).setDetectionDetailState(deStateList.size() + "项异常");
                                                    } else {
                                                        if (deStateList.get(0).equals("-1")) {
                                                            detectionMsgDatas.get(i).getData().get(k).setDetectionDetailState("其他: " + (String) detailMap.get(basicDetailTitle).get("remark"));
                                                        } else {
                                                            // conditionMap is looked up through msgTitles.get(i)
                                                            // because detectionMsgDatas was built in msgTitles
                                                            // order, so i names the same section in both.
                                                            Map<String, String> stateMap = conditionMap.get(msgTitles.get(i)).get(basicDetailTitle);
                                                            if (Objects.requireNonNull(stateMap).get(deStateList.get(0)) != null)
                                                                detectionMsgDatas.get(i).getData().get(k).setDetectionDetailState(stateMap.get(deStateList.get(0)));
                                                            else
                                                                detectionMsgDatas.get(i).getData().get(k).setDetectionDetailState("1项异常");
                                                        }
                                                    }
                                                    Map<String, String> stateMap = conditionMap.get(msgTitles.get(i)).get(basicDetailTitle);
                                                    StringBuilder detailStateContent = new StringBuilder();
                                                    // The detail text is the template label of each
                                                    // option followed by ";", set again after each
                                                    // addition so the final value holds all of them;
                                                    // without a template entry for the item it stays
                                                    // empty.
                                                    for (int h = 0; h < deStateList.size(); h++) {
                                                        detailStateContent.append(stateMap != null ? stateMap.get(deStateList.get(h)) + ";" : "");
                                                        detectionMsgDatas.get(i).getData().get(k).setDetectionDetailStateDetail(detailStateContent.toString());
                                                    }
                                                    // Remark and images are copied only for items that
                                                    // reached this branch, that is, items with at least
                                                    // one option.
                                                    if (!ValidateUtil.isEmpty((String) Objects.requireNonNull(detailMap.get(basicDetailTitle)).get("remark"))) {
                                                        detectionMsgDatas.get(i).getData().get(k).setDetectionRemark((String) detailMap.get(basicDetailTitle).get("remark"));
                                                    }
                                                    if (Objects.requireNonNull(detailMap.get(basicDetailTitle)).get("images") != null) {
                                                        detectionMsgDatas.get(i).getData().get(k).setPics((List) Objects.requireNonNull(detailMap.get(basicDetailTitle)).get("images"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            LogUtils.e("detectionMsgDatas", gson.toJson(detectionMsgDatas));
            detectionAdapter.setNewData(detectionMsgDatas);
            titleAdapter.setNewData(detectionMsgDatas);
            floatingTitleAdapter.setNewData(detectionMsgDatas);
        }
    }

    /**
     * Measures once, on the first layout after setupDetectionViews; each listener removes itself
     * so later layouts leave the stored values unchanged.
     */
    private void registerLayoutListeners() {
        detailRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detailRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Both arrays are sized by the children attached at that moment, which decides how
                // many sections the scroll listener can select.
                itemHeights = new int[detailRecyclerView.getChildCount()];
                selectedFlags = new boolean[detailRecyclerView.getChildCount()];
                detailHeight = detailRecyclerView.getHeight();
                LogUtils.e("rvDetailHeight", "" + detailHeight);
                for (int i = 0; i < detailRecyclerView.getChildCount(); i++) {
                    itemHeights[i] = detailRecyclerView.getChildAt(i).getHeight();
                    selectedFlags[i] = false;
                }
            }
        });
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Height of the scroll view's content, the base for the title-tap scroll offset.
                contentHeight = scrollView.getChildAt(0).getHeight();
            }
        });
    }

    /**
     * Reads the stored initial-condition data and requests a condition template: version 0 or no
     * version key selects the first template, version 1 the second; any other version, or no
     * "car_condition", requests nothing, so setupDetectionViews is not reached.
     */
    private void requestPhonePermission() {
        String serverResult = SharedPrefsUtil.getValue(this, "car_before_msg", "");
        LogUtils.e("serverResult", serverResult);
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(serverResult);
        Map<String, Object> data = (Map<String, Object>) json.get("car_condition");
        if (data != null) {
            if (data.containsKey("version")) {
                // The cast expects the version to be parsed as an integer.
                int stype = (int) data.get("version");
                if (stype == 0) {
                    HttpRequest.get(this, "https://cdn.dealer.example/common/vehicle_condition_2.json");
                } else if (stype == 1) {
                    HttpRequest.get(this, "https://cdn.dealer.example/common/vehicle_condition_4-a.json");
                }
            } else {
                HttpRequest.get(this, "https://cdn.dealer.example/common/vehicle_condition_2.json");
            }
        }
    }

    /**
     * @Description: 使用Gson解析车辆前期信息
     */
    private void showBeforeMsg(String result) {
        // Parsed from the full reply body, so CarBeforeMsgData holds the "data" object as a nested
        // bean.
        beforeMsgData = gson.fromJson(result, CarBeforeMsgData.class);
        carImages = beforeMsgData.getData().getCar_images_before_repair();
        initPicList();
        // Depends on the caller having stored the "data" part first, since it reads the stored
        // copy rather than this bean.
        requestPhonePermission();
        // The report icon, which opens ReportActivity for this car, appears only when the server
        // reports a credit report.
        if (beforeMsgData.getData().isHas_credit_report()) {
            reportIcon.setVisibility(View.VISIBLE);
        } else {
            reportIcon.setVisibility(View.GONE);
        }
    }
}
