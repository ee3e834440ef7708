/*
 * Collects a full-balance withdrawal request and posts it once every field is filled. The amount
 * comes from the profile balance, first from the cache and then from the server. The user supplies
 * a bank-card photo and a business-licence photo. OCR on each photo prefills the card number, bank
 * name, credit code and company name, and each photo is uploaded to object storage to get the
 * image URL that is submitted. HTTP replies return as ResultEvent on the main thread, keyed by
 * request URL. The signature reply creates the uploader that all image handling needs, and
 * uploadType, set on each image tap, chooses which fields an upload or OCR result fills.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.camera.CameraActivity;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.data.UserInfoData;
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
import com.smart.mdcardealer.view.ContentWithSpaceEditText;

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
 * Registered with EventBus for its whole life, from onCreate to onDestroy, so it can receive
 * replies to the requests it posts.
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back)
    private TextView backView;
    @ViewInject(R.id.title_text)
    private TextView titleText;
    @ViewInject(R.id.amount)
    private EditText amountEdit;
    @ViewInject(R.id.bank_card_image)
    private ImageView bankCardImage;
    @ViewInject(R.id.card_number)
    private ContentWithSpaceEditText cardNumberEdit;
    @ViewInject(R.id.bank_name)
    private EditText bankNameEdit;
    @ViewInject(R.id.holder_name)
    private EditText holderNameEdit;
    @ViewInject(R.id.holder_license)
    private ContentWithSpaceEditText holderIdCardEdit;
    @ViewInject(R.id.holder_mobile)
    private ContentWithSpaceEditText holderMobileEdit;
    @ViewInject(R.id.license_image)
    private ImageView licenseImage;
    @ViewInject(R.id.company_name)
    private EditText companyNameEdit;
    @ViewInject(R.id.tax_id)
    private EditText taxIdEdit;
    @ViewInject(R.id.submit)
    private Button submitButton;
    @ViewInject(R.id.notice_text)
    private TextView noticeText;

    private Gson gson;
    private PopupWindow popupWindow;
    /**
     * Holds "bank" or "license", set by onClick before any picker opens. onActivityResult,
     * uploadImage and setError all route by it, so a late callback follows the most recent tap.
     */
    private String uploadType;
    /**
     * Stays null until a signature reply carries an access key id. onActivityResult checks it
     * before any upload and asks for a new signature when it is missing.
     */
    private FileUploadUtil fileUploader;

    /**
     * The fields from amount to taxId are filled by validateInput from the edit texts just before
     * a submit.
     */
    private String amount;
    private String cardNumber;
    // Only bank-card OCR fills it; without a result card_bank is the typed branch alone, not "null…".
    private String bankName = "";
    private String bankBranch;
    private String holderName;
    private String holderIdCard;
    private String holderMobile;
    private String companyName;
    private String taxId;
    /**
     * This URL and bankCardImageUrl are set only when an upload's server callback reports Status
     * OK, and validateInput refuses to submit until both are set.
     */
    private String bankCardImageUrl;
    private String licenseImageUrl;

    /**
     * Turns true only in the token success callback and is never reset. A failed token request
     * leaves it false, so ensureOcrToken can retry.
     */
    private boolean ocrTokenReady = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_withdrawal);
        // Injection must come before initView, which uses the injected views straight away.
        x.view().inject(this);
        // Registration comes before initData so the subscriber is in place for the replies to the
        // requests posted there.
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initOcrToken() {
        // Asks for the token asynchronously, so ocrTokenReady is still false when this method
        // returns.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
                ocrTokenReady = true;
            }

            @Override
            public void onError(OCRError error) {
                // On error the failure is only logged. The flag stays false, and the next
                // ensureOcrToken call requests a token again.
                error.printStackTrace();
                LogUtils.e("error", error.getErrorCode() + "");
            }
        }, getApplicationContext());
    }

    /**
     * Fills the amount from cached user_info at once, then requests the profile so
     * onEventMainThread can refresh it. It also requests the upload signature and starts getting
     * the OCR token.
     */
    private void initData() {
        String user = SharedPrefsUtil.getValue(this, "user_info", "");
        if (!ValidateUtil.isEmpty(user)) {
            fillBalance(user);
        }
        String loginToken = SharedPrefsUtil.getValue(this, "login_token", "");
        HttpRequest.post(this, "https://api.dealer.example/muc/v6/cardealers/android/v2/profile/", "token", loginToken);
        fetchSignature();
        initOcrToken();
    }

    private void initView() {
        titleText.setText("提现");
        noticeText.setText("注:仅支持全额提现");
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bankCardImage.setOnClickListener(this);
        licenseImage.setOnClickListener(this);
        cardNumberEdit.setContentType(1);
        holderIdCardEdit.setContentType(2);
        holderMobileEdit.setContentType(0);
    }

    private void showPickerPopup() {
        // Dims the window behind the popup; the dismiss listener set below restores full alpha.
        ValidateUtil.backgroundAlpha(this, 0.3f);
        View popupView = View.inflate(this, R.layout.layout_picker_popup, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        TextView tvFromCamera = (TextView) popupView.findViewById(R.id.tv_popup_from_camera);
        TextView tvFromAlbum = (TextView) popupView.findViewById(R.id.tv_popup_from_album);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tv_popup_cancel);

        // The camera path returns under request code 2005, which onActivityResult always treats as
        // a bank card, since only the bank-card tap opens this popup.
        tvFromCamera.setOnClickListener(v -> {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("MongolianLayerType", CameraActivity.MongolianLayerType.CAR_DRIVE);
            startActivityForResult(intent, 2005);
            popupWindow.dismiss();

        });
        tvFromAlbum.setOnClickListener(v -> {
            // The album path opens the picker without its camera tile, and its result returns
            // under request code 188.
            openPictureSelector(false);
            popupWindow.dismiss();
        });
        tvCancel.setOnClickListener(v -> popupWindow.dismiss());

        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> ValidateUtil.backgroundAlpha(WithdrawalActivity.this, 1f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results are handled, so a cancelled camera or picker leaves the fields
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2005:
                    if (fileUploader != null) {
                        String resultPath = data.getStringExtra("imagePath");
                        // OCR is skipped when no token is ready, but the upload below still runs.
                        // The photo is then stored without prefilling any fields.
                        if (ensureOcrToken()) {
                            File file = new File(resultPath);
                            recognizeBankCard2(file);
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
                        // Inserts the photo into the media store to get a content Uri for the
                        // upload. If the insert returns null, the plain file Uri is used instead.
                        String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                        Uri uri = inserted != null ? Uri.parse(inserted) : Uri.fromFile(new File(resultPath));
                        bankCardImage.setImageBitmap(bitmap);
                        uploadImage(uri);
                    } else {
                        UIUtils.showToast(this, "加载失败，请重试");
                        fetchSignature();
                    }
                    break;

                case 188:
                    if (fileUploader != null) {
                        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                        String resultPath;
                        if (!ValidateUtil.isEmpty(medias.get(0).getAndroidQToPath())) {
                            if (medias.get(0).getAndroidQToPath().contains("content://")) {
                                resultPath = GetUriUtil.getRealFilePath(this, Uri.parse(medias.get(0).getAndroidQToPath()));
                            } else {
                                resultPath = medias.get(0).getAndroidQToPath();
                            }
                        } else if (!ValidateUtil.isEmpty(medias.get(0).getRealPath())) {
                            resultPath = medias.get(0).getRealPath();
                        } else {
                            if (medias.get(0).getPath().contains("content://")) {
                                resultPath = GetUriUtil.getRealFilePath(this, Uri.parse(medias.get(0).getPath()));
                            } else {
                                resultPath = medias.get(0).getPath();
                            }
                        }
                        if (ensureOcrToken()) {
                            File file = new File(resultPath);
                            // The picker serves both images, so uploadType decides which OCR runs.
                            if (uploadType.equals("bank")) {
                                recognizeBankCard2(file);
                            } else {
                                recognizeLicense(file);
                            }
                        }
                        // This progress dialog is dismissed in either upload callback.
                        ProgressUtils.setProgress(this, "正在上传...");
                        uploadImage(Uri.fromFile(new File(resultPath)));
                    } else {
                        UIUtils.showToast(this, "加载失败，请重试");
                        fetchSignature();
                    }
                    break;

                case 909:
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.submit:
                if (validateInput()) {
                    // card_bank joins the OCR bank name and the typed branch with no separator.
                    // For example, "BankA" and "Branch1" give "BankABranch1".
                    HttpRequest.post(this, "https://api.dealer.example/muc/v6/cardealers/android/v2/add_cust_withdrawal_record/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                            "card_img", bankCardImageUrl, "card_no", cardNumber, "card_bank", bankName + bankBranch, "card_holder", holderName,
                            "card_holder_id_card", holderIdCard, "card_holder_mobile", holderMobile,
                            "license_img", licenseImageUrl, "company_name", companyName, "tax_id", taxId, "amount", amount);
                }
                break;

            case R.id.bank_card_image:
                // Setting uploadType before the popup opens lets the later result, upload and
                // error handlers know this image is the bank card.
                uploadType = "bank";
                showPickerPopup();
                break;

            case R.id.license_image:
                uploadType = "license";
                // The licence skips the popup and opens the picker with its camera tile enabled.
                openPictureSelector(true);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The tag is the URL of the request that produced the reply, and the result "postError"
        // marks a failed request.
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.dealer.example/muc/v6/cardealers/android/v2/profile/")) {
            if (!result.equals("postError")) {
                // A successful profile reply is cached, so the next visit can fill the balance
                // before the network answers.
                SharedPrefsUtil.putValue(this, "user_info", result);
                fillBalance(result);
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/cardealers/android/v2/add_cust_withdrawal_record/")) {
            // The progress dialog is shared and static, so it is cleared here whoever opened it.
            // On failure the screen stays open for another try.
            if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                ProgressUtils.progressDialog.dismiss();
                ProgressUtils.progressDialog = null;
            }
            if (!result.equals("postError")) {
                UIUtils.showToast(this, "发起提现成功,请等待审核");
                finish();
            }

        }
        // A separate if rather than an else-if, but the tags differ, so at most one branch
        // matches.
        if (tag.equals("https://api.dealer.example/muc/v6/customer/v1/get_android_signature/")) {
            if (!result.equals("postError")) {
                OSSData ossData = gson.fromJson(result, OSSData.class);
                // The uploader is built only when credentials include an access key id; otherwise
                // fileUploader keeps its old value.
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    fileUploader = new FileUploadUtil(this, ossData);
                }
            }
        }
    }

    /**
     * Called from upload callbacks, so the work is posted to the UI thread. It shows a toast and
     * puts back the placeholder image for the current uploadType.
     */
    public void setError() {
        runOnUiThread(() -> {
            UIUtils.showToast(WithdrawalActivity.this, "上传失败，请重试！");
            if (uploadType.equals("bank")) {
                Glide.with(this).load(R.drawable.bank_card_show).into(bankCardImage);
            } else if (uploadType.equals("license")) {
                Glide.with(this).load(R.drawable.business_license_show).into(licenseImage);
            }
        });
    }

    /**
     * Because the retry is asynchronous, a call that finds no token returns false even though it
     * starts a new request; only a later call can see true.
     */
    private boolean ensureOcrToken(){
        if (!ocrTokenReady) {
            UIUtils.showToast(this, "token还未获取成功");
            initOcrToken();
        }
        return ocrTokenReady;
    }

    private boolean validateInput() {
        // All fields are read before any check, so even a failed validation updates them. Card
        // number, ID card and mobile have their spaces removed, so a grouped entry like "6222
        // 0000" becomes "62220000".
        amount = amountEdit.getText().toString().trim();
        cardNumber = cardNumberEdit.getText().toString().trim().replace(" ", "");
        bankBranch = bankNameEdit.getText().toString().trim();
        holderName = holderNameEdit.getText().toString().trim();
        holderIdCard = holderIdCardEdit.getText().toString().trim().replace(" ", "");
        holderMobile = holderMobileEdit.getText().toString().trim().replace(" ", "");
        companyName = companyNameEdit.getText().toString().trim();
        taxId = taxIdEdit.getText().toString().trim();
        // The checks run in a fixed order, starting with the two uploaded images. Only the first
        // empty field gets a toast, and the method stops there.
        if (ValidateUtil.isEmpty(bankCardImageUrl)) {
            UIUtils.showToast(this, "请上传银行卡照片");
            return false;
        }
        if (ValidateUtil.isEmpty(licenseImageUrl)) {
            UIUtils.showToast(this, "请上传营业执照");
            return false;
        }
        if (ValidateUtil.isEmpty(amount)) {
            UIUtils.showToast(this, "请输入提现金额");
            return false;
        }
        if (ValidateUtil.isEmpty(cardNumber)) {
            UIUtils.showToast(this, "请输入银行卡号");
            return false;
        }
        if (ValidateUtil.isEmpty(bankBranch)) {
            UIUtils.showToast(this, "请输入开户支行");
            return false;
        }
        if (ValidateUtil.isEmpty(holderName)) {
            UIUtils.showToast(this, "请输入开户姓名");
            return false;
        }
        if (ValidateUtil.isEmpty(holderIdCard)) {
            UIUtils.showToast(this, "请输入开户人身份证");
            return false;
        }
        if (ValidateUtil.isEmpty(holderMobile)) {
            UIUtils.showToast(this, "请输入开户人联系方式");
            return false;
        }
        if (ValidateUtil.isEmpty(companyName)) {
            UIUtils.showToast(this, "请输入开票公司全称");
            return false;
        }
        if (ValidateUtil.isEmpty(taxId)) {
            UIUtils.showToast(this, "请输入开票公司税号");
            return false;
        }
        return true;
    }

    private void fetchSignature() {
        // Asks for upload credentials scoped to this screen's event type. The user id defaults to
        // 0 when none is stored.
        HttpRequest.post(this, "https://api.dealer.example/muc/v6/customer/v1/get_android_signature/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                "event_type", "withdrawal", "cust_user_id", SharedPrefsUtil.getValue(this, "user_id", 0));
    }

    private void fillBalance(String info) {
        // Reads the balance from the profile JSON's data, cust and company info. The whole balance
        // goes into the amount field, which matches the full-withdrawal-only notice.
        UserInfoData infoData = gson.fromJson(info, UserInfoData.class);
        String balance = infoData.getData().getCust().getCompany_info().getBalance();
        amountEdit.setText(balance);
    }

    private void recognizeBankCard2(File file) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(file);

        // Fills the fields asynchronously, and an OCR error is ignored, leaving the fields as they
        // were.
        OCR.getInstance(this).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                if (result != null) {
                    String CardNumber = String.format("卡号：%s\n类型：%s\n发卡行：%s", result.getBankCardNumber(), result.getBankCardType().name(), result.getBankName());
                    if (result.getBankCardType() == BankCardResult.BankCardType.Credit) {
                    } else if (result.getBankCardType() == BankCardResult.BankCardType.Debit) {
                    }
                    // Each value is copied only when present, so an empty result keeps whatever
                    // the user already typed or an earlier scan set.
                    if (!TextUtils.isEmpty(result.getBankCardNumber())) {
                        String bankCardNumber = result.getBankCardNumber();
                        cardNumberEdit.setText(bankCardNumber);
                    }
                    if (!TextUtils.isEmpty(result.getBankName())) {
                        // Only this callback sets bankName. A second scan with no bank name keeps
                        // the earlier name.
                        bankName = result.getBankName();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {

            }
        });
    }

    private void openPictureSelector(boolean openCamera) {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_white_style)
                .isWeChatStyle(false)
                .selectionMode(2)
                .maxSelectNum(1)
                .maxVideoSelectNum(0)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .imageSpanCount(4)
                .isCamera(openCamera)
                .isGif(false)
                .isUseCustomCamera(false)
                .recordVideoSecond(30)
                .selectionData(null)
                .setLanguage(0)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(188);
    }

    private void uploadImage(Uri path) {
        // Callers check fileUploader first, since it is null until a signature reply arrives.
        fileUploader.syncUpload(path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                // The progress dialog is dismissed on success and on failure, so it never outlives
                // the upload.
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog =null;
                }
                LogUtils.e("uploadFile", result.toString());
                // The upload server's callback body is JSON. Status "OK" comes with an image_url;
                // any other status is treated as an upload failure.
                String s = result.getServerCallbackReturnBody();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("Status");
                    if (status.equals("OK")) {
                        if (uploadType.equals("bank")){
                            bankCardImageUrl = jsonObject.getString("image_url");
                            // The URL is saved into the field for the current uploadType, and the
                            // Glide load is posted to the UI thread.
                            runOnUiThread(() -> Glide.with(WithdrawalActivity.this).load(bankCardImageUrl).into(bankCardImage));
                        } else if (uploadType.equals("license")) {
                            licenseImageUrl = jsonObject.getString("image_url");
                            runOnUiThread(() -> Glide.with(WithdrawalActivity.this).load(licenseImageUrl).into(licenseImage));
                        }
                    } else {
                        setError();
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is only logged. No URL is saved and no toast is
                    // shown, so the user first learns of it when submit asks for the photo.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceExceptionn) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog =null;
                }
                // Only the client exception is logged; the service exception is not.
                LogUtils.e("uploadFile", String.valueOf(clientExcepion));
                setError();
            }
        });
    }

    private void recognizeLicense(File file) {

        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(file);

        OCR.getInstance(this).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {

                // The response nests as words_result, then one object per field, each with a words
                // string. For example, a credit-code entry {"words":"X"} and a company-name entry
                // {"words":"Y"} fill the tax-id field with X and the company field with Y.
                String resString = result.getJsonRes();
                LogUtils.e("OCRLicenseresult", resString);

                try {
                    JSONObject jsonResult = new JSONObject(resString);
                    String resResult = jsonResult.getString("words_result");
                    JSONObject resIDNum = new JSONObject(resResult);
                    String idNum = resIDNum.getString("社会信用代码");
                    JSONObject idJsonObject = new JSONObject(idNum);
                    String idResult = idJsonObject.getString("words");
                    JSONObject resCompany = new JSONObject(resResult);
                    String companyName = resCompany.getString("单位名称");
                    JSONObject taxJsonObject = new JSONObject(companyName);
                    String companyResult = taxJsonObject.getString("words");

                    // Both fields are set only after all parsing succeeds. A missing key throws
                    // JSONException, which is only logged, and neither field changes.
                    taxIdEdit.setText(idResult);
                    companyNameEdit.setText(companyResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(OCRError error) {
            }
        });
    }
}
