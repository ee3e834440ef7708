/*
 * Covers the other settings rows: cache size and clearing, the pages the rows open, switching
 * identity and logging out. Logging out must clear the stored login and the admin flag before the
 * app restarts at the splash screen. The second test follows that restart through to the Me tab's
 * signed-out header. settings opens the screen from the Me tab's row, as a user reaches it.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings apart from the version row, which SystemSetActivityTest covers. */
public class SystemSetJobsTest extends AppTest {

    /** Me tab → settings row → SystemSetActivity. */
    static SystemSetActivity settings() {
        return open(SystemSetActivity.class, meRow(R.id.settingsLayout));
    }

    @Test
    public void settingsClearCacheAndOpenTheirPages() throws Exception {
        // A file of 3 × 1024 × 1024 = 3145728 bytes in the cache directory makes the shown size
        // start with 3 and end in MB.
        File cached = new File(app().getCacheDir(), "picture.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SystemSetActivity settings = settings();
        View root = settings.getWindow().getDecorView();
        assertTrue(texts(root).contains("V 1.0.0"));
        String size = texts(root.findViewById(R.id.cache_size_text)).get(0);
        assertTrue(size, size.startsWith("3") && size.endsWith("MB"));
        settings.findViewById(R.id.clear_cache_layout).performClick();
        // Clearing deletes the cache files and shows 0K.
        assertEquals("0K", texts(root.findViewById(R.id.cache_size_text)).get(0));
        assertFalse(cached.exists());

        settings.findViewById(R.id.privacy_layout).performClick();
        Intent privacy = started();
        assertEquals(TeamsActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy and team pages are both TeamsActivity, told apart by the type extra.
        assertEquals("privacy", privacy.getStringExtra("type"));
        settings.findViewById(R.id.team_layout).performClick();
        assertEquals("team", started().getStringExtra("type"));
        settings.findViewById(R.id.feedback_layout).performClick();
        assertEquals(FeedbackActivity.class.getName(), startedClass());
        settings.findViewById(R.id.cancellation_layout).performClick();
        assertEquals(CancellationActivity.class.getName(), startedClass());

        settings.findViewById(R.id.change_identity).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定切换身份？"));
        dialog().findViewById(R.id.sure).performClick();
        // Confirming the identity switch starts no screen and leaves settings open.
        assertNull(started());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndRestartsAtSplash() {
        SystemSetActivity settings = settings();
        // Set to true first so the test can see logout reset it.
        SessionManager.isAdmin = true; // as the staff list leaves it for the admin
        settings.findViewById(R.id.logout_text).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定退出登录？"));
        dialog().findViewById(R.id.sure).performClick();

        // isLogin is read with a default of true, so false proves logout wrote false.
        assertFalse(prefs().getBoolean("isLogin", true));
        // With a default of null, reading "" proves token and user info are overwritten with empty
        // strings, not removed.
        assertEquals("", prefs().getString("login_token", null));
        assertEquals("", prefs().getString("user_info", null));
        assertFalse(SessionManager.isAdmin);
        assertTrue(settings.isFinishing());
        Intent splash = started();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Following the splash into MainActivity checks that the app now starts signed out.
        open(SplashActivity.class, splash);
        MainActivity main = open(MainActivity.class, started());
        main.findViewById(R.id.rb_me).performClick();
        settle(300);
        // The signed-out header shows the login/register prompt.
        assertTrue(texts(main.findViewById(R.id.headerLayout)).contains("登录/注册"));
    }
}
