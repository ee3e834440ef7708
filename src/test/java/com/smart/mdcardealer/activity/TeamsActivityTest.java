/*
 * Drives TeamsActivity, the in-app web page, from two entry points: the privacy link of
 * PhoneActivity and a pay intent carrying type, payUrl and orderId. Each test builds the activity
 * through an ActivityController and checks the URL it loaded during create. It then moves the
 * activity to resumed and visible, and calls the WebViewClient hooks by hand, because
 * Robolectric's WebView only records which URL was asked for. The pay test calls the hooks in the
 * order a cashier page would use them: a tel link first, then the result page.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.wxapi.RechargeStateActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamsActivityTest extends AppTest {

    @Test
    public void privacyLinkOfSmsLoginShowsThePolicyPage() {
        PhoneActivity phone = open(PhoneActivity.class);
        phone.findViewById(R.id.privacy_link).performClick();
        // The click only fires an intent, so startedOf hands back that intent and the page is
        // built with exactly the extras PhoneActivity put in it.
        ActivityController<TeamsActivity> controller = build(TeamsActivity.class, startedOf(TeamsActivity.class)).create();
        TeamsActivity page = controller.get();
        WebView web = page.findViewById(R.id.webView);
        // The URL is read before start is called, so it must already have been loaded during
        // create.
        assertEquals("https://home.dealerapp.example/privacy_policy_b.html", shadowOf(web).getLastLoadedUrl());
        controller.start().resume().visible();
        // The finish hook is fed by hand; once it has run, no dialog may be left on screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://home.dealerapp.example/privacy_policy_b.html");
        assertFalse(dialog().isShowing());

        page.findViewById(R.id.backButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageDialsPhoneLinksAndHandsItsResultToRechargeState() {
        Intent pay = new Intent(app(), TeamsActivity.class).putExtra("type", "pay")
                .putExtra("payUrl", "https://api.dealer.example/pay/cashier.html").putExtra("orderId", "M20240001");
        ActivityController<TeamsActivity> controller = build(TeamsActivity.class, pay).create();
        TeamsActivity page = controller.get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://api.dealer.example/pay/cashier.html", shadowOf(web).getLastLoadedUrl());
        controller.start().resume().visible();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A tel: link is sent to the dialler with ACTION_DIAL and the same URI, instead of being
        // loaded in the page.
        client.shouldOverrideUrlLoading(web, "tel:4001234567");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getData().toString());

        // A request for MDStates.html is how the cashier reports its outcome. The request hook,
        // not the navigation hook, reacts to it: it opens RechargeStateActivity with the orderId
        // from the starting intent and finishes the page.
        client.shouldInterceptRequest(web, "https://api.dealer.example/pay/MDStates.html?status=ok");
        Intent result = startedOf(RechargeStateActivity.class);
        assertEquals("M20240001", result.getStringExtra("orderId"));
        assertTrue(page.isFinishing());
    }
}
