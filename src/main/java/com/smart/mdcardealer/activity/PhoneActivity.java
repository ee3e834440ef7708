/*
 * Collects a mobile number for sign-in. It groups the digits 3-4-4 as the user types and enables
 * the next button once 11 digits are present. Next passes the number, plus any WeChat identity
 * received in the starting intent, to VerifyActivity. The WeChat option instead starts a WeChat
 * login and closes this screen. Both paths require the privacy box to be ticked, and the WeChat
 * option is shown only when no unionid arrived.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.wxapi.WXEntryActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_button)
    private TextView backButton;

    @ViewInject(R.id.team_link)
    private TextView teamLink;

    @ViewInject(R.id.privacy_link)
    private TextView privacyLink;

    @ViewInject(R.id.phone)
    private EditText phoneInput;

    @ViewInject(R.id.next_button)
    private Button nextButton;

    @ViewInject(R.id.cb_privacy)
    private CheckBox privacyCheckBox;

    @ViewInject(R.id.phone_login_ll)
    private LinearLayout wechatLoginLayout;

    /**
     * Taken from the starting intent. When it is present the WeChat identity is already known, so
     * the WeChat login option is hidden.
     */
    private String unionId;

    /**
     * Set by beforeTextChanged so that afterTextChanged does not re-add a space the user has just
     * deleted.
     */
    private boolean isDeleting;
    private String openId;
    private String nickName;
    private String avatarUrl;


    private void initView() {
        if (ValidateUtil.isEmpty(unionId)) {
            wechatLoginLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLoginLayout.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        teamLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);
        // Starts disabled because the field begins with fewer than 11 digits; afterTextChanged
        // toggles it from then on.
        nextButton.setEnabled(false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last count is the number of characters about to be inserted, so 0 means a
                // pure deletion.
                if (i2 == 0) {
                    isDeleting = true;
                } else {
                    isDeleting = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 按 3-4-4 格式在号码中插入空格
                if (null != phoneInput) {
                    String s = editable.toString();
                    // A length of 3 or 8 means a group has just been completed. For example, "138"
                    // becomes "138 " and "138 1234" becomes "138 1234 ", so a full number reads
                    // "138 1234 5678" at 13 characters.
                    if (!s.endsWith(" ") && !isDeleting) {
                        int length = editable.length();
                        boolean position3 = length == 3;
                        boolean position8 = length == 8;
                        if ((position3 || position8)) {
                            s += " ";
                            // setText re-enters this watcher. The new text ends with a space, so
                            // the nested call adds nothing more, and the cursor is then moved to
                            // the end.
                            phoneInput.setText(s);
                            phoneInput.setSelection(s.length());
                        }
                    }
                }
                // Spaces are stripped before counting, so "138 1234 567" with 10 digits keeps the
                // button disabled, and one more digit enables it.
                if (editable.toString().replace(" ", "").length() < 11) {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.phone_button_grey));
                    nextButton.setTextColor(getResources().getColor(R.color.grey_white));
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setBackground(getResources().getDrawable(R.drawable.phone_button_green));
                    nextButton.setTextColor(getResources().getColor(R.color.green_white));
                    nextButton.setEnabled(true);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.team_link:
                Intent intent = new Intent(PhoneActivity.this, TeamsActivity.class);
                intent.putExtra("type", "team");
                startActivity(intent);
                break;
            case R.id.privacy_link:
                Intent intentOne = new Intent(PhoneActivity.this, TeamsActivity.class);
                intentOne.putExtra("type", "privacy");
                startActivity(intentOne);
                break;
            case R.id.next_button:
                if (privacyCheckBox.isChecked()) {
                    // trim removes only the ends, so the inner group spaces are passed on to
                    // VerifyActivity as typed.
                    String phone = phoneInput.getText().toString().trim();
                    Intent intent1 = new Intent(PhoneActivity.this, VerifyActivity.class);
                    intent1.putExtra("phone", phone);
                    // The WeChat fields are null when the starting intent lacked them, and they
                    // are forwarded as they are.
                    intent1.putExtra("unionid", unionId);
                    intent1.putExtra("openid", openId);
                    intent1.putExtra("nick_name", nickName);
                    intent1.putExtra("avatar", avatarUrl);
                    startActivity(intent1);
                } else {
                    UIUtils.showToast(PhoneActivity.this, "请勾选隐私权限");
                }
                break;
            case R.id.phone_login_ll:
                if (privacyCheckBox.isChecked()) {
                    startActivity(new Intent(PhoneActivity.this, WXEntryActivity.class));
                    // The shared login tag is set before the WeChat request is sent, and this
                    // screen finishes right after.
                    SessionManager.loginTag = "login";
                    WXEntryActivity.loginWeixin(PhoneActivity.this, WXEntryActivity.initWeiXin(PhoneActivity.this));
                    finish();
                } else {
                    UIUtils.showToast(PhoneActivity.this, "请勾选隐私权限");
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //浅色状态栏，深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_phone);
        x.view().inject(this);
        // Extras are read before initView, which decides the WeChat option's visibility from
        // unionId.
        openId = getIntent().getStringExtra("openid");
        unionId = getIntent().getStringExtra("unionid");
        nickName = getIntent().getStringExtra("nick_name");
        avatarUrl = getIntent().getStringExtra("avatar");
        initView();
    }
}
