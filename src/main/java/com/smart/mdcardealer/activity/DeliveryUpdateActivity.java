/*
 * Lets the user upload delivery voucher images for one car and submit them for audit. onCreate
 * reads the car fields and login token, then starts two requests: one for an upload signature and
 * one for any existing voucher. Their replies come back as ResultEvent on the main thread, matched
 * by tag against the request URL. The signature reply creates fileUploader, and the voucher reply
 * fills picList with already-uploaded URLs. Picked images join picList holding only a local path
 * and are uploaded: success sets the URL and failure removes the entry. Submit posts every URL
 * once none is missing.
 */
package com.smart.mdcardealer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.DeliveryUpdatePicAdapter;
import com.smart.mdcardealer.listener.CarRemoveListener;
import com.smart.mdcardealer.data.DeliveryVoucherData;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.data.PublishPicData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.PermissionDialogUtil;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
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

/**
 * Implements CarRemoveListener so that the picture adapter reports remove taps back here through
 * onCarRemoveClick.
 */
@SuppressLint("NonConstantResourceId")
public class DeliveryUpdateActivity extends BaseActivity implements View.OnClickListener, CarRemoveListener {
    /**
     * These view fields are filled by x.view().inject in onCreate, so they stay null until that
     * call.
     */
    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.titleView)
    private TextView titleView;
    @ViewInject(R.id.picRecyclerView)
    private RecyclerView picRecyclerView;
    @ViewInject(R.id.createTimeView)
    private TextView createTimeView;
    @ViewInject(R.id.auditRemarkView)
    private TextView auditRemarkView;
    @ViewInject(R.id.remarkLayout)
    private LinearLayout remarkLayout;
    @ViewInject(R.id.carInfoView)
    private EllipsizxingTextView carInfoView;
    @ViewInject(R.id.submitButton)
    private Button submitButton;

    /**
     * carId comes from the "car_id" extra and defaults to 0. It is sent with the signature, fetch
     * and submit requests.
     */
    private int carId;
    private String carDesc;
    private int carNum;
    /**
     * Holds the pictures in display order. An entry with a URL is uploaded or came from the
     * server, and an entry with only a path is still pending. After any removal each rank is reset
     * to match its index.
     */
    private ArrayList<PublishPicData> picList;

   private DeliveryUpdatePicAdapter picAdapter;
   private String loginToken;
   private Gson gson;
   /**
    * Stays null until a signature reply with a non-null access key id arrives. onActivityResult
    * checks for this before accepting picked images.
    */
   private FileUploadUtil fileUploader;

    /**
     * requestPhonePermission returns true only if all three of these permissions are granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    private boolean permissionsGranted;

    /**
     * Runs when the permission library asks for a rationale, and shows the first permission dialog
     * with that rationale.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) -> PermissionDialogUtil.showPermissionDialog(DeliveryUpdateActivity.this,"permission1",rationale,null,null);

    /**
     * Nothing happens on success. On failure under request code 100, a settings dialog with code
     * 1001 is shown, but only when a denial is permanent.
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        // 权限申请失败回调。
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝授权，那么就需要提示用户到设置中授权。
            if (requestCode == 100 && AndPermission.hasAlwaysDeniedPermission(DeliveryUpdateActivity.this, deniedPermissions)) {
                SettingService executor=AndPermission.defineSettingDialog(DeliveryUpdateActivity.this, 1001);
                PermissionDialogUtil.showPermissionDialog(DeliveryUpdateActivity.this,"permission2",null,executor,deniedPermissions);
            }
        }
    };



    /**
     * Looks up the entry's current index on the UI thread, because earlier removals may have
     * shifted positions. If the entry is already gone, nothing happens.
     */
    private void removePic(PublishPicData data){
        runOnUiThread(() -> {
            int index = picList.indexOf(data);
            if (index >= 0) {
                removePic(index);
            }
        });
    }

    /**
     * Removes the entry on the UI thread, refreshes the adapter and renumbers the ranks. For
     * example, removing rank 1 from ranks 0, 1, 2 leaves two entries numbered 0 and 1.
     */
    private void  removePic(int rank){
            runOnUiThread(() -> {
                picList.remove(rank);
                picAdapter.setNewData(picList, true);
                for (int i = 0; i < picList.size(); i++) {
                    picList.get(i).setRank(i);
                }
            });
    }



   /**
    * Stops at the first permission that is not granted and returns false. It returns true only if
    * every permission passes.
    */
   private boolean requestPhonePermission(){
        for (String value : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Shows a toast and blocks submission when the list is empty.
     */
    private boolean validatePics(){
        if(picList.size()<1){
            UIUtils.showToast(this,"请上传过户资料");
            return false;
        }
        return true;
    }


    /**
     * The reply is handled in onEventMainThread under this URL's tag. onActivityResult calls this
     * again when no uploader exists yet.
     */
    private void requestSignature(){
        HttpRequest.post(this, "https://api.cardealer.example/muc/v6/customer/v1/get_android_signature/", "token",loginToken,"event_type","voucher","used_car_id",carId);
    }

    /**
     * Request code 100 here must match the check in permissionCallback.onFailed.
     */
    private void requestPermissions(){
        //动运行态权限
        Request permission = AndPermission.with(this);
        permission.requestCode(100);
        ( (Request)permission).permission( REQUIRED_PERMISSIONS);
        ((Request)permission).rationale(rationaleListener);
        ((Request)permission).callback(permissionCallback);
        ( (Request)permission).start();
    }


    /**
     * Starts an upload for each entry that has no URL yet. The entry is captured as pending
     * because its index can change before the callback runs. The list is only changed inside
     * runOnUiThread.
     */
    private void uploadPendingPics(){
        for (int i = 0; i < picList.size(); i++) {
            if(ValidateUtil.isEmpty(picList.get(i).getUrl())){
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final PublishPicData pending=picList.get(i);
                fileUploader.syncUpload(picList.get(i).getPath(),new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The callback body is read as JSON. A Status of "OK" supplies image_url,
                        // while any other status or a parse error removes the entry.
                        String backResult=result.getServerCallbackReturnBody();
                        try {
                            JSONObject backMsg = new JSONObject(backResult);
                            if(backMsg.getString("Status").equals("OK")){
                                String imgUrl=backMsg.getString("image_url");
                                LogUtils.e("image_url",imgUrl);
                                runOnUiThread(() -> {
                                    // The index is looked up again when the callback runs. An
                                    // entry the user removed in the meantime gets no URL, and a
                                    // present one takes its current index as its rank.
                                    int index = picList.indexOf(pending);
                                    if (index >= 0) {
                                        pending.setRank(index);
                                        pending.setUrl(imgUrl);
                                    }
                                });
                            }else {
                                removePic(pending);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            removePic(pending);
                        }

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // Removing a failed entry stops it from blocking submit, since submit
                        // refuses while any URL is empty.
                        removePic(pending);
                    }
                });
            }
        }
    }

    /**
     * The signature request is sent before the list and adapter are created. Its reply arrives
     * later as an event, by which time both exist.
     */
    private void initData(){
        requestSignature();
        picList=new ArrayList<>();
        // Lays out the pictures in a three-column grid.
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        picRecyclerView.setLayoutManager(layoutManager);
        picAdapter=new DeliveryUpdatePicAdapter(this);
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setCarRemoveListener(this);
        HttpRequest.post(this,"https://api.cardealer.example/muc/v6/cardealers/v1/get_delivery_voucher/", "token",loginToken,"used_car_id",carId);
    }

    private void initView() {
        titleView.setText("上传资料");
        // With carNum 12 and carDesc "X", the label reads "[12]X".
        carInfoView.setText("["+carNum+"]"+carDesc);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores every result except a successful one. The 188 branch reads its picked items
        // through PictureSelector.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Without an uploader the picked images are dropped and the signature is
                    // requested again, so a later pick can succeed.
                    if (null == fileUploader) {
                        UIUtils.showToast(DeliveryUpdateActivity.this, "加载失败，请重试");
                        requestSignature();
                    }else {
                        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                        for (int i = 0; i < list.size(); i++) {
                            PublishPicData publishPicData=new PublishPicData();
                            publishPicData.setRank(i);
                            if (!ValidateUtil.isEmpty(list.get(0).getAndroidQToPath())) {//Android 10专用
                                if (list.get(0).getPath().contains("content://")) {
                                    String path = GetUriUtil.getRealFilePath(this, Uri.parse(list.get(i).getAndroidQToPath()));
                                    publishPicData.setPath(path);
                                } else {
                                    publishPicData.setPath(list.get(i).getAndroidQToPath());
                                }
                            } else if (!ValidateUtil.isEmpty(list.get(0).getRealPath())) {
                                publishPicData.setPath(list.get(i).getRealPath());
                            } else {
                                if (list.get(0).getPath().contains("content://")) {
                                    String path = GetUriUtil.getRealFilePath(this, Uri.parse(list.get(i).getPath()));
                                    publishPicData.setPath(path);
                                } else {
                                    publishPicData.setPath(list.get(i).getPath());
                                }
                            }
                            picList.add(publishPicData);
                            LogUtils.e("publishPicData.getPath",publishPicData.getPath());
                        }
                        // Refreshes the grid and then uploads every entry that still has no URL.
                        picAdapter.setNewData(picList,true);
                        uploadPendingPics();
                    }
                    // This runs in both branches, including the one that drops the pick.
                    picAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes by the rank the adapter passes in, directly on the calling thread. It then renumbers
     * the ranks so they match the positions again.
     */
    @Override
    public void onCarRemoveClick(int rank) {
        picList.remove(rank);
        for (int i = 0; i < picList.size(); i++) {
            picList.get(i).setRank(i);
        }
        picAdapter.setNewData(picList,true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                DeliveryUpdateActivity.this.finish();
                break;
            // Needs at least one picture, and every picture must have a URL. The first missing URL
            // shows a toast and returns without sending anything. The body is JSON with
            // used_car_id and voucher_images.
            case R.id.submitButton:
                if(validatePics()){
                    Map<String, Object> map = new HashMap<>();
                    ArrayList<String> urls=new ArrayList<>();
                    for (int i = 0; i < picList.size(); i++) {
                        if(ValidateUtil.isEmpty(picList.get(i).getUrl())){
                            UIUtils.showToast(DeliveryUpdateActivity.this,"图片上传中，请稍后");
                            return;
                        }else {
                            urls.add(picList.get(i).getUrl());
                        }
                    }
                    map.put("used_car_id", carId);
                    map.put("voucher_images",urls);
                    HttpRequest.postForJson2(DeliveryUpdateActivity.this, "https://api.cardealer.example/muc/v6/cardealers/v1/add_delivery_voucher/", JSON.toJSONString(map));
                }
                break;
        }
    }


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.delivery_update_activity);
        // Injection must come before initView, which uses the injected views.
        x.view().inject(DeliveryUpdateActivity.this);
        // Registers before initData sends its requests, so their replies are not missed.
        EventBus.getDefault().register(this);
        gson=new Gson();
        // The token defaults to an empty string when none is stored.
        loginToken = SharedPrefsUtil.getValue(DeliveryUpdateActivity.this, "login_token", "");
        Intent intent = getIntent();
        carId= intent.getIntExtra("car_id",0);
        carNum=  intent.getIntExtra("car_num",0);
        carDesc= intent.getStringExtra("carDesc");
        initView();
        initData();
        // The permission check runs after setup, and the permissions are requested only if one is
        // missing.
        permissionsGranted=requestPhonePermission();
        if(!permissionsGranted){
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each tag is the URL of the request it answers, and the data value "postError" marks a failed
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag=event.getTag();
        String data=event.getResult();
        if (tag.equals("https://api.cardealer.example/muc/v6/customer/v1/get_android_signature/")) {
            if (!data.equals("postError")) {
                OSSData ossData=gson.fromJson(data,OSSData.class);
                // The uploader is built only when the access key id is non-null. Otherwise it
                // stays null, and each pick gets the retry toast.
                if(ossData.getCredentials().getAccessKeyId()!=null){
                    fileUploader=new FileUploadUtil(DeliveryUpdateActivity.this,ossData);
                }
            }
        }else if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/v1/add_delivery_voucher/")) {
            if (!data.equals("postError")) {
                // Posts a MsgEvent carrying carId and "updateSuc" so other subscribers can react,
                // then closes the screen.
                EventBus.getDefault().post(new MsgEvent(carId,"updateSuc"));
                UIUtils.showToast(this,"提交成功,请等待审核");
                DeliveryUpdateActivity.this.finish();
            } else {
                UIUtils.showToast(this,"提交失败,请重试");
            }
        }else if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/v1/get_delivery_voucher/")) {
            if (!data.equals("postError")) {
                showDeliveryVoucher(data);
            }
        }
    }



    /**
     * Appends each server URL as an already-uploaded entry with ranks 0 to n-1, so these entries
     * pass the submit check. The remark area, with its create time, is shown only when the audit
     * remark is non-empty.
     */
    private void showDeliveryVoucher(String data){
                    DeliveryVoucherData deliveryVoucherData=gson.fromJson(data,DeliveryVoucherData.class);
                    List<String> pics=deliveryVoucherData.getData().getVoucher_images();
                    if(pics.size()>0){
                        for (int i = 0; i < pics.size(); i++) {
                            PublishPicData publishPicData=new PublishPicData();
                            publishPicData.setUrl(pics.get(i));
                            publishPicData.setRank(i);
                            picList.add(publishPicData);
                        }
                    }
                    picAdapter.setNewData(picList,true);
        if(!ValidateUtil.isEmpty(deliveryVoucherData.getData().getAudit_remark())){
            remarkLayout.setVisibility(View.VISIBLE);
            createTimeView.setText(deliveryVoucherData.getData().getCreate_time());
            auditRemarkView.setText(deliveryVoucherData.getData().getAudit_remark());
        }else {
            remarkLayout.setVisibility(View.GONE);
        }

    }



}
