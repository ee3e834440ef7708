/*
 * Exercises the e-contract screen reached from the Me tab. Its pending and signed tabs both load
 * from one list endpoint, with status 1 or 2 and an optional contract_type chosen in a popup.
 * Tests follow the sign and preview links fetched on tap, the payee dialog with its copy button
 * and failure path, and inbox messages that open the screen on a given tab. SIGNED replaces the
 * list answer for both tabs, and filter and lastList read the list request bodies in the order
 * they were sent.
 */
package com.smart.mdcardealer.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.fragment.SignWaitFragment;
import com.smart.mdcardealer.fragment.SignedFragment;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-contracts, pending and signed: filter, sign, preview, payee info. */
public class SigningActivityTest extends AppTest {

    /** The stand-in's signed contract (status 3, sales contract) alone. */
    private static final String SIGNED = "{\"errcode\":0,\"errmsg\":\"ok\",\"total\":1,\"data\":[{\"used_car_id\":3,\"sales_mode\":2,"
            + "\"car_attrs\":\"丰田 凯美瑞 2020款 2.5G 豪华版\",\"register_time\":\"2020-09-21\",\"mile\":\"36000\",\"exhaust_emission\":\"国六\","
            + "\"price\":\"158000\",\"status\":3,\"contract_type\":2,\"contracts_upload_time\":\"2026-11-28 16:00:00\"}]}";

    @Test
    public void meContractRowListsPendingContractsAndSignOpensTheSignPage() throws Exception {
        SigningActivity screen = follow(meRow(R.id.signingLayout), SigningActivity.class);
        View pending = fragment(screen, SignWaitFragment.class).getView();
        waitForText(pending, "待门店签约");
        waitForText(pending, "待您签约");
        // The pending tab's count view reads 2 once its list has loaded.
        assertEquals("2", ((android.widget.TextView) screen.findViewById(R.id.tv_sign_wait_count)).getText().toString());

        waitForText(pending, "去签约").performClick();
        // The sign link is fetched on tap, with a form-encoded body naming the contract's car id
        // and type, not JSON like the list requests.
        assertEquals("used_car_id=1&contract_type=2", request("/get_sign_url/").body);
        // The sign page starts only after the link answer arrives, so the test waits for a started
        // activity before taking it.
        waitFor("the sign page", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent page = started();
        assertEquals(TeamsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://home.dealerapp.example/contract/sign_1.html", page.getStringExtra("link_url"));
    }

    @Test
    public void signedContractOpensPreviewPayeeInfoAndCar() throws Exception {
        // SIGNED holds one contract with status 3 and contract_type 2, whose used_car_id 3 the
        // preview request and car page below reuse.
        Backend.answer("/muc/v6/cardealers/android/v1/e_contract_list/", SIGNED);
        SigningActivity screen = follow(meRow(R.id.contractLayout), SigningActivity.class);
        tap(screen.getWindow().getDecorView(), "已签约");
        ViewPager pager = screen.findViewById(R.id.signing_pager);
        // Tapping the signed tab's label moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        View signed = fragment(screen, SignedFragment.class).getView();
        waitForText(signed, "2026-11-28签约");

        waitForText(signed, "查看合同").performClick();
        assertEquals("used_car_id=3&contract_type=2", request("/contract_preview/").body);
        waitFor("the contract preview", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent preview = started();
        // Signing opens TeamsActivity with the link as an extra, but the preview opens as a plain
        // ACTION_VIEW on the returned link.
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("https://home.dealerapp.example/contract/preview_3.html", preview.getDataString());

        waitForText(signed, "收款信息").performClick();
        Dialog payee = dialog();
        View box = payee.getWindow().getDecorView();
        waitForText(box, "杭州顺达二手车有限公司");
        waitForText(box, "中国工商银行杭州西湖支行");
        waitForText(box, "6222021202001234567");
        // tv_copy3 copies the account number, as the clipboard check below shows.
        box.findViewById(R.id.tv_copy3).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6222021202001234567", clip.getPrimaryClip().getItemAt(0).getText().toString());
        box.findViewById(R.id.btn_cancel).performClick();

        tap(signed, "丰田 凯美瑞 2020款 2.5G 豪华版");
        Intent car = started();
        assertEquals(CarDetailCertificationActivity.class.getName(), car.getComponent().getClassName());
        // The car page gets the contract's used_car_id as its car_id.
        assertEquals(3, car.getIntExtra("car_id", 0));
    }

    @Test
    public void contractTypeFilterSendsTheTypeOrNoneForAll() throws Exception {
        SigningActivity screen = follow(meRow(R.id.signingLayout), SigningActivity.class);
        View pending = fragment(screen, SignWaitFragment.class).getView();
        // Each tab loads its list once on opening, so both bodies must exist before filtering or
        // filter's before-count would be wrong.
        waitFor("both tabs' lists", () -> bodies("/e_contract_list/").size() == 2);
        filter(pending.findViewById(R.id.tv_contract_filter), R.id.tv_sales_contract);
        assertTrue(lastList().contains("\"contract_type\":2") && lastList().contains("\"status\":1"));
        assertEquals("销售合同", ((android.widget.TextView) pending.findViewById(R.id.tv_contract_filter)).getText().toString());
        filter(pending.findViewById(R.id.tv_contract_filter), R.id.tv_delivery_contract);
        assertTrue(lastList().contains("\"contract_type\":3") && lastList().contains("\"status\":1"));
        filter(pending.findViewById(R.id.tv_contract_filter), R.id.tv_all_contract);
        // The all option drops contract_type entirely, leaving only paging and the tab's status.
        assertEquals("{\"size\":10,\"page\":1,\"status\":1}", lastList());

        tap(screen.getWindow().getDecorView(), "已签约");
        View signed = fragment(screen, SignedFragment.class).getView();
        // The signed tab has its own label and options; text_car_type sends contract_type 3, the
        // same value as the pending tab's delivery option.
        filter(signed.findViewById(R.id.text_filter_type), R.id.text_car_type);
        assertTrue(lastList().contains("\"contract_type\":3") && lastList().contains("\"status\":2"));
        assertEquals("交车合同", ((android.widget.TextView) signed.findViewById(R.id.text_filter_type)).getText().toString());
    }

    @Test
    public void payeeInfoThatFailsToLoadClosesWithAToast() throws Exception {
        Backend.answer("/muc/v6/cardealers/android/v1/e_contract_list/", SIGNED);
        Backend.answer("/muc/v6/cardealers/android/v1/get_contract_info/", "{\"errcode\":1,\"errmsg\":\"合同不存在\"}");
        SigningActivity screen = follow(meRow(R.id.contractLayout), SigningActivity.class);
        // SIGNED answers both tabs' lists, so the pending tab also shows the signed contract and
        // its payee button.
        waitForText(fragment(screen, SignWaitFragment.class).getView(), "收款信息").performClick();
        Dialog payee = dialog();
        waitFor("the failure toast", () -> "加载失败".equals(toast()));
        // A failed contract-info answer closes the dialog as well as showing the toast.
        assertFalse(payee.isShowing());
    }

    @Test
    public void contractMessagesOpenTheirTab() throws Exception {
        certifiedDealer();
        // Both messages carry empty params, so nothing in params chooses the tab.
        Backend.answer("/muc/v6/cardealers/v1/user_inbox/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":["
                + "{\"eid\":\"e1\",\"title\":\"发起交车\",\"content\":\"帕萨特待交车\",\"create_time\":\"2026-11-30 16:45:00\",\"params\":{}},"
                + "{\"eid\":\"e2\",\"title\":\"签约完成\",\"content\":\"凯美瑞签约完成\",\"create_time\":\"2026-11-30 17:45:00\",\"params\":{}}]}");
        MessageDetailActivity messages = open(MessageDetailActivity.class,
                new Intent(app(), MessageDetailActivity.class).putExtra("msg_type", 2));
        View root = messages.getWindow().getDecorView();
        tap(root, "发起交车");
        // The delivery message opens the screen on the pending tab and the signing-complete
        // message on the signed tab.
        assertEquals(0, ((ViewPager) follow(started(), SigningActivity.class).findViewById(R.id.signing_pager)).getCurrentItem());
        tap(root, "签约完成");
        assertEquals(1, ((ViewPager) follow(started(), SigningActivity.class).findViewById(R.id.signing_pager)).getCurrentItem());
    }

    /** Taps the filter label and, in the popup it shows, the option. */
    private static void filter(View label, int option) {
        // Counting list bodies first makes the wait below end only after this choice has sent a
        // new request.
        int before = bodies("/e_contract_list/").size();
        label.performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(option).performClick();
        // Choosing an option must close the popup.
        assertFalse(popup.isShowing());
        waitFor("the filtered list request", () -> bodies("/e_contract_list/").size() > before);
    }

    /**
     * Needs at least one list body; with none, all.get(-1) throws.
     */
    private static String lastList() {
        List<String> all = bodies("/e_contract_list/");
        return all.get(all.size() - 1);
    }
}
