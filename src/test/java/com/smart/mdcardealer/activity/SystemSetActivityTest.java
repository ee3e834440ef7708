/*
 * Checks the settings screen's version row. On opening, the screen asks the version endpoint and
 * shows a dot when a newer release is offered. Tapping the row either shows an update dialog that
 * starts UpdateService with the download URL, or toasts that the app is current. openFromMeTab
 * lets each test choose the version answer before the screen opens.
 */
package com.smart.mdcardealer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.services.UpdateService;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemSetActivityTest extends AppTest {

    private static final String VERSION = "/muc/v6/cardealers/android/v1/version/";

    /** Settings as the Me tab's settings row opens it, once its version check is answered. */
    private static SystemSetActivity openFromMeTab(String versionAnswer) {
        // The Me tab is reached first, so its own requests are made before the reset.
        Intent intent = meRow(R.id.settingsLayout);
        // Clearing the backend here drops earlier requests, so request(VERSION) below can only
        // match the settings screen's call.
        Backend.reset();
        // A null answer keeps the default, which the second test shows means no newer version.
        if (versionAnswer != null) {
            Backend.answer(VERSION, versionAnswer);
        }
        SystemSetActivity settings = follow(intent, SystemSetActivity.class);
        request(VERSION);
        settle(300);
        return settings;
    }

    @Test
    public void versionRowOffersTheNewerReleaseAndDownloadsIt() {
        SystemSetActivity settings = openFromMeTab("{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"version_code\":\"2\",\"version_name\":\"1.1.0\","
                + "\"description\":\"修复已知问题\",\"download_url\":\"https://home.dealerapp.example/download/mdcardealer-1.1.0.apk\","
                + "\"force_update\":false}}");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dot).getVisibility());
        settings.findViewById(R.id.version_layout).performClick();
        Dialog offer = dialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("最新版本：1.1.0"));
        // Confirming starts UpdateService, not an activity, with the download URL as its url
        // extra.
        offer.findViewById(R.id.sure).performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://home.dealerapp.example/download/mdcardealer-1.1.0.apk", download.getStringExtra("url"));
    }

    @Test
    public void versionRowSaysSoWhenAlreadyCurrent() {
        SystemSetActivity settings = openFromMeTab(null);
        assertEquals(View.GONE, settings.findViewById(R.id.dot).getVisibility());
        settings.findViewById(R.id.version_layout).performClick();
        assertEquals("当前已是最新版本", toast());
        // When the app is current, no service is started.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
