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

    @Test
    public void favouritesRemoveOneAndOpenAnother() {
        View root = open(CollectionActivity.class, meRow(R.id.collectionLayout)).getWindow().getDecorView();
        waitFor("the favourites", () -> texts(root).contains("大众 帕萨特 2018款 330TSI 豪华版"));
        assertTrue(texts(root).contains("收藏车辆"));
        View list = root.findViewById(R.id.recyclerView);

        rowWith(list, "宝马 3系 2019款 325Li M运动套装").findViewById(R.id.iv_collection).performClick();
        assertTrue(request("/android/v1/cancel_collection/").body.contains("used_car_id=1"));
        waitFor("the car gone", () -> !texts(root).contains("宝马 3系 2019款 325Li M运动套装"));

        rowWith(list, "大众 帕萨特 2018款 330TSI 豪华版").performClick();
        Intent detail = started();
        assertEquals(CarDetailPersonalActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("car_id", 0));
        assertFalse(texts(root).contains("暂无收藏"));
    }
}
