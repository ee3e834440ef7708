/*
 * Shows search results as item_search rows backed by SearchCarData pages. setNewData replaces or
 * extends carList. onBindViewHolder fills each row with the car number, attribute text, a
 * register-time and mileage line, the plate location and a logo image loaded by Glide. Row taps
 * are passed to the OnRecItemClickListener with the position the row was bound at, and the collect
 * icon is hidden on every bind.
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
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.CollectionListener;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.data.SearchCarData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchEndAdapter extends RecyclerView.Adapter<SearchEndAdapter.ViewHolder> {

    private Activity mActivity;
    private List<SearchCarData.DataBean> carList;
    private SearchCarData searchCarData;
    private OnRecItemClickListener onRecItemClickListener = null;
    private CollectionListener collectionListener = null;

    public SearchEndAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
    }

    public void setCollectionListener(CollectionListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Keeps the latest page object and either replaces the rows (isLoadMore false) or appends the
     * page's getData() list to them. For example, 20 rows plus a 20-row page gives 40, and
     * notifyDataSetChanged redraws all of them.
     */
    public void setNewData(SearchCarData searchCarData, boolean isLoadMore) {
        this.searchCarData = searchCarData;
        if (!isLoadMore) {
            carList.clear();
        }
        carList.addAll(searchCarData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SearchCarData.DataBean data = carList.get(position);
        holder.tv_carNumber.setText(data.getCar_num() + "");
        holder.tv_carDesc.setText(data.getCar_attrs());
        StringBuilder sb = new StringBuilder();
        // Mileage goes through ValidateUtil.getValue and is suffixed 万公里 (ten thousand km), so a
        // register time "2020" and a value of 2 give "2020 | 2万公里".
        holder.tv_carYear.setText(sb.append(data.getRegister_time()).append(" | ").append(ValidateUtil.getValue(data.getMile())).append("万公里"));
        holder.tv_carCode.setText(data.getCar_no_location());
        // A collected car gets details_icon1 and any other car gets car_icon.
        if (data.isIs_collection()){
            holder.iv_collection.setImageResource(R.drawable.details_icon1);
        }else {
            holder.iv_collection.setImageResource(R.drawable.car_icon);
        }
        // The same drawable serves while loading and when the load fails, so a missing or failing
        // logo still leaves a picture in the row.
        RequestOptions options = RequestOptions
                .placeholderOf(R.drawable.no_car_image)
                .error(R.drawable.no_car_image);
        Glide.with(mActivity).load(data.getLogo_image()).apply(options).into(holder.iv_carPic);

        // The click reports the position captured at bind time rather than getAdapterPosition, so
        // it depends on rows being rebound after each list change; setNewData's full refresh does
        // that.
        holder.ll_car.setOnClickListener(view -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        // This runs after the icon choice, so the collect icon is hidden on every row regardless
        // of is_collection.
        holder.iv_collection.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new ViewHolder(v);
    }


    /**
     * Looks up the item_search views once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private TextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_carCode;
        private ImageView iv_collection;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_carCode = itemView.findViewById(R.id.tv_carCode);
            iv_collection = itemView.findViewById(R.id.iv_collection);
        }
    }
}
