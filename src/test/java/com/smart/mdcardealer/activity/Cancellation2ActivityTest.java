/*
 * Tests the second step of closing an account. codeStep reaches the screen from the pre-check and
 * checks the code request, type enters digits into the code field, and drag replays a down, two
 * moves and an up through the root view so the slider gets real touch dispatch. A full code shows
 * the slide confirmation, and only a drag that starts on the thumb and reaches the end calls
 * unregister. A refusal resets the slider and the code, and the resend link counts down from 60 s.
 */
package com.smart.mdcardealer.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.view.edit.VerifyCodeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static com.smart.mdcardealer.ShellJobs.codeField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Cancellation2ActivityTest extends AppTest {

    /** Account pre-check → unregister → Cancellation2Activity, with the code sent. */
    static Cancellation2Activity codeStep() {
        CancellationActivity check = CancellationActivityTest.precheck();
        check.findViewById(R.id.unregister_btn).performClick();
        Cancellation2Activity step = open(Cancellation2Activity.class, started());
        // The recorded request shows that the phone number was sent in the body together with the
        // login token t1.
        Backend.Request code = request("/users/v1/send_cust_unregister_code/");
        assertEquals("mobile=13800138000", code.body);
        assertEquals("t1", code.token);
        return step;
    }

    /** Types the code as the keyboard does, into the code view's field. */
    static void type(Cancellation2Activity step, String code) {
        codeField(step.findViewById(R.id.verify_code_view)).getText().append(code);
        settle(50);
    }

    /** A finger put down at fromX on the slider, moved to toX and lifted, as the window hands the touches on. */
    static void drag(SeekBar bar, float fromX, float toX) {
        // Touches go to the root view rather than to the SeekBar, so they pass through normal hit
        // testing; at holds the bar's offset in the window, which keeps fromX and toX relative to
        // the bar.
        View window = bar.getRootView();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, y, 0));
        // The middle move lies halfway between the two points; a drag from 40 to 1000, for
        // example, moves to 520 and then to 1000, 50 ms apart.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + toX, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
        settle(50);
    }

    static float thumbX(SeekBar bar) {
        // The thumb's bounds are relative to the track drawn inside the padding, so adding the
        // left padding and subtracting thumbOffset gives the thumb's centre in the bar's own
        // coordinates.
        return bar.getThumb().getBounds().centerX() + bar.getPaddingLeft() - bar.getThumbOffset();
    }

    @Test
    public void codeAndSlideUnregisterTheAccount() {
        Cancellation2Activity step = codeStep();
        View root = step.getWindow().getDecorView();
        assertTrue(texts(root).contains("注销账号"));
        assertTrue(texts(root).contains("138 0013 8000"));
        assertEquals(View.GONE, step.findViewById(R.id.confirm_layout).getVisibility());
        type(step, "123456");
        assertEquals(View.VISIBLE, step.findViewById(R.id.confirm_layout).getVisibility());

        SeekBar bar = step.findViewById(R.id.slide_verify_bar);
        drag(bar, thumbX(bar), bar.getWidth());
        Backend.Request unregister = request("/muc/v6/b2b/un_register_account/");
        assertEquals("code=123456", unregister.body);
        assertEquals("t1", unregister.token);
        waitFor("the screen closed", step::isFinishing);
        assertFalse(prefs().getBoolean("isLogin", true));
        // Logging out leaves login_token as an empty string rather than removing the key, so the
        // null default is not returned.
        assertEquals("", prefs().getString("login_token", null));
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theSliderCountsOnlyADragFromTheThumbToTheEnd() {
        Cancellation2Activity step = codeStep();
        type(step, "123456");
        SeekBar bar = step.findViewById(R.id.slide_verify_bar);
        assertTrue(bar.getWidth() > 0);

        // Starting at 60% misses the thumb, and a drag from the thumb that stops at 60% falls
        // short; neither moves the progress, and neither calls unregister.
        drag(bar, bar.getWidth() * 0.6f, bar.getWidth());
        assertEquals(0, bar.getProgress());
        drag(bar, thumbX(bar), bar.getWidth() * 0.6f);
        assertEquals(0, bar.getProgress());
        assertNull(Backend.last("/un_register_account/"));

        // The next unregister reply becomes an error with errcode -1, which sends the screen down
        // its refusal path.
        Backend.answer("/muc/v6/b2b/un_register_account/", "{\"errcode\":-1,\"errmsg\":\"验证码错误\"}");
        drag(bar, thumbX(bar), bar.getWidth());
        request("/un_register_account/");
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertEquals(0, bar.getProgress());
        assertTrue(bar.isEnabled());
        assertEquals(View.GONE, step.findViewById(R.id.confirm_layout).getVisibility());
        assertEquals("", ((VerifyCodeView) step.findViewById(R.id.verify_code_view)).getEditContent());
        assertFalse(step.isFinishing());
    }

    @Test
    public void theCodeCanBeSentAgainAfterSixtySeconds() {
        Cancellation2Activity step = codeStep();
        TextView resend = step.findViewById(R.id.resend);
        // After one second the countdown reads 59 and the link is disabled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59s后可重新发送", resend.getText().toString());
        assertFalse(resend.isEnabled());
        // Five digits do not show the confirmation, which six digits did in the first test.
        type(step, "12345");
        assertEquals(View.GONE, step.findViewById(R.id.confirm_layout).getVisibility());

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", resend.getText().toString());
        // Clearing the recorded requests makes sure the send-code request read next is the one
        // made by the resend tap.
        Backend.reset();
        resend.performClick();
        assertEquals("mobile=13800138000", request("/users/v1/send_cust_unregister_code/").body);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59s后可重新发送", resend.getText().toString());
    }
}
