/*
 * Works through the favourites screen's two tabs: personal cars and wholesale cars. Removing a
 * favourite sends a cancel request and drops its row. Clearing invalid cars also posts an EventBus
 * event, which the Cancelled subscriber records. Removing the last wholesale favourite shows the
 * empty layout.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.fragment.CollectionDealerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CollectionActivityTest extends AppTest {

    /** Personal favourites, one removed and another opened; then the wholesale favourites' tab. */
    @Test
    public void favouritesRemoveOneAndOpenAnother() {
        CollectionActivity favourites = open(CollectionActivity.class, meRow(R.id.collectionLayout));
        View root = favourites.getWindow().getDecorView();
        waitFor("the favourites", () -> texts(root).contains("大众 帕萨特 2018款 330TSI 豪华版"));
        assertTrue(texts(root).containsAll(List.of("收藏车辆", "个人车源", "批发车源")));
        View list = root.findViewById(R.id.recyclerView);

        // The heart icon on a row removes that car by its used_car_id.
        rowWith(list, "宝马 3系 2019款 325Li M运动套装").findViewById(R.id.iv_collection).performClick();
        assertTrue(request("/android/v1/cancel_collection/").body.contains("used_car_id=1"));
        waitFor("the car gone", () -> !texts(root).contains("宝马 3系 2019款 325Li M运动套装"));

        // Tapping the row itself opens the personal car detail with its car_id.
        rowWith(list, "大众 帕萨特 2018款 330TSI 豪华版").performClick();
        Intent detail = started();
        assertEquals(CarDetailPersonalActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("car_id", 0));
        assertFalse(texts(root).contains("暂无收藏"));

        // The second tab: the wholesale favourites, such as the Sell tab's 22; one is removed there.
        root.findViewById(R.id.second_tab).performClick();
        // The wholesale tab has its own list, under a different id than the personal one.
        View wholesale = root.findViewById(R.id.recyclerview);
        waitFor("the wholesale favourites", () -> texts(wholesale).contains("[天津]大众 迈腾 2017款 330TSI 领先型"));
        // 清除失效车辆: only the INVALID car 24 leaves, and the other lists hear its id.
        Cancelled cancelled = new Cancelled();
        // Registered before the tap, so the event posted while clearing is caught.
        EventBus.getDefault().register(cancelled);
        root.findViewById(R.id.tv_cancel_invalid).performClick();
        // Only car 24 is in the body, so only the invalid favourite is cleared and the valid one
        // is kept.
        assertEquals("car_id=24", request("/b2b/android/collection_cancel/").body);
        waitFor("the invalid car gone", () -> !texts(wholesale).contains("[天津]大众 迈腾 2017款 330TSI 领先型"));
        assertTrue(texts(wholesale).contains("[北京]本田 雅阁 2019款 260TURBO 豪华版"));
        // ArrayList equality compares elements, so this holds only if the event carried exactly
        // one message equal to the Integer 24.
        assertEquals(List.of(24), cancelled);

        // Reset so the next request read is the one sent by this removal.
        Backend.reset();
        rowWith(wholesale, "[北京]本田 雅阁 2019款 260TURBO 豪华版").findViewById(R.id.iv_collection).performClick();
        assertEquals("car_id=22", request("/b2b/android/collection_cancel/").body);
        // The empty notice belongs to the wholesale fragment's view.
        View empty = fragment(favourites, CollectionDealerFragment.class).getView().findViewById(R.id.rl_empty_layout);
        waitFor("the empty notice", empty::isShown);
    }

    public static class Cancelled extends ArrayList<Object> {
        @Subscribe
        public void on(MsgEvent event) {
            if (event.getTag().equals("cancelAllCollection")) add(event.getMsg());
        }
    }
}
