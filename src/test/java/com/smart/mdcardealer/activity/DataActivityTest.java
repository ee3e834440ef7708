/*
 * Opens the business-data screen from the me tab and checks the figures it loads. Choosing a
 * 10-day range from the popup reloads with the new range and a new label. The QR code and home
 * actions leave the screen.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.fragment.MeFragmentTest;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataActivityTest extends AppTest {

    @Test
    public void dataShowsFiguresAndFiltersByRange() {
        // Business data has no certification gate: an uncertified dealer gets it too.
        DataActivity data = open(DataActivity.class, meRow(MeFragmentTest.profile(-1, ""), R.id.dataLayout));
        // Figures are read from the decor view, so text from the whole window counts.
        View root = data.getWindow().getDecorView();
        // The first load asks for date_type "5".
        assertTrue(request("/get_user_analysis/").body.contains("\"date_type\":\"5\""));
        waitFor("the figures", () -> texts(root).contains("35%"));
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("24", "6", "18", "40", "14", "出价率")));

        data.findViewById(R.id.text_expand).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Reset before choosing the range, so the check reads the reload's request and not the
        // first one.
        Backend.reset();
        // Choosing 10 days sends date_type "10", relabels the range and dismisses the popup.
        popup.getContentView().findViewById(R.id.text_ten_day).performClick();
        assertTrue(request("/get_user_analysis/").body.contains("\"date_type\":\"10\""));
        assertTrue(texts(root).contains("最近10天"));
        assertTrue(!popup.isShowing());

        // The QR code opens BannerClickActivity with the image address as its codeUrl extra.
        data.findViewById(R.id.layout_qr_code).performClick();
        Intent qr = started();
        assertEquals(BannerClickActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("https://img.dealer.example/qrcode_analysis.png", qr.getStringExtra("codeUrl"));
        // Home starts MainActivity and finishes the data screen.
        data.findViewById(R.id.button_home).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(data.isFinishing());
    }
}
