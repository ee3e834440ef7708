/*
 * Serves pages from a list of fragments supplied by the caller: the page count is the list's size,
 * and each page is the list entry at that index. The behavior flag is passed straight to
 * FragmentPagerAdapter.
 */
package com.smart.mdcardealer.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.smart.mdcardealer.fragment.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;

    public FragmentAdapter(ArrayList<BaseFragment> fragments, @NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
