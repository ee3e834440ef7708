/*
 * Lists users who browsed shared cars, each with an avatar, WeChat nickname, browse count, last
 * browse time and the last car viewed. Tapping a row opens ShareLookDetailActivity for that user.
 * Tapping the connect button copies the nickname to the clipboard, shows a toast and then calls
 * ValidateUtil.getWechatApi. setNewData appends a page or replaces the list and redraws all rows.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.ShareLookDetailActivity;
import com.smart.mdcardealer.data.ShareHighIntentionData;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareHighIntentionAdapter extends RecyclerView.Adapter<ShareHighIntentionAdapter.ViewHolder> {
    private Activity mActivity;
    private List<ShareHighIntentionData.DataBean> dataBeans;
    private ShareHighIntentionData data;

    public ShareHighIntentionAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        dataBeans = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    /**
     * With isRefresh true the rows are appended to the current list; with false the list is
     * cleared first.
     */
    public void setNewData(ShareHighIntentionData data, boolean isRefresh) {
        this.data = data;
        if (!isRefresh) {
            dataBeans.clear();
        }
        dataBeans.addAll(data.getData());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ShareHighIntentionData.DataBean dataBean = dataBeans.get(position);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
        requestBuilder.load(dataBean.getWx_avatar());
        requestBuilder.into(holder.iv_icon);
        holder.tv_nick.setText(dataBean.getWx_nickname());
        // The browse count is followed by a "times" suffix.
        holder.tv_number.setText(dataBean.getBrowsing_count() + "次");
        holder.tv_time.setText(dataBean.getLast_browsing_time());
        holder.tv_car_model.setMaxLines(1);
        // A user with no last-browsed car shows the "none" text instead of a model string.
        if (dataBean.getLast_browsing_car() == null) {
            holder.tv_car_model.setText("暂无");
        } else {
            // The model string is brand, series and model joined by hyphens and kept to one line.
            holder.tv_car_model.setText(dataBean.getLast_browsing_car().getCar_brand() + "-" + dataBean.getLast_browsing_car().getCar_series() + "-" + dataBean.getLast_browsing_car().getCar_model());
        }
        // The lambda captures this row's dataBean, so the detail screen gets that user's id,
        // nickname, avatar and browse count as extras.
        holder.ll_user.setOnClickListener(view->{
            Intent intent=new Intent(mActivity, ShareLookDetailActivity.class);
            intent.putExtra("user_id",dataBean.getUser_id());
            intent.putExtra("userNick",dataBean.getWx_nickname());
            intent.putExtra("userIcon",dataBean.getWx_avatar());
            intent.putExtra("browsing_count",dataBean.getBrowsing_count());
            mActivity.startActivity(intent);
        });
        holder.tv_connect.setOnClickListener(view->{
            // The nickname goes into the clipboard with the label "Name" before getWechatApi runs,
            // so it is already copied when that call happens.
            ClipboardManager cmb = (ClipboardManager)mActivity. getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData= ClipData.newPlainText("Name",dataBean.getWx_nickname());
            cmb.setPrimaryClip(clipData);
            UIUtils.showToast(mActivity,"已复制微信昵称");
            ValidateUtil.getWechatApi(mActivity);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_high_intention_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the row's views once at creation so each bind only fills in values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_nick;
        private RoundImageView iv_icon;
        private TextView tv_connect;
        private TextView tv_number;
        private TextView tv_time;
        private EllipsizxingTextView tv_car_model;
        private LinearLayout ll_user;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_nick = itemView.findViewById(R.id.share_high_intention_item_nick);
            iv_icon = itemView.findViewById(R.id.share_high_intention_item_icon);
            tv_connect = itemView.findViewById(R.id.share_high_intention_item_connect);
            tv_number = itemView.findViewById(R.id.share_high_intention_item_number);
            tv_time = itemView.findViewById(R.id.share_high_intention_item_time);
            tv_car_model = itemView.findViewById(R.id.share_high_intention_item_car_model);
            ll_user = itemView.findViewById(R.id.share_high_intention_item_layout);
        }
    }
}
