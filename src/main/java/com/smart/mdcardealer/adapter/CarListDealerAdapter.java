/*
 * Shows dealer car listings in a RecyclerView, with an optional footer row after the cars and a
 * collect toggle on each car. setNewData replaces or appends the backing list from a
 * DealDetailData response and stores the login flag, a state value and that response. getItemCount
 * and getItemViewType use these to decide whether one footer position follows the cars. The
 * two-argument onBindViewHolder fully binds car rows, and the payload overload lets notifyColl
 * redraw only the collection icon, while notifyColl2 triggers a full rebind. Tapping the
 * collection icon reports the car's current collected state to the CollectionClickListener, and
 * tapping the logged-out footer posts a login MsgEvent on EventBus.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.DealDetailData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarListDealerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener onRecItemClickListener = null;
    /**
     * Must be set before any collection icon is tapped, because the click handler calls it without
     * a null check.
     */
    private CollectionClickListener collectionListener = null;
    private List<DealDetailData.DataBean> carList;//展示要显示的数据
    private boolean isLoad, isLogin;
    private Activity mActivity;
    /**
     * Read only in the collection click handler: for a logged-in user with state 1, the icon is
     * flipped at once, before the listener responds.
     */
    private int state;
    /**
     * Latest response from setNewData; its page size drives the logged-in footer rule. It is null
     * until setNewData runs, so every read sits behind isLoad.
     */
    private DealDetailData dealDetailData;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    @Override
    public int getItemViewType(int position) {
        // Same rule as getItemCount: the footer is the last position. It is present for a
        // logged-in user only when the last page had fewer than 10 cars, and for a logged-out user
        // whenever the list is non-empty.
        if (isLoad) {
            if (isLogin) {
                if ((dealDetailData.getData().size() < 10) && (position + 1 == getItemCount())) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            } else {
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

    public CarListDealerAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_car, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_foot, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_carNumber;//车辆循环Id
        private RoundCornerImageView iv_carPic;//车辆图片
        private TextView tv_carYear;
        private TextView tv_price;
        private EllipsizxingTextView tv_carDesc;
        /**
         * The collection icon is updated both by full binds and by the update_collection payload;
         * the ordered and negotiable badges are updated only by full binds.
         */
        private ImageView iv_collection, iv_ordered, iv_negotiable;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = (LinearLayout) itemView.findViewById(R.id.ll_car);
            tv_carNumber = (TextView) itemView.findViewById(R.id.tv_carNumber);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_carPic = (RoundCornerImageView) itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = (EllipsizxingTextView) itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = (TextView) itemView.findViewById(R.id.tv_carYear);
            iv_collection = (ImageView) itemView.findViewById(R.id.iv_collection);
            iv_ordered = (ImageView) itemView.findViewById(R.id.iv_ordered);
            iv_negotiable = (ImageView) itemView.findViewById(R.id.iv_negotiable);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Sets the car's collected flag, then redraws just its icon by sending the update_collection
     * payload, which the payload onBindViewHolder handles. Other type strings are ignored.
     * position must be a valid carList index.
     */
    public void notifyColl(int position, String type) {
        if (type.equals("add_collection")) {//添加
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position, "update_collection");
        } else if (type.equals("cancel_collection")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position, "update_collection");
        }
    }

    /**
     * Accepts more type strings than notifyColl and rebinds the whole row with no payload, so
     * every field, badge and listener is set again.
     */
    public void notifyColl2(int position, String type) {
        if (type.equals("add_collection") || type.equals("add_collection2")) {//添加
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position);
        } else if (type.equals("cancel_collection") || type.equals("cancelAllCollection") || type.equals("cancel_collection2")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull List<Object> payloads) {
        if (holder instanceof ViewHolder) {
            // An empty payload list means a full rebind, done by the two-argument overload.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else {
                // Only the first payload is read, and it is cast to String, so every payload sent
                // to this adapter must be a String. Unknown values leave the row unchanged.
                String payload = (String) payloads.get(0);
                DealDetailData.DataBean data = carList.get(position);
                if (payload.equals("update_collection")) {
                    if (data.isIs_collection())
                        ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_item_collected);
                    else
                        ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_item_collect);
                }
            }
        } else if (holder instanceof FootViewHolder) {
            // A footer that receives a payload is left as it is.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView")  int position) {
        if (holder instanceof ViewHolder) {
            DealDetailData.DataBean data = carList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tv_carNumber.setText("" + data.getId());
            viewHolder.tv_carDesc.setMaxLines(2);
            viewHolder.tv_carDesc.setTypeface(Typeface.DEFAULT_BOLD);
            // The description is the location in brackets, followed by brand, series and model
            // separated by spaces.
            viewHolder.tv_carDesc.setText("[" + data.getLocation() + "]" + data.getBrand() + " " + data.getSeries() + " " + data.getModel());
            // Price comes from the wholesale info. Rows without it get an empty price, so a
            // recycled holder does not keep another car's price.
            if (data.getWholesale_info() != null) {
                viewHolder.tv_price.setText(ValidateUtil.getPrice(data.getWholesale_info().getPrice()));
            } else {
                viewHolder.tv_price.setText("");
            }
            // With a blank emission standard, the third segment and its separator are dropped. The
            // registration time is shown in full here.
            if (!ValidateUtil.isEmpty(data.getExhaust_emission())) {
                viewHolder.tv_carYear.setText(data.getRegister_time() + " | " + ValidateUtil.getValue(data.getMiles())
                        + "万公里 | " + data.getExhaust_emission());
            } else {
                viewHolder.tv_carYear.setText(data.getRegister_time() + " | " + ValidateUtil.getValue(data.getMiles()) +
                        "万公里" + "");
            }
            if (data.isIs_collection()) {
                viewHolder.iv_collection.setImageResource(R.mipmap.icon_item_collected);
            } else {
                viewHolder.iv_collection.setImageResource(R.mipmap.icon_item_collect);
            }
            Glide.with(mActivity)
                    .asBitmap().load(data.getThumb_image()).placeholder(R.mipmap.icon_car_default)
                    .error(R.mipmap.icon_car_default).into(viewHolder.iv_carPic);
            // The negotiable badge needs both wholesale info and its negotiable flag; every branch
            // sets visibility because holders are recycled.
            if (data.getWholesale_info() != null) {
                if (data.getWholesale_info().isNegotiable()) {
                    viewHolder.iv_negotiable.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iv_negotiable.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iv_negotiable.setVisibility(View.GONE);
            }
            if (data.isIs_ordered()) {
                viewHolder.iv_ordered.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_ordered.setVisibility(View.GONE);
            }
            viewHolder.ll_car.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
            // The handler reads carList again at the captured position when tapped, so it sees
            // changes made by notifyColl. The boolean passed is the collected state before the
            // tap, so true means removing the car. Only for a logged-in user with state 1 is the
            // icon flipped here; otherwise it waits for notifyColl or a rebind.
            viewHolder.iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (carList.get(position).isIs_collection()) {
                        if (isLogin && state == 1)
                            ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_item_collect);
                        collectionListener.onCollectionClick(position, carList.get(position).getId(), true);
                    } else {
                        if (isLogin && state == 1)
                            ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_item_collected);
                        collectionListener.onCollectionClick(position, carList.get(position).getId(), false);
                    }
                }
            });
        } else if (holder instanceof FootViewHolder) {
            // Logged in, the footer only shows static text. Logged out, it becomes a tap target
            // that posts a login MsgEvent on the default EventBus.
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
        // Logged in, one footer is added only when the latest page held fewer than 10 cars. For
        // example, 20 cars with a last page of 10 gives 20 and no footer, while 23 cars with a
        // last page of 3 gives 24. Logged out, a footer follows any non-empty list, and an empty
        // list gives 0.
        if (isLoad) {
            if (isLogin) {
                if (dealDetailData.getData().size() < 10)
                    return carList.size() + 1;
                else
                    return carList.size();
            } else {
                if (carList.size() > 0)
                    return carList.size() + 1;
                else
                    return carList.size();
            }
        } else {
            return carList.size();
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
    public void setNewData(DealDetailData dealDetailData, boolean isAdd, boolean isLogin, int state) {
        // isLoad turns on footer handling. isAdd false clears the list before adding, while true
        // appends a further page. notifyDataSetChanged redraws everything, since the footer slot
        // may appear, move or vanish.
        isLoad = true;
        this.isLogin = isLogin;
        this.dealDetailData = dealDetailData;
        this.state = state;
        if (!isAdd)
            carList.clear();
        carList.addAll(dealDetailData.getData());
        notifyDataSetChanged();
    }
}
