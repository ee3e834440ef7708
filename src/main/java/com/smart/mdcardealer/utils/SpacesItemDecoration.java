/*
 * Gives each RecyclerView item a fixed bottom gap of space pixels; left, top and right stay at
 * zero.
 */
package com.smart.mdcardealer.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表间距：每一项下方留出 space 像素，用于竖向列表。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Every item gets the gap, including the last one, so the list also ends with space pixels
        // of padding.
        outRect.bottom = space;
    }
}
