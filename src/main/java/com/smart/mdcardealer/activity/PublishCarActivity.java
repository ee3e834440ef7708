/*
 * Collects a dealer's car listing (photos, VIN, brand/series/model, registration month, mileage,
 * location, region, displacement, transfer count, emission standard, gearbox, paint color and
 * description) and posts it as a new car, or as an edit when the intent carries a car_id. Picked
 * photos go into picList and are uploaded one by one through FileUploadUtil once an upload
 * signature has arrived; each success fills in the item's url, and each failure removes the item.
 * Server replies come back as ResultEvent on the main thread and are routed by their URL tag in
 * onEventMainThread. Picker screens (brand, city, VIN scanner) report back through MsgEvent.
 * Submitting drops photos that have no url, validates and gathers the fields in checkSubmit, then
 * calls add or edit; a "commit" follows up with a garage_edit call that sets status ASSESSING,
 * while a "save" just returns to the garage list.
 */
package com.smart.mdcardealer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CarColorAdapter;
import com.smart.mdcardealer.adapter.PublishCarAdapter;
import com.smart.mdcardealer.data.CarColorData;
import com.smart.mdcardealer.data.CarDetailDealerData;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.data.PublishPicData;
import com.smart.mdcardealer.data.VinCarData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.sort.SortActivity;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.PermissionUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.widget.CustomDatePicker2;
import com.smart.mdcardealer.view.widget.PublishPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布车辆（b2b车行）
 */
@SuppressLint("NonConstantResourceId")
public class PublishCarActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView titleText;
    @ViewInject(R.id.back)
    private TextView backView;
    @ViewInject(R.id.rv_pic)
    private RecyclerView picRecycler;
    /**
     * Photos in display order; each holds a local path and, once uploaded, a server url. Rank is
     * reset to the list index after drags and removals, and checkSubmit sorts on it before
     * sending.
     */
    private ArrayList<PublishPicData> picList;
    private PublishCarAdapter picAdapter;

    @ViewInject(R.id.layout_garage)
    private LinearLayout garageLayout;
    @ViewInject(R.id.tv_tip)
    private TextView tipView;
    @ViewInject(R.id.et_car_name)
    private EditText carNameInput;
    @ViewInject(R.id.et_car_register_time)
    private EditText registerTimeInput;
    @ViewInject(R.id.et_miles)
    private EditText milesInput;
    @ViewInject(R.id.et_location)
    private EditText locationInput;
    @ViewInject(R.id.et_region)
    private EditText regionInput;
    @ViewInject(R.id.et_displacement)
    private EditText displacementInput;
    @ViewInject(R.id.et_transfer_count)
    private EditText transferCountInput;
    @ViewInject(R.id.et_exhaust)
    private EditText exhaustInput;
    @ViewInject(R.id.cb_auto)
    private CheckBox autoCheck;
    @ViewInject(R.id.cb_manual)
    private CheckBox manualCheck;
    @ViewInject(R.id.et_edit)
    private EditText descriptionInput;
    @ViewInject(R.id.et_paint_color)
    private EditText paintColorInput;
    @ViewInject(R.id.btn_commit)
    private Button commitButton;
    @ViewInject(R.id.btn_save)
    private Button saveButton;

    @ViewInject(R.id.et_vin)
    private EditText vinInput;//车架号
    @ViewInject(R.id.layout_vin_hint)
    private LinearLayout vinHintLayout;
    @ViewInject(R.id.tv_vin_count)
    private TextView vinCountText;
    @ViewInject(R.id.iv_scan)
    private ImageView vinScanButton;
    @ViewInject(R.id.tv_scan_bank_card)
    private TextView scanButtonText;

    @ViewInject(R.id.tv_detail)
    private TextView carDetailText;
    @ViewInject(R.id.layout_car_detail)
    private LinearLayout checkVinLayout;

    @ViewInject(R.id.layout_auto_g)
    private LinearLayout autoGearboxLayout;
    @ViewInject(R.id.layout_manual_g)
    private LinearLayout manualGearboxLayout;

    /**
     * Set to true only by the success callback in initOcr; requestPhonePermission reads it before
     * the scanner may open.
     */
    private boolean tokenReady = false; //ocr 扫描token
    private String token;
    /**
     * Records which button started the last add/edit request, so that the reply handler knows
     * whether to follow it with the review request.
     */
    private String action;
    /**
     * -1 means a new listing. Any other value switches submits to car_edit, skips the VIN-based
     * car lookup and makes the VIN field read-only.
     */
    private int carId;
    private String brand, series, model;
    /**
     * Lower bound for the registration date picker, which starts one year earlier; a model named
     * "2018…" sets it to "2018", so the picker opens at "2017-01".
     */
    private String firstRegYear_ = "1998";//上牌年份
    private String location;//所在地
    private String region;//归属地
    private String vin;//车架号
    private String registerTime;
    private String miles;
    private String exhaustEmission;//排放
    private String gearbox;//变速箱
    private String displacement;//排量
    private String transferCount;//过户次数（手续）
    private String paintColor;
    private String description;//车辆描述

    private Gson gson;
    private ArrayList<CarColorData> colorList;
    private String selectedColor;
    /**
     * Paired by index with colorResources; showColorDialog reads both arrays with the same index,
     * so the two must keep the same length and order.
     */
    private final String[] colorNames = {"白色", "黑色", "灰色", "红色", "金色", "蓝色", "棕色", "银色", "橙色", "黄色", "紫色", "绿色", "米色"};
    private final int[] colorResources = {R.drawable.d_white, R.drawable.d_black, R.drawable.d_grey, R.drawable.d_red, R.drawable.d_gold, R.drawable.d_blue, R.drawable.d_brown, R.drawable.d_silver, R.drawable.d_orange, R.drawable.d_yellow, R.drawable.d_purple, R.drawable.d_green, R.drawable.d_mice};

    /**
     * car_id returned by check_vin for the typed VIN. A non-empty value shows the detail link, and
     * the tv_detail click parses it as an int.
     */
    private String carIdText;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be injected before initView touches them, and EventBus must be registered
        // before any request is sent, because every reply arrives as an event.
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_publish_car);
        x.view().inject(this);
        EventBus.getDefault().register(this);

        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");

        // -1 is the default when the extra is absent. The VIN watcher set up in initView reads
        // this field, so it has to be assigned first.
        carId = getIntent().getIntExtra("car_id", -1);
        initView();

        // initData creates picList and picAdapter, which the edit-mode detail reply
        // (mergeCarImages) later fills.
        initData();

        // In edit mode, loads the stored listing; the reply reaches fillCarDetail through
        // onEventMainThread.
        if (carId != -1) {
            //回显信息
            HttpRequest.postForJson(this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_detail/", "token", token, "car_id", carId);
        }

        PermissionUtils permissionUtils = new PermissionUtils(this);
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!permissionUtils.checkPermission(permissions)) {
            permissionUtils.requestPermission(permissions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops replies and picker messages from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, so the car_id read here is
        // the new one.
        setIntent(intent);
        carId = getIntent().getIntExtra("car_id", -1);
        if (carId != -1)
            HttpRequest.postForJson(this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_detail/", "token", token, "car_id", carId);
    }

    /**
     * The lists are created before the signature request goes out. The signature reply builds the
     * uploader, and onActivityResult refuses picked photos until that uploader exists.
     */
    private void initData() {
        colorList = new ArrayList<>();
        picList = new ArrayList<>();
        //获取签名
        fetchSignature();

        initOcr();//初始化识别 token

        // Three-column photo grid.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        picRecycler.setLayoutManager(manager);
        picAdapter = new PublishCarAdapter(this);
        picRecycler.setAdapter(picAdapter);

        // Long-pressing starts a drag in any direction; swiping is turned off, so onSwiped never
        // runs.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                //拖动和滑动方向均为上下左右
                return makeMovementFlags(dragFlag, dragFlag);//makeFlag，先是drag后swipe
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;//长按拖动
            }

            @Override
            public boolean isItemViewSwipeEnabled() {

                return false;//不允许滑动
            }

            // Only a dragged item of view type 0 may be dropped; onMove also ignores drags of type
            // 1 items and moves onto type 1 targets.
            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                //只有图片项可以放置
                return current.getItemViewType() == 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves by a chain of adjacent swaps so the items in between shift by one. For
                // example, from 1 to 4 swaps (1,2), (2,3), (3,4): the item ends at 4, and the old
                // items 2–4 end at 1–3. Any exception is printed and the drag goes on; true is
                // returned for every non-type-1 drag, even when the target was skipped.
                if (viewHolder.getItemViewType() != 1) {
                    try {
                        int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();
                        if (target.getItemViewType() != 1) {
                            if (fromPosition < toPosition) {
                                for (int i = fromPosition; i < toPosition; i++) {
                                    Collections.swap(picList, i, i + 1);
                                }
                            } else {
                                for (int i = fromPosition; i > toPosition; i--) {
                                    Collections.swap(picList, i, i - 1);
                                }
                            }
                            picAdapter.notifyItemMoved(fromPosition, toPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false; 
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // Runs when the drag ends. It rebinds the adapter to picList and renumbers ranks
            // 0..n-1, so the rank that checkSubmit sorts on matches the final on-screen order.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                picAdapter.setNewData(picList, true);
                for (int i = 0; i < picList.size(); i++) {
                    picList.get(i).setRank(i);
                }
            }

        });
        itemTouchHelper.attachToRecyclerView(picRecycler);
    }

    /**
     * Every clickable view shares this activity as its listener, and onClick dispatches by view
     * id.
     */
    private void initView() {
        titleText.setText("发布车辆");
        backView.setOnClickListener(this);
        garageLayout.setOnClickListener(this);
        tipView.setOnClickListener(this);
        vinInput.setOnClickListener(this);
        vinScanButton.setOnClickListener(this);
        carNameInput.setOnClickListener(this);
        registerTimeInput.setOnClickListener(this);
        milesInput.setOnClickListener(this);
        locationInput.setOnClickListener(this);
        regionInput.setOnClickListener(this);
        transferCountInput.setOnClickListener(this);
        exhaustInput.setOnClickListener(this);

        commitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        scanButtonText.setOnClickListener(this);

        carDetailText.setOnClickListener(this);
        autoGearboxLayout.setOnClickListener(this);
        manualGearboxLayout.setOnClickListener(this);
        paintColorInput.setOnClickListener(this);

        vinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every change, including setText from the scanner or from fillCarDetail.
                String vin = editable.toString();
                // Shows the length out of 17 characters.
                vinCountText.setText("VIN码(" + vin.length() + "/17)");
                // At exactly 17 characters, a new listing also asks the server for
                // brand/series/model by VIN. The duplicate check (check_vin) is sent in both new
                // and edit modes.
                if (vin.length() == 17) {
                    if (carId == -1) { //只有在未编辑的情况下
                        HttpRequest.post(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/customer/v1/get_car_info_by_vin/",
                                "token", token, "vin", vin);
                    }
                    HttpRequest.post(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/check_vin/",
                            "token", token, "vin", vin);
                }
            }

        });

        // Mileage is typed in units of ten thousand (checkSubmit multiplies it by 10000). This
        // watcher caps the value at 9999 and allows at most two decimals; its own edits fire it
        // again.
        milesInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // posDot is -1 when there is no dot and 0 for a leading dot. Here "10000" parses
                // above 9999 and is cut to "1000". Empty text makes parseDouble throw, which is
                // caught.
                if (posDot <= 0) {
                    try {
                        if (Double.parseDouble(s.toString()) > 9999) {
                            String newStr = temp.substring(0, temp.length() - 1);
                            milesInput.setText(newStr);
                            milesInput.setSelection(newStr.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 如果没有小数点
                    return;
                }

                // Counts the digits after the dot: in "12.345", posDot is 2 and the length is 6,
                // giving 3 digits, so the character at index 5 is deleted, which leaves "12.34".
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                } else if (temp.length() - posDot - 1 == 2) {
                    // With exactly two decimals, a value such as "0.00" (below 0.01) empties the
                    // field.
                    if (Double.parseDouble(s.toString()) < 0.01)
                        s.clear();
                } else {
                    try {
                        // With zero or one decimal: "10000." parses to 10000 and is cut to
                        // "10000", and the next watcher pass cuts that to "1000".
                        if (Double.parseDouble(s.toString()) > 9999) {
                            String newStr = temp.substring(0, temp.length() - 1);
                            milesInput.setText(newStr);
                            milesInput.setSelection(newStr.length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    //上传图片
    private FileUploadUtil uploader;

    /**
     * Requests the OCR access token asynchronously using the application context. The token value
     * is not stored; only the ready flag is kept. On error, tokenReady stays false, and
     * requestPhonePermission calls this again.
     */
    private void initOcr() {// 初始化OCR token
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                tokenReady = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                LogUtils.e("error", error.getErrorCode() + "");
            }
        }, getApplicationContext());
    }

    /**
     * Starts an upload for each item whose url is empty. The callback holds the item object, not
     * its index, because the list can be reordered or shortened before the reply arrives.
     */
    private void uploadPictures() {
        for (int i = 0; i < picList.size(); i++) {
            if (ValidateUtil.isEmpty(picList.get(i).getUrl())) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PublishPicData item = picList.get(i);
                uploader.syncUpload(picList.get(i).getPath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The callback body is expected to be JSON with Status "OK" and image_url.
                        // Any other Status, or a body that fails to parse, removes the photo.
                        String json = result.getServerCallbackReturnBody();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getString("Status").equals("OK")) {
                                String url = jsonObject.getString("image_url");
                                LogUtils.e("image_url", url);
                                // The rank becomes the item's current position at the moment the
                                // reply arrives.
                                item.setRank(picList.indexOf(item));
                                item.setUrl(url);
                            } else {
                                removePicture(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            removePicture(item);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // A failed upload is not retried; the photo leaves the list, and the user
                        // has to pick it again.
                        removePicture(item);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only photo-picker results are handled here; other request codes and cancelled picks do
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // A null uploader means no usable signature has arrived yet. The pick is then dropped,
            // a toast is shown and the signature is requested again.
            if (uploader != null) {
                List<LocalMedia> pickList = PictureSelector.obtainMultipleResult(data);
                //遍历图片数据
                for (int i = 0; i < pickList.size(); i++) {
                    PublishPicData publishPicData = new PublishPicData();
                    // The rank is the index within this batch only; later upload replies, drags
                    // and removals renumber it.
                    publishPicData.setRank(i);

                    if (!ValidateUtil.isEmpty(pickList.get(0).getAndroidQToPath())) {
                        if (pickList.get(0).getPath().contains("content://")) {
                            String path = GetUriUtil.getRealFilePath(this, Uri.parse(pickList.get(i).getAndroidQToPath()));
                            publishPicData.setPath(path);
                        } else {
                            publishPicData.setPath(pickList.get(i).getAndroidQToPath());
                        }
                    } else if (!ValidateUtil.isEmpty(pickList.get(0).getRealPath())) {
                        String path = pickList.get(i).getRealPath();
                        publishPicData.setPath(path);
                    } else {
                        if (pickList.get(0).getPath().contains("content://")) {
                            String path = GetUriUtil.getRealFilePath(this, Uri.parse(pickList.get(i).getPath()));
                            publishPicData.setPath(path);
                        } else {
                            publishPicData.setPath(pickList.get(i).getPath());
                        }
                    }
                    picList.add(publishPicData);
                    LogUtils.e("publishPicData.getPath", publishPicData.getPath());

                }
                // The list is shown before any upload finishes, so the items appear at once with
                // only a local path.
                picAdapter.setNewData(picList, true);
                uploadPictures();
            } else {
                UIUtils.showToast(this, "加载失败，请重试");
                fetchSignature();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_garage:
                //车库管理
                startActivity(new Intent(this, CarGarageActivity.class));
                break;
            case R.id.et_vin:
                // In edit mode the VIN cannot change; focus is toggled on each click, and
                // fillCarDetail has already made the field unfocusable.
                if (carId != -1) {
                    UIUtils.showToast(PublishCarActivity.this, "车架号不可更改");
                    vinInput.setFocusable(false);
                } else {
                    vinInput.setFocusable(true);
                }
                break;

            case R.id.tv_tip:
                showTipDialog();
                break;

            case R.id.et_car_name:
                //选择车辆品牌
                Intent brandIntent = new Intent(this, SortActivity.class);
                brandIntent.putExtra("from", "PublishCarActivity");
                startActivity(brandIntent);

                break;
            case R.id.et_car_register_time:
                // The picker's start year comes from firstRegYear_, which is set when a model is
                // chosen, so a series must be selected first.
                if (!ValidateUtil.isEmpty(series)) {
                    showDatePicker();
                } else {
                    UIUtils.showToast(this, "请选择车辆型号");
                }
                break;
            case R.id.et_location:
                //用车地选择
                Intent nowIntent = new Intent(this, SortCityActivity.class);
                // The "from" extra picks which MsgEvent the city screen sends back: chooseCity_now
                // fills location, chooseCity_car fills region.
                nowIntent.putExtra("from", "publish_now");
                startActivity(nowIntent);
                break;
            case R.id.et_region:
                //归属地选择
                Intent carIntent = new Intent(this, SortCityActivity.class);
                carIntent.putExtra("from", "publish_car");
                startActivity(carIntent);
                break;
            case R.id.et_transfer_count:

                showPickerDialog("选择过户次数");
                break;
            case R.id.et_exhaust:

                showPickerDialog("选择排放标准");
                break;

            case R.id.layout_auto_g:
                autoCheck.setChecked(true);
                manualCheck.setChecked(false);
                break;
            case R.id.layout_manual_g:
                autoCheck.setChecked(false);
                manualCheck.setChecked(true);
                break;

            case R.id.et_paint_color:

                showColorDialog();
                break;
            case R.id.iv_scan:
            case R.id.tv_scan_bank_card:
                // The scanner opens only once the OCR token is ready; the scanned VIN comes back
                // as a "vinCode" MsgEvent.
                if (!requestPhonePermission()) {
                    return;
                }

                Intent intent = new Intent(PublishCarActivity.this, BankScanActivity.class);
                intent.putExtra("type", "VIN");
                startActivity(intent);

                break;
            case R.id.btn_commit:
                // checkSubmit also copies the form into the fields sent here. It leaves miles as a
                // whole number of units and transferCount non-empty, which the Integer.parseInt
                // calls rely on. picList is sent sorted by rank.
                if (checkSubmit("commit")) {
                    action = "commit";
                    if (carId != -1) {
                        HttpRequest.postForJson(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_edit/", "car_id", carId,
                                "token", token, "brand", brand, "series", series, "model", model,
                                "vin", vin, "register_time", registerTime, "gearbox", gearbox, "displacement", displacement,
                                "exhaust_emission", exhaustEmission, "miles", Integer.parseInt(miles), "region", region,
                                "location", location, "transfer_count", transferCount == null ? null : Integer.parseInt(transferCount),
                                "images", picList, "paint_color", paintColor, "description", description);
                    } else {
                        HttpRequest.postForJson(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_add/", "token", token, "brand", brand,
                                "series", series, "model", model, "vin", vin, "register_time", registerTime,
                                "gearbox", gearbox, "displacement", displacement, "exhaust_emission", exhaustEmission,
                                "miles", Integer.parseInt(miles), "region", region, "location", location,
                                "transfer_count", transferCount == null ? null : Integer.parseInt(transferCount),
                                "images", picList, "paint_color", paintColor, "description", description);
                    }
                }
                break;
            case R.id.btn_save:
                // Sends the same request as commit; only the stored action differs, and the reply
                // handler reads it.
                if (checkSubmit("save")) {
                    action = "save";
                    if (carId != -1) {
                        HttpRequest.postForJson(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_edit/", "car_id", carId,
                                "token", token, "brand", brand, "series", series, "model", model,
                                "vin", vin, "register_time", registerTime, "gearbox", gearbox, "displacement", displacement,
                                "exhaust_emission", exhaustEmission, "miles", Integer.parseInt(miles), "region", region,
                                "location", location, "transfer_count", transferCount == null ? null : Integer.parseInt(transferCount),
                                "images", picList, "paint_color", paintColor, "description", description);
                    } else {
                        HttpRequest.postForJson(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_add/", "token", token, "brand", brand,
                                "series", series, "model", model, "vin", vin, "register_time", registerTime,
                                "gearbox", gearbox, "displacement", displacement, "exhaust_emission", exhaustEmission,
                                "miles", Integer.parseInt(miles), "region", region, "location", location,
                                "transfer_count", transferCount == null ? null : Integer.parseInt(transferCount),
                                "images", picList, "paint_color", paintColor, "description", description);
                    }
                }
                break;

            case R.id.tv_detail:
                //车辆详情
                Intent carDetailIntent = new Intent(this, CarDetailDealerActivity.class);
                // Opens the existing car found by check_vin; the link is visible only when
                // carIdText is non-empty.
                carDetailIntent.putExtra("car_id", Integer.parseInt(carIdText));
                carDetailIntent.putExtra("type", "car_garage");
                startActivity(carDetailIntent);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) throws JSONException {
        // The tag is the request URL, and the result text "postError" marks a failed request,
        // which each branch ignores.
        String tag = event.getTag();
        String data = event.getResult();

        if (tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_add/")
                || tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_edit/")) {//发布成功 可跳转车库管理
            if (!data.equals("postError")) {
                // For commit, the new or edited car's id is read from data.car_id and sent for
                // review. The local carId shadows the field, which is left unchanged.
                if (action.equals("commit")) {//如果是点击提交按钮
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String carId = dataObj.getString("car_id");
                    HttpRequest.postForJson(PublishCarActivity.this, "https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/garage_edit/", "token", token, "car_id", carId,
                            "status", "ASSESSING");//送审
                } else {
                    UIUtils.showToast(this, "保存成功");
                    startActivity(new Intent(this, CarAllGarageActivity.class));
                    finish();
                }
            }
        } else if (tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/garage_edit/")) {
            if (!data.equals("postError")) {
                UIUtils.showToast(this, "发布成功");
                startActivity(new Intent(this, CarAllGarageActivity.class));
                finish();
            }
        } else if (tag.equals("https://api.dealer-platform.example/muc/v6/customer/v1/get_android_signature/")) {//获取oss签名
            if (!data.equals("postError")) {
                OSSData ossData = gson.fromJson(data, OSSData.class);
                // The uploader is built only when the credentials carry an access key id;
                // otherwise it stays null and photo picks are refused.
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    uploader = new FileUploadUtil(this, ossData);
                }
            }
        } else if (tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/car_detail/")) {

            if (!data.equals("postError")) {
                fillCarDetail(data);
            }
        } else if (tag.equals("https://api.dealer-platform.example/muc/v6/customer/v1/get_car_info_by_vin/")) {
            if (!data.equals("postError")) {
                VinCarData vinCarData = gson.fromJson(data, VinCarData.class);
                // The name and brand/series/model are overwritten only when the lookup returns a
                // brand. firstRegYear_ is not updated on this path.
                if (!ValidateUtil.isEmpty(vinCarData.getData().getCar_info().getBrand())) {
                    model = vinCarData.getData().getCar_info().getModel();
                    series = vinCarData.getData().getCar_info().getSeries();
                    brand = vinCarData.getData().getCar_info().getBrand();
                    carNameInput.setText(brand + " " + series + " " + model);
                }
            }
        } else if (tag.equals("https://api.dealer-platform.example/muc/v6/cardealers/b2b/android/check_vin/")) {
            LogUtils.e("CHECK_VIN", data);
            if (!data.equals("postError")) {
                JSONObject jsonObject = new JSONObject(data);
                // "data" holds a JSON string, so it is parsed a second time to reach car_id.
                String dataStr = jsonObject.getString("data");
                JSONObject obj = new JSONObject(dataStr);
                carIdText = obj.getString("car_id");
                if (!ValidateUtil.isEmpty(carIdText)) {
                    checkVinLayout.setVisibility(View.VISIBLE);
                } else {
                    checkVinLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String type = event.getTag();
        Object obj = event.getMsg();
        // Brand, series and model arrive as separate messages; the name field is rebuilt only when
        // the model arrives, using whatever brand and series are stored at that point.
        if (type.equals("car_brand")) {
            brand = (String) obj;
        } else if (type.equals("car_series")) {
            series = (String) obj;
        } else if (type.equals("car_model")) {
            model = (String) obj;

            // A model longer than 5 characters that starts with four characters accepted by
            // ValidateUtil.isNumber gives the minimum registration year. For example, "2019款 1.5T"
            // gives "2019"; anything else resets it to "1998".
            if (model.length() > 5 && ValidateUtil.isNumber(model.substring(0, 4))) {
                firstRegYear_ = model.substring(0, 4);
            } else {
                firstRegYear_ = "1998";
            }
            carNameInput.setText(brand + " " + series + " " + model);
        } else if (type.equals("remove_pic_detail")) {
            int position = (int) obj;
            // Removes by position, then renumbers ranks; the "simple" variant below does the same
            // without refreshing the adapter.
            picList.remove(position);
            picAdapter.setNewData(picList, true);

            for (int i = 0; i < picList.size(); i++) {
                picList.get(i).setRank(i);
            }

        } else if (type.equals("remove_pic_simple")) {
            int position = (int) obj;
            picList.remove(position);

            for (int i = 0; i < picList.size(); i++) {
                picList.get(i).setRank(i);
            }
        } else if (type.equals("move_pic")) {
            // Replaces picList with the list carried by the event, so the adapter and the ranks
            // are reset from that list.
            picList = ValidateUtil.castList(obj, PublishPicData.class);
            picAdapter.setNewData(picList, true);
            for (int i = 0; i < picList.size(); i++) {
                picList.get(i).setRank(i);
            }
        } else if (type.equals("chooseCity_now")) {
            location = (String) obj;
            locationInput.setText(location);
        } else if (type.equals("chooseCity_car")) {
            region = (String) obj;
            regionInput.setText(region);
        } else if (type.equals("vinCode")) {
            vin = (String) obj;
            // setText fires the VIN watcher, so a 17-character scan triggers the lookup and
            // duplicate checks.
            vinInput.setText(vin);
        }
    }


    /**
     * 校验并收集提交的车辆信息
     */
    private boolean checkSubmit(String type) {
        //先遍历检查图片是否都上传成功，未成功的删除
        for (int i = picList.size() - 1; i >= 0; i--) {
            // Runs backwards so each removal does not shift indices still to be checked. On the
            // main thread, runOnUiThread in removePicture runs at once, so the list has already
            // shrunk before the size check.
            if (ValidateUtil.isEmpty(picList.get(i).getUrl())) {
                removePicture(i);
            }
        }

        //排序
        if (picList.size() > 0) {
            // Sorts ascending by rank; this order is the order of the images sent to the server.
            Collections.sort(picList, (o1, o2) -> o1.getRank() - o2.getRank());

            vin = vinInput.getText().toString().trim();
            registerTime = registerTimeInput.getText().toString().trim();
            miles = milesInput.getText().toString().trim();
            displacement = displacementInput.getText().toString().trim();
            transferCount = transferCountInput.getText().toString().trim();
            description = descriptionInput.getText().toString().trim();
            location = locationInput.getText().toString().trim();
            region = regionInput.getText().toString().trim();
            paintColor = paintColorInput.getText().toString().trim();

            // Checks run in this order (displacement, transfer count, emission, VIN, registration
            // time, mileage, location, region, brand, series, model, color), and only the first
            // failure is shown.
            if (ValidateUtil.isEmpty(displacement)) {
                UIUtils.showToast(this, "请填写排量");
                return false;
            }

            if (ValidateUtil.isEmpty(transferCount)) {
                UIUtils.showToast(this, "请选择过户次数");
                return false;
            }

            if (ValidateUtil.isEmpty(description)) {
                // The description is optional; an empty one is sent as null.
                description = null;
            }

            exhaustEmission = exhaustInput.getText().toString().trim();

            // If neither box is checked, gearbox keeps its previous value.
            if (manualCheck.isChecked()) {
                gearbox = "手动";
            }
            if (autoCheck.isChecked()) {
                gearbox = "自动";
            }

            if (ValidateUtil.isEmpty(exhaustEmission)) {
                UIUtils.showToast(this, "请选择排放标准");
                return false;
            }

            if (ValidateUtil.isEmpty(vin) || vin.length() != 17) {
                UIUtils.showToast(this, "请输入正确的VIN码");
                return false;
            }

            if (ValidateUtil.isEmpty(registerTime)) {
                UIUtils.showToast(this, "请选择上牌时间");
                return false;
            }

            if (ValidateUtil.isEmpty(miles)) {
                UIUtils.showToast(this, "请输入行驶里程");
                return false;
            }

            // Converts units of ten thousand to a whole count: "1.5" gives 15000, and "12.34"
            // gives 123400, formatted by ValidateUtil.get0point. Results longer than 8 characters
            // are rejected next.
            miles = ValidateUtil.get0point(new BigDecimal(miles).multiply(new BigDecimal(10000)));

            if (miles.length() > 8) {
                UIUtils.showToast(this, "请输入正确的行驶里程");
                return false;
            }

            if (ValidateUtil.isEmpty(location)) {
                UIUtils.showToast(this, "请选择车辆所在地");
                return false;
            }

            if (ValidateUtil.isEmpty(region)) {
                UIUtils.showToast(this, "请选择车辆归属地");
                return false;
            }

            if (ValidateUtil.isEmpty(brand)) {
                UIUtils.showToast(this, "请选择车辆品牌");
                return false;
            }

            if (ValidateUtil.isEmpty(series)) {
                UIUtils.showToast(this, "请选择车系");
                return false;
            }
            if (ValidateUtil.isEmpty(model)) {
                UIUtils.showToast(this, "请选择车辆型号");
                return false;
            }
            if (ValidateUtil.isEmpty(paintColor)) {
                UIUtils.showToast(this, "请选择车身颜色");
                return false;
            }
        } else {
            UIUtils.showToast(PublishCarActivity.this, "请上传车辆图片");
            return false;
        }
        return true;
    }

    private boolean requestPhonePermission() {
        // Checks the OCR token rather than a runtime permission. When the token is not ready,
        // another fetch starts, and this call returns false.
        if (!tokenReady) {
            UIUtils.showToast(this, "token还未获取成功");
            initOcr();
        }
        return tokenReady;
    }

    private void fillCarDetail(String result) {

        CarDetailDealerData carDetailDealerData = gson.fromJson(result, CarDetailDealerData.class);
        // Images are merged before the fields are filled, so the stored photos appear alongside
        // any already picked.
        mergeCarImages(carDetailDealerData);

        brand = carDetailDealerData.getData().getBrand();
        series = carDetailDealerData.getData().getSeries();
        model = carDetailDealerData.getData().getModel();

        carNameInput.setText(brand + " " + series + " " + model);

        if (!ValidateUtil.isEmpty(carDetailDealerData.getData().getExhaust_emission())) {//排放标准
            exhaustInput.setText(carDetailDealerData.getData().getExhaust_emission());

        } else {
            exhaustInput.setText("");
        }
        milesInput.setText(ValidateUtil.getValue(carDetailDealerData.getData().getMiles()));
        registerTimeInput.setText(carDetailDealerData.getData().getRegister_time());
        locationInput.setText(carDetailDealerData.getData().getLocation());
        regionInput.setText(carDetailDealerData.getData().getRegion());

        if (!ValidateUtil.isEmpty(carDetailDealerData.getData().getDisplacement())) {//排量
            displacementInput.setText(carDetailDealerData.getData().getDisplacement());

        } else {
            displacementInput.setText("");
        }
        // The transfer count is turned into text before the emptiness check.
        if (!ValidateUtil.isEmpty(carDetailDealerData.getData().getTransfer_count() + "")) {//过户次数
            transferCountInput.setText(carDetailDealerData.getData().getTransfer_count() + "");

        } else {
            transferCountInput.setText("");
        }

        if (!ValidateUtil.isEmpty(carDetailDealerData.getData().getGearbox())) {//变速箱
            if (carDetailDealerData.getData().getGearbox().equals("自动")) {
                autoCheck.setChecked(true);
                manualCheck.setChecked(false);
            } else {
                autoCheck.setChecked(false);
                manualCheck.setChecked(true);
            }
        } else {
            autoCheck.setChecked(false);
            manualCheck.setChecked(false);
        }

        vinInput.setText(carDetailDealerData.getData().getVin());
        // Locks the VIN and hides the scan button and counter; edits keep the stored VIN.
        vinInput.setFocusable(false);
        vinScanButton.setVisibility(View.GONE);
        vinHintLayout.setVisibility(View.GONE);

        //车辆描述
        if (carDetailDealerData.getData().getWholesale_info() != null) {
            if (!ValidateUtil.isEmpty(carDetailDealerData.getData().getWholesale_info().getDescribe())) {
                descriptionInput.setText(carDetailDealerData.getData().getWholesale_info().getDescribe());

            } else {
                descriptionInput.setText("");
            }
        }
    }

    private void fetchSignature() {
        // The reply arrives in onEventMainThread, where it creates the uploader; user_id defaults
        // to 0 when it is absent.
        HttpRequest.post(this, "https://api.dealer-platform.example/muc/v6/customer/v1/get_android_signature/", "token", token, "event_type", "b2b", "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));
    }

    private void showDatePicker() {
        // The range runs from January of the year before firstRegYear_ to the current month; with
        // the default "1998", it starts at "1997-01".
        CustomDatePicker2 customDatePicker2 = new CustomDatePicker2(this, time -> registerTimeInput.setText(time), (Integer.parseInt(firstRegYear_) - 1) + "-01", TimeUtils.getCurrentMonth());
        customDatePicker2.showSpecificTime(true);
        customDatePicker2.setIsLoop(false); // 不允许循环滚动
        customDatePicker2.show(TimeUtils.getCurrentMonth());
    }

    private void showColorDialog() {
        // The color list is rebuilt on every opening. selectedColor persists, so confirming
        // without a tap writes the earlier choice, or null if none was made.
        colorList.clear();
        View dialogView = View.inflate(this, R.layout.dialog_select_color, null);
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView confirm = dialogView.findViewById(R.id.tv_confirm);

        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_color);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        // The window attributes are changed after show(), to stretch the dialog to full width and
        // pin it to the bottom.
        dialog.show();

        //设置对话框尺寸和位置
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        CarColorAdapter adapter = new CarColorAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedColor = colorList.get(position).getColor();
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();

            }

        });

        for (int i = 0; i < colorNames.length; i++) {
            CarColorData carColorData = new CarColorData();
            carColorData.setColor(colorNames[i]);
            carColorData.setColor_resources(colorResources[i]);
            colorList.add(carColorData);
        }
        adapter.setNewData(colorList);

        cancel.setOnClickListener(view -> dialog.dismiss());
        confirm.setOnClickListener(view -> {
            paintColorInput.setText(selectedColor);
            dialog.dismiss();
        });

    }

    private void showTipDialog() {

        View dialogView = View.inflate(this, R.layout.dialog_publish_tip, null);
        TextView confirm = dialogView.findViewById(R.id.tv_ok);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        dialog.show();
        // The dialog can only be closed with its button.
        dialog.setCancelable(false);
        //设置对话框宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 90% of the display width.
        lp.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        confirm.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Adds the server's photos, sorted by rank, to picList as already-uploaded items (path and url
     * both set to the server url).
     */
    private void mergeCarImages(CarDetailDealerData data) {
        List<CarDetailDealerData.DataBean.CarImageBean> imageList = data.getData().getCar_image();
        Collections.sort(imageList, (o1, o2) -> o1.getRank() - o2.getRank());

        if (picList.size() > 0) {
            for (int j = 0; j < imageList.size(); j++) {
                // If the first local photo's url matches any server image, the images are treated
                // as already merged, and nothing is added; this avoids duplicates when the detail
                // is loaded again.
                if (imageList.get(j).getUrl().equals(picList.get(0).getUrl())) {
                    return;
                }
            }
        }

        for (int i = 0; i < imageList.size(); i++) {
            PublishPicData publishPicData = new PublishPicData();
            publishPicData.setPath(imageList.get(i).getUrl());
            publishPicData.setRank(imageList.get(i).getRank());
            publishPicData.setUrl(imageList.get(i).getUrl());
            picList.add(publishPicData);
        }

        picAdapter.setNewData(picList, true);
    }

    private void showPickerDialog(String title) {

        String value = null;
        ArrayList<String> dataList = new ArrayList<>();
        dataList.clear();
        if (title.equals("选择燃油类型")) {
            dataList.add("燃油");
            dataList.add("纯电");
            dataList.add("混动");
            dataList.add("增程");
            value = "燃油";
        } else if (title.equals("选择过户次数")) {
            // Transfer counts 0–9, with "1" preselected.
            for (int i = 0; i < 10; i++) {
                dataList.add(i + "");
            }
            value = "1";
        } else if (title.equals("选择排放标准")) {
            dataList.add("国六");
            dataList.add("国五");
            dataList.add("国四");
            dataList.add("国三");
            dataList.add("其他");
            value = "国六";
        }

        PublishPicker picker = new PublishPicker(this, new PublishPicker.ResultHandler() {
            @Override
            public void handle(String data) {
                if (!title.equals("选择燃油类型")) {
                    if (title.equals("选择过户次数")) {
                        transferCountInput.setText(data);
                    } else if (title.equals("选择排放标准")) {
                        exhaustInput.setText(data);
                    }
                }
            }
        }, dataList, title);
        picker.setIsLoop(false);
        // Preselects the default, or the first entry when no default is set.
        picker.show(ValidateUtil.isEmpty(value) ? dataList.get(0) : value);
    }

    /**
     * 移除图片
     */
    private void removePicture(PublishPicData item) {
        // Looks the item up by identity when the task runs, so reordering during the upload does
        // not matter; an item that is already gone (index -1) is skipped.
        runOnUiThread(() -> {
            int index = picList.indexOf(item);
            if (index >= 0) {
                removePicture(index);
            }
        });
    }

    private void removePicture(int position) {
        // Removes, refreshes the adapter and renumbers ranks 0..n-1 in one UI-thread step.
        runOnUiThread(() -> {
            picList.remove(position);
            picAdapter.setNewData(picList, true);
            for (int i = 0; i < picList.size(); i++) {
                picList.get(i).setRank(i);
            }
        });
    }
}
