/*
 * Runs the dealer certification screen, which collects a region, a name, a company and photos of
 * the ID card front, the ID card back and the business license, then submits them together. Each
 * picked photo is previewed, uploaded to object storage through FileUploadUtil, and the returned
 * URL is stored in the matching field. The license photo is also sent to OCR to fill in the
 * company name. On create it injects the views, registers with EventBus and fires requests for
 * upload credentials and the profile. HTTP replies come back as ResultEvents tagged with the
 * request URL, and the chosen city comes back as a MsgEvent. currentPicType is set by the tapped
 * image and read later, when the result and the upload callbacks arrive, to decide which slot a
 * photo belongs to.
 */
package com.smart.mdcardealer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortCityActivity;
import com.smart.mdcardealer.utils.DensityUtils;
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
 * 认证
 */
@SuppressLint("NonConstantResourceId")
public class CertificationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared parser for the credential response and the user-info JSON. It is created in onCreate
	 * before initData, because initData can call fillUserInfo right away with cached JSON.
	 */
	private Gson gson;
	@ViewInject(R.id.app_bar)
	private AppBarLayout appBarLayout;
	@ViewInject(R.id.idCard_back_image)
	private ImageView idCardBackImage;
	@ViewInject(R.id.company_edit)
	private EditText companyEdit;
	@ViewInject(R.id.region_edit)
	private EditText regionEdit;
	@ViewInject(R.id.name_edit)
	private EditText nameEdit;
	@ViewInject(R.id.submit_button)
	private Button submitButton;
	@ViewInject(R.id.backText)
	private TextView backText;
	@ViewInject(R.id.idCard_front_image)
	private ImageView idCardFrontImage;
	//营业执照
	@ViewInject(R.id.license_image)
	private ImageView licenseImage;
	//文件上传工具类
	private FileUploadUtil fileUploader;
	/**
	 * Remote URLs of the three documents. They are set by a successful upload or by fillUserInfo
	 * from the profile, and validateInput requires all three before submitting.
	 */
	private String idCardFrontUrl;
	private String 	idCardBackUrl;
	private String 	licenseUrl;
	/**
	 * Read once in onCreate before initData and sent with the credential request and the submit
	 * request. The profile request reads login_token from preferences itself.
	 */
	private String loginToken;
	//判断权限
	private boolean hasPermissions;
	//上传图片类型
	private String currentPicType = "cardPic";


	/**
	 * 输入验证
	 */
	private boolean validateInput() {
		// Checks run in a fixed order and stop at the first empty value, whose toast is the only
		// one shown. So with both name and company empty, the user sees only "请输入姓名".
		String city = regionEdit.getText().toString();
		String name = nameEdit.getText().toString();
		String company = companyEdit.getText().toString();

		if (ValidateUtil.isEmpty(city)) {
			UIUtils.showToast(this, "请选择地区");
			return false;
		}
		if (ValidateUtil.isEmpty(name)) {
			UIUtils.showToast(this, "请输入姓名");
			return false;
		}
		if (ValidateUtil.isEmpty(company)) {
			UIUtils.showToast(this, "请输入公司名");
			return false;
		}
		if (ValidateUtil.isEmpty(licenseUrl)) {
			UIUtils.showToast(this, "请上传法人营业执照");
			return false;
		}
		if (ValidateUtil.isEmpty(idCardFrontUrl)) {
			UIUtils.showToast(this, "请上传法人身份证（人像面）");
			return false;
		}
		if (ValidateUtil.isEmpty(idCardBackUrl)) {
			UIUtils.showToast(this, "请上传法人身份证（国徽面）");
			return false;
		}
		return true;
	}


	/**
	 * Set to true only in initOcr's success callback and never reset. checkOcrReady reads it
	 * before any license recognition.
	 */
	private boolean ocrTokenReady = false;

	/**
	 * Asks the OCR SDK for an access token. It is called from initData and again from
	 * checkOcrReady whenever the flag is still false, so a failed fetch is retried on the next
	 * license pick.
	 */
	private void initOcr() {
		// 获取OCR的AccessToken
		OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
			@Override
			public void onResult(AccessToken accessToken) {
				// 调用成功，返回AccessToken对象
				String token = accessToken.getAccessToken();
				ocrTokenReady = true;
			}

			@Override
			public void onError(OCRError error) {
				// A token error is only logged and leaves ocrTokenReady false; the user gets no
				// message here.
				error.printStackTrace();
				LogUtils.e("error",""+error.getErrorCode());
			}
		}, getApplicationContext());
	}

	// 申请的权限
	private static final String[] PERMISSIONS = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
	};
	/**
	 * 申请读写权限
	 */
	private RationaleListener permissionRationale = (requestCode, executor) ->
			PermissionDialogUtil.showPermissionDialog(CertificationActivity.this,"permission1", executor,null,null);

	/**
	 * 处理权限设置的回调
	 */
	private PermissionListener permissionListener = new PermissionListener() {
		// A grant needs no follow-up, and hasPermissions is not updated here.
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// 100 is the request code set in requestPermissions. A settings dialog with code 1001
			// appears only when the user has chosen never to be asked again; any other denial is
			// silent.
			if (requestCode == 100) {
				if (AndPermission.hasAlwaysDeniedPermission(CertificationActivity.this, deniedPermissions)) {
					SettingService setting = AndPermission.defineSettingDialog(CertificationActivity.this, 1001);
					PermissionDialogUtil.showPermissionDialog(CertificationActivity.this, "permission2",null,setting,deniedPermissions);
				}
			}
		}
	};

	/**
	 * 对所需要的权限进行申请
	 */
	private void requestPermissions() {
		// Builds one AndPermission request with code 100, the three permissions, a rationale
		// dialog that can resume the request, and permissionListener as its callback. start() then
		// shows the system prompt. The casts re-type the same builder object.
		Request index=AndPermission.with(this);
		index.requestCode(100);
		Request request=(Request)index;
		request.permission(PERMISSIONS);
		Request rationale=(Request)request;
		rationale.rationale(permissionRationale);
		rationale.callback(permissionListener);
		((Request) rationale).start();
	}

	/**
	 * 进入相册加载图片选择类
	 */
	private void openGallery2() {
		// Opens an image-only picker with a camera entry, limited to one image, in portrait. The
		// result arrives in onActivityResult under request code 188, which must match the check
		// there.
		PictureSelector.create(this)
				.openGallery(PictureMimeType.ofImage())
				.imageEngine(GlideEngine.createGlideEngine())
				.theme(R.style.picture_default_style)
				.isWeChatStyle(false)// 是否开启微信图片选择风格
				.selectionMode(PictureConfig.MULTIPLE)
				.maxSelectNum(1)
				.maxVideoSelectNum(0)
				.isPreviewImage(true)// 预览图片 true or false
				.isPreviewVideo(true)// 预览视频 true or false
				.isWithVideoImage(false)// 一级选择器列表是否显示视频图片
				.isMaxSelectEnabledMask(true)//如果配置了最大可选择数量，选中的图片会出现蒙层
				.imageSpanCount(4)// 每行显示个数
				.isCamera(true)
				.isGif(false)
				.isUseCustomCamera(false)
				.recordVideoSecond(30)
				.selectionData(null)// 是否传入已选图片 List<LocalMedia> list
				.setLanguage(0)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.forResult(188);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		//获取阿里云token
		HttpRequest
				.postForJson(this, "https://api.dealerapp.example/muc/v6/customer/v1/get_android_signature/",
						"token",loginToken,
						"event_type", "dealer",
						"cust_user_id",SharedPrefsUtil.getValue(this, "user_id", 0));

		// The credential request goes out first. Cached user_info then fills the form at once,
		// while the profile request is still running, and the profile reply later refreshes both
		// the cache and the form through onEventMainThread.
		String userInfoJson = SharedPrefsUtil.getValue(this, "user_info", "");
		//用缓存的用户信息填充表单
		if (!ValidateUtil.isEmpty(userInfoJson)) {
			fillUserInfo(userInfoJson);
		}

		//获取用户信息
		HttpRequest
				.postForJson(this, "https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/",
						"token",SharedPrefsUtil.getValue(this,"login_token",""));

        //初始化OCR
		initOcr();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void initView() {
		// Every clickable view routes to onClick, which picks the action by view id.
		backText.setOnClickListener(this);
		regionEdit.setOnClickListener(this);
		idCardFrontImage.setOnClickListener(this);
		idCardBackImage.setOnClickListener(this);
		licenseImage.setOnClickListener(this);
		//提交认证点击
		submitButton.setOnClickListener(this);
		//隐藏软键盘
		nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				ValidateUtil.hideKeyboard(CertificationActivity.this);
			}
		});
		companyEdit.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus) {
				ValidateUtil.hideKeyboard(CertificationActivity.this);
			}
		});
		//根据折叠程度切换状态栏
		appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
			// An offset of 0 means fully expanded and changes nothing. Otherwise the threshold is
			// range*4/5 in integer math: with a range of 500 it is 400, so an offset of -420 gives
			// an opaque maincolor status bar and -300 gives a translucent one.
			if (verticalOffset!=0){
				if (Math.abs(verticalOffset) >=  appBarLayout1.getTotalScrollRange() * 4/ 5) {
					//toolbar折叠
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					getWindow().setStatusBarColor(getResources().getColor(R.color.maincolor));
				} else if (Math.abs(verticalOffset) < appBarLayout1.getTotalScrollRange() * 4 / 5) {
					//Toolbar展开
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				}
			}
		});
	}

	/**
	 * 显示认证结果dialog
	 */
	private void showAuthResultDialog() {
		// Shown only after the submit request returns without "postError".
		View view = View.inflate(CertificationActivity.this, R.layout.auth_result_dialog, null);
		ImageView cancelButton = view.findViewById(R.id.cancel_button);
		TextView confirmButton = view.findViewById(R.id.confirm_button);

		AlertDialog dialog = new AlertDialog.Builder(CertificationActivity.this).create();
		dialog.setView(view);
		dialog.show();

		// The dialog is 245dp tall and 90% of the screen width, so a 1080 px wide screen gives 972
		// px. Size and background are set after show(), once the window exists. The background is
		// transparent so only the layout's own shape shows.
		Display dis = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.height = DensityUtils.dpTopx(CertificationActivity.this,245);
		attributes.width = (int) (dis.getWidth() * 0.9);
		dialog.getWindow().setAttributes(attributes);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		cancelButton.setOnClickListener(v4 -> dialog.dismiss());

		// Confirm closes the whole activity; cancel only closes the dialog and leaves the form as
		// it was.
		confirmButton.setOnClickListener(v5 -> {
			finish();
			dialog.dismiss();
		});
	}

	/**
	 * 上传文件
	 */
	private void uploadFile(String filePath) {
		// UI changes in these callbacks are posted with runOnUiThread. Both paths dismiss and null
		// the shared progress dialog that onActivityResult opened before the upload.
		fileUploader.syncUpload(filePath,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
					ProgressUtils.progressDialog.dismiss();
					ProgressUtils.progressDialog = null;
				}
				LogUtils.e("uploadFile",result.toString());
				// The server callback body must be JSON with Status "OK" for image_url to be kept.
				// The slot is chosen by currentPicType when the callback runs, so it must not
				// change while an upload is in progress. Any value other than cardPic or cardPic2
				// counts as the license.
				String s = result.getServerCallbackReturnBody();
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getString("Status").equals("OK")) {
						if (currentPicType.equals("cardPic")) {
							idCardFrontUrl = jsonObject.getString("image_url");
						}else if (currentPicType.equals("cardPic2")) {
							idCardBackUrl = jsonObject.getString("image_url");
						}else {
							licenseUrl = jsonObject.getString("image_url");
						}
					}else {
						// On a non-OK status, the slot's image goes back to its placeholder and
						// its stored URL is left as it was, so validateInput still rejects a slot
						// that never uploaded.
						runOnUiThread(() -> {
							UIUtils.showToast(CertificationActivity.this,"上传失败，请重试！");
							if (currentPicType.equals("cardPic")) {
								Glide.with(CertificationActivity.this).load(R.drawable.card_front).into(idCardFrontImage);
							}else if (currentPicType.equals("cardPic2")) {
								Glide.with(CertificationActivity.this).load(R.drawable.card_back).into(idCardBackImage);
							}else {
								Glide.with(CertificationActivity.this).load(R.drawable.zhizhao).into(licenseImage);
							}
						});
					}
				} catch (JSONException e) {
					// A malformed body is only printed; the progress dialog is already gone and no
					// toast is shown.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
					ProgressUtils.progressDialog.dismiss();
					ProgressUtils.progressDialog = null;
				}
				// Logs whichever exception is present, client first. The UI is then reset the same
				// way as for a non-OK status.
				LogUtils.e("uploadFile",String.valueOf(clientException != null ? clientException : serviceException));
				runOnUiThread(() -> {
					UIUtils.showToast(CertificationActivity.this, "上传失败，请重试！");
					if (currentPicType.equals("cardPic")) {
						Glide.with(CertificationActivity.this).load(R.drawable.card_front).into(idCardFrontImage);
					}else if (currentPicType.equals("cardPic2")) {
						Glide.with(CertificationActivity.this).load(R.drawable.card_back).into(idCardBackImage);
					}else {
						Glide.with(CertificationActivity.this).load(R.drawable.zhizhao).into(licenseImage);
					}
				});
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN gets the keyboard check. Other actions go to the window and then to
		// onTouchEvent without passing through super.
		final int action = ev.getAction();
		if (action != MotionEvent.ACTION_DOWN) {
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}else {
			View currentFocus = getCurrentFocus(); // 获得当前获得焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			// If a focused EditText is touched outside, both fields lose focus and the keyboard
			// hides; the touch is then dispatched normally.
			if (isShouldHideInput(currentFocus, ev)) {
				nameEdit.clearFocus();
				companyEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// currentFocus is non-null here, because isShouldHideInput returns true only
					// for a non-null EditText.
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0); // 隐藏键盘
				}
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Compares the touch's x/y with the view's window position and size. For a field at (40,300)
	 * sized 600x120, a touch at (100,350) is inside and returns false, while (100,500) returns
	 * true. Touches exactly on an edge count as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		}
		return false;//代表当前焦点不在EditText上面
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Reacts only to RESULT_OK for the picker's request code 188.
		super.onActivityResult(requestCode,resultCode,data);
		if (resultCode==RESULT_OK) {
			if (requestCode==188) {
				String picPath;
				// A null uploader means no valid credentials have arrived yet. The pick is dropped
				// with a toast and credentials are requested again, so the user must pick the
				// photo again.
				if (fileUploader!=null){
					List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
					if (!ValidateUtil.isEmpty(selectList.get(0).getAndroidQToPath())) {
						if (selectList.get(0).getAndroidQToPath().contains("content://")) {
							Uri uri = Uri.parse(selectList.get(0).getAndroidQToPath());
							picPath = GetUriUtil.getRealFilePath(CertificationActivity.this, uri);
						}else {
							picPath = selectList.get(0).getAndroidQToPath();
						}
					}else if (!ValidateUtil.isEmpty(selectList.get(0).getRealPath())) {
						picPath = selectList.get(0).getRealPath();
					}else {
						if (selectList.get(0).getPath().contains("content://")) {
							Uri uri = Uri.parse(selectList.get(0).getPath());
							picPath = GetUriUtil.getRealFilePath(CertificationActivity.this, uri);
						}else {
							picPath = selectList.get(0).getPath();
						}
					}

					// The preview is shown before the upload finishes. Only the license also goes
					// to OCR, and only if the token is ready; otherwise checkOcrReady starts a new
					// token fetch.
					if (currentPicType.equals("cardPic")) {
						Glide.with(CertificationActivity.this).load(picPath).into(idCardFrontImage);
					}else if (currentPicType.equals("cardPic2")) {
						Glide.with(CertificationActivity.this).load(picPath).into(idCardBackImage);
					}else {
						Glide.with(CertificationActivity.this).load(picPath).into(licenseImage);
						//图片识别
						if (checkOcrReady()) {
							recognizeLicense(new File(picPath));
						}
					}
					// The progress dialog is dismissed by uploadFile's callbacks.
					ProgressUtils.setProgress(CertificationActivity.this, "正在上传...");
					uploadFile(picPath);
				}else {
					UIUtils.showToast(CertificationActivity.this, "加载失败，请重试");
					//获取阿里云token
					HttpRequest
							.post(CertificationActivity.this, "https://api.dealerapp.example/muc/v6/customer/v1/get_android_signature/",
									"token",loginToken,
									"event_type", "dealer",
									"cust_user_id",SharedPrefsUtil.getValue(this, "user_id", 0));
				}
			}
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		// Dispatches on view id, so each clickable view set in initView needs a case here.
		switch (v.getId()) {
			case R.id.region_edit:
				// The chosen city comes back as a "chooseCity" MsgEvent handled in onMsgEvent.
				Intent intent1 = new Intent(this, SortCityActivity.class);
				intent1.putExtra("from","certificationActivity");
				startActivity(intent1);
				break;
			case R.id.submit_button:
				// Submits only after validateInput passes. Name and company are trimmed, region is
				// not, and the reply arrives as a ResultEvent.
				if (validateInput()) {
					HttpRequest.post(CertificationActivity.this,"https://api.dealerapp.example/muc/v6/cardealers/android/v1/authentication_cust_user/",
							"token",loginToken,"name",nameEdit.getText().toString().trim(),
							"region",regionEdit.getText().toString(),
							"company",companyEdit.getText().toString().trim(),
							"id_card_url",idCardFrontUrl,
							"id_card_back_url",idCardBackUrl,
							"business_license_url",licenseUrl);
				}
				break;
			case R.id.backText:
				finish();
				break;
			case R.id.idCard_front_image:
				// Each image sets currentPicType before opening the picker, so onActivityResult
				// and the upload callbacks know which slot to fill.
				currentPicType= "cardPic";
				openGallery2();
				break;
			case R.id.idCard_back_image:
				currentPicType= "cardPic2";
				openGallery2();
				break;
			case R.id.license_image:
				currentPicType= "licensePic";
				openGallery2();
				break;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Order matters: views are injected before initView uses them, and EventBus is registered
		// before initData fires requests whose replies come back as events.
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //设置状态栏字体颜色为黑
		setContentView(R.layout.activity_certification);
		//xUtils注入
		x.view().inject(this);
		//EventBus注册
		EventBus.getDefault().register(this);
		loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
		gson=new Gson();
		initView();
		initData();
		// Asks for permissions only when at least one of the three is missing.
		hasPermissions = requestPhonePermission();

		if (!hasPermissions) {
			requestPermissions();
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so no events reach a destroyed activity.
		super.onDestroy();
		//EventBus取消注册
		EventBus.getDefault().unregister(this);

	}

	/**
	 * EventBus回调结果处理
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent event){
		// Runs on the main thread. The tag is the request URL and a "postError" result means the
		// request failed; each failure is ignored without a message.
		String tag = event.getTag();
		String result = event.getResult();
		if (tag.equals("https://api.dealerapp.example/muc/v6/customer/v1/get_android_signature/")) {
			if (!result.equals("postError")) {
				LogUtils.e("GET_OSS_STS", result);
				OSSData ossData = gson.fromJson(result, OSSData.class);
				// The uploader is built only when the credentials contain an access key id.
				// Otherwise it stays null and onActivityResult asks for credentials again.
				if (ossData.getCredentials().getAccessKeyId()!=null) {
					fileUploader = new FileUploadUtil(this,ossData);
				}
			}
		}else if (tag.equals("https://api.dealerapp.example/muc/v6/cardealers/android/v1/authentication_cust_user/")) {
			if (!result.equals("postError")) {
				showAuthResultDialog();
			}
		}else if (tag.equals("https://api.dealerapp.example/muc/v6/cardealers/android/v2/profile/")) {
			if (!result.equals("postError")) {
				// Cached for the next launch, where initData pre-fills the form from it.
				SharedPrefsUtil.putValue(this, "user_info", result);
				//用用户信息填充表单
				fillUserInfo(result);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsgEvent(MsgEvent event) {
		// Only the "chooseCity" tag is handled, and its message is expected to be a String.
		Object msg = event.getMsg();
		String tag = event.getTag();
		//选择城市回调
		if (tag.equals("chooseCity")) {
			String choosecity = (String) msg;
			regionEdit.setText(choosecity);
		}
	}

	/**
	 * 检测OCR的token是否已获取，未获取则重新获取
	 */
	private boolean checkOcrReady() {
		// When not ready, shows a toast and starts another token fetch, but still returns false.
		// The current license photo is not recognized; only later picks benefit from the fetch.
		if (!ocrTokenReady) {
			UIUtils.showToast(this, "token还未获取成功");
			initOcr();
		}
		return ocrTokenReady;
	}
	/**
	 * 检查所需权限是否都已授予
	 */
	private boolean requestPhonePermission() {
		// Returns false at the first permission that is not granted, and true only when all three
		// are granted.
		for (String per : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 用用户信息填充表单
	 */
	private void fillUserInfo(String userInfoJson) {

		// Company and region are set only when non-empty, so blank server values never clear what
		// the user typed.
		UserInfoData userInfoData = gson.fromJson(userInfoJson, UserInfoData.class);
		//公司
		if (!ValidateUtil.isEmpty(userInfoData.getData().getCust().getCompany())) {
			companyEdit.setText(userInfoData.getData().getCust().getCompany());
		}
		//地区
		if (!ValidateUtil.isEmpty(userInfoData.getData().getCust().getRegion())) {
			regionEdit.setText(userInfoData.getData().getCust().getRegion());
		}
		//经销商id
		userInfoData.getData().getCust().getId();
		// Stored document URLs let documents uploaded earlier pass validateInput without uploading
		// them again.
		if (!ValidateUtil.isEmpty(userInfoData.getData().getCust().getCompany_info().getId_card_url())) {
			Glide.with(this).load(userInfoData.getData().getCust().getCompany_info().getId_card_url()).placeholder(R.drawable.card_front).error(R.drawable.card_front).into(idCardFrontImage);
			idCardFrontUrl = userInfoData.getData().getCust().getCompany_info().getId_card_url();
		}
		if (!ValidateUtil.isEmpty(userInfoData.getData().getCust().getCompany_info().getId_card_back_url())) {
			Glide.with(this).load(userInfoData.getData().getCust().getCompany_info().getId_card_back_url()).placeholder(R.drawable.card_back).error(R.drawable.card_back).into(idCardBackImage);
			idCardBackUrl = userInfoData.getData().getCust().getCompany_info().getId_card_back_url();
		}
		if (!ValidateUtil.isEmpty(userInfoData.getData().getCust().getCompany_info().getBusiness_license_url())) {
			Glide.with(this).load(userInfoData.getData().getCust().getCompany_info().getBusiness_license_url()).placeholder(R.drawable.zhizhao).error(R.drawable.zhizhao).into(licenseImage);
			licenseUrl = userInfoData.getData().getCust().getCompany_info().getBusiness_license_url();
		}
		//名字
		if (!ValidateUtil.isEmpty(userInfoData.getData().getCust().getName())) {
			// The name is filled only when an ID front or license URL is present.
			if (!ValidateUtil.isEmpty(idCardFrontUrl)||!ValidateUtil.isEmpty(licenseUrl)) {
				nameEdit.setText(userInfoData.getData().getCust().getName());
			}
		}
	}

	/**
	 * 识别营业执照
	 *
	 */
	private void recognizeLicense(File file) {
		// Sends the local image file to the license recognizer. It reads words_result, then
		// "单位名称", then words, and puts a non-empty value into the company field, replacing cached
		// or typed text.
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(file);

		//调用营业执照识别服务
		OCR.getInstance(CertificationActivity.this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
			@Override
			public void onResult(OcrResponseResult result) {
				String jsonRes = result.getJsonRes();
				LogUtils.e("OCRLicenseresult",jsonRes);

				try {
					JSONObject jsonObject = new JSONObject(jsonRes);
					String words_result = jsonObject.getString("words_result");
					JSONObject jsonObject1 = new JSONObject(words_result);
					String danweiMingcheng = jsonObject1.getString("单位名称");
					JSONObject jsonObject2 = new JSONObject(danweiMingcheng);
					String words = jsonObject2.getString("words");
					if (!ValidateUtil.isEmpty(words)) {
						companyEdit.setText(words);
					}
				} catch (JSONException e) {
					// A response missing any of these keys is only printed, and the company field
					// keeps its value.
					e.printStackTrace();
				}
			}
			// Recognition errors are ignored; the upload of the same image goes on regardless.
			@Override
			public void onError(OCRError error) {
			}
		});
	}

}
