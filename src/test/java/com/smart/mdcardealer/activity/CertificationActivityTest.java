/*
 * Fills in and submits the dealer certification form. The region comes from the city list, name
 * and company are typed, and three images are picked. The submit body carries the three uploaded
 * URLs. A second test shows the form reports one missing field per submit, in a fixed order, and
 * sends nothing until all are present.
 */
package com.smart.mdcardealer.activity;

import android.widget.EditText;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CertificationActivityTest extends MoneyJobs {

    /** A new user: region from the city list, name, company, licence and both ID card sides, submit, confirm. */
    @Test
    public void newDealerSubmitsCertification() {
        MainActivity main = meTab(NEW_USER);
        main.findViewById(R.id.certifyText).performClick();
        CertificationActivity form = openNext(CertificationActivity.class);
        // Waits for the upload signature request, then lets its answer settle before any image is
        // picked.
        request("/get_android_signature/");
        settle(300);

        form.findViewById(R.id.region_edit).performClick();
        SortCityActivity cities = openNext(SortCityActivity.class);
        waitFor("the city list", () -> texts(cities).contains("杭州"));
        // Tapping a city closes the city list and writes that city back into the region field.
        tap(cities, "杭州");
        assertTrue(cities.isFinishing());
        assertEquals("杭州", textOf(form, R.id.region_edit));

        ((EditText) form.findViewById(R.id.name_edit)).setText("李明");
        ((EditText) form.findViewById(R.id.company_edit)).setText("杭州明车行");
        form.findViewById(R.id.license_image).performClick();
        // Each image tap starts a picker, which pick answers with the named file.
        pick(form, "licence.png");
        form.findViewById(R.id.idCard_front_image).performClick();
        pick(form, "id_front.png");
        form.findViewById(R.id.idCard_back_image).performClick();
        pick(form, "id_back.png");
        form.findViewById(R.id.submit_button).performClick();

        // Form-encoded, UTF-8 percent-encoded, in the order name, region, company, ID front, ID
        // back, licence. All three URLs are the same because every upload here answers with the
        // same address.
        assertEquals("name=%E6%9D%8E%E6%98%8E&region=%E6%9D%AD%E5%B7%9E&company=%E6%9D%AD%E5%B7%9E%E6%98%8E%E8%BD%A6%E8%A1%8C"
                        + "&id_card_url=https%3A%2F%2Fimg.dealer.example%2Fupload1.png"
                        + "&id_card_back_url=https%3A%2F%2Fimg.dealer.example%2Fupload1.png"
                        + "&business_license_url=https%3A%2F%2Fimg.dealer.example%2Fupload1.png",
                request("/authentication_cust_user/").body);
        waitFor("the result dialog", () -> dialog() != null && dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains("认证资料已提交，请耐心等待审核"));
        // Confirming the result dialog closes the form.
        dialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());
    }

    /** Region, name, company, then the licence, the ID card's photo side and its emblem side, one at a time. */
    @Test
    public void formChecksInOrder() {
        signInAnswered(NEW_USER);
        CertificationActivity form = open(CertificationActivity.class);
        request("/get_android_signature/");
        settle(300);

        assertEquals("请选择地区", submit(form));
        ((EditText) form.findViewById(R.id.region_edit)).setText("北京");
        assertEquals("请输入姓名", submit(form));
        ((EditText) form.findViewById(R.id.name_edit)).setText("李明");
        assertEquals("请输入公司名", submit(form));
        ((EditText) form.findViewById(R.id.company_edit)).setText("北京明车行");
        assertEquals("请上传法人营业执照", submit(form));
        form.findViewById(R.id.license_image).performClick();
        pick(form, "licence.png");
        assertEquals("请上传法人身份证（人像面）", submit(form));
        form.findViewById(R.id.idCard_front_image).performClick();
        pick(form, "id_front.png");
        assertEquals("请上传法人身份证（国徽面）", submit(form));
        // Backend.last returns null, so no certification request was sent while a field was still
        // missing.
        assertEquals(null, backend.Backend.last("/authentication_cust_user/"));
    }

    /**
     * Taps submit and returns the latest toast, which is the first missing field's message.
     */
    private static String submit(CertificationActivity form) {
        form.findViewById(R.id.submit_button).performClick();
        return toast();
    }
}
