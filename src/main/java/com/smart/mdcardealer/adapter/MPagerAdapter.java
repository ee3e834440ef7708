/*
 * Shows pre-built BasePage objects in a ViewPager by attaching and detaching each page's rootView.
 * Each rootView serves as its own page key, which is why isViewFromObject compares by identity.
 */
package com.smart.mdcardealer.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.smart.mdcardealer.dialog.BasePage;

import java.util.ArrayList;

public class MPagerAdapter extends PagerAdapter {
    ArrayList<BasePage> basePagers;

    public MPagerAdapter(ArrayList<BasePage> basePagers) {
        this.basePagers = basePagers;
    }

    @Override
    public int getCount() {
        return basePagers.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view==object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the rootView for this position, which is the same object instantiateItem
        // returned.
        container.removeView(basePagers.get(position).rootView);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each BasePage's rootView is reused, so it must not already have a parent when it is
        // attached.
        container.addView(basePagers.get(position).rootView);
        return basePagers.get(position).rootView;
    }


}
