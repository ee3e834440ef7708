/*
 * Feeds a RecyclerView with car brands grouped by first letter, optionally headed by a single row
 * that holds a grid of hot brands. setData fills the two lists. Item count, view type and bind all
 * shift brand indexes by one whenever hot brands exist. Bind uses the SectionIndexer methods to
 * show a letter header only on the first brand of each letter. Plain brand clicks and hot-brand
 * clicks both go to one BrandClickListener.
 */
package com.smart.mdcardealer.sort;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.HotAdapter;
import com.smart.mdcardealer.data.CarBrandData;
import com.smart.mdcardealer.listener.BrandClickListener;

import java.util.ArrayList;
import java.util.List;

public class CarBrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * Receives clicks from brand rows and from the nested hot-brand grid; it is set through
     * setBrandClickListener.
     */
    private BrandClickListener brandClickListener;
    /**
     * Owned list that setData clears or appends to. The letter-header logic expects brands with
     * the same first letter to sit next to each other, as they do after sorting with
     * CarBrandComparator.
     */
    private List<CarBrandData.ResBean.ResultBean> brands;
    /**
     * Replaced by every setData call; when it is null or empty, no hot row is shown.
     */
    private List<CarBrandData.HotsBean> hotBrands;
    private Activity activity;

    public CarBrandAdapter(Activity activity) {
        this.activity = activity;
        brands = new ArrayList<>();
    }

    /**
     * With add false the brand list is replaced, and with add true the new brands are appended.
     * The hot list is swapped either way, and the whole list is redrawn.
     */
    public void setData(List<CarBrandData.ResBean.ResultBean> list, List<CarBrandData.HotsBean> hotList, boolean add) {
        this.hotBrands = hotList;
        if (!add) {
            brands.clear();
        }
        brands.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the hot grid when there are hot brands; for example, 10 brands and 3
        // hot brands give 11 rows.
        return hotBrands != null && hotBrands.size() > 0 ? brands.size() + 1 : brands.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the hot row and exists only at position 0; every other row is a brand row of
        // type 0.
        if (hotBrands != null && hotBrands.size() > 0 && position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans linearly and returns the index in brands (not the adapter position) of the first
        // brand whose upper-cased first letter equals the section character, or -1 when none does.
        for (int i = 0; i < brands.size(); i++) {
            if (brands.get(i).getFirst_letter().toUpperCase().charAt(0) == section) {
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
        // The section is the raw first character of first_letter for the brand at this brands
        // index.
        return brands.get(position).getFirst_letter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BrandViewHolder) {
            // With a hot row at position 0, brand i sits at position i + 1. For example, 10 brands
            // plus the hot row give 11 rows, and position 10 binds brand 9.
            int index = getItemCount() > brands.size() ? position - 1 : position;

            // The check below shows the header only on the first brand of each letter. For letters
            // A, A, B: index 0 maps to section 'A', whose first index is 0, so it shows; index 1
            // also maps to 0 and hides; index 2 maps to 2 and shows.
            CarBrandData.ResBean.ResultBean brandBean = brands.get(index);
            //让相同的首字母只显示一个
            if (index == getPositionForSection(getSectionForPosition(index))) {
                ((BrandViewHolder)holder).letterView.setVisibility(View.VISIBLE);
                ((BrandViewHolder)holder).letterView.setText(brandBean.getFirst_letter());
            } else {
                ((BrandViewHolder)holder).letterView.setVisibility(View.GONE);
            }

            ((BrandViewHolder)holder).nameView.setText(brandBean.getBrand_name());
            // Glide loads the logo into the row's image, bound to the activity's lifecycle.
            Glide.with(activity).load(brandBean.getBrand_logo()).into(((BrandViewHolder)holder).logoView);
            // Copied into a local so the click lambda captures this bind's index. The listener
            // receives the index into brands, not the adapter position, tagged "normal".
            int clickIndex = index;
            ((BrandViewHolder)holder).itemLayout.setOnClickListener(view -> brandClickListener.onBrandClick(clickIndex, "normal"));

        } else if (holder instanceof HotViewHolder) {
            // Each bind builds a fresh five-column grid and HotAdapter over the current hot list,
            // so a newer hot list appears once the row is rebound.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 5);
            ((HotViewHolder)holder).hotRecycler.setLayoutManager(gridLayoutManager);
            HotAdapter hotAdapter = new HotAdapter(activity, hotBrands);
            ((HotViewHolder)holder).hotRecycler.setAdapter(hotAdapter);
            // Hot clicks pass through with HotAdapter's own position and source tag, so the
            // listener tells them apart from "normal" brand clicks by that tag.
            hotAdapter.setBrandClickListener((position1, from) ->
                    brandClickListener.onBrandClick(position1, from));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates a brand row and type 1 the hot-grid row, matching getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_sort_car_adapter, parent, false);
            return new BrandViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_hot_brand_adapter, parent, false);
            return new HotViewHolder(view);
        }
        return null;
    }

    public void setBrandClickListener(BrandClickListener listener) {
        this.brandClickListener = listener;
    }

    class BrandViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        ImageView logoView;
        TextView nameView;
        TextView letterView;

        /**
         * Looks up the title, letter header, logo and clickable container once for each inflated
         * row.
         */
        BrandViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.title);
            letterView = itemView.findViewById(R.id.car_sort_key);
            logoView = itemView.findViewById(R.id.car_sort_img);
            itemLayout = itemView.findViewById(R.id.car_sort_item);
        }
    }

    class HotViewHolder extends RecyclerView.ViewHolder {

        RecyclerView hotRecycler;

        public HotViewHolder(@NonNull View itemView) {
            super(itemView);
            hotRecycler = itemView.findViewById(R.id.hot_car_recycler);
        }
    }
}
