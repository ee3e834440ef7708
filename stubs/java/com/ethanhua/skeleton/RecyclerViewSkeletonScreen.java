// Stand-in for the Skeleton library (com.ethanhua:skeleton), which no registry serves: the skeleton
// for a list. Written from the app's calls only (Builder.adapter/load/shimmer/color/show and hide()).
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swaps the list's adapter for one that shows a fixed number of copies of the placeholder row;
 * hide() gives the list its real adapter back.
 */
public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    /** Placeholder rows shown. */
    private static final int ITEM_COUNT = 10;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter actualAdapter;
    private final SkeletonAdapter skeletonAdapter;
    private boolean showing;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.actualAdapter;
        skeletonAdapter = new SkeletonAdapter(builder.layoutRes, ITEM_COUNT, builder.shimmer, builder.colorRes,
                ShimmerWrapper.DEFAULT_ANGLE, ShimmerWrapper.DEFAULT_DURATION);
    }

    @Override
    public void show() {
        if (showing) {
            return;
        }
        recyclerView.setAdapter(skeletonAdapter);
        showing = true;
    }

    @Override
    public void hide() {
        // Unlike the library's hide(), which puts the real adapter back on every call, this does
        // nothing unless show() ran first.
        if (!showing) {
            return;
        }
        recyclerView.setAdapter(actualAdapter);
        showing = false;
    }

    public static class Builder {

        private final RecyclerView recyclerView;
        private RecyclerView.Adapter actualAdapter;
        private int layoutRes;
        private boolean shimmer = true;
        private int colorRes;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /** The real adapter, given back to the list by hide(). */
        public Builder adapter(RecyclerView.Adapter adapter) {
            this.actualAdapter = adapter;
            return this;
        }

        /** The layout of one placeholder row. */
        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        /** Colour resource of the shimmer highlight; read only when shimmer is on. */
        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
