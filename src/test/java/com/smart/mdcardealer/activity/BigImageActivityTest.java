/*
 * Opens a car's detail page from the home list, taps the second photo, and checks that the
 * full-screen viewer starts on that photo. The pager must sit at index 1 of 3 with the counter
 * reading 2/3. The page fragment at index 1 must carry that photo's URL and load it into its image
 * view.
 */
package com.smart.mdcardealer.activity;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BigImageActivityTest extends CarJobs {

    @Test
    public void photoOfTheCarOpensFullScreenAtThatPhoto() throws Exception {
        CarDetailPersonalActivity car = openFromMain(R.id.rb_home, "宝马 3系", CarDetailPersonalActivity.class);
        waitForTextWith(car, "我想要");
        RecyclerView photos = car.findViewById(R.id.rv_pic);
        // Child 1 of the photo list is the second photo, hence the expected pager index 1 and the
        // counter text 2/3.
        photos.getChildAt(1).findViewById(R.id.iv_pic).performClick();
        BigImageActivity viewer = openNext(BigImageActivity.class);
        waitForTextWith(viewer, "2/3");
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        // The adapter's instantiateItem gives back the page fragment for index 1, whose arguments
        // hold the URL it was created with.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("https://img.dealer.example/car1_2.png", page.getArguments().getString("url"));
        ImageView photo = page.getView().findViewById(R.id.photo_view);
        waitFor("the photo", () -> photo.getDrawable() != null);
    }
}
