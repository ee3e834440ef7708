/*
 * Shows a list of cars in a delivery workflow as RecyclerView rows, with each row's price, status
 * label and upload buttons chosen by the fixed status given at construction. The hosting screen
 * fills the list through setNewData, where it either replaces the rows or appends a page, and
 * calls notifyStatus to drop one car by id. onBindViewHolder reads the car at each position and
 * uses Glide to load its logo image. Taps on the row go to the ItemClickListener. Taps on either
 * upload button open DeliveryUpdateActivity with the car's description, id, number and final
 * price.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.DeliveryUpdateActivity;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DeliveryData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Set only in the constructor, so every row of one adapter goes through the same branch in
     * onBindViewHolder, and a recycled holder never carries views from another status.
     */
    private int status;
    private DeliveryData deliveryData;
    /**
     * Backing list for the rows; getItemCount and onBindViewHolder read it by position, and
     * setNewData and notifyStatus change it.
     */
    private List<DeliveryData.DataBean> carList;
    private ItemClickListener onRecItemClickListener = null;
    private MarkerListener dealEndListener = null;


    public DeliveryAdapter(Activity activity, int status) {
        this.mActivity = activity;
        this.status = status;
        carList = new ArrayList<>();

    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Removes the first car whose id matches and redraws all rows; the break stops the scan right
     * after the removal, so the shifted indices are never read. If no car matches, nothing changes
     * and no redraw happens.
     */
    public void notifyStatus(int car_id){
        for (int i = 0; i < carList.size(); i++){
            if (car_id == carList.get(i).getId()){
                carList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setDealEndListener(MarkerListener dealEndListener) {
        this.dealEndListener = dealEndListener;
    }

    /**
     * With isScroll false the list is cleared first, so the new page replaces the old rows; with
     * isScroll true it is appended, e.g. 10 rows plus a page of 10 gives 20. A full redraw follows
     * in both cases.
     */
    public void setNewData(DeliveryData data, boolean isScroll) {
        this.deliveryData = data;
        if (!isScroll) {
            carList.clear();
        }
        carList.addAll(data.getData());
        notifyDataSetChanged();


    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }



    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DeliveryData.DataBean dealBean = carList.get(position);
        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(dealBean.getCar_attrs());
        // Joins the registration time and the mileage value from ValidateUtil with a separator,
        // then appends the mileage unit.
        holder.tv_carYear.setText(dealBean.getRegister_time() + " | " + ValidateUtil.getValue(dealBean.getMile())+"万公里");
        // Bitmap request with a default image as both placeholder and error image;
        // RoundedCorners(20) rounds the loaded bitmap with a 20-pixel radius before it reaches
        // iv_carPic.
        RequestBuilder<Bitmap> builder = Glide.with(mActivity).asBitmap();
        builder.load(dealBean.getLogo_image());
        builder.placeholder(R.drawable.default_store_img)
                .error(R.drawable.default_store_img)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.iv_carPic);
        // Status 1 is the only branch that shows the confirmed price; it leaves tv_rule's text as
        // the layout gives it, because no other branch can run on these holders.
        if (status == 1){
            holder.tv_price.setText(dealBean.getConfirm_price() + "元");
            holder.tv_rule.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_upload.setVisibility(View.GONE);
            holder.tv_upload_again.setVisibility(View.GONE);
        }else if (status == 2){
            holder.tv_price.setVisibility(View.GONE);
            // In status 2 the voucher status picks the views. BLANK shows the first upload button,
            // UPLOAD shows the under-review label in orange, AUDIT hides all three, and REVOKE
            // shows the re-upload button and a red label saying the documents are wrong.
            if (dealBean.getVoucher_status().equals("BLANK")){
                holder.tv_rule.setVisibility(View.GONE);
                holder.tv_upload.setVisibility(View.VISIBLE);
                holder.tv_upload_again.setVisibility(View.GONE);
            }else if (dealBean.getVoucher_status().equals("UPLOAD")){
                holder.tv_upload.setVisibility(View.GONE);
                holder.tv_upload_again.setVisibility(View.GONE);
                holder.tv_rule.setVisibility(View.VISIBLE);
                holder.tv_rule.setText("资料审核中");
                holder.tv_rule.setTextColor(mActivity.getResources().getColor(R.color.normal_orange));
            }else if (dealBean.getVoucher_status().equals("AUDIT")){
                holder.tv_upload.setVisibility(View.GONE);
                holder.tv_upload_again.setVisibility(View.GONE);
                holder.tv_rule.setVisibility(View.GONE);
            }else if (dealBean.getVoucher_status().equals("REVOKE")){
                holder.tv_upload.setVisibility(View.GONE);
                holder.tv_upload_again.setVisibility(View.VISIBLE);
                holder.tv_rule.setVisibility(View.VISIBLE);
                holder.tv_rule.setText("资料有误");
                holder.tv_rule.setTextColor(mActivity.getResources().getColor(R.color.normal_red));
            }

        }else if (status == 3){
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_upload.setVisibility(View.GONE);
            holder.tv_upload_again.setVisibility(View.GONE);
            holder.tv_rule.setVisibility(View.VISIBLE);
            holder.tv_rule.setText("资料审核中");
            holder.tv_rule.setTextColor(mActivity.getResources().getColor(R.color.normal_orange));

        }else if (status == 4){
            holder.tv_rule.setVisibility(View.VISIBLE);
            holder.tv_rule.setText("已完成");
            holder.tv_rule.setTextColor(Color.parseColor("#FFFFB400"));
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_upload.setVisibility(View.GONE);
            holder.tv_upload_again.setVisibility(View.GONE);


        }else if (status == 5){
            holder.tv_rule.setVisibility(View.VISIBLE);
            holder.tv_rule.setText("交易关闭");
            holder.tv_rule.setTextColor(mActivity.getResources().getColor(R.color.normal_red));
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_upload.setVisibility(View.GONE);
            holder.tv_upload_again.setVisibility(View.GONE);
        }
        // The lambdas capture position and dealBean at bind time; since removals and reloads call
        // notifyDataSetChanged, each row is bound again and its captured values stay in step with
        // carList.
        holder.ll_car.setOnClickListener(view -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        // The re-upload and first-upload buttons start the same screen with the same extras, so a
        // change to the extras has to go into both listeners.
        holder.tv_upload_again.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, DeliveryUpdateActivity.class);
            intent.putExtra("carDesc", dealBean.getCar_attrs());
            intent.putExtra("car_id", dealBean.getId());
            intent.putExtra("car_num", dealBean.getCar_num());
            // Passes the final price, not the confirmed price that status 1 shows.
            intent.putExtra("price", dealBean.getFinal_price());
            mActivity.startActivity(intent);
        });
        holder.tv_upload.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, DeliveryUpdateActivity.class);
            intent.putExtra("carDesc", dealBean.getCar_attrs());
            intent.putExtra("car_id", dealBean.getId());
            intent.putExtra("car_num", dealBean.getCar_num());
            intent.putExtra("price", dealBean.getFinal_price());
            mActivity.startActivity(intent);
        });

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_delievery_car_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    /**
     * Looks up each row's child views once, so binding doesn't search the view tree again on every
     * scroll.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_upload;
        private ImageView iv_upload;
        private TextView tv_upload_again;
        private TextView tv_price;
        private TextView tv_rule;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_upload = itemView.findViewById(R.id.tv_upload);
            iv_upload = itemView.findViewById(R.id.iv_upload);
            tv_upload_again = itemView.findViewById(R.id.tv_upload_again);
            tv_upload = itemView.findViewById(R.id.tv_upload);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_rule = itemView.findViewById(R.id.tv_rule);
        }


    }


}
