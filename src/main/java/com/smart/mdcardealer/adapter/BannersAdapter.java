/*
 * Feeds home banner items to the youth banner library. Each page loads its banner image with Glide
 * and gets a click handler that chooses a destination from the item's fields. A non-empty link_url
 * opens TeamsActivity with that URL. Otherwise, an action of show_qrcode with a non-empty remark
 * opens BannerClickActivity with the remark as codeUrl, and any other combination does nothing on
 * tap.
 */
package com.smart.mdcardealer.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BannerClickActivity;
import com.smart.mdcardealer.activity.TeamsActivity;
import com.smart.mdcardealer.data.HomeBannerData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannersAdapter extends BannerAdapter<HomeBannerData.DataBean, BannersAdapter.BannerViewHolder> {

    private AppCompatActivity mActivity;
    /**
     * Keeps only the most recently inflated page view, because each onCreateHolder call overwrites
     * it.
     */
    private View view;

    public BannersAdapter(AppCompatActivity activity, List<HomeBannerData.DataBean> list) {
        super(list);
        this.mActivity = activity;
    }

    @Override
    public void onBindView(BannerViewHolder holder, HomeBannerData.DataBean data, int position, int size) {
        Glide.with(holder.itemView)
                .load(data.getBanner_url())
                .into(holder.imageView);
        holder.imageView.setOnClickListener(v -> {
            // link_url takes priority; action and remark are read only when link_url is empty.
            if (ValidateUtil.isEmpty(data.getLink_url())) {
                if (!ValidateUtil.isEmpty(data.getAction())) {
                    // Any action other than exactly show_qrcode leaves the tap with no effect, and
                    // so does an empty remark.
                    if (data.getAction().equals("show_qrcode")) {
                        if (!ValidateUtil.isEmpty(data.getRemark())) {
                            Intent intent = new Intent(mActivity, BannerClickActivity.class);
                            intent.putExtra("codeUrl", data.getRemark());
                            mActivity.startActivity(intent);
                        }
                    }
                }
            } else {
                Intent intent = new Intent(mActivity, TeamsActivity.class);
                intent.putExtra("type", "link_url");
                intent.putExtra("url", data.getLink_url());
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mActivity).inflate(R.layout.item_banner_image, parent, false);
        return new BannerViewHolder(view);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;


        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
