/*
 * Shows the detection items of one inspection category as a list, each first marked "正常", then
 * overlays the abnormal states found in the server data and opens a bottom dialog with a tapped
 * item's options, remark and images. onCreate takes a SeriaMap from the "result" extra, and
 * initData builds the title, optionMap, detectionItems and the adapter beans before calling
 * requestPhonePermission. That method and onItemClick both parse the JSON saved under
 * "key_server_car_detail" in shared preferences and look up the title's entry in its
 * "car_condition" object. onItemClick stores the tapped item's entry in quesMap, which
 * showDetailDialog then reads, so the dialog must open only after that lookup.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarDetectionDetailAdapter;
import com.smart.mdcardealer.adapter.DetectionDetailPicAdapter;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DetectionMsgData;
import com.smart.mdcardealer.data.SeriaMap;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class DetectionDetailActivity extends BaseActivity implements View.OnClickListener,
        ItemClickListener {
    @ViewInject(R.id.back_button)
    private TextView backButton;
    @ViewInject(R.id.title_text)
    private TextView titleView;
    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;
    @ViewInject(R.id.action_button)
    private TextView actionButton;


    /**
     * Item names in optionMap key order; index i here matches index i in detectionBeans and the
     * adapter position passed to onItemClick.
     */
    private List<String> detectionItems;
    private CarDetectionDetailAdapter detailAdapter;
    private DetectionDetailPicAdapter picAdapter;
    /**
     * Category name, then item name, then option code to the label shown for it; only the last
     * category key is used.
     */
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> resultMap;
    /**
     * The resultMap entry for the title category, used to turn server option codes into labels.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> optionMap;
    private ArrayList<DetectionMsgData.DataBean> detectionBeans;
    private ArrayList<String> selectedOptions;
    String serverJson;
    Map<String, Object> serverData;
    /**
     * Parsed "car_condition" object: category name, then item name, then that item's fields such
     * as "options", "remark" and "images".
     */
    public Map<String, Map<String, Map<String, Object>>> carMap = new HashMap<>();
    /**
     * The title category's entry in carMap; it is only replaced when a matching key is found, so a
     * miss keeps the earlier value.
     */
    public Map<String, Map<String, Object>> projectMap = new HashMap<>();
    /**
     * Fields of the item last tapped; showDetailDialog reads "options", "remark" and "images" from
     * it.
     */
    public Map<String, Object> quesMap = new HashMap<>();

    //提示对话框检测选项细节
    private void showDetailDialog(int position, ArrayList<String> optionList) {
        // Builds the dialog content from the tapped item's server fields held in quesMap and its
        // labels in optionMap.
        View view = View.inflate(this, R.layout.dialog_detection_detail, null);
        TextView title = view.findViewById(R.id.title_text);
        ImageView closeButton = view.findViewById(R.id.close_button);
        TextView optionText = view.findViewById(R.id.option_detail_text);
        EditText etRemark = view.findViewById(R.id.tv_remark);
        RecyclerView picRecycler = view.findViewById(R.id.pic_recycler);
        LinearLayout llPicdetail = view.findViewById(R.id.ll_picdetail);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();

        // Window attributes are applied after show(); the full display width and bottom gravity
        // make the dialog a sheet along the screen bottom, and the transparent background lets the
        // layout's own background show.
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        title.setText(detectionItems.get(position));


        FlexboxLayoutManager flexBoxLayoutManager = new FlexboxLayoutManager(this);
        //设置主轴排列方式
        flexBoxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexBoxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexBoxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexBoxLayoutManager.setAlignItems(AlignItems.FLEX_START);
        flexBoxLayoutManager.setAlignItems(AlignItems.FLEX_START);


        String optionStr = "";
        if (quesMap != null) {
            List<String> selects = (List<String>) quesMap.get("options");
            if (selects != null) {
                //有备注时显示备注
                if (!ValidateUtil.isEmpty((String) quesMap.get("remark"))) {
                    etRemark.setVisibility(View.VISIBLE);
                    etRemark.setText((String) quesMap.get("remark"));
                } else {
                    etRemark.setVisibility(View.GONE);
                }

                Map<String, String> map = this.optionMap.get(detectionItems.get(position));
                for (int j = 0; j < selects.size(); j++) {
                    // Each selected code is mapped to its label and followed by "、", so codes "1"
                    // and "3" with labels A and C give "A、C、"; when the item has no label map the
                    // text stays empty.
                    optionStr += map != null ? map.get(selects.get(j)) + "、" : "";
                }
                optionText.setText(optionStr);
            }
        }

        //项目明细的图片
        picRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        picAdapter = new DetectionDetailPicAdapter(this);
        picRecycler.setAdapter(picAdapter);

        if (this.quesMap != null) {
            LogUtils.e("quesMap", JSON.toJSONString(this.quesMap));
            // The image area is shown whenever quesMap exists, even when it has no "images" list.
            llPicdetail.setVisibility(View.VISIBLE);
            List images = (List) quesMap.get("images");
            if (images != null) {
                picAdapter.setNewData(images, true);
            }
        }

        closeButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Marks abnormal items from the saved server data: for each server item that matches a
     * detection item, its bean state is set from the item's "options" list, then the whole list is
     * pushed to the adapter again.
     */
    private void requestPhonePermission() {
        serverJson = SharedPrefsUtil.getValue(this, "key_server_car_detail", "");
        serverData = JSON.parseObject(serverJson);
        carMap = (Map<String, Map<String, Map<String, Object>>>) serverData.get("car_condition");

        //服务器返回选中的选项，显示。
        Set<String> set = carMap.keySet();
        for (String key : set) {
            // Only the category whose key equals the title text is applied.
            if (key .equals(titleView.getText().toString())) {
                this.projectMap = carMap.get(titleView.getText().toString());
                if (this.projectMap != null) {
                    Set<String> project = this.projectMap.keySet();
                    for (String projectKey : project) {//遍历项目
                        for (int i = 0; i < detectionItems.size(); i++) { //便遍历检查表
                            if (projectKey.equals(detectionItems.get(i))) {
                                if (this.projectMap.get(projectKey).containsKey("options")) {
                                    if (this.projectMap.get(projectKey).get("options") != null) {

                                        List opt = (List) this.projectMap.get(projectKey).get("options");
                                        // More than one code gives a count, e.g. three codes give
                                        // "3项异常".
                                        if (Objects.requireNonNull(opt).size() > 1) { //选项有多个
                                            detectionBeans.get(i).setDetectionDetailState(opt.size() + "项异常");
                                        } else { //选项一个
                                            // A single code "-1" shows "其他: " followed by the
                                            // server remark; any other single code shows its
                                            // label, or "1项异常" when optionMap has no label for it.
                                            if (((String) opt.get(0)).equals("-1")) {
                                                detectionBeans.get(i).setDetectionDetailState("其他: " + (String) this.projectMap.get(projectKey).get("remark"));
                                            } else {
                                                Map<String, String> map = this.optionMap.get(projectKey);
                                                if (Objects.requireNonNull(map).get(opt.get(0)) != null) {
                                                    detectionBeans.get(i).setDetectionDetailState(map.get(opt.get(0)));
                                                } else {
                                                    detectionBeans.get(i).setDetectionDetailState("1项异常");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    detailAdapter.setNewData(detectionBeans);
                }
            }
        }

    }

    /**
     * Must run after resultMap is set, because it derives the title and item list from it and then
     * calls requestPhonePermission, which indexes detectionBeans and optionMap built here.
     */
    private void initData() {
        detectionItems = new ArrayList<>();
        selectedOptions = new ArrayList<>();

        detectionBeans = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        detailRecycler.setLayoutManager(linearLayoutManager);

        detailAdapter = new CarDetectionDetailAdapter(this);
        detailRecycler.setAdapter(detailAdapter);
        detailAdapter.setOnRecItemClickListener(this);

        // Each key overwrites the title, so the title ends up as the last key in resultMap's
        // insertion order.
        for (String key : resultMap.keySet()) {
            titleView.setText(key);
        }
        optionMap = resultMap.get(titleView.getText().toString());
        detectionItems.addAll(optionMap.keySet());

        // Every item starts as "正常"; requestPhonePermission only overwrites the items that have
        // server data.
        for (int i = 0; i < detectionItems.size(); i++) {
            DetectionMsgData.DataBean dataBean = new DetectionMsgData.DataBean();
            dataBean.setDetectionDetail(detectionItems.get(i));
            dataBean.setDetectionDetailState("正常");
            detectionBeans.add(dataBean);
        }
        detailAdapter.setNewData(detectionBeans);

        // Runs last because it needs detectionItems, detectionBeans, optionMap and the title
        // already filled.
        requestPhonePermission();
    }

    private void initView() {
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_detail);
        //浅色状态栏（深色图标）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The annotated view fields stay null until this injection, so it must come before
        // initView and initData.
        x.view().inject(this);

        //从上一个界面获取传递的map
        SeriaMap seriaMap = (SeriaMap) getIntent().getSerializableExtra("result");
        // resultMap must be set here, before initData reads it.
        resultMap = seriaMap.getMap();

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        serverJson = SharedPrefsUtil.getValue(this, "key_server_car_detail", "");
        serverData = JSON.parseObject(serverJson);
        carMap = (Map<String, Map<String, Map<String, Object>>>) serverData.get("car_condition");

        //服务器返回选中的选项，显示。
        Set<String> set = carMap.keySet();
        for (String key : set) {
            if (key .equals(titleView.getText().toString())) {
                this.projectMap = carMap.get(titleView.getText().toString());
            }
        }
        // quesMap is cleared first so that, when the tapped item has no server entry, it stays
        // empty and no dialog opens.
        quesMap.clear();
        selectedOptions.clear();
        // Collects every label for the tapped item, in option order.
        Map<String, String> map = this.optionMap.get(detectionItems.get(position));
        for (String key : map.keySet()) {
            selectedOptions.add(map.get(key));
        }
        //projectMap不为空
        if (this.projectMap != null) {

            Set<String> project = this.projectMap.keySet();
            for (String key : project) {
                if (key .equals(detectionItems.get(position))) {
                    quesMap = this.projectMap.get(key);
                }
            }
            LogUtils.e("projectMap",JSON.toJSONString(this.projectMap));
            if (this.quesMap != null) {
                // The dialog opens only for an item that has server data with at least one field.
                if (quesMap.size() > 0) {
                    showDetailDialog(position, selectedOptions);
                }
            }
        }


    }
}
