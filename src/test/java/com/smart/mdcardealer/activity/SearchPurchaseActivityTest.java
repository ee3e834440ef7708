/*
 * Drives the buy-request search against the test backend. One test enters from the car hall,
 * searches a keyword, then changes city, checking each request body and the saved search history.
 * The other opens the search screen directly to check the empty-keyword toast and the failure
 * toast. Backend.reset separates the requests, so sent reads only the request made by the step
 * being tested.
 */
package com.smart.mdcardealer.activity;

import android.widget.EditText;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;

public class SearchPurchaseActivityTest extends PurchaseJobs {

    /** From the hall's search box, search a keyword, see the requests, then change the city. */
    @Test
    public void dealerSearchesBuyRequests() throws Exception {
        CarHallActivity hall = openHall();
        SearchPurchaseActivity search = tapAndOpen(hall.findViewById(R.id.search_edit), SearchPurchaseActivity.class);
        request("/get_purchase/");                    // the hall's own list
        // Clears the hall's own list request, so the next sent call can only see the search's
        // request.
        Backend.reset();
        ((EditText) search.findViewById(R.id.search_input)).setText("宝马");
        search.findViewById(R.id.search_btn).performClick();
        JSONObject body = sent("/get_purchase/");
        assertEquals("宝马", body.getString("keyword"));
        assertEquals("全国", body.getString("region"));
        waitFor("the results", () -> screen(search).contains("宝马-3系"));
        // The history is saved as a JSON array of keywords, here holding only the one just
        // searched.
        assertEquals("[\"宝马\"]", prefs().getString("search_need_history", ""));

        // Reset again so the city change's request is the only one sent can read.
        Backend.reset();
        search.findViewById(R.id.city_text).performClick();
        SortCityActivity cities = open(SortCityActivity.class, started());
        waitFor("the cities", () -> screen(cities).contains("上海"));
        tapText(cities, "上海");
        // Changing city sends a new search that keeps the keyword and replaces only the region.
        body = sent("/get_purchase/");
        assertEquals("上海", body.getString("region"));
        assertEquals("宝马", body.getString("keyword"));
    }

    /** An empty keyword is refused; a failed search says so. */
    @Test
    public void emptyKeywordAndFailedSearch() throws Exception {
        certifiedDealer();
        SearchPurchaseActivity search = open(SearchPurchaseActivity.class,
                new android.content.Intent(app(), SearchPurchaseActivity.class).putExtra("address", "全国"));
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", toast());

        // This search is answered with errcode 500, which the screen must report with the failure
        // toast instead of a result list.
        Backend.answer("/muc/v6/cardealers/b2b/android/get_purchase/", "{\"errcode\":500,\"errmsg\":\"busy\"}");
        ((EditText) search.findViewById(R.id.search_input)).setText("奥迪");
        search.findViewById(R.id.search_btn).performClick();
        waitFor("the failure toast", () -> "搜索失败，请重试！".equals(toast()));
    }
}
