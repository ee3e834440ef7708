// Stand-in for the Skeleton library (com.ethanhua:skeleton), which no registry serves: the adapter
// a list shows while its skeleton is up.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.supercharge.shimmerlayout.ShimmerLayout;

/** Shows {@code count} copies of one placeholder layout, each in a ShimmerLayout when shimmer is on. */
class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int layoutRes;
    private final int count;
    private final boolean shimmer;
    private final int colorRes;
    private final int angle;
    private final int duration;

    SkeletonAdapter(int layoutRes, int count, boolean shimmer, int colorRes, int angle, int duration) {
        this.layoutRes = layoutRes;
        this.count = count;
        this.shimmer = shimmer;
        this.colorRes = colorRes;
        this.angle = angle;
        this.duration = duration;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        View row = shimmer ? ShimmerWrapper.wrap(item, colorRes, angle, duration) : item;
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof ShimmerLayout) {
            ((ShimmerLayout) holder.itemView).startShimmerAnimation();
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
