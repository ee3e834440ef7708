/*
 * Shows one dealer user's profile and lets the viewer change the avatar and name, remove the user
 * from the company, or hand over the admin role. Every request goes through
 * HttpRequest.postForJson, and its reply comes back as a ResultEvent on the main thread, where
 * onEventMainThread dispatches on the request URL carried as the event tag. Tapping the avatar
 * requests an upload signature, whose reply builds fileUploader; the picker result then flows
 * through onActivityResult into uploadAvatar, which saves the new URL with the edit endpoint.
 * custInfo is filled from the detail reply that onStart requests, and the dialog and error paths
 * read it.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.data.CustInfoData;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.RoundImageView;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Resource ids are not compile-time constants in every build setup, so switching on them in
 * onClick would otherwise raise this lint warning.
 */
@SuppressLint("NonConstantResourceId")
public class MeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.avatar_image)
    private RoundImageView avatarImage;

    @ViewInject(R.id.edit_icon)
    private ImageView editIcon;

    @ViewInject(R.id.remove_icon)
    private ImageView removeIcon;

    @ViewInject(R.id.name_text)
    private TextView nameText;

    @ViewInject(R.id.name_layout)
    private LinearLayout nameLayout;

    @ViewInject(R.id.mobile_text)
    private TextView mobileText;

    @ViewInject(R.id.company_text)
    private TextView companyText;

    @ViewInject(R.id.role_text)
    private TextView roleText;

    @ViewInject(R.id.id_text)
    private TextView idText;

    @ViewInject(R.id.remove_btn)
    private TextView removeButton;

    @ViewInject(R.id.edit_btn)
    private TextView editButton;

    @ViewInject(R.id.admin_layout)
    private LinearLayout adminLayout;

    @ViewInject(R.id.save_btn)
    private TextView saveButton;

    /**
     * The title view doubles as the back control: clicking it finishes the activity.
     */
    @ViewInject(R.id.action_title)
    private TextView backButton;

    @ViewInject(R.id.transfer_btn)
    private TextView transferButton;

    /**
     * Comes from the "user_id" extra, or -1 when the extra is absent. It is sent to the detail and
     * edit endpoints, while removal and transfer send the id read back from custInfo.
     */
    private int userId;

    /**
     * Only the value "PersonaManagerActivity" turns on the role-based visibility rules in
     * showCustInfo. When the extra is missing, the layout defaults stay.
     */
    private String fromPage;

    /**
     * Null until the first detail reply arrives. setError, showConfirmDialog and the dialog's
     * submit action all dereference it.
     */
    private CustInfoData custInfo;

    /**
     * Stays null until a signature reply carries an access key id. onActivityResult checks it
     * before uploading.
     */
    private FileUploadUtil fileUploader;

    private Gson gson;

    /**
     * Set only after a successful upload. save_btn sends whatever it holds, which is still null if
     * no upload has succeeded.
     */
    private String avatarUrl;

    /**
     * Signs uploads for the logged-in user stored in preferences (id 0 if none stored), not for
     * userId. The reply is handled in onEventMainThread, which builds fileUploader from it.
     */
    private void requestUploadSignature() {
        HttpRequest.postForJson(this, "https://api.host.example/muc/v6/customer/v1/get_android_signature/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                "event_type", "b2b", "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));
    }

    /**
     * Called from onStart, so returning from ChangeNameActivity reloads the profile and shows the
     * new name.
     */
    private void initData() {
        HttpRequest.postForJson(this, "https://api.host.example/muc/v6/users/v1/cust_user_detail/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                "user_id", userId);
    }

    private void initView() {
        backButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        transferButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 188 matches the forResult code passed to the picker in onClick.
            if (requestCode == 188) {
                // If the signature reply has not arrived yet, the pick is dropped: a toast is
                // shown and the signature is requested again, so a second pick can succeed.
                if (fileUploader != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    String path;
                    if (!ValidateUtil.isEmpty(selectList.get(0).getAndroidQToPath()))
                        if (selectList.get(0).getAndroidQToPath().contains("content://")) {
                            path = GetUriUtil.getRealFilePath(this, Uri.parse(selectList.get(0).getAndroidQToPath()));
                        } else {
                            path = selectList.get(0).getAndroidQToPath();
                        }
                    else if (!ValidateUtil.isEmpty(selectList.get(0).getRealPath()))
                        path = selectList.get(0).getRealPath();
                    else if (selectList.get(0).getPath().contains("content://")) {
                        path = GetUriUtil.getRealFilePath(this, Uri.parse(selectList.get(0).getPath()));
                    } else {
                        path = selectList.get(0).getPath();
                    }

                    // The progress dialog opened here is closed by whichever upload callback runs.
                    ProgressUtils.setProgress(this, "正在上传...");
                    uploadAvatar(Uri.fromFile(new File(path)));
                } else {
                    UIUtils.showToast(this, "加载失败，请重试");
                    requestUploadSignature();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_title:
                finish();
                break;
            case R.id.avatar_image:
                // The signature is requested before the picker opens, so its reply can arrive
                // while the user is choosing an image.
                requestUploadSignature();
                // Opens a single-image, portrait picker that includes the camera button and
                // excludes GIFs. Its result returns to onActivityResult with code 188.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_white_style)
                        .isWeChatStyle(false)
                        .selectionMode(2)
                        .maxSelectNum(1)// 最大图片选择数量
                        .maxVideoSelectNum(0)
                        .isPreviewImage(true)
                        .isPreviewVideo(true)
                        .isWithVideoImage(false)
                        .isMaxSelectEnabledMask(true)
                        .imageSpanCount(4)
                        .isCamera(true)// 是否显示拍照按钮
                        .isGif(false)// 是否显示gif图片 true or false
                        .isUseCustomCamera(false)
                        .recordVideoSecond(30)// 视频秒数录制
                        .selectionData(null)
                        .setLanguage(0)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .forResult(188);
                break;
            case R.id.edit_btn:
                // Edit mode shows the edit icon, enables avatar picking and hides the remove and
                // edit buttons. It does not turn on nameLayout.
                editIcon.setVisibility(View.VISIBLE);
                avatarImage.setEnabled(true);
                removeButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                break;
            case R.id.remove_btn:
                showConfirmDialog("remove");
                break;
            case R.id.transfer_btn:
                showConfirmDialog("transfer");
                break;
            case R.id.save_btn:
                // Sends the trimmed name and avatarUrl. A successful reply is ignored; only a
                // failure triggers setError, which puts the last loaded avatar back.
                HttpRequest.postForJson(this, "https://api.host.example/muc/v6/users/v1/cust_user_edit/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                        "user_id", userId, "name", nameText.getText().toString().trim(), "avatar_url", avatarUrl);
                break;
            case R.id.name_layout:
                // The new name is saved by ChangeNameActivity and shown here when onStart reloads
                // the detail.
                Intent intent = new Intent(this, ChangeNameActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("name", nameText.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //狀態欄黑色字體
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Injection must follow setContentView and come before initView, because the listeners are
        // attached to the injected fields.
        setContentView(R.layout.activity_me);
        x.view().inject(this);
        // Registration happens before onStart issues the first request, so the detail reply cannot
        // be missed.
        EventBus.getDefault().register(this);
        gson = new Gson();
        userId = getIntent().getIntExtra("user_id", -1);
        fromPage = getIntent().getStringExtra("from");

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String json = event.getResult();
        String tag = event.getTag();
        if (tag.equals("https://api.host.example/muc/v6/users/v1/cust_user_detail/")) {
            if (!json.equals("postError")) {
                showCustInfo(json);
            }
        } else if (tag.equals("https://api.host.example/muc/v6/customer/v1/get_android_signature/")) {
            if (!json.equals("postError")) {
                OSSData data = gson.fromJson(json, OSSData.class);
                // An uploader is built only when the credentials carry an access key id. Otherwise
                // fileUploader keeps its earlier value.
                if (data.getCredentials().getAccessKeyId() != null) {
                    fileUploader = new FileUploadUtil(this, data);
                }
            }
        } else if (tag.equals("https://api.host.example/muc/v6/users/v1/cust_user_edit/")) {
            if (json.equals("postError")) {
                setError();
            }
        } else if (tag.equals("https://api.host.example/muc/v6/users/v1/cust_user_unbind_company/")) {
            if (!json.equals("postError")) {
                UIUtils.showToast(this, "操作成功");
                finish();
            }
        } else if (tag.equals("https://api.host.example/muc/v6/cardealers/v1/transfer_admin_user/")) {
            if (!json.equals("postError")) {
                UIUtils.showToast(this, "操作成功");
                // Clears the shared isAdmin flag that showCustInfo reads, since the current user
                // is no longer admin after a transfer.
                SessionManager.isAdmin = false;
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    /**
     * Reverts the avatar view to the URL from the last detail reply. The load is posted to the UI
     * thread because the upload callbacks also call this method. custInfo must already be loaded.
     */
    public void setError() {
        runOnUiThread(() -> Glide.with(MeActivity.this).
                load(custInfo.getData().getAvatar()).
                placeholder(2131165575).
                error(2131165575).
                into(avatarImage));
    }

    /**
     * Accepts "remove" or "transfer". Any other value shows the dialog with only the button labels
     * set, and confirming just dismisses it.
     */
    private void showConfirmDialog(String method) {
        View view = View.inflate(this, R.layout.dialog_show, null);
        TextView messageText = view.findViewById(R.id.message_text);
        TextView subTitle = view.findViewById(R.id.sub_title);
        TextView cancelText = view.findViewById(R.id.cancel_btn);
        TextView submitText = view.findViewById(R.id.submit_btn);
        LinearLayout subTitleLayout = view.findViewById(R.id.sub_title_layout);
        TextView tipText = view.findViewById(R.id.tip);

        if (method.equals("remove")) {
            messageText.setText("确定移除该员工？");
            subTitle.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        } else if (method.equals("transfer")) {
            messageText.setText("是否确认将管理员转让给 ");
            // Shows the name of the user who will receive the admin role, taken from custInfo.
            subTitle.setText("[" + custInfo.getData().getName() + "]  ");
            tipText.setText("此操作无法撤销，操作后需重新登录");
        }

        cancelText.setText("取消");
        submitText.setText("确认");

        final AlertDialog progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.setView(view);
        progressDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();

        // The dialog is sized to 90% of the display width; for example, 1080 px gives 972. The
        // transparent background lets the layout draw its own shape.
        lp.width = (int) (display.getWidth() * 0.9);

        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        cancelText.setOnClickListener(v -> progressDialog.dismiss());

        submitText.setOnClickListener(v -> {
            // Remove posts the id as user_id, and transfer posts the same id as cust_id. The
            // dialog closes at once, and onEventMainThread finishes the activity when the reply
            // succeeds.
            if (method.equals("remove"))
                HttpRequest.postForJson(this, "https://api.host.example/muc/v6/users/v1/cust_user_unbind_company/", "token",
                        SharedPrefsUtil.getValue(this, "login_token", ""),
                        "user_id", custInfo.getData().getId());
            else if (method.equals("transfer"))
                HttpRequest.postForJson(this, "https://api.host.example/muc/v6/cardealers/v1/transfer_admin_user/", "token",
                        SharedPrefsUtil.getValue(this, "login_token", ""),
                        "cust_id", custInfo.getData().getId());
            progressDialog.dismiss();
        });
    }

    private void showCustInfo(String json) {
        // Overwrites custInfo, so any later revert or dialog uses this latest reply.
        custInfo = gson.fromJson(json, CustInfoData.class);

        final String img = custInfo.getData().getAvatar();
        Glide.with(MeActivity.this).
                load(img).
                placeholder(2131165575).
                error(2131165575).
                into(avatarImage);

        nameText.setText(custInfo.getData().getName());
        mobileText.setText(custInfo.getData().getMobile());
        companyText.setText(custInfo.getData().getCompany_info().getName());
        // Concatenating with an empty string turns the int id into text for setText, so it is not
        // read as a resource id.
        idText.setText(custInfo.getData().getId() + "");

        if (custInfo.getData().isId_admin()) {
            roleText.setText("管理员");
        } else {
            roleText.setText("员工");
        }

        // The ownership rules apply only when the page was opened from the manager list. The
        // current user is identified by comparing the profile mobile with the stored "phone". An
        // admin viewing someone else gets adminLayout; a non-admin can edit only their own
        // profile, and other profiles become read-only.
        if (!ValidateUtil.isEmpty(fromPage) && fromPage.equals("PersonaManagerActivity")) {
            if (SessionManager.isAdmin) {
                if (custInfo.getData().getMobile().equals(SharedPrefsUtil.getValue(this, "phone", ""))) {
                    adminLayout.setVisibility(View.GONE);
                } else {
                    adminLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (custInfo.getData().getMobile().equals(SharedPrefsUtil.getValue(this, "phone", ""))) {
                    adminLayout.setVisibility(View.GONE);
                    avatarImage.setEnabled(true);
                    nameLayout.setEnabled(true);
                    editIcon.setVisibility(View.VISIBLE);
                    removeIcon.setVisibility(View.VISIBLE);
                } else {
                    adminLayout.setVisibility(View.GONE);
                    avatarImage.setEnabled(false);
                    nameLayout.setEnabled(false);
                    editIcon.setVisibility(View.GONE);
                    removeIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private void uploadAvatar(Uri uri) {
        // 开始同步上传。 == 上传avatar
        fileUploader.syncUpload(uri, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Closes the shared progress dialog and clears its static reference, so it is not
                // dismissed twice.
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }

                LogUtils.e("uploadFile", result.toString());
                // The callback body is parsed as JSON. A "Status" of "OK" provides "image_url";
                // any other status reverts the avatar. A parse failure is only printed, and the
                // dialog has already been closed.
                String resBody = result.getServerCallbackReturnBody();
                JSONObject json = null;
                try {
                    json = new JSONObject(resBody);
                    if (json.getString("Status").equals("OK")) {
                        avatarUrl = json.getString("image_url");

                        runOnUiThread(() -> {
                            Glide.with(MeActivity.this).
                                    load(avatarUrl).
                                    placeholder(2131165575).
                                    error(2131165575).
                                    into(avatarImage);
                        });

                        // Saves the new avatar right away together with the current name, so it is
                        // kept without pressing save.
                        HttpRequest.postForJson(MeActivity.this, "https://api.host.example/muc/v6/users/v1/cust_user_edit/", "token",
                                SharedPrefsUtil.getValue(MeActivity.this, "login_token", ""),
                                "user_id", userId, "avatar_url", avatarUrl, "name", nameText.getText().toString());

                    } else {
                        setError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (ProgressUtils.progressDialog != null) {
                    if (ProgressUtils.progressDialog.isShowing()) {
                        ProgressUtils.progressDialog.dismiss();
                        ProgressUtils.progressDialog = null;
                    }
                }
                // either exception may be null, depending on where the upload failed
                LogUtils.e("uploadFile", clientException != null ? clientException.toString() : String.valueOf(serviceException));

                // A failed upload puts the previously loaded avatar back in place of the picked
                // image.
                setError();
            }
        });
    }

}
