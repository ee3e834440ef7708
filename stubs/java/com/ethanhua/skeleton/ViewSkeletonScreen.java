// Stand-in for the Skeleton library (com.ethanhua:skeleton), which no registry serves: the skeleton
// for a plain view. Written from the app's calls only (Builder.load/duration/shimmer/color/angle/show
// and hide()).
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.supercharge.shimmerlayout.ShimmerLayout;

/**
 * Takes the bound view out of its parent and puts the inflated skeleton layout in the same place
 * with the same layout params; hide() puts the bound view back. A view without a parent cannot be
 * covered, so show() leaves it alone.
 */
public class ViewSkeletonScreen implements SkeletonScreen {

    private final View actualView;
    private final int layoutRes;
    private final boolean shimmer;
    private final int colorRes;
    private final int angle;
    private final int duration;

    private View skeletonView;
    private ViewGroup parent;
    private int index;
    private ViewGroup.LayoutParams actualParams;

    private ViewSkeletonScreen(Builder builder) {
        actualView = builder.view;
        layoutRes = builder.layoutRes;
        shimmer = builder.shimmer;
        colorRes = builder.colorRes;
        angle = builder.angle;
        duration = builder.duration;
    }

    @Override
    public void show() {
        if (skeletonView != null || !(actualView.getParent() instanceof ViewGroup)) {
            return;
        }
        parent = (ViewGroup) actualView.getParent();
        index = parent.indexOfChild(actualView);
        actualParams = actualView.getLayoutParams();

        View placeholder = LayoutInflater.from(actualView.getContext()).inflate(layoutRes, parent, false);
        placeholder.setLayoutParams(actualParams);
        skeletonView = shimmer ? ShimmerWrapper.wrap(placeholder, colorRes, angle, duration) : placeholder;

        parent.removeViewAt(index);
        parent.addView(skeletonView, index, actualParams);
    }

    @Override
    public void hide() {
        if (skeletonView == null) {
            return;
        }
        if (skeletonView instanceof ShimmerLayout) {
            ((ShimmerLayout) skeletonView).stopShimmerAnimation();
        }
        int at = parent.indexOfChild(skeletonView);
        if (at >= 0) {
            parent.removeViewAt(at);
        } else {
            at = Math.min(index, parent.getChildCount());
        }
        if (actualView.getParent() == null) {
            parent.addView(actualView, at, actualParams);
        }
        skeletonView = null;
    }

    public static class Builder {

        private final View view;
        private int layoutRes;
        private boolean shimmer = true;
        private int colorRes;
        private int angle = ShimmerWrapper.DEFAULT_ANGLE;
        private int duration = ShimmerWrapper.DEFAULT_DURATION;

        public Builder(View view) {
            this.view = view;
        }

        /** The layout shown in place of the view. */
        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** Shimmer sweep time in milliseconds. */
        public Builder duration(int duration) {
            this.duration = duration;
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

        /** Tilt of the shimmer highlight in degrees. */
        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
