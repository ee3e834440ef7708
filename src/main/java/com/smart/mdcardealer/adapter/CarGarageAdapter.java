/*
 * Renders a paged list of garage cars. Each row shows the car id, a bracketed location followed by
 * brand, series and model, a rounded thumbnail loaded through Glide, days in stock, and a retail
 * price, a wholesale price or both, depending on the sales mode. setNewData either replaces or
 * extends the list, so callers page by passing isLoadMore as true for later pages. A tap on the
 * row goes to the item-click listener if one is set. The tv_on view opens PublishCarActivity for
 * that car and finishes the hosting activity.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.data.GarageData2;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CarGarageAdapter extends RecyclerView.Adapter<CarGarageAdapter.ViewHolder> {
    private ItemClickListener onRecItemClickListener = null;
    private MarkerListener dealEndListener = null;
    private Activity mActivity;
    private List<GarageData2.DataBean> carList;
    private GarageData2 garageData2;
    private String tag;

    public CarGarageAdapter(Activity activity){
        mActivity = activity;
        carList = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return carList.size();
    }

    public void setDealEndListener(MarkerListener listener){
        dealEndListener = listener;
    }

    /**
     * Keeps the latest response in garageData2. When isLoadMore is false the list is cleared
     * first; otherwise the new page is appended, so 10 existing rows plus a page of 10 gives 20. A
     * null data list in the response would make addAll throw.
     */
    public void setNewData(GarageData2 garageData2, boolean isLoadMore){
        this.garageData2 = garageData2;
        if (!isLoadMore){
            carList.clear();
        }
        carList.addAll(garageData2.getData());
        notifyDataSetChanged();
    }


    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GarageData2.DataBean data = carList.get(position);
        // Concatenating with an empty string turns the id into text before it is set on the view.
        holder.tv_carNumber.setText(data.getId() + "");
        holder.tv_carDesc.setMaxLines(2);
        // Builds text such as "[Location]Brand Series Model". The line above caps the description
        // at two lines.
        holder.tv_carDesc.setText("[" + data.getLocation()+ "]" + data.getBrand() + " " + data.getSeries() + " " + data.getModel());
        // Loads the thumbnail as a bitmap, using the same drawable for the placeholder and the
        // error image, then rounds it with a 20-pixel corner radius before placing it into
        // iv_carPic.
        RequestBuilder drawableF = Glide.with(mActivity).asBitmap();
        drawableF.load(data.getThumb_image());
        ((RequestBuilder) ((RequestBuilder) drawableF.placeholder(2131165366)).error(2131165366)).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.iv_carPic);
        // Shows the day count with the day unit character appended, so 12 shows as "12天".
        holder.tv_instock_days.setText(data.getInstock_days() + "天");
        // Sales mode 0 shows only the retail panel and mode 1 only the wholesale panel. Mode 2
        // decides each panel separately. Any other mode value sets no visibility, so the panels
        // keep whatever state the recycled holder had.
        if (data.getSales_mode() == 0){
            holder.ll_wholesale_price.setVisibility(View.GONE);
            holder.ll_retail_price.setVisibility(View.VISIBLE);
            if (data.getRetail_info() != null){
                holder.tv_retail_price.setText(ValidateUtil.getPrice(data.getRetail_info().getPrice()));
            }
        }else if (data.getSales_mode() == 1){
            holder.ll_retail_price.setVisibility(View.GONE);
            holder.ll_wholesale_price.setVisibility(View.VISIBLE);
            if (data.getWholesale_info()!= null) {
                holder.tv_wholesale_price.setText(ValidateUtil.getPrice(data.getWholesale_info().getPrice()));
            }
        }else if (data.getSales_mode() == 2){ // 都有
            // In mode 2 a panel appears only when its info object is present. A car with wholesale
            // info but no retail info therefore shows just the wholesale price.
            if (data.getRetail_info()!= null) {
                holder.ll_retail_price.setVisibility(View.VISIBLE);
                holder.tv_retail_price.setText(ValidateUtil.getPrice(data.getRetail_info().getPrice()));
            }else {
                holder.ll_retail_price.setVisibility(View.GONE);
            }

            if (data.getWholesale_info()!= null) {
                holder.ll_wholesale_price.setVisibility(View.VISIBLE);
                holder.tv_wholesale_price.setText(ValidateUtil.getPrice(data.getWholesale_info().getPrice()));
            }else {
                holder.ll_wholesale_price.setVisibility(View.GONE);
            }
        }

        // With no listener registered, taps on the row are ignored.
        holder.ll_car.setOnClickListener(v -> {
            if(onRecItemClickListener != null){
                onRecItemClickListener.onItemClick(position);
            }
        });
        // Sends the car's id as the "car_id" extra. It then finishes the current activity, so
        // pressing back from PublishCarActivity does not return to this list.
        holder.tv_on.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, PublishCarActivity.class);
            intent.putExtra("car_id", carList.get(position).getId());
            mActivity.startActivity(intent);
            mActivity.finish();
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427542, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up every row view once when the holder is created, so binding never calls
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_upload;
        private ImageView iv_upload;
        private TextView tv_car_order;
        private TextView tv_more;
        private TextView tv_edit;
        private TextView tv_on;
        private TextView tv_price;
        private LinearLayout ll_retail_price;
        private LinearLayout ll_wholesale_price;
        private TextView tv_retail_price;
        private TextView tv_wholesale_price;
        private TextView tv_instock_days;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_upload = itemView.findViewById(R.id.tv_upload);
            iv_upload = itemView.findViewById(R.id.iv_upload);
            tv_car_order = itemView.findViewById(R.id.tv_car_order);
            tv_more = itemView.findViewById(R.id.tv_more);
            tv_edit = itemView.findViewById(R.id.tv_edit);
            tv_on = itemView.findViewById(R.id.tv_on);
            tv_price = itemView.findViewById(R.id.tv_price);
            ll_retail_price = itemView.findViewById(R.id.ll_retail_price);
            ll_wholesale_price = itemView.findViewById(R.id.ll_wholesale_price);
            tv_retail_price = itemView.findViewById(R.id.tv_retail_price);
            tv_wholesale_price = itemView.findViewById(R.id.tv_wholesale_price);
            tv_instock_days = itemView.findViewById(R.id.tv_instock_days);
        }
    }
}
