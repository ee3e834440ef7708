/*
 * Covers the first-run agreement dialog that MainActivity shows while has_show is unset. Agreeing
 * stores has_show and undims the window. MainActivity then starts the SDKs and, with notifications
 * turned off, shows its settings prompt. Disagreeing leaves has_show unset, finishes the activity
 * and exits the process with status 0.
 */
package com.smart.mdcardealer.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgreementFragmentTest extends AppTest {

    @Test
    public void agreeingStoresConsentStartsTheSdksAndAsksForNotifications() {
        prefs().edit().putBoolean("isLogin", true).putString("login_token", "t1").putString("user_info", profile()).commit();
        // Notifications are turned off so that agreeing leads to the prompt checked at the end.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = open(MainActivity.class);
        Dialog agreement = dialog();
        // The dialog cannot be cancelled, so one of its two buttons must be pressed.
        assertFalse(shadowOf(agreement).isCancelable());
        // While the dialog is up the activity window is dimmed to alpha 0.3; agreeing sets it back
        // to 1.0.
        assertEquals(0.3f, main.getWindow().getAttributes().alpha, 0.001f);

        agreement.findViewById(R.id.btn_agree).performClick();
        settle(200);
        assertFalse(agreement.isShowing());
        assertTrue(prefs().getBoolean("has_show", false));
        assertEquals(1.0f, main.getWindow().getAttributes().alpha, 0.001f);
        // MainActivity has taken the "agree" event: the SDKs are started and the notification prompt is up
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("去设置"));
    }

    @Test
    public void disagreeingClosesTheApp() {
        MainActivity main = open(MainActivity.class);
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        // System.exit would end the test JVM, so this manager turns exit into an exception after
        // recording the status; the empty checkPermission lets everything else through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            dialog().findViewById(R.id.btn_disagree).performClick();
        } catch (SecurityException expected) {
            // the app asked the JVM to exit
        } finally {
            // The previous manager is restored in finally, whether or not the click exited.
            System.setSecurityManager(before);
        }
        // exitStatus stays -1 unless exit was called, so 0 shows that a normal exit was asked for.
        assertEquals(0, exitStatus[0]);
        assertTrue(main.isFinishing());
        assertFalse(prefs().getBoolean("has_show", false));
    }
}
