/*
 * Lists the cars the dealer has collected, with paging, per-row status badges and two tap targets.
 * setNewData replaces or appends a page of carList, and onBindViewHolder draws one row from it.
 * Taps go out through two listeners: the whole row goes to the ItemClickListener, and the collect
 * icon goes to the CollectionClickListener with the car id. notifyColl removes a row by position
 * and redraws the list.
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
import com.smart.mdcardealer.data.CollectionDealerData;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionDealerAdapter extends RecyclerView.Adapter<CollectionDealerAdapter.ViewHolder> {

    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    /**
     * Rows currently shown; changed only by setNewData and notifyColl.
     */
    private List<CollectionDealerData.DataBean> carList;
    private CollectionDealerData collectionDealerData;
    private String tag;

    public CollectionDealerAdapter(Activity activity) {
        this.mActivity = activity;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }


    /**
     * Removes the row at position and redraws all rows, so every later row moves up one index,
     * e.g. removing index 2 from 5 rows leaves positions 0 to 3.
     */
    public void notifyColl(int position) {
        carList.remove(position);
        notifyDataSetChanged();
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * When isRefresh is false the page replaces the list; when true it is appended to what is
     * already shown.
     */
    public void setNewData(CollectionDealerData collectionDealerData, boolean isRefresh) {
        this.collectionDealerData = collectionDealerData;
        if (!isRefresh) {
            carList.clear();
        }
        carList.addAll(collectionDealerData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_collection_car, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        // 最外框
        private LinearLayout ll_car;
        // 车的序号
        private TextView tv_carNumber;
        // 车的图片
        private RoundCornerImageView iv_carPic;
        // 车的描述
        private EllipsizxingTextView tv_carDesc;
        // 车的年限
        private TextView tv_carYear;
        // 车的价格
        private TextView tv_price;
        // 是否收藏
        private ImageView iv_collection;
        // 是否失效
        private ImageView iv_failure;
        // 内容区，失效时半透明
        private LinearLayout ll_collection;
        //是否有电子订单
        private ImageView iv_ordered;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = (LinearLayout) itemView.findViewById(R.id.ll_car);
            tv_carNumber = (TextView) itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = (RoundCornerImageView) itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = (EllipsizxingTextView) itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = (TextView) itemView.findViewById(R.id.tv_carYear);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_collection = (ImageView) itemView.findViewById(R.id.iv_collection);
            iv_failure = (ImageView) itemView.findViewById(R.id.iv_failure);
            ll_collection = (LinearLayout) itemView.findViewById(R.id.ll_collection);
            iv_ordered = (ImageView) itemView.findViewById(R.id.iv_ordered);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CollectionDealerData.DataBean dataBean = carList.get(position);
        // Concatenating with an empty string turns the id into text for display.
        holder.tv_carNumber.setText("" + dataBean.getId());
        holder.tv_carDesc.setMaxLines(2);
        // The description reads "[location]brand series model" and is limited to two lines.
        holder.tv_carDesc.setText("[" + dataBean.getLocation() + "]" + dataBean.getBrand() + " " + dataBean.getSeries() + " " + dataBean.getModel());
        holder.tv_price.setText(ValidateUtil.getPrice(dataBean.getWholesale_info().getPrice()));

        StringBuilder sb = new StringBuilder();
        // The second line is the register time, the mileage in units of 10,000 km and, only when
        // it is present, the emission value, each separated by " | ".
        if (!ValidateUtil.isEmpty(dataBean.getExhaust_emission())) {
            holder.tv_carYear.setText(sb.append(dataBean.getRegister_time()).append(" | ").append(ValidateUtil.getValue(dataBean.getMiles())).append("万公里").append(" | ").append(dataBean.getExhaust_emission()));
        } else {
            holder.tv_carYear.setText(sb.append(dataBean.getRegister_time()).append(" | ").append(ValidateUtil.getValue(dataBean.getMiles())).append("万公里"));
        }
        // Every row in this list is drawn with the collected icon.
        holder.iv_collection.setImageResource(R.mipmap.car_colleced);
        // Glide shows the default car picture while loading and again when the image fails to
        // load.
        Glide.with(mActivity).asDrawable().load(dataBean.getThumb_image())
                .placeholder(R.mipmap.shop_car_list_def)
                .error(R.mipmap.shop_car_list_def)
                .into(holder.iv_carPic);

        // Both branches set visibility because holders are reused for other rows and would
        // otherwise keep the previous row's badge.
        if (dataBean.isIs_ordered()) {
            //有电子订单
            holder.iv_ordered.setVisibility(View.VISIBLE);
        } else {
            holder.iv_ordered.setVisibility(View.GONE);
        }

        // An INVALID car shows the failure badge and dims its content to 30% opacity; any other
        // status hides the badge and restores full opacity. getStatus() must not be null here.
        if (dataBean.getStatus().equals("INVALID")) {
            holder.iv_failure.setVisibility(View.VISIBLE);
            holder.ll_collection.setAlpha(0.3f);
        } else {
            holder.iv_failure.setVisibility(View.GONE);
            holder.ll_collection.setAlpha(1.0f);
        }


        holder.ll_car.setOnClickListener(v -> {
            // The row tap is ignored while no ItemClickListener is set.
            if (null != onRecItemClickListener) {
                onRecItemClickListener.onItemClick(position);
            }
        });

        holder.iv_collection.setOnClickListener(v -> {
            // The collection listener has no null check, so setCollectionListener must be called
            // first; it receives the position, the car id and true.
            collectionListener.onCollectionClick(position, carList.get(position).getId(), true);
        });


    }
}
