package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CollectionActivityTest extends AppTest {

    /** Job 65: personal favourites, one removed and another opened; then the wholesale favourites' tab. */
    @Test
    public void favouritesRemoveOneAndOpenAnother() {
        View root = open(CollectionActivity.class, meRow(R.id.collectionLayout)).getWindow().getDecorView();
        waitFor("the favourites", () -> texts(root).contains("大众 帕萨特 2018款 330TSI 豪华版"));
        assertTrue(texts(root).containsAll(java.util.List.of("收藏车辆", "个人车源", "批发车源")));
        View list = root.findViewById(R.id.recyclerView);

        rowWith(list, "宝马 3系 2019款 325Li M运动套装").findViewById(R.id.iv_collection).performClick();
        assertTrue(request("/android/v1/cancel_collection/").body.contains("used_car_id=1"));
        waitFor("the car gone", () -> !texts(root).contains("宝马 3系 2019款 325Li M运动套装"));

        rowWith(list, "大众 帕萨特 2018款 330TSI 豪华版").performClick();
        Intent detail = started();
        assertEquals(CarDetailPersonalActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("car_id", 0));
        assertFalse(texts(root).contains("暂无收藏"));

        // The second tab: the wholesale favourites, such as the Sell tab's 22; one is removed there.
        root.findViewById(R.id.second_tab).performClick();
        View wholesale = root.findViewById(R.id.recyclerview);
        waitFor("the wholesale favourites", () -> texts(wholesale).contains("[北京]本田 雅阁 2019款 260TURBO 豪华版"));
        rowWith(wholesale, "[北京]本田 雅阁 2019款 260TURBO 豪华版").findViewById(R.id.iv_collection).performClick();
        assertEquals("car_id=22", request("/b2b/android/collection_cancel/").body);
        waitFor("the car gone", () -> !texts(wholesale).contains("[北京]本田 雅阁 2019款 260TURBO 豪华版"));
    }
}
