/*
 * Shows a user's collected cars as RecyclerView rows inflated from item_car. setNewData fills or
 * extends the backing list carList from a CollectionData page. onBindViewHolder turns each
 * DataBean into text, a Glide-loaded thumbnail and an invalid-state look, and notifyColl drops a
 * single row. Row taps go to the OnRecItemClickListener and collect-icon taps go to the
 * CollectionListener, both with the row's current adapter position. The collection listener is
 * called without a null check, so it has to be set before rows can be tapped.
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
import com.smart.mdcardealer.data.CollectionData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * Backing list for every count and bind; only setNewData and notifyColl change it, and each
     * change is followed by a notify call so the RecyclerView stays in step.
     */
    private List<CollectionData.DataBean> carList;
    private CollectionData collectionData;
    private OnRecItemClickListener onRecItemClickListener = null;
    private CollectionListener collectionListener = null;
    private String tag;

    public CollectionAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
    }

    public void setCollectionListener(CollectionListener collectionListener){
        this.collectionListener = collectionListener;
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Removes one row and animates only that removal; pos must be 0..size-1 or ArrayList throws
     * IndexOutOfBoundsException. Later rows shift down by one, which is why the click handlers
     * read getAdapterPosition instead of the bound position.
     */
    public void notifyColl(int pos){
        carList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * With isLoadMore false the list is replaced, and with true the page is appended: 10 rows plus
     * a 10-row next page gives 20. getData() must not return null, since addAll would throw.
     */
    public void setNewData(CollectionData collectionData, boolean isLoadMore) {
        this.collectionData = collectionData;
        if (!isLoadMore) {
            carList.clear();
        }
        carList.addAll(collectionData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CollectionData.DataBean data = carList.get(position);
        holder.tv_carNumber.setText(data.getId() + "");
        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText("[" + data.getLocation() + "]" + data.getBrand() + " " + data.getSeries() + " " + data.getModel());
        // Price text is ValidateUtil.getValue of the expected price followed by 万 (ten thousand).
        holder.tv_price.setText(ValidateUtil.getValue(data.getExpected_price()) + "万");
        StringBuilder sb = new StringBuilder();
        // The emission segment is added only when present: with register time "2019" and a mileage
        // value of 3.5 the line reads "2019 | 3.5万公里", and " | " plus the emission value follow
        // when it is non-empty.
        if (!ValidateUtil.isEmpty(data.getExhaustemission())) {
            holder.tv_carYear.setText(sb.append(data.getRegister_time()).append(" | ").append(ValidateUtil.getValue(data.getMiles())).append("万公里").append(" | ").append(data.getExhaustemission()));
        } else {
            holder.tv_carYear.setText(sb.append(data.getRegister_time()).append(" | ").append(ValidateUtil.getValue(data.getMiles())).append("万公里"));
        }
        // The collect icon is reset to the same image on every bind, whatever is_collection holds.
        holder.iv_collection.setImageResource(R.drawable.details_icon1);
        RequestOptions options = RequestOptions
                .placeholderOf(R.drawable.no_car_image)
                .error(R.drawable.no_car_image);
        Glide.with(mActivity).load(data.getThumb_image()).apply(options).into(holder.iv_carPic);
        // Both branches set visibility and alpha because holders are recycled; an INVALID row
        // shows the failure badge and fades the content to 30% opacity, and any other status
        // restores full opacity.
        if (data.getStatus().equals("INVALID")){
            holder.iv_failure.setVisibility(View.VISIBLE);
            holder.ll_collection.setAlpha(0.3f);
        }else {
            holder.iv_failure.setVisibility(View.GONE);
            holder.ll_collection.setAlpha(1f);
        }
        holder.ll_car.setOnClickListener(view -> {
            // The position is read at click time; NO_POSITION means the holder is being removed or
            // is not yet laid out, and the click is dropped.
            int pos = holder.getAdapterPosition();
            if (onRecItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onRecItemClickListener.onItemClick(pos);
            }
        });

        holder.iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Swaps the icon at once and passes the item's current is_collection flag to the
                // listener with its position and id; the flag in carList itself is not changed
                // here.
                if (carList.get(pos).isIs_collection()){
                    holder.iv_collection.setImageResource(R.drawable.car_icon);
                    collectionListener.updateCollection(pos,carList.get(pos).getId(),true);
                }else {
                    holder.iv_collection.setImageResource(R.drawable.details_icon1);
                    collectionListener.updateCollection(pos,carList.get(pos).getId(),false);
                }

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car, parent, false);
        return new ViewHolder(v);
    }


    /**
     * Looks up the item_car views once per holder so that binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_price;
        private ImageView iv_collection;
        private ImageView iv_failure;
        private LinearLayout ll_collection;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_price = itemView.findViewById(R.id.tv_price);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            iv_failure = itemView.findViewById(R.id.iv_failure);
            ll_collection = itemView.findViewById(R.id.ll_collection);
        }
    }
}
