/*
 * Drives the home banner and the QR poster screen. page jumps the banner to a position without
 * animation and finds that page's image inside the ViewPager2's inner RecyclerView. The test taps
 * two pages and checks the intents they start. It then long-presses the poster image, picks the
 * save entry from the popup, and waits for the image request and the success toast.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.fragment.BrowseJobs;
import com.youth.banner.Banner;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class BannerClickActivityTest extends BrowseJobs {

    private static View page(Banner banner, int position) {
        banner.setCurrentItem(position, false);
        settle(200);
        // ViewPager2 holds its pages in a RecyclerView as its first child;
        // findViewHolderForAdapterPosition gives null for a page that is not bound, which is why
        // the settle above comes first.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView);
    }

    /** The first home banner opens its web page; the second shows its QR poster, which a long press saves. */
    @Test
    public void bannersOpenTheirPageOrSaveTheQrPoster() {
        // The flag is committed before home() so it is already stored when MainActivity reads it.
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = home();
        Banner banner = main.findViewById(R.id.hearder_banner);
        Intent web = tap(page(banner, 1), TeamsActivity.class);
        assertEquals("link_url", web.getStringExtra("type"));
        assertEquals("https://www.dealer.example/activity/winter.html", web.getStringExtra("url"));

        Intent qr = tap(page(banner, 2), BannerClickActivity.class);
        assertEquals("https://img.dealer.example/qrcode_group.png", qr.getStringExtra("codeUrl"));
        BannerClickActivity poster = open(BannerClickActivity.class, qr);
        ImageView image = poster.findViewById(R.id.qrImageView);
        waitFor("the QR image", () -> image.getDrawable() != null);

        image.performLongClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        View save = find(menu.getContentView(), "保存二维码图片");
        assertNotNull(save);
        // Clearing the recorded requests first means the request checked below can only come from
        // the save, not from the earlier load that displayed the poster.
        Backend.reset();
        save.performClick();
        request("/qrcode_group.png");
        waitFor("the saved toast", () -> "保存成功".equals(toast()));
    }
}
