/*
 * Binds a list of hot car brands: each row shows the brand name and loads its logo with Glide.
 * Tapping a row reports the row position and the source tag "hot" to the BrandClickListener, so a
 * shared listener can tell this list apart from other brand lists.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.BrandClickListener;
import com.smart.mdcardealer.data.CarBrandData;

import java.util.List;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * The constructor's list is kept by reference; changes to it need a notify call to be shown.
     */
    private List<CarBrandData.HotsBean> datas;
    private BrandClickListener brandClickListener;

    public HotAdapter(Activity activity, List<CarBrandData.HotsBean> hotsBean) {
        this.mActivity = activity;
        this.datas = hotsBean;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setBrandClickListener(BrandClickListener brandClickListener) {
        this.brandClickListener = brandClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull HotAdapter.ViewHolder holder, final int position) {
        CarBrandData.HotsBean hotsBean = datas.get(position);

        holder.tv_brand.setText(hotsBean.getBrand_name());

        // No placeholder is set, so the icon stays empty until the logo loads.
        Glide.with(mActivity).load(hotsBean.getBrand_logo()).into(holder.iv_icon);

        holder.ll_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setBrandClickListener must be called before any row is tapped, because the
                // listener is called without a null check.
                brandClickListener.onBrandClick(position,"hot");
            }
        });
    }

    @NonNull
    @Override
    public HotAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_brand;
        LinearLayout ll_hot;
        ImageView iv_icon;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_hot = itemView.findViewById(R.id.ll_hot);
            tv_brand = itemView.findViewById(R.id.tv_brand);
            // The lookups are not cast, so the declared field types determine the view types.
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }
}
