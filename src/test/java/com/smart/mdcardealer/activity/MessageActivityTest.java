/*
 * Drives the message centre from the Me tab's message row through marking everything read and
 * opening one category. It waits for the categories to load and checks which rows carry an unread
 * dot. Marking all read must send read_all to set_to_read and then fetch the inbox statistics
 * again, so the wait counts two statistics requests.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageActivityTest extends AppTest {

    @Test
    public void messageCentreMarksAllReadAndOpensACategory() {
        MessageActivity messages = open(MessageActivity.class, meRow(R.id.messageIcon));
        View root = messages.getWindow().getDecorView();
        waitFor("the categories", () -> texts(root).contains("车辆提醒"));
        assertTrue(texts(root).containsAll(List.of("消息通知", "账户变动", "交易通知", "您出价的宝马 3系 2019款 325Li M运动套装已成交")));
        View list = root.findViewById(R.id.message_list);
        assertEquals(View.VISIBLE, rowWith(list, "交易通知").findViewById(R.id.tv_msgPoint).getVisibility());
        assertEquals(View.GONE, rowWith(list, "车辆提醒").findViewById(R.id.tv_msgPoint).getVisibility());

        messages.findViewById(R.id.read_all_button).performClick();
        assertTrue(request("/cardealers/v1/set_to_read/").body.contains("\"read_all\":true"));
        waitFor("the counts fetched again", () -> Backend.requests().stream()
                .filter(r -> r.path.endsWith("/user_inbox_statistics/")).count() == 2);

        rowWith(list, "交易通知").performClick();
        Intent category = started();
        assertEquals(MessageDetailActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("msg_type", 0));
        // Runs one second of queued main-thread work, so the list's refresh after the category was
        // opened has landed before the trading row's dot is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, rowWith(list, "交易通知").findViewById(R.id.tv_msgPoint).getVisibility());
    }
}
