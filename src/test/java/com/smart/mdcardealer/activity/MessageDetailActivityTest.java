/*
 * Tests the message list of one category, reached through the message centre as a user would.
 * category() opens the centre, taps the named row, opens the detail screen from the intent that
 * tap started, and waits for the inbox request and its rows. inbox() builds an inbox answer so a
 * test chooses the titles and their order. Tapping a message always logs it through msglog.
 * Whether a further screen starts depends on the category and the title.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MessageDetailActivityTest extends AppTest {

    /** Message centre → the category's row → its messages. */
    static View category(String name) {
        View centre = open(MessageActivity.class, meRow(R.id.messageIcon)).getWindow().getDecorView();
        waitFor("the categories", () -> texts(centre).contains(name));
        rowWith(centre.findViewById(R.id.message_list), name).performClick();
        View root = open(MessageDetailActivity.class, started()).getWindow().getDecorView();
        request("/cardealers/v1/user_inbox/");
        // The wait ends once the screen shows more than three texts, taken as message rows having
        // been bound. An inbox answer with no rows would never pass it.
        waitFor("the messages", () -> texts(root).size() > 3);
        return root;
    }

    /**
     * Each title becomes one message whose eid is "e" plus its index and whose content is "c" plus
     * its index, with the same params; inbox("a", "b") gives data [{eid e0…},{eid e1…}], and no
     * titles give an empty data array.
     */
    static String inbox(String... titles) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < titles.length; i++) {
            data.append(i == 0 ? "" : ",").append("{\"eid\":\"e").append(i).append("\",\"title\":\"").append(titles[i])
                    .append("\",\"content\":\"c").append(i).append("\",\"create_time\":\"2026-12-01 10:00:00\",")
                    .append("\"params\":{\"describe\":\"d\",\"amount\":0,\"company_balance\":\"0\"}}");
        }
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[" + data + "]}";
    }

    @Test
    public void accountMessagesOpenTheStatement() {
        View root = category("账户变动");
        assertTrue(request("/cardealers/v1/set_to_read/").body.contains("\"msg_type\":1"));
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("账户变动", "账户充值", "线上充值", "+ ¥10000.0", "可用余额：¥25000.00")));
        rowWith(root.findViewById(R.id.recyclerView), "账户充值").findViewById(R.id.ll_msg).performClick();
        assertTrue(request("/mp/v1/msglog/").body.contains("\"eid\":\"e1001\""));
        Intent statement = started();
        assertEquals(MoneyDetailActivity.class.getName(), statement.getComponent().getClassName());
        assertEquals("2", statement.getStringExtra("list_type"));
    }

    @Test
    public void tradeMessagesRouteByTitleAndVehicleRemindersStay() {
        // The answer is registered before category() opens the screen, so the list holds these six
        // titles in this order and row i is the i-th title.
        Backend.answer("/muc/v6/cardealers/v1/user_inbox/", inbox("发起签约", "签约完成", "发起交车", "交车完成", "交易关闭", "出价成功"));
        View list = category("交易通知").findViewById(R.id.recyclerView);
        // Each route is a title, the simple name of the screen it must start, and the expected
        // position extra; 出价成功 is left out because its tap starts nothing.
        String[][] routes = {{"发起签约", "SigningActivity", "0"}, {"签约完成", "SigningActivity", "1"}, {"发起交车", "SigningActivity", "0"},
                {"交车完成", "DeliveryManagerActivity", "1"}, {"交易关闭", "DeliveryManagerActivity", "4"}};
        for (int i = 0; i < routes.length; i++) {
            // Scrolling to row i and settling lets the RecyclerView lay that row out before it is
            // looked up by its text.
            String[] route = routes[i];
            ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(i);
            settle(50);
            rowWith(list, route[0]).findViewById(R.id.ll_msg).performClick();
            Intent next = started();
            assertEquals(route[0], "com.smart.mdcardealer.activity." + route[1], next.getComponent().getClassName());
            assertEquals(route[0], Integer.parseInt(route[2]), next.getIntExtra("position", -1));
        }
        ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(5);
        settle(50);
        rowWith(list, "出价成功").findViewById(R.id.ll_msg).performClick();
        // Six msglog requests are the five routed taps plus this one; waiting on that count shows
        // this tap was handled even though it starts no screen.
        waitFor("the read log", () -> Backend.requests().stream().filter(r -> r.path.endsWith("/mp/v1/msglog/")).count() == 6);
        assertNull(started());

        // Reset before answering again, so the reminder category's inbox carries only its single
        // message.
        Backend.reset();
        Backend.answer("/muc/v6/cardealers/v1/user_inbox/", inbox("新车上架"));
        View reminders = category("车辆提醒");
        assertTrue(texts(reminders).contains("车辆提醒"));
        rowWith(reminders.findViewById(R.id.recyclerView), "新车上架").findViewById(R.id.ll_msg).performClick();
        // The only message has index 0, hence eid e0.
        assertTrue(request("/mp/v1/msglog/").body.contains("\"eid\":\"e0\""));
        assertNull(started());
    }
}
