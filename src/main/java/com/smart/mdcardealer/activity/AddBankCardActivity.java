/*
 * Screen for binding a bank card. The user types name, card number, ID number and mobile, or fills
 * the card fields by scanning. `onCreate` injects the views, registers with EventBus and requests
 * an OCR access token. The scan buttons open BankScanActivity only once that token is ready. A
 * card scan returns through `onActivityResult`. Submit posts the form, and the reply arrives as a
 * ResultEvent tagged with the request URL; the progress dialog is then dismissed, and on success
 * the screen closes. The `name`, `mobile`, `idCardNumber` and `cardNumber` fields are filled by
 * `validateForm` just before the post reads them.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.ContentWithSpaceEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back)
    private TextView backButton;
    @ViewInject(R.id.submitButton)
    private Button submitButton;
    @ViewInject(R.id.bankCardScanButton)
    private ImageView bankCardScanButton;
    @ViewInject(R.id.idCardScanButton)
    private ImageView idCardScanButton;
    @ViewInject(R.id.nameInput)
    private EditText nameInput;
    @ViewInject(R.id.bankNameInput)
    private EditText bankNameInput;
    @ViewInject(R.id.bankListButton)
    private TextView bankListButton;
    @ViewInject(R.id.idCardNumberInput)
    private ContentWithSpaceEditText idCardNumberInput;
    @ViewInject(R.id.mobileInput)
    private ContentWithSpaceEditText mobileInput;
    @ViewInject(R.id.cardNumberInput)
    private ContentWithSpaceEditText cardNumberInput;

    private String name;
    private String mobile;
    private String idCardNumber;
    private String cardNumber;
    /**
     * Becomes true only in the OCR token success callback and is never set back to false.
     */
    private boolean tokenReady = false;

    private void initView()
    {
        backButton.setOnClickListener(this);
        bankCardScanButton.setOnClickListener(this);
        idCardScanButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bankListButton.setOnClickListener(this);

        cardNumberInput.setContentType(1);
        idCardNumberInput.setContentType(2);
        mobileInput.setContentType(0);
    }

    /**
     * Checks the OCR token rather than any permission. If the token is not ready, it shows a
     * toast, starts another token request and returns the flag as it stands right after that call.
     * The user then taps again once the callback has set it.
     */
    private boolean requestPhonePermission() {
        if(!tokenReady){
            UIUtils.showToast(this, "token还未获取成功");
            initOcrToken();
        }
        return tokenReady;
    }

    /**
     * Stores the cleaned values in the fields the submit post reads. The name is trimmed, and all
     * spaces are removed from the three number fields, so "6222 0000 1111" becomes "622200001111".
     * Only the ID number's length is checked: it must be exactly 18 characters after stripping.
     * The card number and mobile only need to be non-empty.
     */
    private boolean validateForm() {
        name = nameInput.getText().toString().trim();
        cardNumber = cardNumberInput.getText().toString().replace(" ", "");
        idCardNumber = idCardNumberInput.getText().toString().replace(" ", "");
        mobile = mobileInput.getText().toString().replace(" ", "");
        if (ValidateUtil.isEmpty(name) ||
                ValidateUtil.isEmpty(cardNumber) ||
                ValidateUtil.isEmpty(idCardNumber) ||
                ValidateUtil.isEmpty(mobile)) {
            UIUtils.showToast(this, "请完善信息！");
            return false;
        }else if (idCardNumber.length() != 18){
            UIUtils.showToast(this, "请输入正确的身份证");
            return false;
        }
        return true;
    }

    /**
     * On success it sets `tokenReady`; the token string itself is read and discarded. On failure
     * it only logs the error code, leaving `tokenReady` unchanged, so the next scan tap asks
     * again.
     */
    private void initOcrToken(){
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // 调用成功，返回AccessToken对象
                accessToken.getAccessToken();
                tokenReady = true;
            }
            @Override
            public void onError(OCRError ocrError) {
                // 调用失败，返回OCRError对象
                ocrError.printStackTrace();
                LogUtils.e("error", "" + ocrError.getErrorCode());
            }
        }, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1004, the bank-card scan, is read here; the ID-card scan started with
        // 1005 gets no handling in this method.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            String cardName = data.getStringExtra("type");
            String cardNumber = data.getStringExtra("bankCardNumber");
            String bankName = data.getStringExtra("bankName");
            data.getStringExtra("img_path");
            // Fields are filled only when a card type came back. A type equal to 信用卡 (credit card)
            // is refused with a toast and nothing is filled.
            if(!ValidateUtil.isEmpty(cardName)){
                if(cardName.equals("信用卡")){
                    UIUtils.showToast(this, "不支持绑定信用卡，请更换银行卡");
                    return;
                }
                cardNumberInput.setText(cardNumber);
                bankNameInput.setText(bankName + " " + cardName);
                // Mobile is prefilled from the saved "phone" preference, or left empty if none is
                // stored.
                mobileInput.setText(SharedPrefsUtil.getValue(this, "phone", ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bankCardScanButton:
                if(!requestPhonePermission()){
                    return;
                }
                // Both scan buttons open BankScanActivity; the "type" extra and the request code
                // tell the two scans apart.
                intent = new Intent(AddBankCardActivity.this, BankScanActivity.class);
                intent.putExtra("type", "bankCard");
                startActivityForResult(intent, 1004);
                break;
            case R.id.idCardScanButton:
                if(!requestPhonePermission()){
                    return;
                }
                intent = new Intent(AddBankCardActivity.this, BankScanActivity.class);
                intent.putExtra("type", "idCard");
                startActivityForResult(intent, 1005);
                break;
            case R.id.submitButton:
                if(validateForm()){
                    // The dialog shown here is dismissed in `onEventMainThread` when the tagged
                    // reply arrives.
                    ProgressUtils.setProgress(this, "请稍后...");
                    // Parameters are passed as a flat array of alternating keys and values, with
                    // the login token read from preferences. The response comes back later as a
                    // ResultEvent whose tag is this URL.
                    HttpRequest.post(this, "https://api.example/muc/v6/cardealers/android/v2/add_cust_bank_card/", new String[]{"token", SharedPrefsUtil.getValue(this, "login_token", ""), "name", name, "card_no", cardNumber, "id_card_number", idCardNumber, "mobile", mobile});
                }
                break;
            case R.id.bankListButton:
                intent = new Intent(AddBankCardActivity.this, BankListActivity.class);
                startActivity(intent);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(8192);
        setContentView(R.layout.activity_add_bank_card);
        x.view().inject(this);
        // Matched by the unregister call in `onDestroy`; while registered, the screen receives
        // every ResultEvent on the bus.
        EventBus.getDefault().register(this);
        initView();
        initOcrToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Replies to other requests share the bus and are ignored by matching on the URL tag.
        if(tag.equals("https://api.example/muc/v6/cardealers/android/v2/add_cust_bank_card/"))
        {
            // The dialog is dismissed on both success and failure. The string "postError" marks
            // failure, in which case the screen stays open with the entered data.
            if(ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing())
            {
                ProgressUtils.progressDialog.dismiss();
            }
            if(!result.equals("postError")){
                UIUtils.showToast(this, "添加成功");
                finish();
            }
        }
    }

}
