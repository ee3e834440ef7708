/*
 * Drives the detail screen of one buy request: accepting a quote, hiding and unhiding quotes, a
 * dealt request, and cancelling. quotes builds the get_quotation answer queued on Backend before a
 * reload, so each step decides which quotes come back visible, hidden or accepted. openDetail
 * looks up a request in the my_purchase sample and opens the detail with it as the "dataBean"
 * extra, which is how the list opens it. certifiedDealer runs first, so the dealer is signed in
 * before the screen loads.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarNeedListData;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarNeedDetailActivityTest extends PurchaseJobs {

    /** A request in progress, opened from 我的求购, shows its quotes; the dealer accepts one. */
    @Test
    public void dealerAcceptsAQuote() throws Exception {
        CarHallActivity hall = openHall();
        CarNeedActivity need = tapAndOpen(hall.findViewById(R.id.need_layout), CarNeedActivity.class);
        waitFor("the requests", () -> screen(need).contains("3个报价"));
        CarNeedDetailActivity detail = tapAndOpen(row(need, R.id.need_recycler_view, 0), CarNeedDetailActivity.class);
        // Opening the detail fetches that request's quotes by its purchase_id.
        assertEquals(1, sent("/get_quotation/").getInt("purchase_id"));
        waitFor("the quotes", () -> screen(detail).contains("上海诚信二手车行"));
        // The collapsed hidden list leaves its toggle text on screen, and the third seller's name
        // stays off it.
        assertTrue(screen(detail).contains("查看已隐藏"));
        assertFalse(screen(detail).contains("杭州好车汇汽车服务有限公司"));

        // Row 1 of the visible list carries quotation id 2, as the purchase_deal body shows once
        // the dialog is confirmed.
        row(detail, R.id.visible_recycler, 1).findViewById(R.id.tv_deal).performClick();
        assertTrue(dialogTexts().contains("是否选择成交"));
        dialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(2, sent("/purchase_deal/").getInt("quotation_id"));
        // A confirmed deal closes the detail instead of reloading it.
        waitFor("the detail to close", detail::isFinishing);
        assertEquals("操作成功", toast());
    }

    /** Hiding a quote moves it to the hidden list, shown on demand, where it can be shown again; each says so. */
    @Test
    public void hiddenQuotesMoveBetweenTheLists() throws Exception {
        CarNeedDetailActivity detail = openDetail(1);
        waitFor("the quotes", () -> screen(detail).contains("上海诚信二手车行"));

        // The reset and the queued answer must come before the hide tap, because the tap triggers
        // the reload that consumes this answer.
        Backend.reset();
        // quotes(0, false, true, true): no quote has id 0, so none is accepted; quote 1 stays
        // visible while quotes 2 and 3 come back hidden.
        Backend.answer("/muc/v6/cardealers/b2b/android/get_quotation/", quotes(0, false, true, true));
        row(detail, R.id.visible_recycler, 0).findViewById(R.id.tv_hide).performClick();
        assertTrue(sent("/hidden_quotation/").getBoolean("hidden"));
        assertEquals(1, sent("/hidden_quotation/").getInt("quotation_id"));
        waitFor("the toast", () -> "隐藏成功".equals(toast()));
        // The check on Backend.last waits for the reload made after the reset; the item count
        // alone could still be the one from before the hide.
        waitFor("the list again", () -> Backend.last("/get_quotation/") != null
                && ((androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.visible_recycler)).getAdapter().getItemCount() == 1);
        assertFalse(screen(detail).contains("上海诚信二手车行"));

        // The toggle expands the hidden list in place, without a request, and its own text leaves
        // the screen.
        detail.findViewById(R.id.show_hidden_button).performClick();
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.hidden_recycler)).getAdapter().getItemCount());
        assertTrue(screen(detail).contains("上海诚信二手车行"));
        assertFalse(screen(detail).contains("查看已隐藏"));

        // quotes(0, false, false, true) brings quote 2 back into view, so the visible list grows
        // from 1 to 2 once the reload lands.
        Backend.reset();
        Backend.answer("/muc/v6/cardealers/b2b/android/get_quotation/", quotes(0, false, false, true));
        // Row 0 of the hidden list is quote 2, and its hide action reads as the unhide label here.
        View hidden = row(detail, R.id.hidden_recycler, 0);
        assertEquals("取消隐藏", ((android.widget.TextView) hidden.findViewById(R.id.tv_hide)).getText().toString());
        hidden.findViewById(R.id.tv_hide).performClick();
        assertFalse(sent("/hidden_quotation/").getBoolean("hidden"));
        assertEquals(2, sent("/hidden_quotation/").getInt("quotation_id"));
        waitFor("the toast", () -> "取消隐藏成功".equals(toast()));
        waitFor("the list again", () -> ((androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.visible_recycler))
                .getAdapter().getItemCount() == 2);
    }

    /** A dealt request lists the accepted quote alone, marked 已成交, without actions; the others go under 查看已隐藏. */
    @Test
    public void dealtRequestShowsItsDeal() throws Exception {
        // Queued before opening, because the detail fetches its quotes as it starts; quote 2 is
        // the one with status 2.
        Backend.answer("/muc/v6/cardealers/b2b/android/get_quotation/", quotes(2, false, false, true));
        CarNeedDetailActivity dealt = openDetail(3);     // status 2: dealt
        waitFor("the quotes", () -> screen(dealt).contains("上海诚信二手车行"));
        assertEquals(View.GONE, dealt.findViewById(R.id.cancel_button).getVisibility());
        // Only the accepted quote stays visible, even though quote 1 came back with hidden false.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) dealt.findViewById(R.id.visible_recycler)).getAdapter().getItemCount());
        View deal = row(dealt, R.id.visible_recycler, 0);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.tv_deal_2).getVisibility());
        // The accepted row shows its dealt marker and drops the bottom action bar.
        assertEquals(View.GONE, deal.findViewById(R.id.ll_bottom).getVisibility());
        assertTrue(screen(dealt).contains("查看已隐藏"));
        dealt.findViewById(R.id.show_hidden_button).performClick();
        // The two quotes not accepted land in the hidden list, whatever their hidden flag.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) dealt.findViewById(R.id.hidden_recycler)).getAdapter().getItemCount());
    }

    /** A request in progress can be cancelled, after the confirm dialog. */
    @Test
    public void cancelARequestInProgress() throws Exception {
        CarNeedDetailActivity detail = openDetail(1);
        // Cancelling goes through a confirm dialog; the request is sent only on its confirm
        // button.
        detail.findViewById(R.id.cancel_button).performClick();
        assertTrue(dialogTexts().contains("是否取消求购"));
        dialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(1, sent("/cancel_purchase/").getInt("purchase_id"));
        waitFor("the detail to close", detail::isFinishing);
        assertEquals("取消成功", toast());
    }

    /** The detail of the stand-in's request with that id, opened with the extra the lists put. */
    private static CarNeedDetailActivity openDetail(int id) throws Exception {
        // Parses the same sample the list shows with Gson and passes the matching bean. An id
        // missing from the sample ends the test with an AssertionError instead of opening an empty
        // detail.
        certifiedDealer();
        String json = sample("/muc/v6/cardealers/b2b/android/my_purchase/");
        for (CarNeedListData.DataBean bean : new com.google.gson.Gson().fromJson(json, CarNeedListData.class).getData()) {
            if (bean.getId() == id) {
                return open(CarNeedDetailActivity.class, new Intent(app(), CarNeedDetailActivity.class).putExtra("dataBean", bean));
            }
        }
        throw new AssertionError("no request " + id);
    }

    /** get_quotation's answer with the stand-in's three quotes, hidden as given, the one with id dealt accepted. */
    private static String quotes(int dealt, boolean... hidden) {
        // Always builds exactly three quotes, ids 1 to 3, so hidden needs at least three values.
        // Prices are "18" + i + "000": 180000, 181000 and 182000. The quote whose id equals dealt
        // gets status 2 and the rest get 1.
        String[] names = {"北京示例汽车贸易有限公司", "上海诚信二手车行", "杭州好车汇汽车服务有限公司"};
        StringBuilder out = new StringBuilder("{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[");
        for (int i = 0; i < 3; i++) {
            out.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"price\":\"18").append(i).append("000\",")
                    .append("\"create_time\":\"2026-12-01 10:00:00\",\"seller_company\":\"").append(names[i])
                    .append("\",\"seller_mobile\":\"1380000001").append(i).append("\",\"hidden\":").append(hidden[i])
                    .append(",\"status\":").append(i + 1 == dealt ? 2 : 1).append("}");
        }
        return out.append("]}").toString();
    }
}
