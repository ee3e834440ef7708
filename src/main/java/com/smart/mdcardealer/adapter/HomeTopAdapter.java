/*
 * Feeds banner pages to a ViewPager. instantiateItem inflates a page, loads its banner URL with
 * Glide using the default icon as placeholder and error image, adds the page to the container, and
 * returns the view itself as the page key. isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.smart.mdcardealer.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.HomeBannerData;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.List;

public class HomeTopAdapter extends PagerAdapter {

    private AppCompatActivity mActivity;
    /**
     * Holds only the most recently inflated page; each instantiateItem overwrites it.
     */
    private View view;
    /**
     * The caller's list is kept by reference, so getCount reflects its current size.
     */
    private List<HomeBannerData.DataBean> datas;

    public HomeTopAdapter(AppCompatActivity activity, List<HomeBannerData.DataBean> datas) {
        this.mActivity = activity;
        this.datas = datas;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with no parent; the page is attached to the container by addView below.
        view = View.inflate(mActivity, R.layout.item_topviewpager, null);
        RoundCornerImageView iv_top = (RoundCornerImageView) view.findViewById(R.id.iv_top);

        RequestBuilder fBuilder = Glide.with(mActivity).load(datas.get(position).getBanner_url());
        ((RequestBuilder) fBuilder.placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)).into(iv_top);

        iv_top.setOnClickListener(v -> {
            goNext(position);
        });

        container.addView(view);
        // Returning the view as the key is what lets isViewFromObject match it by identity.
        return view;
    }

    private void goNext(int position) {
    }
}
