/*
 * Shows car colors in a list, each row with the color's name and a swatch drawable, and highlights
 * one row as selected. setNewData replaces the list, and taps are forwarded to an
 * ItemClickListener with the row position. The highlighted row is whatever setSelectPosition last
 * stored; a tap never changes the selection here, so the caller decides when to update it and
 * refresh the rows.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarColorData;

import java.util.ArrayList;
import java.util.List;

public class CarColorAdapter extends RecyclerView.Adapter<CarColorAdapter.ViewHolder> {

    private final List<CarColorData> datas;
    private final Activity mActivity;
    /**
     * -1 matches no position, so every row starts with the unchecked shape until a selection is
     * stored.
     */
    private int selectPosition = -1;
    private ItemClickListener onRecItemClickListener;

    public CarColorAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Copies the records into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call. The stored selection index is kept as it was.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(List<CarColorData> records) {
        datas.clear();
        datas.addAll(records);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the index; rows show the new highlight after the caller triggers a notify call.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull CarColorAdapter.ViewHolder holder, int position) {
        String color = datas.get(position).getColor();
        holder.tv_color.setText(color);
        // getColor_resources must return a drawable resource id, because it is passed straight to
        // getDrawable.
        holder.view_color.setBackground(mActivity.getResources().getDrawable(datas.get(position).getColor_resources()));

        // The listener must be set before any row is tapped, because it is invoked without a null
        // check; the position passed is the one captured at bind time.
        holder.ll_color.setOnClickListener(v -> onRecItemClickListener.onItemClick(position));

        // Both branches set a background, so a recycled row does not keep the checked shape from
        // an earlier position.
        if (selectPosition == position) {
            holder.ll_color.setBackground(mActivity.getResources().getDrawable(R.drawable.color_checked_shape));
        } else {
            holder.ll_color.setBackground(mActivity.getResources().getDrawable(R.drawable.color_uncheck_shape));
        }
    }


    @NonNull
    @Override
    public CarColorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_color_item, parent, false);

        return new CarColorAdapter.ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_color;
        private final View view_color;
        private final TextView tv_color;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_color = itemView.findViewById(R.id.ll_color);
            view_color = itemView.findViewById(R.id.view_color);
            tv_color = itemView.findViewById(R.id.tv_color);
        }
    }
}
