/*
 * Lists the cities the user has subscribed to, behind a fixed header row that opens the city
 * picker. Position 0 is the header, and every later position maps to lists at position minus one.
 * Each city row shows a name cut to at most three characters and reports removal through the
 * BrandClickListener with its list index and full name. setNewData swaps in the caller's list and
 * refreshes everything.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.BrandClickListener;
import com.smart.mdcardealer.data.SubscribeListData;
import com.smart.mdcardealer.sort.SortCityActivity;

import java.util.ArrayList;

public class SubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Gson gson;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_HEAD = 1;
    private Activity mActivity;
    private ArrayList<SubscribeListData.DataBean.CityListBean> lists;
    private BrandClickListener brandClickListener;

    public SubscribeAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        lists = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, so an empty subscription list still shows the add row.
        return lists.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // pos is the list index, not the adapter position: adapter position 2 is lists index
            // 1. The close handler reports this index.
            int pos = position - 1;
            String city = lists.get(pos).getCity_name();
            // Names of three or more characters are cut to the first three. A five-character name
            // shows its first three characters; a two-character name shows in full.
            if (city.length() >= 3) {
                String city_name = city.substring(0, 3);
                ((ViewHolder) holder).tv_city.setText(city_name);
            } else {
                ((ViewHolder) holder).tv_city.setText(city);
            }

            ((ViewHolder) holder).iv_close.setOnClickListener(v -> {
                // setSubscribeListener must be called before any close icon is tapped, since the
                // listener is used without a null check. pos and the full, uncut city name are
                // captured at bind time.
                brandClickListener.onBrandClick(pos, city);
            });

        } else if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).ll_add_subscribe.setOnClickListener(view -> {
                // Tapping the header starts the city picker and records where it came from in the
                // "from" extra.
                Intent intent = new Intent(mActivity, SortCityActivity.class);
                intent.putExtra("from", "SubscribeActivity");
                mActivity.startActivity(intent);
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribe, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_HEAD) {//头部
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribe_add, parent, false);
            return new HeadViewHolder(view);
        }
        return null;
    }

    public void setNewData(ArrayList<SubscribeListData.DataBean.CityListBean> subscribeListData) {
        // The adapter keeps the caller's list object itself rather than a copy, so later changes
        // the caller makes to that list appear on the next refresh.
        lists = subscribeListData;
        notifyDataSetChanged();
    }

    public void setSubscribeListener(BrandClickListener brandClickListener) {
        this.brandClickListener = brandClickListener;

    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with the plus-one in getItemCount and the minus-one in onBindViewHolder.
        if (position == 0) return TYPE_HEAD;
        return TYPE_ITEM;
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_add_subscribe;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_add_subscribe = itemView.findViewById(R.id.ll_add_subscribe);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_city;
        private ImageView iv_close;
        private LinearLayout ll_subscribe;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_city = itemView.findViewById(R.id.tv_city);
            iv_close = itemView.findViewById(R.id.iv_close);
            ll_subscribe = itemView.findViewById(R.id.ll_subscribe_item);
        }
    }
}
