/*
 * Lists city groups with one row per group. Each row holds a title and a nested three-column grid
 * of that group's cities, built with CityDetailAdapter. setNewData fills the groups. The
 * SectionIndexer methods map between rows and the first character of each group's word, so a side
 * bar can jump to a group and follow scrolling. refreshData re-parses the detail adapter created
 * by the most recent bind.
 */
package com.smart.mdcardealer.sort;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.CityDetailAdapter;
import com.smart.mdcardealer.data.CityData;
import com.smart.mdcardealer.listener.BrandClickListener;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> implements SectionIndexer {

    private Activity activity;
    private List<CityData.DataBean> cities;
    /**
     * Holds only the detail adapter from the latest onBindViewHolder; rows bound earlier keep
     * their own instances.
     */
    private CityDetailAdapter detailAdapter;
    /**
     * Passed unchanged to every CityDetailAdapter this adapter creates.
     */
    private String from;

    public CityAdapter(Activity activity, String from) {
        this.activity = activity;
        this.from = from;
        cities = new ArrayList<>();
    }

    public void refreshData() {
        detailAdapter.parseCityData();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the row of the first group whose upper-cased word starts with the section
        // character, or -1 when none matches.
        for (int i = 0; i < getItemCount(); i++) {
            if (cities.get(i).getWord().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /*
     * 返回每个item的首字母
     * */
    @Override
    public int getSectionForPosition(int position) {
        return cities.get(position).getWord().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * With add false the groups are replaced, and with add true they are appended. The list stores
     * the caller's group objects, so later edits to them show on the next redraw.
     */
    public void setNewData(List<CityData.DataBean> list, boolean add) {
        if (!add) {
            cities.clear();
        }
        cities.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_city_adapter, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        // A word containing "all" is titled "定位/全国" instead of showing the word itself.
        if (cities.get(position).getWord().contains("all")) {
            holder.titleView.setText("定位/全国");
        } else {
            holder.titleView.setText(cities.get(position).getWord());
        }
        // Colour follows the shown title: any title containing "定位", such as the "all" title or
        // the "定位" group added by SortCityActivity, is orange, and every other title is grey.
        if ( holder.titleView.getText().toString().contains("定位")) {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.orange_E02801));
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.txt_color_909090));
        }

        // Every bind creates a new grid and detail adapter, fed with this group's cities and its
        // word.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        holder.cityRecycler.setLayoutManager(gridLayoutManager);
        detailAdapter = new CityDetailAdapter(activity, from);
        holder.cityRecycler.setAdapter(detailAdapter);
        detailAdapter.setNewData(cities.get(position).getCity(), cities.get(position).getWord());
    }

    public void setBrandClickListener(BrandClickListener brandClickListener) {

    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView cityRecycler;

        CityViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.city_title);
            cityRecycler = itemView.findViewById(R.id.city_detail);
        }
    }
}
