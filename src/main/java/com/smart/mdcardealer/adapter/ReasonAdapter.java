/*
 * Shows a list of reason strings in which at most one row is highlighted. selectPosition holds the
 * chosen index, and bind() gives that row the gradient_select_header2 background and every other
 * row gradient_select_header. Taps go to the ItemClickListener with the row index; the adapter
 * itself never changes the selection.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ViewHolder> {

    private Activity mActivity;
    private List<String> datas;
    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    private int selectPosition = -1;
    private ItemClickListener onRecItemClickListener;//条目点击监听接口

    public ReasonAdapter(Activity mActivity) {
        this.mActivity = mActivity;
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
     * Copies into the adapter's own list and redraws every row; the selection index is left
     * unchanged.
     */
    public void setNewData(List<String> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    /**
     * Only stores the index. Rows repaint on their next bind, so callers refresh the adapter to
     * see the change.
     */
    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String reason = datas.get(position);
        holder.tv_reason.setText(reason);
        holder.bind();
        // A listener must be set before any row is tapped, because it is called without a null
        // check.
        holder.tv_reason.setOnClickListener(v -> onRecItemClickListener.onItemClick(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reason, parent, false);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_reason;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_reason = itemView.findViewById(R.id.tv_reason);
        }

        /**
         * Compares the holder's adapter position, not a stored index, with selectPosition to pick
         * the background.
         */
        public void bind() {
            //判断条目位置是否被选中

            if (getAdapterPosition() == getSelectPosition()) {

                //设置选中的条目背景色
                tv_reason.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_select_header2));
            } else {

                tv_reason.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_select_header));
            }
        }
    }
}
