/*
 * Checks the high-intent customer list reached from the share statistics, starting with the paged
 * list request and the row shown for a customer. Tapping a customer opens their browsing records,
 * with the nickname, browse count and user id passed along. The contact button copies a nickname
 * and starts another app, and a failed list load closes the screen with a toast.
 */
package com.smart.mdcardealer.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.smart.mdcardealer.R;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareHighIntentionActivityTest extends PublishJobs {

    /** From the share statistics, the high-intent customers and one customer's browsing records. */
    @Test
    public void highIntentCustomersAndTheirRecords() {
        ShareDataActivity share = open(ShareDataActivity.class);
        share.findViewById(R.id.tv_high_intention).performClick();
        ShareHighIntentionActivity customers = open(ShareHighIntentionActivity.class, started());
        // The first page is asked for with ten rows per page.
        assertEquals("{\"size\":10,\"page\":1}", request("/share_candidate_user/").body);
        waitFor("the customers", () -> screen(customers).contains("北京老刘, 8次, 宝马-3系-2019款 325Li M运动套装, 2026-12-01 09:30:00, 联系TA"));

        tap(customers, "北京老刘");
        Intent next = started();
        // The records screen gets nickname and browse count as extras; the count's default of 0
        // makes a missing extra show up as a mismatch.
        assertEquals("北京老刘 8", next.getStringExtra("userNick") + " " + next.getIntExtra("browsing_count", 0));
        ShareLookDetailActivity records = open(ShareLookDetailActivity.class, next);
        // The customer's user id, which the list row does not display, must reach the records
        // request.
        assertTrue(request("/share_candidate_user_detail/").body.contains("\"user_id\":11"));
        waitFor("the records", () -> screen(records).contains("北京老刘, 近7天浏览8次, 浏览了《宝马 3系 2019款 325Li M运动套装》, 2026-12-01 09:30:00"));
    }

    /** "联系TA" copies the nickname and opens WeChat; a failed list says "加载失败" and closes. */
    @Test
    public void contactCopiesTheNicknameAndFailureCloses() {
        ShareHighIntentionActivity customers = open(ShareHighIntentionActivity.class);
        waitFor("the customers", () -> screen(customers).contains("上海小陈"));
        // tap hits the first contact button, the first row's, so that row's nickname is what lands
        // on the clipboard.
        tap(customers, "联系TA");
        assertEquals("已复制微信昵称", toast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("北京老刘", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After copying, the contact button starts an activity in the package named here.
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());

        // A fresh screen opened after this answer reads the failed list; the earlier screen is
        // left as it was.
        Backend.answer("/muc/v6/cardealers/android/v1/share_candidate_user/", "{\"errcode\":500,\"errmsg\":\"busy\"}");
        ShareHighIntentionActivity failed = open(ShareHighIntentionActivity.class);
        waitFor("the screen closed", failed::isFinishing);
        assertEquals("加载失败", toast());
    }
}
