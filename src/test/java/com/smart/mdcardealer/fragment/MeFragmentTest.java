/*
 * Checks the Me tab for each certification status of the signed-in profile, along with its
 * counters, the customer-service QR dialog and the logged-out state. profile(status, tips) derives
 * each variant from the default profile JSON by text replacement. me() then builds a fresh tab
 * signed in with that variant, so each status in a test gets its own view. Taps are checked by the
 * screen they start.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.CertificationAuditActivity;
import com.smart.mdcardealer.activity.CollectionActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MeFragmentTest extends AppTest {

    /** The stand-in's profile answer, with the certification status and verify_tips replaced. */
    public static String profile(int status, String tips) {
        // Plain text replacement only takes effect if the default profile contains exactly
        // "status": 1 and "verify_tips": "" with that spacing; otherwise the JSON comes back
        // unchanged and stays at status 1. For example, profile(3, "x") gives status 3 with
        // verify_tips x.
        return profile().replace("\"status\": 1", "\"status\": " + status)
                .replace("\"verify_tips\": \"\"", "\"verify_tips\": \"" + tips + "\"");
    }

    /** The Me tab's view, signed in with this profile, which the stand-in answers too. */
    private static View me(String profile) {
        return fragment(meTab(profile), MeFragment.class).getView();
    }

    /** Taps the view and returns the class name of the screen it starts. */
    private static String tap(View me, int id) {
        me.findViewById(id).performClick();
        return startedClass();
    }

    /** The Me tab's header, counters, data row and the customer-service QR. */
    @Test
    public void meTabShowsProfileCountersAndServiceQr() {
        View me = me(profile(1, ""));
        List<String> texts = texts(me);
        assertTrue(texts.toString(), texts.containsAll(List.of("王磊", "北京鑫源二手车行")));
        assertEquals("2", ((android.widget.TextView) me.findViewById(R.id.deliveryCountText)).getText().toString());
        assertEquals("5", ((android.widget.TextView) me.findViewById(R.id.completedCountText)).getText().toString());
        assertEquals("2", ((android.widget.TextView) me.findViewById(R.id.contractText)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.unreadBadge).getVisibility());
        // The data row: local cars shot and put on sale, asked for as the data screen's first view.
        assertEquals("{\"date_type\":\"5\"}", request("/v2/get_user_analysis/").body);
        // The data row fills in only after that request is answered, hence the wait before reading
        // it.
        waitFor("the data row", () -> "40".equals(((android.widget.TextView) me.findViewById(R.id.shelvesCountText)).getText().toString()));
        assertEquals("14", ((android.widget.TextView) me.findViewById(R.id.auctionCountText)).getText().toString());
        // The three values agree with each other: 14 of 40 is 35%.
        assertEquals("35%", ((android.widget.TextView) me.findViewById(R.id.percentText)).getText().toString());

        me.findViewById(R.id.serviceLayout).performClick();
        waitFor("the QR dialog", () -> dialog() != null && dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("拨打客服电话"));
        // The call button starts a dial intent with the service number; it does not place the call
        // directly.
        dialog().findViewById(R.id.callText).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678900", dial.getDataString());

        me.findViewById(R.id.serviceLayout).performClick();
        dialog().findViewById(R.id.loadText).performClick();
        waitFor("the QR saved", () -> "保存成功".equals(toast()));
        // The saved QR must appear in the shared image store; startsWith allows for a suffix added
        // to the display name.
        try (android.database.Cursor c = app().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0), c.getString(0).startsWith("service_qrcode.png"));
        }
    }

    /**
     * Walks through the statuses. -1 and 0 show the status banner and send gated rows to
     * certification, while under review (0) the certify link opens the audit screen instead. 3
     * shows the rejection tips in the audit banner, which leads to certification. 2 only toasts
     * that the account is disabled. 1 hides the banner and opens the collection.
     */
    @Test
    public void certificationStateDecidesBannerAndGate() {
        View me = me(profile(-1, ""));
        assertEquals(View.VISIBLE, me.findViewById(R.id.statusBanner).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.statusIcon).getVisibility());
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.collectionLayout));
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.certifyText));

        me = me(profile(0, ""));
        assertEquals(View.VISIBLE, me.findViewById(R.id.statusBanner).getVisibility());
        me.findViewById(R.id.statusIcon).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("认证资料审核中，请耐心等待"));
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.messageIcon));
        me.findViewById(R.id.certifyText).performClick();
        Intent audit = started();
        assertEquals(CertificationAuditActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals("certification", audit.getStringExtra("type"));

        me = me(profile(3, "营业执照不清晰"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.auditBanner).getVisibility());
        assertTrue(texts(me).contains("营业执照不清晰"));
        assertEquals(CertificationActivity.class.getName(), tap(me, R.id.auditBanner));

        // No view is kept here: a disabled account only shows the toast.
        me(profile(2, ""));
        assertEquals("账号被禁用", toast());

        me = me(profile(1, ""));
        assertEquals(View.GONE, me.findViewById(R.id.statusBanner).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.statusIcon).getVisibility());
        assertEquals(CollectionActivity.class.getName(), tap(me, R.id.collectionLayout));
    }

    @Test
    public void loggedOutTabAsksForLogin() {
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = openMain(R.id.rb_me);
        settle(300);
        startedAll();
        View me = fragment(main, MeFragment.class).getView();
        assertTrue(texts(me).contains("登录/注册"));
        assertEquals(PhoneActivity.class.getName(), tap(me, R.id.settingsLayout));
        // Logged out, the tab never asks for the profile.
        assertEquals(null, Backend.last("/v2/profile/"));
    }
}
