package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.CertificationAuditActivity;
import com.smart.mdcardealer.activity.CollectionActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.ProgressUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MeFragmentTest extends AppTest {

    /**
     * As in a new process: the screens of earlier tests stay subscribed to the static EventBus (nothing destroys
     * them) and would take this test's answers with their own stale prefs; the static admin flag starts false and
     * no progress dialog of an earlier test is left to dismiss.
     */
    @Before
    @After
    public void newProcess() {
        newProcessState();
    }

    public static void newProcessState() {
        EventBus bus = EventBus.getDefault();
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        SessionManager.isAdmin = false;
        ProgressUtils.progressDialog = null;
    }

    /** The stand-in's profile answer, with the certification status and verify_tips replaced. */
    public static String profile(int status, String tips) {
        try {
            String json = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data"),
                    "muc/v6/cardealers/android/v2/profile.json")), StandardCharsets.UTF_8);
            return json.replace("\"status\": 1", "\"status\": " + status).replace("\"verify_tips\": \"\"", "\"verify_tips\": \"" + tips + "\"");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The prefs a login leaves (VerifyActivity: token, user id, phone), with the cached profile. */
    public static void loggedIn(String profile) {
        java.util.regex.Matcher mobile = java.util.regex.Pattern.compile("\"mobile\": \"(\\d+)\"").matcher(profile);
        mobile.find();
        prefs().edit().putBoolean("isLogin", true).putString("login_token", "t1").putBoolean("has_show", true)
                .putInt("user_id", 1).putString("phone", mobile.group(1)).putString("user_info", profile).commit();
    }

    /** Logged in, MainActivity opened, the Me tab tapped and the profile answered; returns the tab's view. */
    public static View meTab(String profile) {
        loggedIn(profile);
        Backend.answer("/muc/v6/cardealers/android/v2/profile/", profile);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_me).performClick();
        request("/muc/v6/cardealers/android/v2/profile/");
        settle(300);
        while (started() != null) {
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** The shown row of a list that holds the text. */
    public static View rowWith(View list, String text) {
        android.view.ViewGroup rows = (android.view.ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Taps the view and returns the class name of the screen it starts. */
    public static String tap(View me, int id) {
        me.findViewById(id).performClick();
        Intent next = started();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsProfileCountersAndServiceQr() {
        View me = meTab(profile(1, ""));
        List<String> texts = texts(me);
        assertTrue(texts.toString(), texts.containsAll(List.of("王磊", "北京鑫源二手车行")));
        assertEquals("2", ((android.widget.TextView) me.findViewById(R.id.deliveryCountText)).getText().toString());
        assertEquals("5", ((android.widget.TextView) me.findViewById(R.id.completedCountText)).getText().toString());
        assertEquals("2", ((android.widget.TextView) me.findViewById(R.id.contractText)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.unreadBadge).getVisibility());

        me.findViewById(R.id.serviceLayout).performClick();
        waitFor("the QR dialog", () -> dialog() != null && dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("拨打客服电话"));
        dialog().findViewById(R.id.callText).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678900", dial.getDataString());

        me.findViewById(R.id.serviceLayout).performClick();
        dialog().findViewById(R.id.loadText).performClick();
        waitFor("the QR saved", () -> "保存成功".equals(toast()));
        try (android.database.Cursor c = app().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).startsWith("service_qrcode.png"));
        }
    }

    @Test
    public void certificationStateDecidesBannerAndGate() {
        View me = meTab(profile(-1, ""));
        assertEquals(View.VISIBLE, me.findViewById(R.id.statusBanner).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.statusIcon).getVisibility());
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.collectionLayout));
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.certifyText));

        me = meTab(profile(0, ""));
        assertEquals(View.VISIBLE, me.findViewById(R.id.statusBanner).getVisibility());
        me.findViewById(R.id.statusIcon).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("认证资料审核中，请耐心等待"));
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.messageIcon));
        me.findViewById(R.id.certifyText).performClick();
        Intent audit = started();
        assertEquals(CertificationAuditActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals("certification", audit.getStringExtra("type"));

        me = meTab(profile(3, "营业执照不清晰"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.auditBanner).getVisibility());
        assertTrue(texts(me).contains("营业执照不清晰"));
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.auditBanner));

        meTab(profile(2, ""));
        assertEquals("账号被禁用", toast());

        me = meTab(profile(1, ""));
        assertEquals(View.GONE, me.findViewById(R.id.statusBanner).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.statusIcon).getVisibility());
        assertEquals(CollectionActivity.class.getName(), tap(me, R.id.collectionLayout));
    }

    @Test
    public void loggedOutTabAsksForLogin() {
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_me).performClick();
        settle(300);
        while (started() != null) {
        }
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f.getView();
            }
        }
        assertTrue(texts(me).contains("登录/注册"));
        assertEquals(PhoneActivity.class.getName(), tap(me, R.id.settingsLayout));
        assertEquals(null, Backend.last("/v2/profile/"));
    }
}
