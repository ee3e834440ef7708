/*
 * Lists cars for the home screen, with a collection toggle on each row. setNewData replaces or
 * appends the items, and onBindViewHolder draws a row from one HomeCarData.DataBean. Row taps go
 * to OnRecItemClickListener, and taps on the collection icon go to CollectionListener with the
 * position, the car id and the flag as it was before the tap. Once outer code has handled that
 * call, notifyColl or notifyColl2 writes the new flag. notifyColl sends the "update_collection"
 * payload, so the payload overload redraws only the icon, while notifyColl2 rebinds the whole row.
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
import com.smart.mdcardealer.listener.CollectionListener;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.data.HomeCarData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Grows across setNewData calls when isCity is true, and is cleared first when it is false.
     */
    private List<HomeCarData.DataBean> carList;
    private HomeCarData homeCarData;
    private boolean isLogin;

    private OnRecItemClickListener onRecItemClickListener = null;
    private CollectionListener collectionListener = null;
    private int state;

    public CarListAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
    }

    /**
     * Scans from the start and returns the index of the first item whose status is PUBLISH-2, or
     * -1 when none matches; for example, statuses [PUBLISH-1, PUBLISH-2, PUBLISH-2] give 1.
     */
    private int getDealEndPosition(String content) {
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getStatus().equals("PUBLISH-2")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the two listed type strings change anything, and any other string is ignored. The
     * payload makes the three-argument onBindViewHolder update just the icon. pos must be inside
     * carList, or get throws.
     */
    public void notifyColl(int pos, String type) {
        if (type.equals("add_collection")) {
            carList.get(pos).setIs_collection(true);
            notifyItemChanged(pos, "update_collection");
        } else if (type.equals("cancel_collection")) {
            carList.get(pos).setIs_collection(false);
            notifyItemChanged(pos, "update_collection");
        }
    }

    /**
     * Accepts more type names than notifyColl and notifies without a payload, so the full
     * onBindViewHolder runs for the row.
     */
    public void notifyColl2(int pos, String type) {
        if (type.equals("add_collection") || type.equals("add_collection2")) {
            carList.get(pos).setIs_collection(true);
            notifyItemChanged(pos);
        } else if (type.equals("cancel_collection") || type.equals("cancelAllCollection") || type.equals("cancel_collection2")) {
            carList.get(pos).setIs_collection(false);
            notifyItemChanged(pos);
        }
    }

    public void setCollectionListener(CollectionListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    // isCity为false时先清空已有数据
    public void setNewData(HomeCarData data, boolean isCity, boolean isLogin, int state) {
        this.isLogin = isLogin;
        this.homeCarData = data;
        this.state = state;
        if (!isCity) {
            carList.clear();
        }
        // Appends in response order; with isCity true, 10 existing items plus 10 new ones give 20
        // rows.
        carList.addAll(data.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427476, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeCarData.DataBean data = carList.get(position);
        // Concatenating with an empty string turns the id into a String before setText.
        holder.tv_carNumber.setText(data.getId() + "");

        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText("[" + data.getLocation() + "]" + data.getBrand() + " " + data.getSeries() + " " + data.getModel());
        holder.tv_price.setText(ValidateUtil.getValue(data.getExpected_price()) + "万");
        // 上牌时间 | 里程 | 排放
        if (!ValidateUtil.isEmpty(data.getExhaustemission())) {
            // Emission is added as a third segment only when it is non-empty; otherwise the line
            // ends after the mileage in units of ten thousand km.
            holder.tv_carYear.setText(data.getRegister_time() + " | " + ValidateUtil.getValue(data.getMiles()) + "万公里"
                    + " | " + data.getExhaustemission());
        } else {
            holder.tv_carYear.setText(data.getRegister_time() + " | " + ValidateUtil.getValue(data.getMiles()) + "万公里");
        }

        // The two drawables mark collected and not collected, and the payload overload below uses
        // the same mapping.
        if (data.isIs_collection()) {
            holder.iv_collection.setImageResource(2131165405);
        } else {
            holder.iv_collection.setImageResource(2131165404);
        }
        Glide.with(mActivity).asBitmap().load(data.getThumb_image())
                .placeholder(2131165349) // 占位图
                .error(2131165349)       // 错误占位图
                .into(holder.iv_carPic);

        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            }
        });

        // Swaps the icon at once and reports the flag from before the tap (true means it was
        // collected). The item's flag stays unchanged until notifyColl or notifyColl2 runs, and
        // collectionListener must be set before any tap.
        holder.iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carList.get(position).isIs_collection()) {
                    holder.iv_collection.setImageResource(2131165404);
                    collectionListener.updateCollection(position, carList.get(position).getId(), true);
                } else {
                    holder.iv_collection.setImageResource(2131165405);
                    collectionListener.updateCollection(position, carList.get(position).getId(), false);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a normal full rebind, as after notifyDataSetChanged or notifyColl2.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position); //完全刷新
            return;
        }
        // Reads only the first payload and casts it to String, which matches the string notifyColl
        // passes.
        String data = (String) payloads.get(0);
        HomeCarData.DataBean carData = carList.get(position);

        if (data.equals("update_collection")) {//更新收藏状态
            if (carData.isIs_collection()) {
                holder.iv_collection.setImageResource(2131165405);
            } else {
                holder.iv_collection.setImageResource(2131165404);
            }
        }
    }


    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Looks up each row view once per inflated layout, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_carPic;
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_price;
        private ImageView iv_collection;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            tv_price = itemView.findViewById(R.id.tv_price);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            iv_collection = itemView.findViewById(R.id.iv_collection);
        }
    }
}
