/*
 * Lists search history strings, one row each, and hands the tapped string to the
 * HistoryClickListener. setNewData swaps in the caller's list and redraws every row.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.HistoryClickListener;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Starts empty, so the adapter shows no rows until setNewData runs.
     */
    private ArrayList<String> lists;
    private Activity mActivity;
    private HistoryClickListener searchHistoryListener;


    public HistoryAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        lists = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String message=lists.get(position);
        holder.tv_label_name.setText(message);
        holder.rl_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not null-checked, so it must be set before any row can be
                // tapped.
                searchHistoryListener.onHistoryClick(message);
            }
        });
    }

    @NonNull
    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_label_name;
        private RelativeLayout rl_history;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
            rl_history = itemView.findViewById(R.id.rl_history);
        }
    }



    public void setNewData(ArrayList<String> lists) {
        // The caller's list is kept as the same object, so later changes to it show only after
        // another notify call.
        this.lists=lists;
        notifyDataSetChanged();
    }
    public void setSearchHistoryListener(final HistoryClickListener searchHistoryListener) {
        this.searchHistoryListener = searchHistoryListener;
    }
}
