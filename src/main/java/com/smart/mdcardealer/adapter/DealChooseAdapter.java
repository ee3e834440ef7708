/*
 * Shows a list of text options as a RecyclerView and highlights the one that matches a chosen
 * string. setNewData replaces the options together with the chosen string, and onBindViewHolder
 * styles each row. It calls bind() first, which styles by selectPosition, then compares the row
 * text with the chosen string and sets the final background and colour. Taps report the row
 * position to the item listener.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class DealChooseAdapter extends RecyclerView.Adapter<DealChooseAdapter.ViewHolder> {

    private List<String> datas;
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener;
    /**
     * Text of the highlighted option, set by setNewData; null or empty highlights nothing.
     */
    private String choose;

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Starts at -1, which matches no adapter position, so bind() marks no row until
     * setSelectPosition is called.
     */
    private int selectPosition = -1;

    public DealChooseAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
    }

    @NonNull
    @Override
    public DealChooseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose, parent, false);
        return new DealChooseAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DealChooseAdapter.ViewHolder holder, int position) {
        String text = datas.get(position);
        holder.tv_choose.setText(text);
        // Applies the selectPosition style; the choose comparison below runs after it and sets the
        // style again for this row.
        holder.bind();
        // Calls the listener directly, so a tap before setOnRecItemClickListener throws
        // NullPointerException.
        holder.tv_choose.setOnClickListener(v -> onRecItemClickListener.onItemClick(position));
        // Only an exact, case-sensitive match with the chosen text gets the highlighted drawable
        // and text colour.
        if (!ValidateUtil.isEmpty(choose)) {
            if (choose.equals(datas.get(position))) {
                holder.tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.my_dingdan_bg4));
                holder.tv_choose.setTextColor(Color.parseColor("#FE7C2E"));
            } else {
                holder.tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.my_dingdan_bg5));
                holder.tv_choose.setTextColor(mActivity.getResources().getColor(R.color.text_budegao));
            }
        } else {
            holder.tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.my_dingdan_bg5));
            holder.tv_choose.setTextColor(mActivity.getResources().getColor(R.color.text_budegao));
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Copies the options into the adapter's own list rather than keeping the caller's list.
     */
    public void setNewData(List<String> data, String str) {
        choose = str;
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_choose;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_choose = itemView.findViewById(R.id.tv_choose3);
        }

        /**
         * Compares this holder's current adapter position with selectPosition to pick the
         * highlighted or the plain style.
         */
        public void bind() {
            if (getAdapterPosition() == getSelectPosition()) {
                tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.my_dingdan_bg4));
                tv_choose.setTextColor(Color.parseColor("#FE7C2E"));
            } else {
                tv_choose.setBackground(mActivity.getResources().getDrawable(R.drawable.my_dingdan_bg5));
                tv_choose.setTextColor(mActivity.getResources().getColor(R.color.text_budegao));
            }
        }
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


}
