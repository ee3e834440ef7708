/*
 * Lets a dealer attach a proof image for a car, upload it to OSS and submit it as that car's
 * voucher. onCreate reads the car description, id and price from the intent. initView sends two
 * posts: one for an upload signature, from which onEventMainThread builds fileUploader, and one
 * for any existing voucher, which showVoucher displays. Tapping an image opens the picker with
 * imageType set for that image, then onActivityResult previews the file and uploadFile sends it.
 * Submit stays disabled until voucherImageUrl is non-empty; a successful submit broadcasts a
 * MsgEvent and closes the screen.
 */
package com.smart.mdcardealer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.data.VoucherDetailData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.PermissionDialogUtil;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Results of each HttpRequest.post arrive later through EventBus, so the screen registers in
 * onCreate and unregisters in onDestroy.
 */
public class VoucherUpdateActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_text)
    private TextView backButton;

    @ViewInject(R.id.car_desc_text)
    private TextView titleText;

    @ViewInject(R.id.price_text)
    private TextView priceText;

    @ViewInject(R.id.prove_image)
    private ImageView proveImage;

    @ViewInject(R.id.invoice_image)
    private ImageView invoiceImage;

    @ViewInject(R.id.submit_button)
    private Button submitButton;

    /**
     * Login token from shared preferences, or an empty string if none is stored; it is sent with
     * every post.
     */
    private String token;

    private Gson gson;

    private String carDescription;

    /**
     * Says which image the current pick and upload belong to, "provePic" or "invoicePic". It is
     * set on tap before the picker opens and read again when the upload callback runs, so it
     * decides which view gets the preview or the default drawable.
     */
    private String imageType="provePic";

    /**
     * Stays null until a signature response carries an access key id, and onActivityResult will
     * not upload while it is null.
     */
    private FileUploadUtil fileUploader;

    /**
     * URL sent on submit. It is filled from an existing voucher or from a successful proof upload,
     * and it alone decides whether submit is enabled.
     */
    private String voucherImageUrl;

    /**
     * Is 0 when the intent has no car_id extra.
     */
    private int carId;

    private String price;

    /**
     * Storage read, storage write and camera are checked together at start-up and requested as one
     * batch.
     */
    private static final String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * True only if all three were already granted when the screen opened; the permission callback
     * never updates it.
     */
    private boolean permissionsGranted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_voucher_update);
        // Injection must come before initView, because the annotated view fields are null until it
        // runs.
        x.view().inject(this);
        // Registering before initView sends its posts means their result events have a subscriber
        // when they arrive.
        EventBus.getDefault().register(this);
        gson = new Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");

        carDescription = getIntent().getStringExtra("carDesc");
        carId = getIntent().getIntExtra("car_id", 0);
        price = getIntent().getStringExtra("price");

        initView();

        permissionsGranted = requestPhonePermission();
        if (!permissionsGranted)
            requestPermissions();
    }

    private void initView() {
        titleText.setText(carDescription);
        priceText.setText("合同成交价：" + price + "元");

        // The button stays disabled and dimmed until updateSubmitButton finds an image URL.
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.3f);
        backButton.setOnClickListener(this);
        proveImage.setOnClickListener(this);
        invoiceImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Asks for the upload signature for this car's voucher event; its response creates
        // fileUploader.
        HttpRequest.post(this, "https://api.dealer-service.example/muc/v6/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
        // Fetches any existing voucher so an earlier proof image is shown and submit can be
        // enabled without a new upload.
        HttpRequest.post(this, "https://api.dealer-service.example/muc/v6/cardealers/android/v1/get_voucher/", "token", token, "used_car_id", carId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.prove_image:
                // imageType is set before the picker opens, so the result and the upload callback
                // know which view to update.
                imageType = "provePic";
                openGallery3();
                break;
            case R.id.invoice_image:
                imageType = "invoicePic";
                openGallery3();
                break;
            case R.id.submit_button:
                // Sends the stored image URL; the button is only enabled once that URL is
                // non-empty.
                HttpRequest.post(this, "https://api.dealer-service.example/muc/v6/cardealers/android/v1/add_voucher/", "token", token,
                        "used_car_id", carId,
                        "voucher_image", voucherImageUrl);
                break;
        }
    }

    /**
     * Opens the picture selector for one still image (multiple mode capped at one), with camera
     * capture allowed, no GIFs and portrait orientation. The pick comes back to onActivityResult
     * under CHOOSE_REQUEST.
     */
    private void openGallery3() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .isWeChatStyle(false)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(1)
                .maxVideoSelectNum(0)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .imageSpanCount(4)
                .isCamera(true)
                .isGif(false)
                .isUseCustomCamera(false)
                .recordVideoSecond(30)
                .selectionData(null)
                .setLanguage(0)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick does nothing, and the current preview stays.
        if (resultCode == RESULT_OK) {
            String filePath = "";
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Without an uploader nothing is sent; the signature is requested again so a
                    // later pick can upload.
                    if (fileUploader != null) {
                        // Only the first item is read, which matches the one-image limit set in
                        // openGallery3.
                        List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                        if (!ValidateUtil.isEmpty((localMediaList.get(0).getAndroidQToPath()))) {
                            if (localMediaList.get(0).getAndroidQToPath().contains("content://"))
                                filePath = GetUriUtil.getRealFilePath(this, Uri.parse(localMediaList.get(0).getAndroidQToPath()));
                            else filePath = localMediaList.get(0).getAndroidQToPath();
                        } else if (!ValidateUtil.isEmpty(localMediaList.get(0).getRealPath())) {
                            filePath = localMediaList.get(0).getRealPath();
                        } else if (localMediaList.get(0).getPath().contains("content://"))
                            filePath = GetUriUtil.getRealFilePath(this, Uri.parse(localMediaList.get(0).getPath()));
                        else filePath = localMediaList.get(0).getPath();

                        // The preview is shown before the upload starts; a failed upload swaps it
                        // back to the default drawable.
                        if ((imageType.equals("provePic"))) {
                            Glide.with(this).load(filePath).into(proveImage);
                        } else
                            Glide.with(this).load(filePath).into(invoiceImage);

                        // The progress dialog stays up until one of the upload callbacks dismisses
                        // it.
                        ProgressUtils.setProgress(this, "正在上传...");
                        uploadFile(filePath);
                    } else {
                        UIUtils.showToast(this, "加载失败，请重试");
                        HttpRequest.post(this, "https://api.dealer-service.example/muc/v6/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
                    }
                    break;
            }
        }
    }

    /**
     * Sends the file through fileUploader. Both outcomes clear the shared progress dialog and hand
     * view work to runOnUiThread.
     */
    private void uploadFile(String filePath) {
        fileUploader.syncUpload(filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The dialog is a static field shared through ProgressUtils, so it is dismissed
                // and then nulled, leaving the next setProgress to start fresh.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }

                LogUtils.e("uploadFile", result.toString());
                // The body from the server callback is parsed as JSON with a Status field and, on
                // success, an image_url.
                String info = result.getServerCallbackReturnBody();
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    if (jsonObject.getString("Status").equals("OK")) {

                        // Only proof uploads store image_url. An invoice upload leaves
                        // voucherImageUrl unchanged and only re-checks the button.
                        if (imageType.equals("provePic")){
                            voucherImageUrl=jsonObject.getString("image_url");

                        }

                        runOnUiThread(() -> updateSubmitButton());

                    } else {
                        runOnUiThread(() -> {
                            UIUtils.showToast(VoucherUpdateActivity.this, "上传失败，请重试！");
                            if (imageType.equals("provePic"))
                                Glide.with(VoucherUpdateActivity.this).load(R.drawable.prove_default).into(proveImage);
                            else Glide.with(VoucherUpdateActivity.this).load(R.drawable.invoice_default).into(invoiceImage);
                        });
                    }
                } catch (JSONException e) {
                    // If the body cannot be parsed, the error is only logged: the dialog is
                    // already gone and the preview stays as picked.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }

                // Logs whichever exception is present, preferring the client one.
                LogUtils.e("uploadFile", String.valueOf(clientException != null ? clientException : serviceException));
                runOnUiThread(() -> {
                    UIUtils.showToast(VoucherUpdateActivity.this, "上传失败，请重试！");
                    if (imageType.equals("provePic"))
                        Glide.with(VoucherUpdateActivity.this).load(R.drawable.prove_default).into(proveImage);
                    else Glide.with(VoucherUpdateActivity.this).load(R.drawable.invoice_default).into(invoiceImage);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every HttpRequest result arrives here on the main thread. The tag equals the URL that was
     * posted, and a result of "postError" marks a failed request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String json = event.getResult();

        if (tag.equals("https://api.dealer-service.example/muc/v6/customer/v1/get_android_signature/")) {
            if (!json.equals("postError")) {
                OSSData ossData = gson.fromJson(json, OSSData.class);
                // The uploader is built only when the credentials carry an access key id;
                // otherwise it stays null and a pick shows the retry toast.
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    fileUploader = new FileUploadUtil(this, ossData);
                }
            }
        } else if (tag.equals("https://api.dealer-service.example/muc/v6/cardealers/android/v1/add_voucher/")) {
            if (json.equals("postError"))
                UIUtils.showToast(this, "提交失败,请重试");
            else{
                // Sends a MsgEvent with the car id and "updateSuc" so other subscribers can
                // refresh this car before the screen closes.
                EventBus.getDefault().post(new MsgEvent(carId,"updateSuc"));
                UIUtils.showToast(this, "提交成功,请等待审核");
                finish();
            }

        } else if (tag.equals("https://api.dealer-service.example/muc/v6/cardealers/android/v1/get_voucher/")) {
            if (!json.equals("postError"))
                showVoucher(json);
        }
    }

    // 申请敏感权限
    private void requestPermissions() {
        Request request = AndPermission.with(this);
        // Request code 100 has to match the case handled in permissionCallback.onFailed.
        request.requestCode(100);
        Request runtimeRequest = (Request) request;
        runtimeRequest.permission(requiredPermissions);
        runtimeRequest.rationale(permissionRationale);
        runtimeRequest.callback(permissionCallback);
        runtimeRequest.start();
    }

    // 手机权限申明说明
    private RationaleListener permissionRationale = (requestCode, rationale) ->
            PermissionDialogUtil.showPermissionDialog(this, "permission1", rationale, null, null);

    // 敏感权限回调监听
    private PermissionListener permissionCallback = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {

        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case 100:
                    // 判断用户是否选择了禁止再次询问，是的话要弹提示框，跳转应用详情设置进行授权
                    if (AndPermission.hasAlwaysDeniedPermission(VoucherUpdateActivity.this, deniedPermissions)) {
                        // Builds the settings jump for the dialog; a permission that was denied
                        // only once gets no dialog here.
                        SettingService settingDialog = AndPermission.defineSettingDialog(VoucherUpdateActivity.this, 1001);
                        PermissionDialogUtil.showPermissionDialog(VoucherUpdateActivity.this,
                                "permission2", null,
                                settingDialog,
                                deniedPermissions
                        );
                    }
            }
        }
    };

    /**
     * Returns false at the first permission not yet granted, and true only when all three are
     * granted.
     */
    private boolean requestPhonePermission() {
        for (String requiredPermission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;  // 需要授权
            }
        }
        return true;  // 授权
    }

    /**
     * Parses the get_voucher response. A non-empty voucher_image is shown in the proof view and
     * taken as voucherImageUrl, so the dealer can resubmit without uploading again.
     */
    private void showVoucher(String result) {
        VoucherDetailData voucherDetailData = gson.fromJson(result, VoucherDetailData.class);
        if (!ValidateUtil.isEmpty(voucherDetailData.getData().getVoucher_image())) {
            Glide.with(this).load(voucherDetailData.getData().getVoucher_image()).placeholder(R.drawable.prove_default).error(R.drawable.prove_default).into(proveImage);
            voucherImageUrl=voucherDetailData.getData().getVoucher_image();
        }
        // Runs even when there is no image; then, unless an upload already set a URL, the button
        // stays disabled.
        updateSubmitButton();
    }

    /**
     * This method only enables the button; nothing disables it again once a URL has been set.
     */
    private void updateSubmitButton() {
        if (ValidateUtil.isEmpty(voucherImageUrl))
            return;

        submitButton.setEnabled(true);
        submitButton.setAlpha(1f);
    }
}
