/*
 * Exercises the main screen's entry and navigation rules. The splash hands off to it, and its
 * radio tabs and pager move together. The centre publish button and the gated tabs route by login
 * and certification state, and back needs a second press within a time window to leave. The tests
 * also cover the version check: its answer can show an optional or a forced update dialog, whose
 * button starts the download service and then an install prompt. Errors from that same request
 * clear the login only for errcode 401. Several tests set the has_show preference first; the
 * launcher test, which leaves it unset, sees the agreement dialog.
 */
package com.smart.mdcardealer.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.services.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherOpensMainWithAgreementOverHomeList() {
        open(SplashActivity.class);
        Intent next = started();
        // With no signed-in user, the splash still starts MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = open(MainActivity.class, next);
        request("/muc/v6/cardealers/android/v2/used_car_list/");
        waitFor("the home list", () -> texts(main.getWindow().getDecorView()).toString().contains("宝马"));
        // The agreement dialog shows on top of the loaded home list.
        assertTrue(dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("同意"));
    }

    private static final String VERSION = "/muc/v6/cardealers/android/v1/version/";

    /** The version answer of a newer release (installed: versionCode 1). */
    private static String newerVersion(boolean force) {
        // version_code 2 is compared with the installed 1. force is written into the JSON as a
        // bare boolean, true or false.
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"version_code\":\"2\",\"version_name\":\"1.1.0\","
                + "\"description\":\"修复已知问题\",\"download_url\":\"https://home.dealerapp.example/download/mdcardealer-1.1.0.apk\","
                + "\"force_update\":" + force + "}}";
    }

    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private static int checkedTab(MainActivity main) {
        return ((RadioGroup) main.findViewById(R.id.rg_main)).getCheckedRadioButtonId();
    }

    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchPagesAndCentreButtonOpensPublishForCertifiedDealer() {
        signIn(profile());
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_sell).performClick();
        // Pager indices don't follow the tab order: sell is page 2, certification page 1 and me
        // page 3.
        assertEquals(2, page(main));
        main.findViewById(R.id.rb_certification).performClick();
        assertEquals(1, page(main));
        main.findViewById(R.id.rb_me).performClick();
        assertEquals(3, page(main));

        // For a signed-in certified dealer, the centre button starts the publish screen directly.
        main.findViewById(R.id.publish_car).performClick();
        assertNotNull(startedOf(PublishCarActivity.class));
    }

    @Test
    public void loggedOutUserIsSentToLoginAndUncertifiedDealerToCertification() {
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_certification).performClick();
        // With no one signed in, the gated tab is refused: the group falls back to home and page
        // 0, and the phone login screen starts.
        assertEquals(R.id.rb_home, checkedTab(main));
        assertEquals(0, page(main));
        assertNotNull(startedOf(PhoneActivity.class));
        main.findViewById(R.id.publish_car).performClick();
        assertNotNull(startedOf(PhoneActivity.class));

        // Replacing status 1 with 0 in the profile signs in an uncertified dealer, and publish
        // then starts certification instead of login.
        signIn(profile().replace("\"status\": 1", "\"status\": 0"));
        main.findViewById(R.id.publish_car).performClick();
        assertNotNull(startedOf(CertificationActivity.class));
    }

    @Test
    public void secondBackWithinOneAndAHalfSecondsLeavesForTheHomeScreen() {
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = open(MainActivity.class);
        pressBack(main);
        // The first back only shows a toast and starts nothing.
        assertEquals("再按一次退出", toast());
        assertNull(started());
        pressBack(main);
        // The second press within the window starts an intent with the home category.
        Intent home = started();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // After 1.6 seconds the 1.5-second window has passed, so the next press counts as a first
        // one again: no intent, and the activity stays open.
        settle(1600);
        pressBack(main);
        assertNull(started());
        assertFalse(main.isFinishing());
    }

    @Test
    public void newIntentPositionSelectsSellOrHomeTab() {
        signIn(profile());
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity main = controller.get();
        // position 1 selects the sell tab and page 2; an intent without the extra goes back to
        // home and page 0.
        controller.newIntent(new Intent(app(), MainActivity.class).putExtra("position", 1));
        assertEquals(R.id.rb_sell, checkedTab(main));
        assertEquals(2, page(main));
        controller.newIntent(new Intent(app(), MainActivity.class));
        assertEquals(R.id.rb_home, checkedTab(main));
        assertEquals(0, page(main));
    }

    @Test
    public void notificationPromptOpensAppSettingsForLoggedInUser() {
        signIn(profile());
        // Notifications are turned off on the shadow manager, so the prompt appears when the
        // screen opens.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        open(MainActivity.class);
        Dialog prompt = dialog();
        prompt.findViewById(R.id.go_settings).performClick();
        Intent settings = started();
        // The settings intent targets this app's details page through a package uri, and the click
        // also dismisses the prompt.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.smart.mdcardealer", settings.getData().toString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void updateDownloadsTheApkAndOffersToInstallIt() throws Exception {
        prefs().edit().putBoolean("has_show", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Backend.answer(VERSION, newerVersion(false));
        // The download answers with the text apk-1.1.0, which is compared below with the saved
        // file's contents.
        Backend.answer("/download/mdcardealer-1.1.0.apk", "apk-1.1.0");
        open(MainActivity.class);
        waitFor("the update dialog", () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("立即更新"));
        Dialog update = dialog();
        assertEquals("[修复已知问题, 最新版本：1.1.0, 立即更新, 稍后再说]", texts(update.getWindow().getDecorView()).toString());
        update.findViewById(R.id.right_now).performClick();
        // The update button starts UpdateService, not an activity. Robolectric only records
        // started services, so the test builds and starts that service itself.
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());

        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        waitFor("the install dialog", () -> shadowOf(app()).peekNextStartedActivity() != null);
        DialogUtilsActivity install = open(DialogUtilsActivity.class, started());
        assertEquals("下载完成，是否立即安装?", ((TextView) install.findViewById(R.id.message_text)).getText().toString());
        // The install screen receives the downloaded File as the result extra.
        File apk = (File) install.getIntent().getSerializableExtra("result");
        assertEquals("apk-1.1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        install.findViewById(R.id.confirm_button).performClick();
        Intent installer = started();
        // Confirming starts a view intent typed as an Android package archive and closes the
        // prompt.
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(install.isFinishing());
    }

    @Test
    public void forcedUpdateHidesLaterAndCannotBeDismissed() {
        prefs().edit().putBoolean("has_show", true).commit();
        Backend.answer(VERSION, newerVersion(true));
        open(MainActivity.class);
        // Waiting on the later view tells the update dialog apart from any other dialog.
        waitFor("the update dialog", () -> dialog() != null && dialog().findViewById(R.id.later) != null);
        Dialog forced = dialog();
        assertEquals(View.GONE, forced.findViewById(R.id.later).getVisibility());
        // A forced dialog hides later and cannot be cancelled.
        assertFalse(shadowOf(forced).isCancelable());

        Backend.answer(VERSION, newerVersion(false));
        open(MainActivity.class);
        // The second open must show a new dialog, not the forced one still held.
        waitFor("the update dialog", () -> dialog() != forced && dialog().findViewById(R.id.later) != null);
        Dialog optional = dialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.later).getVisibility());
        optional.findViewById(R.id.later).performClick();
        assertFalse(optional.isShowing());
    }

    @Test
    public void expiredLoginSendsTheUserBackToSplash() {
        signIn(profile());
        // errcode 401 on the version request counts as an expired login.
        Backend.answer(VERSION, "{\"errcode\":401,\"errmsg\":\"token已失效\"}");
        MainActivity main = open(MainActivity.class);
        request(VERSION);
        waitFor("the splash screen", main::isFinishing);
        assertNotNull(startedOf(SplashActivity.class));
        assertEquals("登录过期，请重新登录", toast());
        // Sign-out sets isLogin false and sets the token to an empty string instead of removing
        // it, since a null default comes back as "".
        assertFalse(prefs().getBoolean("isLogin", true));
        assertEquals("", prefs().getString("login_token", null));
    }

    /** Another error, even one whose message holds "401", is only shown. */
    @Test
    public void otherErrorKeepsTheUserSignedIn() {
        signIn(profile());
        // errcode -1 only shows errmsg as a toast, exactly as given.
        Backend.answer(VERSION, "{\"errcode\":-1,\"errmsg\":\"手机号13800001401已注册\"}");
        MainActivity main = open(MainActivity.class);
        request(VERSION);
        waitFor("the message", () -> "手机号13800001401已注册".equals(toast()));
        assertFalse(main.isFinishing());
        assertTrue(prefs().getBoolean("isLogin", false));
    }
}
