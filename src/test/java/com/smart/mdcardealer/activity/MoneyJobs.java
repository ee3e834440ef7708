/*
 * Supplies the profile answers these tests sign in with, the route from the Me tab to the balance
 * screen, and a photo-pick helper that waits for the upload to finish. After every test it resets
 * the payment plugin's result, so a paid result cannot leak into the next test.
 */
package com.smart.mdcardealer.activity;

import android.app.Activity;

import com.gnete.upbc.cashier.GnetePayPlugin;
import com.luck.picture.lib.PictureSelectorActivity;
import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.ProgressUtils;

import org.junit.After;

import java.math.BigDecimal;

import backend.Backend;

/**
 * Shared start of the money and certification jobs (not a test class): a logged-in dealer on the Me tab,
 * with the profile given both as the cached user_info and as the stand-in's answer.
 */
public abstract class MoneyJobs extends AppTest {

    /** The pay stand-in goes back to unpaid. */
    @After
    public void unpaid() {
        GnetePayPlugin.setResultForTests(null, null);
    }

    /** A dealer profile answer: certification status, admin flag, available balance and frozen deposit. */
    protected static String profile(int status, boolean admin, String balance, String frozen) {
        // total_amount is summed with BigDecimal from the two strings, so profile(1, true,
        // "12500.00", "3000.00") gives "15500.00" with two decimals kept; a balance or frozen
        // string that is not a decimal throws NumberFormatException.
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"delivery_count\":0,\"completed_count\":0,\"e_contract\":0,"
                + "\"unread_msg\":0,\"cust\":{\"id\":1,\"name\":\"王磊\",\"mobile\":\"13800138000\",\"company\":\"北京鑫源二手车行\","
                + "\"region\":\"北京\",\"company_info\":{\"id\":1,\"name\":\"北京鑫源二手车行\",\"status\":" + status
                + ",\"is_admin\":" + admin + ",\"balance\":\"" + balance + "\",\"frozen_amount\":\"" + frozen
                + "\",\"total_amount\":\"" + new BigDecimal(balance).add(new BigDecimal(frozen)) + "\"}}}}";
    }

    /** A new user: logged in, nothing filled in, not certified. */
    protected static final String NEW_USER = "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"cust\":{\"id\":7,\"name\":\"\","
            + "\"mobile\":\"13900139000\",\"company\":\"\",\"region\":\"\",\"company_info\":{\"id\":0,\"status\":-1,\"is_admin\":false}}}}";

    /** Me tab → account row → balance screen, with both its requests answered. */
    protected static MoneyActivity moneyScreen(String profile) {
        MainActivity main = meTab(profile);
        main.findViewById(R.id.moneyLayout).performClick();
        MoneyActivity money = openNext(MoneyActivity.class);
        // The screen sends the withdrawal check when it starts; waiting for that request and
        // settling 300 ms leaves the screen with its answers applied before the caller taps
        // anything.
        request("/withdrawal_check/");
        settle(300);
        return money;
    }

    /** Answers the screen's picture-selector start with one picked image file, and waits for its upload. */
    protected static void pick(Activity screen, String name) {
        // Counting the requests before the pick lets the wait look only at later ones, so an
        // earlier PUT cannot end it.
        int before = Backend.requests().size();
        // The picker start the screen made is answered with the single file photo(name) returns.
        answerPicker(screen, next(PictureSelectorActivity.class), photo(name));
        waitFor("the OSS upload of " + name,
                () -> Backend.requests().stream().skip(before).anyMatch(r -> r.method.equals("PUT")));
        // the upload's callback takes down the screen's "正在上传..." dialog before it keeps the image URL
        waitFor("the upload's answer", () -> ProgressUtils.progressDialog == null);
        // PictureSelector ignores a second start within 800 ms of the last one, as a double tap
        settle(900);
    }
}
