/*
 * Tests the inspection report screen. It has a title strip of sections with count badges and a
 * list of each section's items, and it is reached from a certified car's detail or opened with
 * car_id 1. The second test edits the initial_condition answer's car_condition and shows that
 * sections come from the server data. Item labels are looked up in the vehicle_condition_4-a.json
 * file it fetches.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class CarDetailMsgActivityTest extends CarJobs {

    @Test
    public void certifiedCarReportListsEachSectionWithItsAbnormalItems() throws Exception {
        CarDetailCertificationActivity car = openFromMain(R.id.rb_certification, "宝马 3系",
                CarDetailCertificationActivity.class);
        tapTextWith(car, "查看检测报告");
        CarDetailMsgActivity report = openNext(CarDetailMsgActivity.class);
        waitForTextWith(report, "左前翼子板");
        // The 2 after the first section title is that section's badge. The other sections show no
        // badge text.
        assertEquals(Arrays.asList("车身外观", "2", "内饰", "发动机舱", "底盘"), titles(report));
        assertEquals(Arrays.asList("车身外观", "前保险杠", "划痕", "左前翼子板", "2项异常", "右后车门", "内饰", "座椅", "中控台",
                "发动机舱", "机油", "冷却液", "底盘", "减震器", "排气管"),
                texts(report.findViewById(R.id.car_detection_rv)));
        assertEquals(View.VISIBLE, report.findViewById(R.id.report_icon).getVisibility());
    }

    @Test
    public void sectionCountsTheItemsTheServerSentAndEachItemShowsItsState() throws Exception {
        certifiedDealer();
        String condition = "\"car_condition\": {\"version\": 1,"
                + "\"事故排查\": {\"左A柱\": {\"options\": [\"2\"]}, \"右B柱\": {\"options\": [\"-1\"], \"remark\": \"轻微变形\"},"
                + " \"前纵梁\": {\"options\": []}},"
                + "\"泡水排查\": {\"座椅滑轨\": {\"options\": [\"1\", \"2\"]}, \"安全带\": {\"options\": [\"9\"]}},"
                + "\"火烧排查\": {\"防火墙\": {\"remark\": \"\"}}}";
        String path = "/muc/v6/cardealers/v2/initial_condition/";
        String answer = sample(path);
        // The answer is cut at car_condition and the new object is spliced in. The two closing
        // braces end the objects the cut removed, so car_condition has to be the last field in the
        // sample's data.
        Backend.answer(path, answer.substring(0, answer.indexOf("\"car_condition\"")) + condition + "}}");
        CarDetailMsgActivity report = open(CarDetailMsgActivity.class,
                new Intent(app(), CarDetailMsgActivity.class).putExtra("car_id", 1));
        waitForTextWith(report, "座椅滑轨");
        // The report fetches this template file, which is where the item labels come from.
        assertNotNull(Backend.last("/common/vehicle_condition_4-a.json"));
        // The badges 3, 2 and 1 count the items under each section key as sent. The fire-check
        // section shows 1 for its single key, even though the list below also shows 发动机线束 from the
        // template.
        assertEquals(Arrays.asList("事故排查", "3", "泡水排查", "2", "火烧排查", "1", "车身外观"), titles(report));
        // Option "2" shows as a named state, "-1" with a remark shows the remark after 其他, and an
        // empty options list shows the bare item name. Two options count as 2项异常, and option "9"
        // counts as 1项异常.
        assertEquals(Arrays.asList("事故排查", "左A柱", "切割焊接", "右B柱", "其他: 轻微变形", "前纵梁",
                "泡水排查", "座椅滑轨", "2项异常", "安全带", "1项异常", "火烧排查", "发动机线束", "防火墙",
                "车身外观", "前保险杠", "左前翼子板"), texts(report.findViewById(R.id.car_detection_rv)));
    }

    /** The section title strip: each title, followed by its count badge when shown. */
    private static List<String> titles(CarDetailMsgActivity report) {
        // `texts` of the strip gives each title and its badge in display order.
        RecyclerView strip = report.findViewById(R.id.car_detection_title_rv);
        return texts(strip);
    }
}
