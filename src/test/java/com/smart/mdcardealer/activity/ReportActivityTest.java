/*
 * Follows the credit report from a personal car's detail page: the report icon requests the report
 * for used_car_id=1, and the list must show three pages. Tapping the second page opens
 * BigImageActivity positioned at 2/3, with all three image urls passed in its "list" extra so it
 * can page through them.
 */
package com.smart.mdcardealer.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ReportActivityTest extends CarJobs {

    @Test
    public void reportIconOfPersonalCarShowsTheReportPages() throws Exception {
        CarDetailPersonalActivity car = openFromMain(R.id.rb_home, "宝马 3系", CarDetailPersonalActivity.class);
        // Waits for the detail page to load before its report icon is tapped.
        waitForTextWith(car, "我想要");
        car.findViewById(R.id.iv_report).performClick();
        ReportActivity report = openNext(ReportActivity.class);
        assertEquals("used_car_id=1", request("/get_credit_report/").body);
        RecyclerView pages = report.findViewById(R.id.rv_report);
        waitFor("the report pages", () -> pages.getChildCount() == 3);
        assertEquals("车况报告", ((android.widget.TextView) report.findViewById(R.id.toolbar_title)).getText().toString());

        // Child index 1 is the second page, which is why the viewer shows 2/3.
        pages.getChildAt(1).findViewById(R.id.report_rv_item_pic).performClick();
        BigImageActivity viewer = openNext(BigImageActivity.class);
        waitForTextWith(viewer, "2/3");
        assertEquals(Arrays.asList("https://img.dealer.example/report1_page1.png", "https://img.dealer.example/report1_page2.png",
                "https://img.dealer.example/report1_page3.png"), viewer.getIntent().getSerializableExtra("list"));
    }
}
