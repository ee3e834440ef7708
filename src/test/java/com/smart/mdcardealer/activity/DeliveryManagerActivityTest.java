/*
 * Drives the five-tab delivery manager. The pages are a ViewPager, paired with a RecyclerView of
 * tab headers, and each page is a fragment listing cars whose request carries that tab's status.
 * The tests enter it from two Me-tab rows, from inbox messages and from a push click. They check
 * which page each entry selects, which labels and buttons a row shows, and which detail screen a
 * row opens. The static row helper, which the upload form's test also uses, finds a fragment's
 * list and waits until the wanted row is bound before reading its texts.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.broadcast.MiReceiver;
import com.smart.mdcardealer.fragment.DeliveryAuditFragment;
import com.smart.mdcardealer.fragment.DeliveryCloseFragment;
import com.smart.mdcardealer.fragment.DeliveryFinishedFragment;
import com.smart.mdcardealer.fragment.DeliveryUploadFragment;
import com.smart.mdcardealer.fragment.DeliveryWailtFragment;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Delivery management in five tabs. */
public class DeliveryManagerActivityTest extends AppTest {

    @Test
    public void meDeliveryRowOpensUploadTabWhoseButtonOpensTheTransferForm() throws Exception {
        DeliveryManagerActivity screen = follow(meRow(R.id.deliveryManagerLayout), DeliveryManagerActivity.class);
        // Entering from the delivery-manager row selects page 1, the upload tab, not the first
        // page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView tabs = screen.findViewById(R.id.tab_recycler_view);
        // The header list marks only the selected tab: the iv_all indicator is gone on header 0
        // and visible on header 1.
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.iv_all).getVisibility());
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.iv_all).getVisibility());

        // waitForText returns the view that shows the text, so the click lands on the first upload
        // row's button once the list has loaded.
        waitForText(fragment(screen, DeliveryUploadFragment.class).getView(), "上传资料").performClick();
        Intent form = started();
        assertEquals(DeliveryUpdateActivity.class.getName(), form.getComponent().getClassName());
        // The extras carry the first upload row's id, car number and description; the form test
        // reads them back on its screen.
        assertEquals(1, form.getIntExtra("car_id", 0));
        assertEquals(1001, form.getIntExtra("car_num", 0));
        assertEquals("宝马 3系 2019款 325Li M运动套装", form.getStringExtra("carDesc"));
    }

    @Test
    public void eachTabAsksForItsStatusAndShowsItsRowState() throws Exception {
        // The car-manager row opens the same screen at page 0, unlike the delivery-manager row
        // above.
        DeliveryManagerActivity screen = follow(meRow(R.id.carManagerLayout), DeliveryManagerActivity.class);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        tap(screen.findViewById(R.id.tab_recycler_view), "交易关闭");
        // Tapping the last header, the closed tab, moves the pager to index 4.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());

        // Statuses 1 to 5 belong to the five tabs; each page loads its own list, so each status is
        // looked for among all logged bodies, in any order.
        for (int status = 1; status <= 5; status++) {
            // The loop variable changes, so the lambda cannot capture it; s is built per pass as
            // an effectively final copy.
            String s = "\"status\":" + status;
            waitFor("the tab of status " + status, () -> bodies("/delivery_car/").stream().anyMatch(b -> b.contains(s)));
        }
        // The waiting tab's first row reads, in view order, the title, then year with mileage,
        // then the price.
        assertEquals(Arrays.asList("宝马 3系 2019款 325Li M运动套装", "2019-06 | 5.20万公里", "218000元"),
                row(fragment(screen, DeliveryWailtFragment.class), 0));
        // The upload tab's button follows the voucher status: BLANK upload, UPLOAD under review, REVOKE re-upload.
        DeliveryUploadFragment upload = fragment(screen, DeliveryUploadFragment.class);
        assertEquals("上传资料", last(row(upload, 0)));
        assertEquals("资料审核中", last(row(upload, 1)));
        // A rejected voucher adds two texts at positions 2 and 3 of the row: the rejection note
        // and the re-upload button.
        assertEquals(Arrays.asList("资料有误", "重新上传"), row(upload, 2).subList(2, 4));
        // The audit tab's third row shows the same under-review label as the upload tab's second
        // row.
        assertEquals("资料审核中", last(row(fragment(screen, DeliveryAuditFragment.class), 2)));
        assertEquals("已完成", last(row(fragment(screen, DeliveryFinishedFragment.class), 0)));
        assertEquals("交易关闭", last(row(fragment(screen, DeliveryCloseFragment.class), 0)));
        // The closed tab's row offers no re-upload, even though it is read through the same row
        // layout.
        assertFalse(row(fragment(screen, DeliveryCloseFragment.class), 0).contains("重新上传"));
    }

    @Test
    public void carRowOpensThePersonalOrCertifiedDetailBySalesMode() throws Exception {
        // The first car has sales_mode 2 and the second sales_mode 1, so the taps below show that
        // the detail screen is chosen per row's mode, not by list position: mode 1 opens the
        // personal detail and mode 2 the certified one.
        Backend.answer("/muc/v6/cardealers/android/v1/delivery_car/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":["
                + "{\"id\":3,\"sales_mode\":2,\"car_attrs\":\"丰田 凯美瑞 2020款 2.5G 豪华版\",\"voucher_status\":\"BLANK\"},"
                + "{\"id\":1,\"sales_mode\":1,\"car_attrs\":\"宝马 3系 2019款 325Li M运动套装\",\"voucher_status\":\"BLANK\"}]}");
        DeliveryManagerActivity screen = follow(meRow(R.id.carManagerLayout), DeliveryManagerActivity.class);
        View page = fragment(screen, DeliveryWailtFragment.class).getView();
        tap(page, "宝马 3系 2019款 325Li M运动套装");
        Intent personal = started();
        assertEquals(CarDetailPersonalActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals(1, personal.getIntExtra("car_id", 0));
        tap(page, "丰田 凯美瑞 2020款 2.5G 豪华版");
        Intent certified = started();
        assertEquals(CarDetailCertificationActivity.class.getName(), certified.getComponent().getClassName());
        assertEquals(3, certified.getIntExtra("car_id", 0));
    }

    @Test
    public void deliveryMessagesAndPushOpenTheTabTheyName() throws Exception {
        certifiedDealer();
        // Both messages have empty params, so the tab each one opens can depend only on its title
        // and content.
        Backend.answer("/muc/v6/cardealers/v1/user_inbox/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":["
                + "{\"eid\":\"e1\",\"title\":\"交车完成\",\"content\":\"帕萨特已完成交车\",\"create_time\":\"2026-11-30 16:45:00\",\"params\":{}},"
                + "{\"eid\":\"e2\",\"title\":\"交易关闭\",\"content\":\"凯美瑞交易关闭\",\"create_time\":\"2026-11-30 17:45:00\",\"params\":{}}]}");
        MessageDetailActivity messages = open(MessageDetailActivity.class,
                new Intent(app(), MessageDetailActivity.class).putExtra("msg_type", 2));
        View root = messages.getWindow().getDecorView();
        tap(root, "交车完成");
        Intent done = started();
        assertEquals(DeliveryManagerActivity.class.getName(), done.getComponent().getClassName());
        // The completed-delivery message passes position 1 as an extra. The closed-trade message
        // below is followed into the screen instead, to check that it selects page 4.
        assertEquals(1, done.getIntExtra("position", 0));
        tap(root, "交易关闭");
        DeliveryManagerActivity closed = follow(started(), DeliveryManagerActivity.class);
        assertEquals(4, ((ViewPager) closed.findViewById(R.id.view_pager)).getCurrentItem());
        // Opening a message also logs it as read, with a body holding only its eid.
        waitFor("the message logged as read", () -> bodies("/mp/v1/msglog/").contains("{\"eid\":\"e2\"}"));

        // A push clicked with action verify_transfer_owner is routed through the receiver's click
        // callback and opens the manager at page 1.
        new MiReceiver().onNotificationMessageClicked(app(), new MiPushMessage(
                "{\"action\":\"verify_transfer_owner\",\"fr\":\"push\",\"eid\":\"e3\"}", null, null, null));
        DeliveryManagerActivity pushed = follow(started(), DeliveryManagerActivity.class);
        assertEquals(1, ((ViewPager) pushed.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The shown texts of one row of a tab's list, once the list is filled. */
    static List<String> row(Fragment tab, int index) {
        // find searches depth first, so a fragment with several RecyclerViews yields the first one
        // in child order.
        RecyclerView list = find(tab.getView());
        // Waits until the list has more than index children and the child at index is a car row
        // (ll_car), so the read does not race the list's network load.
        waitFor("row " + index + " of " + tab.getClass().getSimpleName(), () -> list.getChildCount() > index
                && list.getChildAt(index).getId() == R.id.ll_car);
        return texts(list.getChildAt(index));
    }

    /**
     * Returns null when the tree holds no RecyclerView, and also for a null view, since instanceof
     * is false for null.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * For the rows read here, the last text is the row's status label or action button.
     */
    private static String last(List<String> texts) {
        return texts.get(texts.size() - 1);
    }
}
