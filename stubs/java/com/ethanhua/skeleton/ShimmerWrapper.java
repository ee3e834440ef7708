// Stand-in for the Skeleton library (com.ethanhua:skeleton), which no registry serves: shared
// helper that puts a placeholder view inside the served io.supercharge ShimmerLayout.
package com.ethanhua.skeleton;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import io.supercharge.shimmerlayout.ShimmerLayout;

/** Wraps a placeholder view in a ShimmerLayout set up from the builder's values. */
final class ShimmerWrapper {

    /** Used when the builder got no angle. */
    static final int DEFAULT_ANGLE = 20;
    /** Used when the builder got no duration, in milliseconds. */
    static final int DEFAULT_DURATION = 1000;

    private ShimmerWrapper() {
    }

    /**
     * Returns a ShimmerLayout holding {@code content}. The shimmer takes over the content's layout
     * params (it sits where the content would sit); the content fills the shimmer with its own
     * width and height. colorRes 0 keeps ShimmerLayout's own colour.
     */
    static ShimmerLayout wrap(View content, int colorRes, int angle, int duration) {
        Context context = content.getContext();
        final ShimmerLayout shimmerLayout = new ShimmerLayout(context);
        if (colorRes != 0) {
            shimmerLayout.setShimmerColor(ContextCompat.getColor(context, colorRes));
        }
        shimmerLayout.setShimmerAngle(angle);
        shimmerLayout.setShimmerAnimationDuration(duration);
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        if (contentParams != null) {
            shimmerLayout.setLayoutParams(contentParams);
            shimmerLayout.addView(content, new FrameLayout.LayoutParams(contentParams.width, contentParams.height));
        } else {
            shimmerLayout.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The shimmer runs only while the layout is on screen.
        shimmerLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                shimmerLayout.startShimmerAnimation();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                shimmerLayout.stopShimmerAnimation();
            }
        });
        return shimmerLayout;
    }
}
