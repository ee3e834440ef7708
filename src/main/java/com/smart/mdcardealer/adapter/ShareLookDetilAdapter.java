/*
 * Shows one user's browsing record as a list with a single header row on top. Row 0 shows the
 * nickname, avatar and seven-day visit count passed to the constructor, and every later row shows
 * one visit from the loaded data. getItemViewType and getItemCount both count the header, so
 * onBindViewHolder reads item rows at position minus one. setNewData either replaces or appends
 * the page it receives and then refreshes the whole list.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.BrandClickListener;
import com.smart.mdcardealer.data.ShareLookDetailData;
import com.smart.mdcardealer.view.RoundImageView;

import java.util.ArrayList;

public class ShareLookDetilAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Gson gson;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_HEAD = 1;
    private Activity mActivity;
    private ShareLookDetailData shareLookDetailData;
    private ArrayList<ShareLookDetailData.DataBean> dataBeans;
    private BrandClickListener brandClickListener;
    private String userNick,userIcon;
    private int browsing_count;

    /**
     * Header values are fixed here at construction; only the item rows change later, through
     * setNewData.
     */
    public ShareLookDetilAdapter(Activity mActivity,String userNick,String userIcon,int browsing_count) {
        this.mActivity = mActivity;
        this.userNick=userNick;
        this.userIcon = userIcon;
        this.browsing_count=browsing_count;
        dataBeans = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header row, so an empty list still shows the header: zero visits
        // gives a count of 1.
        return dataBeans.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // Position 0 is the header, so item rows shift back by one: adapter position 3 reads
            // dataBeans index 2.
            ShareLookDetailData.DataBean dataBean = dataBeans.get(position - 1);
            // A visit with no car attached is shown as a visit to the store page (我的店铺); otherwise
            // the text joins brand, series and model, separated by spaces, inside the title
            // brackets.
            if (dataBean.getBrowsing_car() == null) {
                ((ViewHolder) holder).tv_look_detail.setText("浏览了《我的店铺》");
            } else {
                ((ViewHolder) holder).tv_look_detail.setText("浏览了《"+dataBean.getBrowsing_car().getCar_brand() + " " + dataBean.getBrowsing_car().getCar_series() + " " + dataBean.getBrowsing_car().getCar_model()+"》");
            }

            ((ViewHolder) holder).tv_time.setText(dataBean.getCreate_time());


        } else if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).tv_nick.setText(userNick);
            // Glide ties the avatar load to the activity's lifecycle and decodes it as a bitmap
            // before placing it in the round image view.
            Glide.with(mActivity).asBitmap().load(userIcon).into(((HeadViewHolder) holder).iv_icon);
            ((HeadViewHolder) holder).tv_timers.setText("近7天浏览"+browsing_count+"次");
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, which yields TYPE_HEAD only for position 0 and
        // TYPE_ITEM for every other position.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharelookdetail, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_HEAD) {//头部
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharelookhead, parent, false);
            return new HeadViewHolder(view);
        }
        return null;
    }

    public void setNewData(ShareLookDetailData shareLookDetailData, boolean isLoad) {
        this.shareLookDetailData = shareLookDetailData;

        // isLoad true appends the next page after the rows already shown; false drops them first,
        // as on a refresh. getData() must not be null, because addAll reads it directly.
        if (!isLoad) {
            dataBeans.clear();
        }
        dataBeans.addAll(shareLookDetailData.getData());
        notifyDataSetChanged();
    }

    public void setSubscribeListener(BrandClickListener brandClickListener) {
        this.brandClickListener = brandClickListener;

    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; this must stay in step with the minus-one offset
        // in onBindViewHolder and the plus-one in getItemCount.
        if (position == 0) return TYPE_HEAD;
        return TYPE_ITEM;
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView iv_icon;
        private TextView tv_nick,tv_timers;


        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_nick = itemView.findViewById(R.id.tv_nick);
            tv_timers = itemView.findViewById(R.id.tv_times);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_look_detail, tv_time;
        private LinearLayout ll_subscribe;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_look_detail = itemView.findViewById(R.id.tv_look_detail);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
