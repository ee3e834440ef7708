/*
 * Covers VerifyActivity, the SMS code screen, reached as a user reaches it: number typed into
 * PhoneActivity, privacy box ticked, next pressed. The tests put a code into the code view, wait
 * for the login request at the test Backend, then check prefs, the toast and whether the screen
 * finishes. A Backend.answer meant for a screen's request is set before that screen is opened,
 * because the code is sent as the screen comes up and the login is sent when the code is set.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import java.time.Duration;

import backend.Backend;

import static com.smart.mdcardealer.ShellJobs.codeField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyActivityTest extends AppTest {

    /** The code screen as the SMS login screen opens it for this number. */
    private static VerifyActivity openFor(String digits) {
        PhoneActivity phone = PhoneActivityTest.openFromLoginGate();
        PhoneActivityTest.type(phone.findViewById(R.id.phone), digits);
        ((CheckBox) phone.findViewById(R.id.cb_privacy)).setChecked(true);
        phone.findViewById(R.id.next_button).performClick();
        // The next button only starts an intent, so that intent is reused to open the code screen
        // with PhoneActivity's extras.
        return open(VerifyActivity.class, startedOf(VerifyActivity.class));
    }

    @Test
    public void enteredCodeLogsInAndRestartsHome() {
        VerifyActivity verify = openFor("13800138000");
        assertEquals("mobile=13800138000", request("/users/v1/send_cust_ver_code/").body);
        // The number is shown grouped 3-4-4; for example 13800138000 shows as 138 0013 8000.
        assertTrue(texts(verify.getWindow().getDecorView()).contains("138 0013 8000"));

        // Setting the six digits is enough to send the login; no button is pressed.
        codeField(verify.findViewById(R.id.verifyCodeView)).setText("123456");
        // Only the start of the body is compared, because more fields follow the code.
        assertTrue(request("/v1/ver_code_login/").body.startsWith("mobile=13800138000&ver_code=123456&"));
        // A good code finishes this screen, starts MainActivity and stores the login flag, the
        // token from the login answer and the number.
        waitFor("home", verify::isFinishing);
        assertNotNull(startedOf(MainActivity.class));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("sample-login-token-0001", prefs().getString("login_token", ""));
        assertEquals("13800138000", prefs().getString("phone", ""));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndEmptiesTheBoxes() {
        // Registered before the screen opens, so the login this test sends gets errcode -1, and
        // its errmsg is what the toast must show.
        Backend.answer("/muc/v6/cardealers/android/v1/ver_code_login/", "{\"errcode\":-1,\"errmsg\":\"验证码错误\"}");
        VerifyActivity verify = openFor("13800138000");
        EditText code = codeField(verify.findViewById(R.id.verifyCodeView));
        code.setText("654321");
        // Waits until the login has gone out before polling for the toast.
        request("/v1/ver_code_login/");
        waitFor("the message", () -> "验证码错误".equals(toast()));
        // The code boxes are emptied for a new try, and the screen stays open without a login.
        assertEquals("", code.getText().toString());
        assertFalse(verify.isFinishing());
        assertFalse(prefs().getBoolean("isLogin", false));
    }

    @Test
    public void resendCountsDownAndIsOfferedAgainWhenSendingFails() {
        VerifyActivity verify = openFor("13800138000");
        TextView resend = verify.findViewById(R.id.resendButton);
        // One second after the send, the countdown reads 59s, which means it started at 60; the
        // button is disabled while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s后可重新发送", resend.getText().toString());
        assertFalse(resend.isEnabled());

        // A failing send ends the countdown at once. The error answer is set before the screen is
        // reopened with the same intent, and then the button text and its enabled state come back,
        // with errmsg as the toast.
        Backend.answer("/muc/v6/users/v1/send_cust_ver_code/", "{\"errcode\":-1,\"errmsg\":\"发送太频繁\"}");
        VerifyActivity again = open(VerifyActivity.class, verify.getIntent());
        TextView resendAgain = again.findViewById(R.id.resendButton);
        waitFor("the resend offer", () -> "重新获取验证码".equals(resendAgain.getText().toString()));
        assertTrue(resendAgain.isEnabled());
        assertEquals("发送太频繁", toast());
    }

    @Test
    public void resendWithoutNumberAsksForItAgain() {
        // With an empty phone extra the resend click has no number to send, so it shows a toast
        // and closes the screen.
        VerifyActivity verify = open(VerifyActivity.class, new Intent(app(), VerifyActivity.class).putExtra("phone", ""));
        verify.findViewById(R.id.resendButton).performClick();
        assertEquals("请重新输入手机号码", toast());
        assertTrue(verify.isFinishing());
    }
}
