/*
 * Shows the user's saved (collected) used cars as a RecyclerView list, one row per car. setNewData
 * fills or extends the row list, onBindViewHolder draws each row from its car's fields, and each
 * row forwards two kinds of taps to listeners set from outside. A tap on the row body reports its
 * position to the item listener. A tap on the collection icon reports the car id to the collection
 * listener; the caller can then drop the row with notifyColl.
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
import com.smart.mdcardealer.data.CollectionPersonalData;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionPersonalAdapter extends RecyclerView.Adapter<CollectionPersonalAdapter.ViewHolder> {

    /**
     * Rows in display order; the adapter position passed to the listeners indexes this list.
     */
    private List<CollectionPersonalData.DataBean> carList;
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    private CollectionPersonalData collectionPersonalData;
    /**
     * Holds the tapped car's id as a string only while collectionListener.onCollectionClick runs,
     * so a listener can read it through getDeleteId during that call.
     */
    private ArrayList<String> deleteId;

    /**
     * Returns the live list, not a copy, and it is empty except during a collection-icon callback.
     */
    public ArrayList<String> getDeleteId() {
        return deleteId;
    }

    public CollectionPersonalAdapter(Activity activity) {
        this.mActivity = activity;
        carList = new ArrayList<>();
        deleteId = new ArrayList<>();
    }

    @NonNull
    @Override
    public CollectionPersonalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_collection_personal, parent, false);
        return new CollectionPersonalAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionPersonalAdapter.ViewHolder holder, final int position) {
        // Reads the row's used-car data and fills each view from it.
        CollectionPersonalData.DataBean dataBean = carList.get(position);
        holder.tv_carNumber.setText(dataBean.getUsed_car().getCar_num() + "");
        holder.tv_carDesc.setMaxLines(2);
        String txt;
        // VIP rows show tv_gold and prefix the description with four full-width spaces; other rows
        // hide tv_gold and drop the prefix. The rest of the text is the same: region in brackets,
        // then the car attributes.
        if (dataBean.getUsed_car().isIs_vip()) {
            holder.tv_gold.setVisibility(View.VISIBLE);
            txt = "　　　　[" + dataBean.getUsed_car().getRegion() + "]" + dataBean.getUsed_car().getCar_attrs();
            holder.tv_carDesc.setText(txt);
        } else {
            holder.tv_gold.setVisibility(View.GONE);
            txt = "[" + dataBean.getUsed_car().getRegion() + "]" + dataBean.getUsed_car().getCar_attrs();
            holder.tv_carDesc.setText(txt);
        }
        // Builds a line such as "register time | mileage万公里 | plate location". The mileage is
        // formatted by ValidateUtil.getValue, and 万公里 means tens of thousands of kilometres.
        holder.tv_carYear.setText(dataBean.getUsed_car().getRegister_time() + " | " + ValidateUtil.getValue(dataBean.getUsed_car().getMile()) + "万公里" + " | " + dataBean.getUsed_car().getCar_no_location());

        // Every row in this list is a collected car, so the collection icon is always set to the
        // same drawable.
        holder.iv_collection.setImageResource(R.drawable.icon_collection2);

        Glide.with(mActivity)
                .asDrawable()
                .load(dataBean.getUsed_car().getLogo_image())
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(holder.iv_carPic);

        //跳转车辆详情
        holder.ll_car.setOnClickListener(view -> {
            // A row tap does nothing until setOnRecItemClickListener has been called.
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });

        String price = dataBean.getUsed_car().getPrice();
        // The ordered marker shows only for a non-empty price that parses above zero. For example,
        // "0" or an empty value hides it, and "12.5" shows it. A non-numeric string makes
        // Double.parseDouble throw NumberFormatException.
        if (!ValidateUtil.isEmpty(price) && Double.parseDouble(price) > 0) {
            holder.iv_ordered.setVisibility(View.VISIBLE);
        } else {
            holder.iv_ordered.setVisibility(View.GONE);
        }

        // With no expected price, the row shows 暂无定价 ("no price yet") in the hint colour and hides
        // tv_price. Otherwise it shows the owner-price label in the price colour with the value
        // formatted by ValidateUtil.getPrice.
        if (ValidateUtil.isEmpty(dataBean.getUsed_car().getExpected_price())) {
            holder.tv_detail.setText("暂无定价");
            holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.hint_color));
            holder.tv_price.setVisibility(View.GONE);
        } else {
            holder.tv_detail.setText("车主定价: ");
            holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.text_price));
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(ValidateUtil.getPrice(dataBean.getUsed_car().getExpected_price()));
        }

        // The id goes into deleteId before the callback and is removed right after it, so the list
        // is back to empty once the tap is handled.
        holder.iv_collection.setOnClickListener(view -> {
            deleteId.add("" + dataBean.getUsed_car().getId());
            collectionListener.onCollectionClick(position, dataBean.getUsed_car().getId(), true);
            deleteId.clear();
        });

    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * With hasMore false the list is replaced, and with hasMore true the new page is appended. For
     * example, 10 rows plus a 10-item page gives 20 rows with hasMore true and 10 rows with false.
     */
    public void setNewData(CollectionPersonalData collectionPersonalData, boolean hasMore) {
        this.collectionPersonalData = collectionPersonalData;
        if (!hasMore) {
            carList.clear();
        }
        carList.addAll(collectionPersonalData.getData());
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private TextView tv_detail, tv_price, tv_carYear, tv_gold;
        private EllipsizxingTextView tv_carDesc;
        private ImageView iv_collection, iv_ordered;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            tv_gold = itemView.findViewById(R.id.tv_gold);
            iv_ordered = itemView.findViewById(R.id.iv_ordered);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }

    //item 手机端点击事件的接口回调
    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    /**
     * Removes the row at the given adapter index and redraws everything. The full redraw rebinds
     * the other rows so their click lambdas capture their new positions. An index outside the list
     * throws IndexOutOfBoundsException.
     */
    public void notifyColl(int position) {
        carList.remove(position);
        notifyDataSetChanged();
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }


}
