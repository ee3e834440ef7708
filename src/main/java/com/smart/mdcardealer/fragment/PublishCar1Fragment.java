/*
 * Collects four car photos for a used-car listing, uploads each to OSS, and lets the user continue
 * once all are present and a promise box is ticked. Tapping a photo slot records its kind in
 * imageType and posts a signature request; the reply arrives as a ResultEvent on the main thread,
 * builds a FileUploadUtil and opens a camera-or-gallery popup. The chosen image returns through
 * onActivityResult to uploadImage, whose callback stores the returned URL in the field matching
 * imageType and shows it. Saved photos are fetched on view creation through the same event
 * handler, and a Handler loop rotates four step tabs.
 */
package com.smart.mdcardealer.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.smart.mdcardealer.camera.CameraActivity;
import com.smart.mdcardealer.data.CarPicData;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.PermissionUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.NoScrollViewPager;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener: every clickable view bound in initViews routes to
 * onClick, which dispatches on the view id.
 */
public class PublishCar1Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached in onCreate and used as the Context for requests, toasts, Glide and the camera
     * intent; it stays null until onCreate has run.
     */
    private Activity activity;
    private View rootView;

    private Button nextButton;
    private RelativeLayout leftBeforeLayout, driveLayout, rightAfterLayout, nameplateLayout;
    private RoundCornerImageView leftBeforeImage, driveImage, rightAfterImage, nameplateImage;
    private CheckBox agreeCheckBox;
    private RadioGroup stepRadioGroup;
    private TextView tipText;
    private RadioButton stepRadioFirst, stepRadioSecond, stepRadioThird, stepRadioFourth;
    private ImageView stepIconFirst, stepIconSecond, stepIconThird, stepIconFourth;
    private PermissionUtils permissionUtils;
    /**
     * Which photo slot is in progress: left_before, drive, right_after or nameplate. It is set on
     * a slot tap and read again only when the upload finishes, so it must stay unchanged between
     * the tap and the upload callback or the URL lands in another slot.
     */
    private String imageType;
    /**
     * Built only after a signature reply carrying a non-null access key id; until then it is null,
     * which onActivityResult checks before uploading a gallery pick.
     */
    private FileUploadUtil fileUploader;
    private NoScrollViewPager viewPager;
    /**
     * Server URLs of the four photos, filled either from the saved image list or from a successful
     * upload; validateImages treats an empty one as a missing photo.
     */
    private String leftBeforeUrl, driveUrl, rightAfterUrl, nameplateUrl;
    private PopupWindow popupWindow;
    private Gson gson;
    /**
     * Index of the next tab the runnable will check, 0 to 3; the runnable wraps 4 back to 0 and
     * step tab clicks overwrite it.
     */
    private int stepIndex = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the step runnable runs
     * and touches views on that thread.
     */
    Handler handler = new Handler();
    // Cycles through the four step tabs every three seconds
    Runnable stepRunnable = new Runnable() {

        @Override
        public void run() {
            // After the fourth tab (index 3) the increment leaves 4, which restarts the cycle at
            // the first tab.
            if (stepIndex == 4) {
                stepIndex = 0;
            }
            // Checking a RadioButton inside the group fires the group's check listener set in
            // initViews, which swaps the tip text and step icon.
            if (stepIndex == 0) {
                stepRadioFirst.setChecked(true);
                stepRadioSecond.setChecked(false);
                stepRadioThird.setChecked(false);
                stepRadioFourth.setChecked(false);
            } else if (stepIndex == 1) {
                stepRadioSecond.setChecked(true);
                stepRadioFirst.setChecked(false);
                stepRadioThird.setChecked(false);
                stepRadioFourth.setChecked(false);
            } else if (stepIndex == 2) {
                stepRadioThird.setChecked(true);
                stepRadioFirst.setChecked(false);
                stepRadioSecond.setChecked(false);
                stepRadioFourth.setChecked(false);
            } else if (stepIndex == 3) {
                stepRadioFourth.setChecked(true);
                stepRadioFirst.setChecked(false);
                stepRadioSecond.setChecked(false);
                stepRadioThird.setChecked(false);
            }
            stepIndex++;
            // Reposts itself, so the loop runs until onPause removes it; onResume starts it again.
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns another result code and is ignored, leaving the
        // slot unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 909) {
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                if (fileUploader != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    String imagePath1;
                    if (!ValidateUtil.isEmpty(selectList.get(0).getAndroidQToPath())) {
                        if (selectList.get(0).getAndroidQToPath().contains("content://")) {
                            imagePath1 = GetUriUtil.getRealFilePath(activity, Uri.parse(selectList.get(0).getAndroidQToPath()));
                        } else {
                            imagePath1 = selectList.get(0).getAndroidQToPath();
                        }
                    } else if (!ValidateUtil.isEmpty(selectList.get(0).getRealPath())) {
                        imagePath1 = selectList.get(0).getRealPath();
                    } else if (selectList.get(0).getPath().contains("content://")) {
                        imagePath1 = GetUriUtil.getRealFilePath(activity, Uri.parse(selectList.get(0).getPath()));
                    } else {
                        imagePath1 = selectList.get(0).getPath();
                    }
                    // The progress dialog opened here is closed by the upload callback on both
                    // success and failure.
                    ProgressUtils.setProgress(activity, "正在上传...");
                    uploadImage(Uri.fromFile(new File(imagePath1)));
                } else {
                    UIUtils.showToast(activity, "加载失败，请重试");
                    requestUploadSignature();
                }
            } else if (requestCode == 2005) {
                String imagePath = data.getStringExtra("imagePath");
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // The decoded photo is rotated 270 degrees, then written into MediaStore so the
                // upload receives a content Uri rather than the raw file.
                Bitmap rotateBitmap = DensityUtils.rotateBitmap(bitmap, 270);
                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), rotateBitmap, null, null));
                ProgressUtils.setProgress(activity, "正在上传...");
                uploadImage(imageUri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All four photo slots follow the same path: record the slot kind, then fetch fresh
        // credentials, whose reply opens the source popup.
        switch (v.getId()) {
            case R.id.button_next:
                // The checkbox is tested first, so an unticked box shows its toast even when
                // photos are missing; only with the box ticked and all four URLs present does the
                // pager move to page index 1.
                if (agreeCheckBox.isChecked()) {
                    if (validateImages()) {
                        viewPager.setCurrentItem(1, true);
                    }
                } else {
                    UIUtils.showToast(activity, "请勾选承诺");
                }
                break;
            case R.id.right_before_layout: {
                imageType = "left_before";
                requestUploadSignature();
                break;
            }
            case R.id.drive_layout: {
                imageType = "drive";
                requestUploadSignature();
                break;
            }
            case R.id.right_after_layout: {
                imageType = "right_after";
                requestUploadSignature();
                break;
            }
            case R.id.nameplate_layout: {
                imageType = "nameplate";
                requestUploadSignature();
                break;
            }
            // The click has already checked this RadioButton; only stepIndex is repositioned. The
            // next tick checks the same tab again, e.g. tapping the second tab sets 1, the tick
            // re-checks it and moves on to 2, so the tapped tab stays for three to six seconds.
            case R.id.step_tab_1: {
                stepIndex = 0;
                break;
            }
            case R.id.step_tab_2: {
                stepIndex = 1;
                break;
            }
            case R.id.step_tab_3: {
                stepIndex = 2;
                break;
            }
            case R.id.step_tab_4: {
                stepIndex = 3;
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reference is cached here and relied on by the request, popup and upload code later.
        activity = getActivity();
        gson = new Gson();
        // Paired with the unregister in onDestroy; it happens before onCreateView posts the image
        // list request, so that reply is received.
        EventBus.getDefault().register(this);
        permissionUtils = new PermissionUtils(activity);
        // Storage and camera permissions are requested up front when any is missing; the outcome
        // is not waited for here.
        if (!permissionUtils.checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            permissionUtils.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_publish_car_1, container, false);
        // Views are bound before the request is posted so the reply handler finds the image views
        // ready.
        initViews();
        // Fetches already saved photos using the stored login token and an empty used_car_id; the
        // reply is handled in onEventMainThread.
        HttpRequest.post(activity, "https://api.cardealer.example/muc/customer_android/v1/customer_used_car_image_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""), "used_car_id", "");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent message) {
        String tag = message.getTag();
        String result = message.getResult();
        if (tag.equals("https://api.cardealer.example/muc/customer/v1/get_android_signature/")) {
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                // A reply without an access key id leaves fileUploader as it was and opens no
                // popup.
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    // A new uploader replaces the previous one on every slot tap, so each upload
                    // uses the latest credentials.
                    fileUploader = new FileUploadUtil(activity, ossData);
                    showImageSourceDialog();
                }
            }
        } else if (tag.equals("https://api.cardealer.example/muc/customer_android/v1/customer_used_car_image_list/")) {
            if (!result.equals("postError")) {
                CarPicData picData = gson.fromJson(result, CarPicData.class);
                // Each entry fills the field and thumbnail for its image_type; unknown types are
                // skipped, and a later entry of the same type overwrites an earlier one.
                for (int i = 0; i < picData.getData().size(); i++) {
                    String imageType = picData.getData().get(i).getImage_type();
                    if (imageType.equals("left_before")) {
                        leftBeforeUrl = picData.getData().get(i).getImage_url();
                        Glide.with(activity).load(leftBeforeUrl).into(leftBeforeImage);
                    } else if (imageType.equals("drive")) {
                        driveUrl = picData.getData().get(i).getImage_url();
                        Glide.with(activity).load(driveUrl).into(driveImage);
                    } else if (imageType.equals("right_after")) {
                        rightAfterUrl = picData.getData().get(i).getImage_url();
                        Glide.with(activity).load(rightAfterUrl).into(rightAfterImage);
                    } else if (imageType.equals("nameplate")) {
                        nameplateUrl = picData.getData().get(i).getImage_url();
                        Glide.with(activity).load(nameplateUrl).into(nameplateImage);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the step loop while hidden; paired with onResume so at most one copy of the
        // runnable is queued.
        handler.removeCallbacks(stepRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tick comes after three seconds, so whichever tab starts checked stays until
        // then.
        handler.postDelayed(stepRunnable, 3000);
    }


    // Requests the OSS upload credentials; the response opens the image source dialog
    private void requestUploadSignature() {
        HttpRequest.post(activity, "https://api.cardealer.example/muc/customer/v1/get_android_signature/", "token",
                SharedPrefsUtil.getValue(activity, "login_token", ""),
                "event_type", "used_car_wxa",
                "image_type", imageType,
                "used_car_id", "");
    }

    /**
     * Binds the layout's views by id and hooks up listeners; it must run before anything touches
     * these fields.
     */
    private void initViews() {
        nextButton = rootView.findViewById(R.id.button_next);
        leftBeforeLayout = rootView.findViewById(R.id.right_before_layout);
        driveLayout = rootView.findViewById(R.id.drive_layout);
        rightAfterLayout = rootView.findViewById(R.id.right_after_layout);
        nameplateLayout = rootView.findViewById(R.id.nameplate_layout);
        leftBeforeImage = rootView.findViewById(R.id.left_before_image);
        driveImage = rootView.findViewById(R.id.drive_image);
        rightAfterImage = rootView.findViewById(R.id.right_after_image);
        nameplateImage = rootView.findViewById(R.id.nameplate_image);
        agreeCheckBox = rootView.findViewById(R.id.agree_check_box);
        stepRadioGroup = rootView.findViewById(R.id.step_radio_group);
        tipText = rootView.findViewById(R.id.tip_text_view);
        stepRadioFirst = rootView.findViewById(R.id.step_tab_1);
        stepRadioSecond = rootView.findViewById(R.id.step_tab_2);
        stepRadioThird = rootView.findViewById(R.id.step_tab_3);
        stepRadioFourth = rootView.findViewById(R.id.step_tab_4);
        stepIconFirst = rootView.findViewById(R.id.step_icon_1);
        stepIconSecond = rootView.findViewById(R.id.step_icon_2);
        stepIconThird = rootView.findViewById(R.id.step_icon_3);
        stepIconFourth = rootView.findViewById(R.id.step_icon_4);

        leftBeforeLayout.setOnClickListener(this);
        driveLayout.setOnClickListener(this);
        rightAfterLayout.setOnClickListener(this);
        nameplateLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        stepRadioFirst.setOnClickListener(this);
        stepRadioSecond.setOnClickListener(this);
        stepRadioThird.setOnClickListener(this);
        stepRadioFourth.setOnClickListener(this);

        // Fires both for user taps and for the runnable's setChecked calls.
        stepRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tabs are interleaved with separator views, hence the division by two
                int tab = group.indexOfChild(group.findViewById(checkedId)) / 2;
                // Each tab shows its own tip and only its own icon; the other three icons are
                // hidden with GONE.
                if (tab == 0) {
                    tipText.setText("规范的照片可使车辆更快卖出");
                    stepIconFirst.setVisibility(View.VISIBLE);
                    stepIconSecond.setVisibility(View.GONE);
                    stepIconThird.setVisibility(View.GONE);
                    stepIconFourth.setVisibility(View.GONE);
                } else if (tab == 1) {
                    tipText.setText("补全真实的信息和车况，等待审核");
                    stepIconFirst.setVisibility(View.GONE);
                    stepIconSecond.setVisibility(View.VISIBLE);
                    stepIconThird.setVisibility(View.GONE);
                    stepIconFourth.setVisibility(View.GONE);
                } else if (tab == 2) {
                    tipText.setText("等待出价，自主挑选买家");
                    stepIconFirst.setVisibility(View.GONE);
                    stepIconSecond.setVisibility(View.GONE);
                    stepIconThird.setVisibility(View.VISIBLE);
                    stepIconFourth.setVisibility(View.GONE);
                } else if (tab == 3) {
                    tipText.setText("专人电话联系，约您到店交车");
                    stepIconFirst.setVisibility(View.GONE);
                    stepIconSecond.setVisibility(View.GONE);
                    stepIconThird.setVisibility(View.GONE);
                    stepIconFourth.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the PictureSelector gallery limited to one still image, with no camera entry and no
     * GIFs, locked to portrait; the choice returns to onActivityResult under CHOOSE_REQUEST.
     */
    private void openGallery2() {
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
                .isCamera(false)
                .isGif(false)
                .isUseCustomCamera(false)
                .recordVideoSecond(30)
                .selectionData(null)
                .setLanguage(0)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void showImageSourceDialog() {
        // Passes 0.3 to ValidateUtil.backgroundAlpha while the popup is open; the dismiss listener
        // passes 1.0 to undo it.
        ValidateUtil.backgroundAlpha(activity, 0.3f);
        View menuView = View.inflate(activity, R.layout.popupwindow_select_photo_layout, null);
        // Focusable popup spanning the full width at content height, shown anchored to the bottom
        // of the screen.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        TextView textViewCamera = menuView.findViewById(R.id.text_view_camera);
        TextView textViewGallery = menuView.findViewById(R.id.text_view_gallery);
        TextView textViewCancel = menuView.findViewById(R.id.text_view_cancel);

        textViewCamera.setOnClickListener(v -> {
            Intent intent = new Intent(activity, CameraActivity.class);
            // The overlay type sent to CameraActivity follows imageType, so the camera shows the
            // guide for the slot being filled.
            if (imageType.equals("left_before")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_LEFT_BEFORE);
            } else if (imageType.equals("drive")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_DRIVE);
            } else if (imageType.equals("right_after")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_RIGHT_AFTER);
            } else if (imageType.equals("nameplate")) {
                intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_NAMEPLATE);
            }
            // Request code 2005 is the one onActivityResult handles for camera results.
            startActivityForResult(intent, 2005);
            popupWindow.dismiss();
        });
        textViewGallery.setOnClickListener(v -> {
            openGallery2();
            popupWindow.dismiss();
        });
        textViewCancel.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> ValidateUtil.backgroundAlpha(activity, 1.0f));
    }

    /**
     * Checks the four URLs in a fixed order and reports only the first missing one, so a single
     * toast appears; returns true only when none is empty per ValidateUtil.isEmpty.
     */
    private boolean validateImages() {
        if (ValidateUtil.isEmpty(leftBeforeUrl)) {
            UIUtils.showToast(activity, "请上传左前方照片");
            return false;
        } else if (ValidateUtil.isEmpty(driveUrl)) {
            UIUtils.showToast(activity, "请上传驾驶位照片");
            return false;
        } else if (ValidateUtil.isEmpty(rightAfterUrl)) {
            UIUtils.showToast(activity, "请上传右后方照片");
            return false;
        } else if (ValidateUtil.isEmpty(nameplateUrl)) {
            UIUtils.showToast(activity, "请上传车铭牌照片");
            return false;
        }
        return true;
    }

    /**
     * Called from the upload callback, which may run off the main thread, so the toast and image
     * reset are posted with runOnUiThread.
     */
    public void showUploadFailure() {
        activity.runOnUiThread(() -> {
            UIUtils.showToast(activity, "上传失败，请重试！");
            // Maps imageType to 0 to 3; any other value stays -1 and no view is reset.
            int type = -1;
            switch (imageType) {
                case "left_before":
                    type = 0;
                    break;
                case "drive":
                    type = 1;
                    break;
                case "right_after":
                    type = 2;
                    break;
                case "nameplate":
                    type = 3;
                    break;
            }
            // Restores the slot's placeholder drawable; the stored URL field is left as it was.
            switch (type) {
                case 0: {
                    Glide.with(activity).load(R.drawable.left_before_bg).into(leftBeforeImage);
                    break;
                }
                case 1: {
                    Glide.with(activity).load(R.drawable.drive_bg).into(driveImage);
                    break;
                }
                case 2: {
                    Glide.with(activity).load(R.drawable.right_after_bg).into(rightAfterImage);
                    break;
                }
                case 3: {
                    Glide.with(activity).load(R.drawable.nameplate_bg).into(nameplateImage);
                    break;
                }
            }
        });
    }

    /**
     * Needs fileUploader already built: the camera path reaches here only through the popup, which
     * opens after the uploader exists, and the gallery path checks it first.
     */
    private void uploadImage(Uri imageUri) {
        fileUploader.syncUpload(imageUri, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // The progress dialog is a shared static in ProgressUtils; it is closed and nulled
                // here, as in onFailure.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                LogUtils.e("uploadFile", putObjectResult.toString());
                // The server callback body is JSON with a Status field; only OK counts as success,
                // and image_url then holds the stored photo's address.
                String body = putObjectResult.getServerCallbackReturnBody();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getString("Status").equals("OK")) {
                        // imageType is read now, when the upload finishes, not when it started.
                        int type = -1;
                        switch (imageType) {
                            case "left_before":
                                type = 0;
                                break;
                            case "drive":
                                type = 1;
                                break;
                            case "right_after":
                                type = 2;
                                break;
                            case "nameplate":
                                type = 3;
                                break;
                        }
                        switch (type) {
                            case 0: {
                                leftBeforeUrl = jsonObject.getString("image_url");
                                // Glide touches the view, so it is posted to the UI thread; the
                                // URL field itself is set on the callback thread.
                                activity.runOnUiThread(() -> Glide.with(activity).load(leftBeforeUrl).into(leftBeforeImage));
                                break;
                            }
                            case 1: {
                                driveUrl = jsonObject.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(driveUrl).into(driveImage));
                                break;
                            }
                            case 2: {
                                rightAfterUrl = jsonObject.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(rightAfterUrl).into(rightAfterImage));
                                break;
                            }
                            case 3: {
                                nameplateUrl = jsonObject.getString("image_url");
                                activity.runOnUiThread(() -> Glide.with(activity).load(nameplateUrl).into(nameplateImage));
                                break;
                            }
                        }
                    } else {
                        showUploadFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                // Logs whichever exception is present, preferring the client one.
                LogUtils.e("uploadFile", String.valueOf(e != null ? e : e1));
                showUploadFailure();
            }
        });
    }


}
