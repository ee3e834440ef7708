/*
 * Collects a feedback category, a text of at least five characters and optional pictures, then
 * posts them to the suggestion endpoint. With no pictures, the submit click posts straight away.
 * With pictures, it first asks the server for OSS upload credentials, and the ResultEvent handler
 * then starts uploadPictures. Each upload callback either adds a returned image URL to
 * uploadedUrls or lowers pendingUploadCount, while checkUploadRunnable polls every second until
 * the two counts match and then calls submitFeedback, which also stops the polling. Server replies
 * arrive through EventBus as ResultEvents matched by their request URL tag, received between
 * registration in onCreate and removal in onDestroy.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FeedBackAdapter;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.PermissionDialogUtil;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.Request;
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
import org.xutils.x;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    //需要动态申请的权限
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    @ViewInject(R.id.back_btn)
    private TextView backButton;//返回按钮
    @ViewInject(R.id.check1)
    private CheckBox softCheckBox;//适合软件问题
    @ViewInject(R.id.check2)
    private CheckBox serviceCheckBox;//适合服务问题
    @ViewInject(R.id.check3)
    private CheckBox otherCheckBox;//适合其他问题
    @ViewInject(R.id.feedback_et)
    private EditText contentEdit;//反馈内容
    @ViewInject(R.id.word_count)
    private TextView wordCountText;//内容字数统计
    @ViewInject(R.id.rl_img)
    private RecyclerView picRecycler;//图片列表
    @ViewInject(R.id.submit_btn)
    private Button submitButton;//提交按钮

    /**
     * Sent as the "status" field. It starts as "SOFT" and onCheckedChanged replaces it with
     * "SERVICE" or "OTHER" when those boxes are checked; unchecking a box leaves the last value in
     * place.
     */
    private String feedbackStatus = "SOFT";//反馈意见类型
    private com.google.gson.Gson gson;

    /**
     * Local file paths of the chosen pictures. The same list object is handed to FeedBackAdapter,
     * so additions made in onActivityResult appear once notifyDataSetChanged is called.
     */
    private ArrayList<String> picPaths;
    private FeedBackAdapter adapter;//图片适配器
    private FileUploadUtil uploader;//上传工具类
    /**
     * Read from shared preferences in onCreate, with an empty string when nothing is stored, and
     * sent with every request.
     */
    private String token;//token
    private boolean hasPermissions;//是否有权限
    /**
     * Created by uploadPictures. The first poll is posted with a 1000 ms delay on the same
     * main-thread handler, so the list exists before the poll reads it.
     */
    private ArrayList<String> uploadedUrls;//存储已经成功上传到OSS的图片路径
    /**
     * Target for the poll. It starts as the number of pictures and drops by one for each failed or
     * rejected upload, so the poll compares successes against the pictures that can still succeed.
     * Example: with 3 pictures and one failure the target becomes 2, and the feedback is sent once
     * 2 URLs are in.
     */
    private int pendingUploadCount = 0;//记录待上传的图片数量

    //创建Handler对象
    private Handler handler = new Handler();

    //定时检查所有图片是否上传完毕
    private Runnable checkUploadRunnable = new Runnable() {
        @Override
        public void run() {
            //再次延迟检查
            handler.postDelayed(checkUploadRunnable, 1000);
            //检查所有图片是否上传完毕
            if (uploadedUrls.size() == pendingUploadCount) {
                //所有图片上传完毕，提交反馈
                submitFeedback("hasPic");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag makes the status bar icons draw dark.
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        setContentView(R.layout.activity_feedback);
        // Binds the @ViewInject fields. It must follow setContentView and come before initView,
        // which uses those fields.
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new com.google.gson.Gson();
        token = SharedPrefsUtil.getValue(this, "login_token", "");

        //初始化视图
        initView();
        //适配器相关的
        initData();

        //动态获取权限
        hasPermissions = requestPhonePermission();
        // The request runs when any one of the three permissions is missing. hasPermissions is not
        // re-read after the user answers.
        if (!hasPermissions) {//没有权限
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that replies stop reaching a finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The tag is the URL of the request, which lets this one subscriber tell the signature
        // reply from the suggestion reply.
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.dealerapp.example/muc/v6/customer/v1/get_android_signature/")) {//获取阿里云token的回调
            // "postError" marks a failed request. On that value this branch does nothing, so no
            // upload or submission follows.
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                // When the credentials carry an access key id, an uploader is built and the
                // pictures are sent. Otherwise the feedback is posted without pictures, even
                // though some were picked.
                if (ossData.getCredentials().getAccessKeyId() != null) {  //存在
                    uploader = new FileUploadUtil(this, ossData);
                    //开始上传图片
                    uploadPictures();
                } else {
                    //不带图片直接提交反馈
                    submitFeedback("noPic");
                }
            }

        } else if (tag.equals("https://api.dealerapp.example/muc/v6/cardealers/android/v1/add_suggestion/")) {//反馈
            // The dialog is a static field opened by uploadPictures. It is dismissed and cleared
            // only while showing. The no-picture path never opens it, hence the null check.
            if (ProgressUtils.progressDialog != null) {
                if (ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
            }

            // On success a toast is shown and the page closes. On "postError" the page stays open
            // with its content, so the user can submit again.
            if (!result.equals("postError")) {//没有超时
                UIUtils.showToast(this, "反馈成功");
                finish();
            } else {
                UIUtils.showToast(this, "请求超时");
            }
        }
    }

    /**
     * Pictures are laid out three per row.
     */
    private void initData() {
        //设置RecyclerView的布局管理器为GridLayoutManager
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        picRecycler.setLayoutManager(manager);
        // 创建一个存储图片路径的集合
        picPaths = new ArrayList<>();
        adapter = new FeedBackAdapter(this, picPaths);
        //绑定适配器
        picRecycler.setAdapter(adapter);
    }

    //初始化视图
    private void initView() {
        // Submit starts disabled at half opacity. It stays that way until the text watcher sees at
        // least five characters.
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        //设置选择框监听
        softCheckBox.setOnCheckedChangeListener(this);
        serviceCheckBox.setOnCheckedChangeListener(this);
        otherCheckBox.setOnCheckedChangeListener(this);

        //监听EditText焦点
        contentEdit.setOnFocusChangeListener((view, hasFocus) -> {
            // Hides the keyboard whenever the text box loses focus, including the clearFocus call
            // in dispatchTouchEvent.
            if (!hasFocus) ValidateUtil.hideKeyboard(this);
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged. afterTextChanged reads its length
            // for the counter.
            private CharSequence previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is shown against a limit of 500.
                wordCountText.setText(previousText.length() + "/500");
                // Example: "abcd" keeps submit disabled, and typing a fifth character enables it.
                // Deleting back below five disables it again.
                if (s.length() >= 5) {
                    submitButton.setAlpha(1.0f);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setAlpha(0.5f);
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    public static void main(String[] args) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            map.put(i + "", null);
        }
        System.out.println("map:" + map.toString());
    }


    /**
     * 处理软键盘后任意区域关闭软键盘的问题
     *
     * @param ev 动作事件
     * @return true 是拦截当前事件并且不会传递给子视图；如果为false，则表示不拦截，事件将继续传递给子视图。
     *         super.dispatchTouchEvent(ev) 将事件向下传递给子视图分发（如果事件有子视图的话）。
     *         onTouchEvent(ev) 调用方法来处理当前事件，通常是在事件未被拦截的情况下。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether the tap falls outside the focused text box. Every other
        // action goes first to the window, and reaches onTouchEvent only when the window does not
        // consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            //判断触摸事件的坐标位置是否在输入框之外
            if (isShouldHideInput(view, ev)){
                //获取当前 Activity 的输入法（Input Method）管理器
                contentEdit.clearFocus();
                // Focus is cleared first, then the keyboard is hidden through the focused view's
                // window token. That view is non-null here, because isShouldHideInput returns
                // false for null.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    //hideSoftInputFromWindow 是用来隐藏软键盘的方法
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            //当前事件传递给父类
            return super.dispatchTouchEvent(ev);
        }

        //调用当前活动窗口的 superDispatchTouchEvent 方法分发事件。
        //如果当前活动窗口拦截了事件，即 superDispatchTouchEvent 返回 true，则代码将返回 true，表示事件已经被拦截。
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        //如果事件没有被拦截，则调用 onTouchEvent 方法处理事件
        return onTouchEvent(ev);
    }
    /**
     * 判断点击的区域是否在输入框以外
     *
     * @param view  当前获得焦点的视图
     * @param event 触发的事件
     * @return 判断结果
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        // Only a focused EditText can trigger hiding. Any other focused view, or none, returns
        // false, so taps then leave focus alone.
        if ((view != null) && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            // Builds the box from the view's top-left position in the window plus its width and
            // height, then compares it with the event's X and Y. The comparisons are strict, so
            // edges count as outside: with left 20 and width 300, a tap at x 20 or x 320 hides the
            // keyboard.
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                // Which path field is used is decided from the first selected item, then read from
                // each item k. The order of preference is the Android Q path, then the real path,
                // then the plain path. Content URIs are turned into file paths through GetUriUtil.
                List<LocalMedia> selectMedia = PictureSelector.obtainMultipleResult(data);
                for (int k = 0; k < selectMedia.size(); k++) {
                    if (!ValidateUtil.isEmpty(selectMedia.get(0).getAndroidQToPath())) {
                        if (selectMedia.get(0).getPath().contains("content://")) {
                            picPaths.add(GetUriUtil.getRealFilePath(this, Uri.parse(selectMedia.get(k).getAndroidQToPath())));
                        } else {
                            picPaths.add(selectMedia.get(k).getAndroidQToPath());
                        }
                    } else if (!ValidateUtil.isEmpty(selectMedia.get(0).getRealPath())) {
                        picPaths.add(selectMedia.get(k).getRealPath());
                    } else {
                        if (selectMedia.get(0).getPath().contains("content://")) {
                            picPaths.add(GetUriUtil.getRealFilePath(this, Uri.parse(selectMedia.get(k).getPath())));
                        } else {
                            picPaths.add(selectMedia.get(k).getPath());
                        }
                    }
                }
                // Refreshes the grid after all chosen pictures have been appended.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps at most one box checked: checking one unchecks the other two. Those
        // setChecked(false) calls re-enter this listener with isChecked false, which changes
        // nothing.
        switch (buttonView.getId()) {
            case R.id.check1:
                if (isChecked) {
                    serviceCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    feedbackStatus = "SOFT";
                }
                break;
            case R.id.check2:
                if (isChecked) {
                    softCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    feedbackStatus = "SERVICE";
                }
                break;
            case R.id.check3:
                if (isChecked) {
                    softCheckBox.setChecked(false);
                    serviceCheckBox.setChecked(false);
                    feedbackStatus = "OTHER";
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn://返回
                finish();
                break;
            case R.id.submit_btn://提交
                // With pictures, only the signature request is sent here; the upload and
                // submission continue in onEventMainThread. The user id defaults to 0 when none is
                // stored.
                if (picPaths.size() > 0) {
                    //获取阿里云上传签名
                    HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/customer/v1/get_android_signature/", "token", token,
                            "event_type", "dealer", "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));
                } else {
                    submitFeedback("noPic");
                }
                break;
        }
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onFailed(int requestCode, List<String> deniedList) {
            // Only for request code 100, and only when some permission is permanently denied, a
            // dialog with a settings shortcut is shown. Other denials are ignored.
            if (requestCode == 100 && AndPermission.hasAlwaysDeniedPermission(FeedbackActivity.this, deniedList)) {
                SettingService setting = AndPermission.defineSettingDialog(FeedbackActivity.this, 1001);
                PermissionDialogUtil.showPermissionDialog(FeedbackActivity.this, "permission2", null, setting, deniedList);
            }
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) { }
    };

    /**
     * Shows an explanation dialog that carries the rationale, so the user can continue or cancel
     * the request.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) ->
            PermissionDialogUtil.showPermissionDialog(FeedbackActivity.this, "permission1", rationale, null, null);

    /**
     * 检查权限情况
     */
    private boolean requestPhonePermission() {
        // Starts at true and turns false on any missing grant. The loop checks all three with no
        // early exit.
        boolean request = true;
        for (String permission : PERMISSIONS) {
            int status = ContextCompat.checkSelfPermission(this, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                request = false;
            }
        }
        return request;
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Request code 100 set here is the one onFailed checks before offering the settings
        // dialog.
        Request request = AndPermission.with(this);
        request.requestCode(100);
        request.permission(PERMISSIONS);
        Request permissionRequest = (Request) request;
        permissionRequest.rationale(rationaleListener);
        permissionRequest.callback(permissionListener);
        permissionRequest.start();
    }

    /**
     * 上传图片
     */
    private void uploadPictures() {
        //记录待上传的图片数量
        pendingUploadCount = picPaths.size();
        //启动定时检查任务，检查所有图片是否上传完毕
        handler.postDelayed(checkUploadRunnable, 1000);

        // A fresh list for each upload round keeps URLs from an earlier round out of this
        // submission.
        uploadedUrls = new ArrayList<>();
        //创建进度提示框
        ProgressUtils.setProgress(this, "正在提交，请稍后...");

        // One upload call is made per picture, each with its own callback that updates the shared
        // count or list.
        for (int i = 0; i < picPaths.size(); i++) {
            //同步方式上传文件
            uploader.syncUpload(picPaths.get(i), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The server callback body is JSON. A "Status" of "OK" carries the picture's
                    // "image_url"; any other status counts as a failed upload.
                    String json = result.getServerCallbackReturnBody();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String status = jsonObject.getString("Status");
                        if (status.equals("OK")) {
                            String imageUrl = jsonObject.getString("image_url");
                            //将上传成功的图片路径添加到列表
                            uploadedUrls.add(imageUrl);
                        } else {
                            //减少待上传图片数量
                            pendingUploadCount--;
                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed is counted as a failed upload, so the poll
                        // does not wait for it.
                        e.printStackTrace();
                        //减少待上传图片数量
                        pendingUploadCount--;
                    }
                }
                // Client or service errors lower the target, the same as a rejected upload.
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    //减少待上传图片数量
                    pendingUploadCount--;
                }
            });
        }
    }

    //提交反馈
    private void submitFeedback(String status) {
        // The text is read at send time, so edits made during the uploads are included.
        String content = contentEdit.getText().toString();
        // The "noPic" form omits image_urls. The other form joins uploadedUrls through
        // ValidateUtil.ArrayToStr.
        if (status.equals("noPic")) {//没有图片的情况下
            HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/cardealers/android/v1/add_suggestion/", "token", token,
                    "status", feedbackStatus, "content", content);
        } else {
            HttpRequest.post(this, "https://api.dealerapp.example/muc/v6/cardealers/android/v1/add_suggestion/", "token", token,
                    "status", feedbackStatus, "content", content,
                    "image_urls", ValidateUtil.ArrayToStr(uploadedUrls));
        }

        //移除定时检查任务
        handler.removeCallbacks(checkUploadRunnable);
    }
}
