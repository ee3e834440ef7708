/*
 * Shows a list of certified cars in a RecyclerView, with an optional footer row after the last
 * car. setNewData replaces or extends the backing list from a HomeCarPersonalData response and
 * records the login flag and that response. getItemCount and getItemViewType use those values to
 * decide whether one extra footer position follows the cars. onBindViewHolder fills car rows from
 * carList. It fills the footer with a static message for logged-in users, or with a tappable
 * prompt that posts a login MsgEvent on EventBus. Row taps go to the registered ItemClickListener
 * with the bound position.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarPersonalData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarListCertificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    private final Activity mActivity;
    /**
     * Cars gathered across pages; owned by the adapter, and cleared or appended only in
     * setNewData.
     */
    private final List<HomeCarPersonalData.DataBean> carList;
    /**
     * Latest response passed to setNewData; its page size, not the gathered list, decides whether
     * a logged-in user gets a footer. It is null until setNewData runs, which is why every read
     * sits behind isLoad.
     */
    private HomeCarPersonalData homeCarData;
    /**
     * isLoad turns on footer handling once any data has arrived; isLogin picks which footer rule
     * and text apply.
     */
    private boolean isLoad, isLogin;
    private int state;

    /**
     * View type ids; getItemViewType returns only these two, so onCreateViewHolder always receives
     * one of them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    @Override
    public int getItemViewType(int position) {
        // The footer is the single last position, and only when getItemCount added one for it;
        // these conditions mirror getItemCount branch for branch. For example, logged in with 25
        // cars whose last page held 5, the count is 26 and position 25 is the footer.
        if (isLoad) {
            if (isLogin) {
                if ((homeCarData.getData().size() < 10) && (position + 1 == getItemCount())) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            } else {
                // Logged out, any non-empty list gets a footer, so the last position is always it;
                // with an empty list the count is 0 and no position is asked for.
                if (position + 1 == getItemCount()) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            }
        } else {
            return TYPE_ITEM;
        }
    }

    public CarListCertificationAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_cer_car, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_foot, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Car rows index carList directly, which holds because the footer, when present, is always
        // after the last car, so car positions equal list indexes.
        if (holder instanceof ViewHolder) {
            HomeCarPersonalData.DataBean data = carList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tv_carNumber.setText(String.valueOf(data.getCar_num()));
            viewHolder.tv_carDesc.setMaxLines(2);
            viewHolder.tv_carDesc.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.tv_carDesc.setText(data.getCar_attrs());
            // Registration time is cut to its first 7 characters, so "2019-05-12" shows as
            // "2019-05". Mileage goes through ValidateUtil.getValue, and a blank emission standard
            // is replaced by fixed placeholder text.
            viewHolder.tv_carYear.setText((data.getRegister_time().length() > 7 ? data.getRegister_time().substring(0, 7) : data.getRegister_time())
                    + " | " + ValidateUtil.getValue(data.getMile()) + "万公里" + " | " +
                    (ValidateUtil.isEmpty(data.getExhaust_emission()) ? "未知" : data.getExhaust_emission()));

            Glide.with(mActivity)
                    .asBitmap().load(data.getLogo_image()).placeholder(R.mipmap.icon_car_default)
                    .error(R.mipmap.icon_car_default).into(viewHolder.iv_carPic);
            // Each visibility is set in both branches because holders are recycled; leaving out a
            // branch would keep a badge from an earlier car.
            if (data.getIs_qa() == 1) {
                viewHolder.tv_qa.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_qa.setVisibility(View.GONE);
            }
            // The transfer badge shows only when the transfer count is exactly 0.
            if (data.getTransfer_count() == 0) {
                viewHolder.tv_change_number.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_change_number.setVisibility(View.GONE);
            }
            if (!ValidateUtil.isEmpty(data.getRetail_price())) {
                viewHolder.tv_lower_price.setVisibility(View.VISIBLE);
                viewHolder.tv_lower_price.setText(ValidateUtil.getPrice(data.getRetail_price()));
            } else {
                viewHolder.tv_lower_price.setVisibility(View.GONE);
            }
            // The guide price is drawn struck through, beside the retail price set above.
            if (!ValidateUtil.isEmpty(data.getGuide_price())) {
                viewHolder.tv_guide_price.setVisibility(View.VISIBLE);
                viewHolder.tv_guide_price.setText(ValidateUtil.getPrice(data.getGuide_price()));
                viewHolder.tv_guide_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.tv_guide_price.setVisibility(View.GONE);
            }
            // The lambda captures the position at bind time and reports that value to the
            // listener.
            viewHolder.ll_car.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
        } else if (holder instanceof FootViewHolder) {
            // Footer text depends on login. Logged in, it only says there is nothing more. Logged
            // out, it becomes a tap target that posts a login request on the default EventBus.
            if (isLogin) {
                ((FootViewHolder) holder).tv_text.setText("更多车源敬请期待");
            } else {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.tv_text.setText("登陆后查看更多 》");
                footViewHolder.tv_text.setOnClickListener(v -> {
                    EventBus.getDefault().post(new MsgEvent("login", "login_load"));
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Logged in, a footer is added only when the latest page returned fewer than 10 cars,
        // which is taken as the end of the data; a full page of 10 adds none. Before setNewData
        // there is never a footer.
        if (isLoad) {
            if (isLogin) {
                if (homeCarData.getData().size() < 10)
                    return carList.size() + 1;
                else
                    return carList.size();
            } else {
                if (carList.size() > 0)
                    return carList.size() + 1;
                else
                    return 0;
            }
        } else {
            return carList.size();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_car;
        private final TextView tv_carNumber;
        private final RoundCornerImageView iv_carPic;
        private final TextView tv_qa;
        private final TextView tv_change_number;
        private final EllipsizxingTextView tv_carDesc;
        private final TextView tv_carYear, tv_lower_price, tv_guide_price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = (LinearLayout) itemView.findViewById(R.id.ll_car);
            tv_carNumber = (TextView) itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = (RoundCornerImageView) itemView.findViewById(R.id.iv_carPic);
            tv_qa = (TextView) itemView.findViewById(R.id.tv_qa);
            tv_change_number = (TextView) itemView.findViewById(R.id.tv_change_number);
            tv_carDesc = (EllipsizxingTextView) itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = (TextView) itemView.findViewById(R.id.tv_carYear);
            tv_lower_price = (TextView) itemView.findViewById(R.id.tv_lower_price);
            tv_guide_price = (TextView) itemView.findViewById(R.id.tv_guide_price);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_text;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * 加载更多
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(HomeCarPersonalData homeCarData, boolean isAdd, boolean isLogin, int state) {
        // Setting isLoad here is what enables footers. isAdd false replaces the list, while true
        // appends the next page. The whole list is redrawn because the footer's position and
        // presence can change either way.
        isLoad = true;
        this.isLogin = isLogin;
        this.homeCarData = homeCarData;
        this.state = state;
        if (!isAdd)
            carList.clear();
        carList.addAll(homeCarData.getData());
        notifyDataSetChanged();
    }
}
