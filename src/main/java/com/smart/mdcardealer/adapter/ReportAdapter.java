/*
 * Shows a list of image URLs as bitmaps loaded through Glide, one per row, and opens a full-size
 * viewer when an image is tapped. The adapter holds the caller's list rather than a copy, and the
 * same list is handed to BigImageActivity along with the tapped index, so both screens index the
 * same data.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BigImageActivity;

import java.io.Serializable;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
    private Activity mActivity;
    private List<String> images;

    public ReportAdapter(Activity mActivity, List<String> images) {
        this.mActivity = mActivity;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * The return value of load is ignored, relying on the builder keeping the model it was given;
     * the CheckResult suppression silences the lint warning about that.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
        requestBuilder.load(images.get(position));
        requestBuilder.into(holder.iv_pic);
        // The position is captured when the row is bound, so a tap reports the index that row had
        // at bind time.
        holder.iv_pic.setOnClickListener(view -> goNext(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_rv_item_layout, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.report_rv_item_pic);
        }
    }

    /**
     * Packs the whole image list, the tapped index and the type "remote" into the intent so the
     * viewer can page through every image starting at the tapped one.
     */
    private void goNext(int position) {
        Intent intent = new Intent(mActivity, BigImageActivity.class);
        Bundle b = new Bundle();
        // The cast only succeeds when the list passed to the constructor is a Serializable
        // implementation such as ArrayList; any other List throws ClassCastException here.
        b.putSerializable("list", (Serializable) images);
        b.putInt("position", position);
        intent.putExtra("type", "remote");
        intent.putExtras(b);
        mActivity.startActivity(intent);
    }
}
