/*
 * Draws a row of equal-width text tabs across the screen and marks one as selected. Each tab
 * reports its position to the ItemClickListener when tapped. The selected index lives in
 * selectPosition, which bind compares with the holder's position to pick the highlight colour and
 * show the indicator image.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {

    private List<String> tabList;
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Index of the highlighted tab, 0 by default. setSelectPosition does not redraw, so the caller
     * must refresh the adapter for the highlight to move.
     */
    private int selectPosition = 0;
    private String tag;

    public TabAdapter(Activity activity, List<String> tabList) {
        mActivity = activity;
        this.tabList = tabList;
    }

    @Override
    public int getItemCount() {

        return tabList.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }


    @Override
    public void onBindViewHolder(@NonNull TabAdapter.ViewHolder holder, int position) {
        final String tab = tabList.get(position);


        holder.tv_all.setText(tab);
        holder.tv_all.setOnClickListener(view -> {
            // setOnRecItemClickListener must be called before any tab is tapped, since the
            // listener is invoked without a null check.
            onRecItemClickListener.onItemClick(position);
        });
        holder.bind();

    }


    @NonNull
    @Override
    public TabAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab, parent, false);
        TabAdapter.ViewHolder holder = new ViewHolder(view);

        // Each tab gets an equal share of the screen width by integer division: 1080 pixels over 4
        // tabs gives 270 each. Any remainder pixels are left unused.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mActivity.getResources().getDisplayMetrics().widthPixels / tabList.size(), ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_all;
        private ImageView iv_all;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //绑定控件
            tv_all = (TextView) itemView.findViewById(R.id.tv_all);
            iv_all = (ImageView) itemView.findViewById(R.id.iv_all);
        }

        public void bind() {
            // The selected tab gets the tab_selected colour and its indicator image. Every other
            // tab gets tab_unselect, and its image is set to GONE, which removes it from the
            // layout.
            if (getAdapterPosition() == getSelectPosition()) {
                tv_all.setTextColor(mActivity.getResources().getColor(R.color.tab_selected));
                iv_all.setVisibility(View.VISIBLE);
            } else {
                tv_all.setTextColor(mActivity.getResources().getColor(R.color.tab_unselect));
                iv_all.setVisibility(View.GONE);
            }

        }
    }
}
