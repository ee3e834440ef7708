/*
 * Lets the user pick images for a car, uploads each one to object storage, and submits the
 * resulting image URLs together with the car id. On create it reads the login token and car id,
 * asks the server for upload signature data, and checks storage and camera permissions. Replies
 * from HttpRequest come back as ResultEvent posts on the main thread, keyed by request URL. The
 * signature reply builds fileUploadUtil, which must exist before picked images are accepted. The
 * submit reply notifies the static listener and closes the screen. picList is the shared state:
 * each entry gets a URL once its upload succeeds, and submission is refused while any URL is still
 * empty.
 */
package com.smart.mdcardealer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.DeliveryUpdatePicAdapter;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.data.PublishPicData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.CarRemoveListener;
import com.smart.mdcardealer.listener.IndexListener;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.PermissionDialogUtil;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
public class CarOrderUpdateActivity extends BaseActivity implements View.OnClickListener, CarRemoveListener {

    @ViewInject(2131231791)
    private TextView backButton;

    @ViewInject(2131232040)
    private TextView titleView;

    @ViewInject(R.id.updateSubmit)
    private Button submitButton;

    @ViewInject(R.id.updatePicRecyclerView)
    private RecyclerView picRecyclerView;

    @ViewInject(R.id.updatePicImage)
    private ImageView addPicImage;

    /**
     * Checked together in onCreate and, if any is missing, requested together under request code
     * 100.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Set once in onCreate from the current grant state; the permission callback does not update
     * it.
     */
    private boolean permissionGranted;

    private String token;

    private int carId;

    /**
     * Static, so a caller can set it through setStatusChangeListener before this screen starts; it
     * outlives any one instance and is called with carId after a successful submit.
     */
    private static IndexListener statusChangeListener;

    private Gson gson;

    /**
     * Images in display order. After any removal each rank is reset to its index. An entry's URL
     * stays empty until its upload reports Status "OK".
     */
    private ArrayList<PublishPicData> picList;

    private DeliveryUpdatePicAdapter picAdapter;

    /**
     * Stays null until a signature reply carries a non-null access key id; onActivityResult
     * refuses picked images while it is null.
     */
    private FileUploadUtil fileUploadUtil;

    /**
     * Shows the library's rationale in a dialog so the user can continue or cancel the request.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) -> PermissionDialogUtil.showPermissionDialog(CarOrderUpdateActivity.this, "permission1", rationale, null, null);

    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // Reacts only to code 100, the code used by requestPermissions. When a permission is
            // permanently denied, a dialog offers the settings screen under code 1001.
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(CarOrderUpdateActivity.this, deniedPermissions)) {

                    SettingService setting = AndPermission.defineSettingDialog(CarOrderUpdateActivity.this, 1001);

                    PermissionDialogUtil.showPermissionDialog(CarOrderUpdateActivity.this, "permission2", null, setting, deniedPermissions);
                }
            }
        }
    };

    /**
     * Runs on the UI thread because upload callbacks may call it from another thread. It drops the
     * entry, hands the list to the adapter and renumbers ranks so rank equals index. It also
     * resets the add-image view, which uploadPics had replaced with the first picture, back to the
     * default icon.
     */
    private void removePic(int position) {
        CarOrderUpdateActivity.this.runOnUiThread(() -> {
            picList.remove(position);
            picAdapter.setNewData(picList, true);
            for (int i = 0; i < picList.size(); i++) {
                picList.get(i).setRank(i);
            }
            addPicImage.setImageResource(R.mipmap.xt_add_pic);
        });
    }

    /**
     * Upload callbacks hold the entry rather than its index, so the index is looked up when the UI
     * task runs. A result of -1 means the entry is already gone, for example deleted by the user,
     * and nothing happens.
     */
    private void removePic(PublishPicData picData) {
        CarOrderUpdateActivity.this.runOnUiThread(() -> {
            int position = picList.indexOf(picData);
            if (position >= 0) {
                removePic(position);
            }
        });
    }

    /**
     * Only checks the three permissions and asks for none; it returns false on the first one not
     * granted.
     */
    private boolean requestPhonePermission() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false and shows a toast when no image has been added yet.
     */
    private boolean hasPics() {
        if (picList.size() < 1) {
            UIUtils.showToast(CarOrderUpdateActivity.this, "请上传付款凭证");
            return false;
        }
        return true;
    }

    /**
     * Sends the token, event type "voucher" and car id. The reply is matched in onEventMainThread
     * by this same URL.
     */
    private void requestSignature() {
        HttpRequest.post(this, "https://api.dealer.example/muc/v6/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
    }

    private void requestPermissions() {
        AndPermission.with(this)
                .requestCode(100)
                .permission(requiredPermissions)
                .rationale(rationaleListener)
                .callback(permissionCallback)
                .start();
    }

    /**
     * Shows the first picture in the add-image view, then starts an upload for every entry whose
     * URL is still empty. Entries that already have a URL are skipped, so a later pick only
     * re-sends entries that have not finished.
     */
    private void uploadPics() {
        Glide.with(CarOrderUpdateActivity.this).load(picList.get(0).getPath()).placeholder(getResources().getDrawable(R.mipmap.xt_add_pic)).error(getResources().getDrawable(R.mipmap.xt_add_pic)).into(addPicImage);
        for (int i = 0; i < picList.size(); i++) {
            if (ValidateUtil.isEmpty(picList.get(i).getUrl())) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Captured as a local so the callback updates or removes this exact entry even if
                // the list changes before it returns.
                PublishPicData picData = picList.get(i);
                fileUploadUtil.syncUpload(picList.get(i).getPath(), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                        // The server callback body is read as JSON with Status and image_url. Any
                        // Status other than "OK", or a body that cannot be parsed, drops the image
                        // from the list.
                        String returnBody = putObjectResult.getServerCallbackReturnBody();
                        try {
                            JSONObject jsonObject1 = new JSONObject(returnBody);
                            String status = jsonObject1.getString("Status");
                            if (status.equals("OK")) {
                                String imageUrl = jsonObject1.getString("image_url");
                                LogUtils.e("image_url", imageUrl);
                                picData.setUrl(imageUrl);
                            } else {
                                removePic(picData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            removePic(picData);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // A failed upload also drops the entry, so the user has to pick that image
                        // again.
                        removePic(picData);
                    }
                });
            }
        }
    }

    /**
     * The signature request goes out first so the upload helper can be ready by the time the user
     * picks images. The grid shows three images per row.
     */
    private void initData() {
        requestSignature();
        picList = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        picRecyclerView.setLayoutManager(gridLayoutManager);
        picAdapter = new DeliveryUpdatePicAdapter(this);
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setCarRemoveListener(this);
    }

    private void initView() {
        titleView.setText("上传资料");
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addPicImage.setOnClickListener(this);
    }

    public static void setStatusChangeListener(IndexListener statusChangeListener) {
        CarOrderUpdateActivity.statusChangeListener = statusChangeListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks return another result code and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Without signature data the selection is thrown away: a toast asks the user
                    // to retry and the signature is requested again.
                    if (fileUploadUtil != null) {
                        List<LocalMedia> picSelectList = PictureSelector.obtainMultipleResult(data);
                        for (int i = 0; i < picSelectList.size(); i++) {
                            PublishPicData publishPicData = new PublishPicData();
                            // Ranks count from 0 within this pick only; later removals renumber
                            // the whole list.
                            publishPicData.setRank(i);
                            // The path source is chosen from the first selected item and then used
                            // for every item. AndroidQToPath is preferred, then the real path,
                            // then the plain path. A content URI is turned into a file path
                            // through GetUriUtil.
                            if (!ValidateUtil.isEmpty(picSelectList.get(0).getAndroidQToPath())) {
                                if (picSelectList.get(0).getPath().contains("content://")) {
                                    publishPicData.setPath(GetUriUtil.getRealFilePath(this, Uri.parse(picSelectList.get(i).getAndroidQToPath())));
                                } else {
                                    publishPicData.setPath(picSelectList.get(i).getAndroidQToPath());
                                }
                            } else if (!ValidateUtil.isEmpty(picSelectList.get(0).getRealPath())) {
                                publishPicData.setPath(picSelectList.get(i).getRealPath());
                            } else {
                                if (picSelectList.get(0).getPath().contains("content://")) {
                                    publishPicData.setPath(GetUriUtil.getRealFilePath(this, Uri.parse(picSelectList.get(i).getPath())));
                                } else {
                                    publishPicData.setPath(picSelectList.get(i).getPath());
                                }
                            }
                            picList.add(publishPicData);
                            LogUtils.e("publishPicData.getPath", publishPicData.getPath());
                        }
                        picAdapter.setNewData(picList, true);
                        uploadPics();
                    } else {
                        UIUtils.showToast(this, "加载失败，请重试");
                        requestSignature();
                    }
                    picAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Adapter callback for a delete tap; renumbers the same way as removePic but runs directly and
     * leaves the add-image view unchanged.
     */
    @Override
    public void onCarRemoveClick(int position) {
        picList.remove(position);
        for (int i = 0; i < picList.size(); i++) {
            picList.get(i).setRank(i);
        }
        picAdapter.setNewData(picList, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131231791: {
                finish();
                break;
            }
            // Every entry must already have a URL; the first empty one stops the submit with a
            // wait toast. Otherwise the URLs are posted in list order as JSON with keys car_id and
            // voucher_images, for example two uploaded images give a car_id of 12 and a two-item
            // voucher_images array.
            case R.id.updateSubmit: {
                if (hasPics()) {
                    Map<String, Object> picMap = new HashMap<>();
                    ArrayList<String> picArray = new ArrayList<>();
                    for (int i = 0; i < picList.size(); i++) {
                        if (ValidateUtil.isEmpty(picList.get(i).getUrl())) {
                            UIUtils.showToast(this, "图片上传中，请稍后");
                            return;
                        } else {
                            picArray.add(picList.get(i).getUrl());
                        }
                    }
                    picMap.put("car_id", carId);
                    picMap.put("voucher_images", picArray);
                    String jsonString = com.alibaba.fastjson.JSON.toJSONString(picMap);
                    HttpRequest.postForJson2(this, "https://api.dealer.example/muc/v6/b2b/add_delivery_voucher/", jsonString);
                }
                break;
            }
            case R.id.updatePicImage: {
                // Opens the gallery for images only, allowing up to three in one pick, with a
                // camera entry and no GIFs. The result arrives in onActivityResult.
                PictureSelector.create(CarOrderUpdateActivity.this).openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine()).theme(R.style.picture_default_style).isWeChatStyle(false).selectionMode(PictureConfig.MULTIPLE).maxSelectNum(3).maxVideoSelectNum(0).isPreviewImage(true).isPreviewVideo(true).isWithVideoImage(false).isMaxSelectEnabledMask(true).imageSpanCount(4).isCamera(true).isGif(false).isUseCustomCamera(false).recordVideoSecond(30).selectionData(null).setLanguage(0).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).forResult(188);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Dark status bar icons on a light background.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_car_order_update);
        // Injection must follow setContentView, because the annotated fields are looked up in the
        // inflated layout and are used right after in initView.
        org.xutils.x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        // Defaults to 0 when the starter passed no car id.
        carId = getIntent().getIntExtra("car_id", 0);
        initView();
        initData();
        // Runs after initData, so the signature request has already been sent before permissions
        // are asked for.
        permissionGranted = requestPhonePermission();
        if (!permissionGranted) {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so no more events are delivered to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent resultEvent) {
        String tag = resultEvent.getTag();
        String result = resultEvent.getResult();
        // Each tag is the request URL, and "postError" marks a failed request.
        if (tag.equals("https://api.dealer.example/muc/v6/customer/v1/get_android_signature/")) {
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                String keyId = ossData.getCredentials().getAccessKeyId();
                // The helper is built only when the credentials carry an access key id; otherwise
                // it stays null and the next pick requests the signature again.
                if (keyId != null) {
                    fileUploadUtil = new FileUploadUtil(this, ossData);
                }
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/b2b/add_delivery_voucher/")) {
            if (!result.equals("postError")) {
                if (statusChangeListener != null) {//只有我的出价列表设置了它
                    // Notifies with this car id before the screen closes.
                    statusChangeListener.onIndexSelected(carId);
                }
                UIUtils.showToast(this, "提交成功,请等待审核");
                finish();
            } else {
                UIUtils.showToast(this, "提交失败,请重试");
            }
        }
    }
}
