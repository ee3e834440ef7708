// Stand-in for the Skeleton library (com.ethanhua:skeleton), which no registry serves: the entry
// point. Written from the app's calls only.
package com.ethanhua.skeleton;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a skeleton for a list (its adapter is swapped for placeholder rows) or for any other view
 * (it is swapped for a placeholder layout in its parent).
 */
public class Skeleton {

    private Skeleton() {
    }

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
