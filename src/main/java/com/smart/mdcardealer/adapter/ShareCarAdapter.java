/*
 * Lists shared cars with an image, a description, registration and mileage, a browsing count, an
 * expected price and a coloured sale-status label. setNewData either appends a page or replaces
 * the list, then redraws everything. Row taps are forwarded to the registered ItemClickListener
 * with the row position. The status is mapped in two steps: first from the server code to a small
 * integer, then from that integer to a label and colour.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.ShareCarData;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareCarAdapter extends RecyclerView.Adapter<ShareCarAdapter.ViewHolder> {
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    private ShareCarData shareCarData;
    private String tag;
    private List<ShareCarData.DataBean> carList;

    public ShareCarAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * With isRefresh true the rows are appended to the current list; with false the list is
     * cleared first.
     */
    public void setNewData(ShareCarData data, boolean isRefresh) {
        this.shareCarData = data;
        if (!isRefresh) {
            carList.clear();
        }
        carList.addAll(data.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener ItemClickListener) {
        this.onRecItemClickListener = ItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_car_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ShareCarData.DataBean dataBean = carList.get(position);
        // Shows the car id after a "number" label.
        holder.tv_car_order.setText("编号:" + dataBean.getCar_id());
        holder.tv_carDesc.setMaxLines(2);
        // The description joins brand, series and model with hyphens, limited to two lines.
        holder.tv_carDesc.setText(dataBean.getCar_brand() + "-" + dataBean.getCar_series() + "-" + dataBean.getCar_model());
        holder.tv_carYear.setText(dataBean.getCar_register_time() + " | " + ValidateUtil.getValue(dataBean.getCar_miles()) + "万公里");
        RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
        requestBuilder.load(dataBean.getCar_image());
        // The default image is shown both while loading and on failure, and RoundedCorners rounds
        // the bitmap with a 20-pixel radius.
        requestBuilder.placeholder(R.mipmap.mobile_default).error(R.mipmap.mobile_default).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.iv_carPic);
        holder.tv_look_number.setText("浏览" + dataBean.getBrowsing_num());
        holder.tv_price.setText(ValidateUtil.getPrice(dataBean.getCar_expected_price()));
        // The listener is read when the row is tapped, so one registered after binding still
        // receives taps; without one, taps do nothing.
        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        // Map the car status code to a display state.
        String status = dataBean.getCar_status();
        // -1 stands for an unknown code; no case in the second switch matches it, so tv_upload
        // keeps the text and colour it had from a recycled row.
        int statusInt = -1;
        // The status must not be null, because switching on a null String throws
        // NullPointerException.
        switch (status) {
            case "INSTOCK":
                statusInt = 1;
                break;
            case "ONSALE":
                statusInt = 2;
                break;
            case "SOLD-A":
                statusInt = 3;
                break;
            case "SOLD-M":
                statusInt = 4;
                break;
            case "INVALID":
                statusInt = 0;
                break;
        }
        // 0 is invalid (red), 1 not listed (amber), 2 on sale (green), and 3 and 4 both sold
        // (red).
        switch (statusInt) {
            case 0:
                holder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.pay_red_FF4D4F));
                holder.tv_upload.setText("已失效");
                break;
            case 1:
                // Amber has no colour resource here, so it is parsed from a hex literal.
                holder.tv_upload.setTextColor(Color.parseColor("#FFB400"));
                holder.tv_upload.setText("未上架");
                break;
            case 2:
                holder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.green));
                holder.tv_upload.setText("在售中");
                break;
            // The two sold codes fall through to the same sold label and colour.
            case 3:
            case 4:
                holder.tv_upload.setTextColor(mActivity.getResources().getColor(R.color.pay_red_FF4D4F));
                holder.tv_upload.setText("已售出");
                break;
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_car_order;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_upload;
        private TextView tv_price;
        private TextView tv_look_number;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.share_car_item_car_layout);
            tv_car_order = itemView.findViewById(R.id.share_car_item_car_order);
            iv_carPic = itemView.findViewById(R.id.share_car_item_car_pic);
            tv_carDesc = itemView.findViewById(R.id.share_car_item_car_desc);
            tv_carYear = itemView.findViewById(R.id.share_car_item_car_year);
            tv_upload = itemView.findViewById(R.id.share_car_item_car_upload);
            tv_look_number = itemView.findViewById(R.id.share_car_item_car_number);
            tv_price = itemView.findViewById(R.id.share_car_item_car_price);
        }
    }
}
