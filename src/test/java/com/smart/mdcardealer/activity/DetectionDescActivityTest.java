/*
 * Follows a certified car from the main screen to its condition report and from there into the
 * abnormal-item detail screen, checking the texts shown and the picture list. Two entries are
 * opened. One is a grouped item with two issues and no images. The other is a single scratch,
 * whose one picture opens the big-image viewer with a list holding that picture's url.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class DetectionDescActivityTest extends CarJobs {

    /** The condition report's abnormal items open their detail; one with no pictures too. */
    @Test
    public void abnormalItemOfTheReportShowsItsDetailAndPhotos() throws Exception {
        CarDetailCertificationActivity car = openFromMain(R.id.rb_certification, "宝马 3系",
                CarDetailCertificationActivity.class);
        tapTextWith(car, "查看检测报告");
        CarDetailMsgActivity report = openNext(CarDetailMsgActivity.class);
        tapTextWith(report, "2项异常");
        DetectionDescActivity twoIssues = openNext(DetectionDescActivity.class);
        // The detail's visible texts come in view order: back, title, part, the issues joined by
        // semicolons, then the remedy.
        assertEquals(Arrays.asList("返回", "异常详情", "左前翼子板", "划痕;凹陷", "补漆"), texts(twoIssues.getWindow().getDecorView()));
        // This item's entry in the answer has no images key: its detail shows no pictures.
        assertEquals(0, ((RecyclerView) twoIssues.findViewById(R.id.detectionPicRecyclerView)).getAdapter().getItemCount());

        tapTextWith(report, "划痕");
        DetectionDescActivity scratch = openNext(DetectionDescActivity.class);
        assertEquals(Arrays.asList("返回", "异常详情", "前保险杠", "划痕", "轻微划痕"), texts(scratch.getWindow().getDecorView()));
        settle(300);
        scratch.findViewById(R.id.iv_pic).performClick();
        Intent photo = started();
        assertEquals(BigImageActivity.class.getName(), photo.getComponent().getClassName());
        // The viewer gets the pictures as a serializable list extra, here holding only the one
        // url.
        assertEquals(Collections.singletonList("https://img.dealer.example/cond1.png"), photo.getSerializableExtra("list"));
    }
}
