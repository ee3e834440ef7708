/*
 * Shows a paged list of car listings with a date header on the first row of each date, a "new"
 * mark on today's entries and an optional footer row. Callers feed pages through setNewData, which
 * stores the login flag, a state code and the latest page. getItemCount and getItemViewType read
 * those to decide whether a footer is appended. Taps on a row or its collection icon go to
 * listeners set by the caller, who later reports the result through notifyColl, notifyColl2 or
 * notifyColl3. notifyColl sends a payload, so the three-argument onBindViewHolder redraws only the
 * icon.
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
import com.smart.mdcardealer.data.HomeCarPersonalData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 车源列表
 */
public class CarListPersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Listings from all loaded pages in order; positions below the footer map one-to-one onto this
     * list.
     */
    private final List<HomeCarPersonalData.DataBean> carList;
    /**
     * Stays false until the first setNewData, so no footer is counted before any data arrives.
     */
    private boolean isLoad;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private boolean isLogin;
    /**
     * Holds only the most recently set page; for logged-in users its size, not the total, decides
     * the footer.
     */
    private HomeCarPersonalData homeCarData;
    /**
     * Compared with 1 in the collection click handler to decide whether the icon flips at once.
     */
    private int state;


    private final Activity mActivity;

    public CarListPersonalAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
    }

    /**
     * 返回日期与给定日期相同的第一个条目位置，没有则返回-1
     */
    private int getPositionToYear(String time) {
        // Scans from the top, so the result is the first row with this date; for row dates A, A, B
        // it returns 0 for A and 2 for B. Polish time takes precedence over candidate time. A row
        // with neither time ends the scan with -1 at once. Each time string needs at least 10
        // characters, the first 10 being the date, or substring throws.
        for (int i = 0; i < carList.size(); i++) {
            if (!ValidateUtil.isEmpty(carList.get(i).getPolish_time())) {
                if (carList.get(i).getPolish_time().substring(0, 10).equals(time)) {
                    return i;
                }
            } else if (!ValidateUtil.isEmpty(carList.get(i).getCandidate_time())) {
                if (carList.get(i).getCandidate_time().substring(0, 10).equals(time)) {
                    return i;
                }
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Uses the same precedence as getPositionToYear so the two agree; a row with no time falls
     * back to today's date.
     */
    private String getDate(int position) {
        if (!ValidateUtil.isEmpty(carList.get(position).getPolish_time())) {
            return carList.get(position).getPolish_time().substring(0, 10);
        } else if (!ValidateUtil.isEmpty(carList.get(position).getCandidate_time())) {
            return carList.get(position).getCandidate_time().substring(0, 10);
        } else {
            return TimeUtils.getCurrentDate();
        }
    }

    @Override
    public int getItemCount() {
        // For a logged-in user with 25 rows loaded and a last page of 5, this returns 26, the
        // extra row being the footer; a full page of 10 gives 25 and no footer. For guests the
        // footer follows any non-empty list, and an empty list shows nothing.
        if (isLoad) {
            if (isLogin) {
                //本页数据不足10条时显示页脚
                if (homeCarData.getData().size() < 10) {
                    return carList.size() + 1;
                } else {
                    return carList.size();
                }
            } else {
                if (carList.size() > 0) {
                    return carList.size() + 1;
                } else {
                    return 0;
                }
            }
        }
        //正常加载
        return carList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors the conditions in getItemCount, so the footer type is reported only for the
        // extra last position that getItemCount added.
        if (isLoad) {
            if (isLogin) {
                if (homeCarData.getData().size() < 10) {
                    if (position + 1 == getItemCount()) {
                        return TYPE_FOOTER;
                    }
                }
            } else {
                if ((position + 1) == getItemCount()) {
                    return TYPE_FOOTER;
                }
            }
        }

        return TYPE_ITEM;
    }

    //收藏状态更新
    public void notifyColl(int position, String type) {
        // The payload makes RecyclerView call the three-argument onBindViewHolder, which only
        // swaps the icon; any other type leaves the row untouched.
        if (type.equals("add_collection")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position, "update_collection");
        } else if (type.equals("cancel_collection")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position, "update_collection");
        }
    }

    //收藏状态更新(全部刷新)
    public void notifyColl2(int position, String type) {
        // Without a payload the whole row is rebound; this accepts more action names than
        // notifyColl.
        if (type.equals("add_collection") || type.equals("add_collection2")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position);
        } else if (type.equals("cancel_collection") || type.equals("cancelAllCollection") || type.equals("cancel_collection2")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position);
        }
    }

    //收藏状态更新(删除)
    @SuppressLint("NotifyDataSetChanged")
    public void notifyColl3(int position) {
        // A full refresh is used because click handlers capture their bind-time position. After a
        // removal every row is rebound and gets its new position.
        carList.remove(position);
        notifyDataSetChanged();
    }

    //刷新报价
    public void notifyPrice(int id, String price) {
        // Updates only the first row whose id matches; nothing changes if none matches.
        for (int i = 0; i < carList.size(); i++) {
            if (id == carList.get(i).getId()) {
                carList.get(i).setPrice(price);
                notifyItemChanged(i);
                break;
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder _holder, @SuppressLint("RecyclerView") int position) {

        if (_holder instanceof ViewHolder) {
            HomeCarPersonalData.DataBean data = carList.get(position);
            ViewHolder holder = (ViewHolder) _holder;

            // Shows the date header only on the first row carrying this row's date, as found by
            // getPositionToYear.
            if (position == getPositionToYear(getDate(position))) {//日期显示
                holder.ll_date.setVisibility(View.VISIBLE);
            } else {
                holder.ll_date.setVisibility(View.GONE);
            }
            if (!ValidateUtil.isEmpty(data.getPolish_time())) {
                holder.tv_time.setText(ValidateUtil.getDate(data.getPolish_time().substring(0, 10)));
            } else if (!ValidateUtil.isEmpty(data.getCandidate_time())) {
                holder.tv_time.setText(ValidateUtil.getDate(data.getCandidate_time().substring(0, 10)));
            } else {
                holder.tv_time.setText(ValidateUtil.getDate(TimeUtils.getCurrentDate()));
            }
            // The new mark appears when the row's date equals today, with the same
            // polish-then-candidate precedence.
            if (!ValidateUtil.isEmpty(data.getPolish_time())) {
                if (data.getPolish_time().substring(0, 10).equals(TimeUtils.getCurrentDate())) {
                    holder.iv_new.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new.setVisibility(View.GONE);
                }
            } else if (!ValidateUtil.isEmpty(data.getCandidate_time())) {
                if (data.getCandidate_time().substring(0, 10).equals(TimeUtils.getCurrentDate())) {
                    holder.iv_new.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new.setVisibility(View.GONE);
                }
            } else {
                holder.iv_new.setVisibility(View.GONE);
            }
            holder.tv_carNumber.setText(String.valueOf(data.getCar_num()));//车辆编号
            //车型名称
            holder.tv_carDesc.setMaxLines(2);
            holder.tv_carDesc.setTypeface(Typeface.DEFAULT_BOLD);
            //车型描述
            holder.tv_carDesc.setText(data.getCar_attrs());
            //持证年月
            holder.tv_carYear.setText((data.getRegister_time().length() > 7 ? data.getRegister_time().substring(0, 7) : data.getRegister_time()) + " | " +
                    ValidateUtil.getValue(data.getMile()) + "万公里" + " | " +
                    (ValidateUtil.isEmpty(data.getExhaust_emission()) ? "未知" : data.getExhaust_emission()));

            //改变收藏图标
            if (data.isIs_collection()) {
                holder.iv_collection.setImageResource(R.mipmap.collection_icon_c_press2);
            } else {
                holder.iv_collection.setImageResource(R.mipmap.collection_icon_c_normal2);
            }
            // Glide loads the logo into the row asynchronously, showing the default image while
            // loading and when loading fails.
            Glide.with(mActivity).asBitmap()
                    .load(data.getLogo_image())
                    .placeholder(R.mipmap.moren)//默认图片
                    .error(R.mipmap.moren)//异常图片
                    .into(holder.iv_carPic);

            //是否是检测报告车辆
            if (data.isIs_report()) {
                holder.tv_report.setVisibility(View.VISIBLE);
            } else {
                holder.tv_report.setVisibility(View.GONE);
            }

            //条目点击事件
            holder.ll_car.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            });

            //如果是有底价车辆
            String price = data.getPrice();
            // A non-empty price must parse as a number, since parseDouble throws otherwise; only a
            // positive value shows the bid mark.
            if (!ValidateUtil.isEmpty(price) && Double.parseDouble(price) > 0) {
                holder.iv_detail_bid.setVisibility(View.VISIBLE);
            } else {
                holder.iv_detail_bid.setVisibility(View.GONE);
            }
            // An empty expected price shows the no-reserve text in yellow and hides the price
            // view; otherwise the label turns grey and the formatted price is shown.
            if (ValidateUtil.isEmpty(data.getExpected_price())) {
                holder.tv_detail.setText("暂无底价");
                holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.yellow_ffb400));
                holder.tv_price.setVisibility(View.GONE);
            } else {
                holder.tv_detail.setText("车主底价: ");
                holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.tv_price.setText(ValidateUtil.getPrice(data.getExpected_price()));
            }
            //收藏
            holder.iv_collection.setOnClickListener(view -> {
                //收藏
                if (carList.get(position).isIs_collection()) {//取消收藏
                    // Only logged-in users with state 1 see the icon flip immediately; otherwise
                    // it changes when the caller reports back through a notifyColl method.
                    if (isLogin && state == 1) {
                        holder.iv_collection.setImageResource(R.mipmap.collection_icon_c_normal2);
                    }
                    // The collection listener must be set before a tap; the last argument is true
                    // when the item is currently collected, and position is the one captured at
                    // bind time.
                    collectionListener.onCollectionClick(position, carList.get(position).getId(), true);

                } else {//添加收藏
                    if (isLogin && state == 1) {
                        holder.iv_collection.setImageResource(R.mipmap.collection_icon_c_press2);
                    }
                    collectionListener.onCollectionClick(position, carList.get(position).getId(), false);
                }
            });
        } else if (_holder instanceof FootViewHolder) {
            FootViewHolder holder = (FootViewHolder) _holder;
            //未登录
            if (isLogin) {
                // Logged-in users see a closing message; guests get a tappable prompt instead.
                holder.tv_text.setText("更多车源敬请期待");
            } else {
                holder.tv_text.setText("登陆后查看更多 》");
                holder.tv_text.setOnClickListener(view -> {
                    // Posts a login event on the default EventBus for any subscriber to act on.
                    EventBus.getDefault().post(new MsgEvent("login", "login_load"));
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Would stay null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_personal, parent, false);
            viewHolder = new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_footer, parent, false);
            viewHolder = new FootViewHolder(view);
        }

        return viewHolder;


    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_carNumber;//车辆编号


        private final LinearLayout ll_car;
        private final RoundCornerImageView iv_carPic;
        private final EllipsizxingTextView tv_carDesc;
        private final TextView tv_carYear;
        private final TextView tv_price;
        private final ImageView iv_collection;
        private final TextView tv_report;


        private final LinearLayout ll_date;
        private final TextView tv_time;//日期
        private final TextView tv_detail;//是否有底价
        private final ImageView iv_detail_bid;//是否有底价
        private final ImageView iv_new;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //条目布局
            ll_car = itemView.findViewById(R.id.ll_car);
            //车辆编号
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            //车辆图片
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            //车型名称
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            //持证年月
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            //车主底价
            iv_detail_bid = itemView.findViewById(R.id.iv_detail_bid);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            tv_price = itemView.findViewById(R.id.tv_price);
            //收藏图标
            iv_collection = itemView.findViewById(R.id.iv_collection);
            //检测报告车辆
            tv_report = itemView.findViewById(R.id.tv_report);


            ll_date = itemView.findViewById(R.id.ll_date);
            tv_time = itemView.findViewById(R.id.tv_time);

            iv_new = itemView.findViewById(R.id.iv_new);

        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_text;


        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);


        }
    }


    //***************************************数据处理*******************************************

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(HomeCarPersonalData data, boolean isLoadMore, boolean isLogin, int state) {
        // Marks data as loaded so the footer logic in getItemCount and getItemViewType takes
        // effect.
        isLoad = true;
        this.isLogin = isLogin;
        // Kept so later counts see this page's size.
        homeCarData = data;
        this.state = state;
        // A fresh load replaces the list; a load-more appends the page after the existing rows.
        if (!isLoadMore) {
            this.carList.clear();
        }
        this.carList.addAll(data.getData());
        notifyDataSetChanged();
    }


    //***************************************条目点击*******************************************
    private ItemClickListener onRecItemClickListener = null;

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    //***************************************收藏*******************************************
    private CollectionClickListener collectionListener = null;

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }


    //*****************************************列表刷新***************************************

    //局部刷新收藏状态

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the row is fully rebound. Otherwise only the first payload is read and
        // must be a String, and only update_collection redraws the icon from the stored flag.
        if (holder instanceof ViewHolder) {

            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                String type = (String) payloads.get(0);
                final HomeCarPersonalData.DataBean dataBean = carList.get(position);
                if (type.equals("update_collection")) {
                    if (dataBean.isIs_collection()) {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.collection_icon_c_press2);
                    } else {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.collection_icon_c_normal2);
                    }
                }
            }
        } else if (holder instanceof FootViewHolder) {
            // A footer that receives only payloads is left as it is.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }


    }


}
