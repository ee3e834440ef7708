/*
 * Shows car listings in a RecyclerView, adds an optional footer row, and runs a countdown that
 * ticks once per second. setNewData stores the page response, stops any running countdown through
 * destroy, replaces or appends the rows, and then schedules a fresh MyTask on a new Timer. On each
 * tick, MyTask moves the response's current time forward one second on the Timer thread and posts
 * one message per row to mHandler. The handler asks for an "update_time" partial rebind, and the
 * payload overload of onBindViewHolder then rewrites only the countdown text. Favourite changes
 * reach the rows through notifyColl or notifyColl2, and destroy stops the timer and drops any
 * queued messages.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.HomeCarDealerData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class HomeCarListDealerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; TYPE_FOOTER is possible only after setNewData has
     * set isLoad.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * The rows shown; setNewData appends to this list when refresh is true and replaces its
     * contents otherwise.
     */
    private List<HomeCarDealerData.DataBean> carList;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    /**
     * isLoad stays false until the first setNewData, so until then the count and type methods
     * never read homeCarDealerData, which is still null.
     */
    private boolean isLoad, isLogin;
    private Activity mActivity;
    /**
     * When the user is logged in and this equals 1, the favourite icon flips as soon as it is
     * tapped instead of waiting for notifyColl.
     */
    private int state;
    private MyTask mTask;
    private Timer mTimer;
    /**
     * The last page response; its current_time is the clock the countdown subtracts from, and
     * MyTask changes it in place every second.
     */
    private HomeCarDealerData homeCarDealerData;
    private Handler mHandler;

    public HomeCarListDealerAdapter(Activity activity) {
        this.mActivity = activity;
        this.carList = new ArrayList<>();
        // The Handler is bound to the Looper of the thread that builds the adapter, and
        // requireNonNull throws if that thread has none. Messages with what 1 carry the row
        // position in arg1.
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    int flag = msg.arg1;
                    // The "update_time" payload makes the payload overload rewrite only tv_time,
                    // so the image is not reloaded every second.
                    notifyItemChanged(flag,"update_time");
                }

            }
        };
        // This first task is never scheduled; setNewData cancels it and schedules a new one.
        mTask = new MyTask();
    }

    /**
     * Removes row-update messages still queued and cancels the Timer. mTimer is set to null
     * because a cancelled Timer cannot schedule again, and setNewData builds a new one when it
     * finds null.
     */
    public void destroy() {
        mHandler.removeMessages(1);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public int getItemCount() {
        // A footer row is appended when the last page is short (logged in) or when not logged in
        if (isLoad) {
            if (isLogin) {
                // This uses the size of the last page, not the whole list. For example, a
                // logged-in user whose last page had 7 items and whose list holds 27 gets 28 rows,
                // with the footer at position 27. A full page of 10 adds no footer.
                if (homeCarDealerData.getData().size() < 10) {
                    return carList.size() + 1;
                } else {
                    return carList.size();
                }
            } else {
                // When not logged in, the footer is a login prompt and appears only when at least
                // one car row exists.
                if (carList.size() > 0)
                    return carList.size() + 1;
                else
                    return carList.size();
            }

        } else {
            return carList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoad) {
            if (isLogin) {
                if (homeCarDealerData.getData().size() < 10) {
                    // The last position is the footer: with a count of 28, position 27 is
                    // TYPE_FOOTER.
                    if (position + 1 == getItemCount())
                        return TYPE_FOOTER;
                    else
                        return TYPE_ITEM;
                } else {
                    return TYPE_ITEM;
                }
            } else {
                if (position + 1 == getItemCount())
                    return TYPE_FOOTER;
                else
                    return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Sets the flag and then rebinds with the "update_collection" payload, which swaps only the
     * icon. Any other type string does nothing.
     */
    public void notifyColl(int position, String type) {
        if (type.equals("add_collection")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position,"update_collection");
        } else if (type.equals("cancel_collection")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position,"update_collection");
        }
    }

    /**
     * Accepts more type strings than notifyColl and rebinds without a payload, so the whole row is
     * redrawn, image included.
     */
    public void notifyColl2(int position, String type) {
        if (type.equals("add_collection") || type.equals("add_collection2")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position);
        } else if (type.equals("cancel_collection") || type.equals("cancelAllCollection") || type.equals("cancel_collection2")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Footer positions never get here because they are bound as FootViewHolder.
            HomeCarDealerData.DataBean dataBean = carList.get(position);
            ((ViewHolder) holder).tv_carNumber.setText(dataBean.getId() + "");
            ((ViewHolder) holder).tv_carDesc.setMaxLines(2);
            ((ViewHolder) holder).tv_carDesc.setTypeface(Typeface.DEFAULT_BOLD);
            ((ViewHolder) holder).tv_carDesc.setText(dataBean.getBrand() + " " + dataBean.getSeries() + " " + dataBean.getModel());
            ((ViewHolder) holder).tv_guide_price.setText(ValidateUtil.getPrice(dataBean.getGuide_price()));

            // The emission segment is appended only when the value is present; mileage always
            // carries the 万公里 unit.
            if (!ValidateUtil.isEmpty(dataBean.getExhaust_emission())){
                ((ViewHolder) holder).tv_carYear.setText(dataBean.getRegister_time() + " | " + ValidateUtil.getValue(dataBean.getMiles()) + "万公里" + " | " + dataBean.getExhaust_emission());
            }else {
                ((ViewHolder) holder).tv_carYear.setText(dataBean.getRegister_time() + " | " + ValidateUtil.getValue(dataBean.getMiles()) + "万公里");
            }

            if (dataBean.isIs_collection()) {
                ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_collection2);
            } else {
                ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_collection);
            }

            // The image is loaded as a bitmap, and the default icon is shown both while it loads
            // and if it fails.
            RequestBuilder fBuilder = Glide.with(mActivity).asBitmap();
            fBuilder.load(dataBean.getThumb_image());

            ((RequestBuilder) fBuilder.placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default)).into(((ViewHolder) holder).iv_carPic);

            // The negotiable badge is shown only when sales_mode is non-zero, wholesale_info
            // exists and it is marked negotiable.
            if (dataBean.getSales_mode() != 0) {
                if (dataBean.getWholesale_info() != null && dataBean.getWholesale_info().isNegotiable()) {
                    ((ViewHolder) holder).iv_negotiable.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).iv_negotiable.setVisibility(View.GONE);
                }
            } else {
                ((ViewHolder) holder).iv_negotiable.setVisibility(View.GONE);
            }

            if (dataBean.isIs_ordered()) {
                ((ViewHolder) holder).iv_ordered.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).iv_ordered.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).ll_car.setOnClickListener(v -> {
                // The position captured at bind time is passed on to the listener.
                if (onRecItemClickListener != null)
                    onRecItemClickListener.onItemClick(position);
            });

            ((ViewHolder) holder).iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current state from the list, not from the icon, and passes true
                    // when the item is already collected. The list flag is not changed here;
                    // notifyColl and notifyColl2 update it.
                    if (carList.get(position).isIs_collection()) {
                        // The icon is flipped at once only for a logged-in user with state 1;
                        // otherwise it changes when notifyColl rebinds the row.
                        if (isLogin && state == 1) {
                            ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_collection);
                        }
                        collectionListener.onCollectionClick(position, carList.get(position).getId(), true);
                    } else {
                        if (isLogin && state == 1) {
                            ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_collection2);
                        }
                        collectionListener.onCollectionClick(position, carList.get(position).getId(), false);
                    }
                }
            });
        } else if (holder instanceof FootViewHolder) {
            // A logged-in user sees an end-of-list message. Otherwise the footer becomes a
            // tappable login prompt.
            if (isLogin) {
                ((FootViewHolder) holder).tv_text.setText("更多车源敬请期待");
            } else {
                ((FootViewHolder) holder).tv_text.setText("登陆后查看更多 》");

                ((FootViewHolder) holder).tv_text.setOnClickListener(v -> {
                    // Posts a login request on the default EventBus for whichever subscriber
                    // handles "login".
                    EventBus.getDefault().post(new MsgEvent("login", "login_load"));
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType produces only these two types.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car2, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_state, parent, false);
            return new FootViewHolder(view);
        } else {
            return null;
        }
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * When refresh is true the page is appended (load more); when false the list is replaced.
     * destroy runs first so that pending ticks and messages from the old data cannot land on the
     * new positions.
     */
    public void setNewData(HomeCarDealerData homeCarGroupData, boolean refresh, boolean isLogin, int state) {
        isLoad = true;
        this.isLogin = isLogin;
        this.homeCarDealerData = homeCarGroupData;
        this.state = state;

        destroy();

        if (!refresh) {
            carList.clear();
        }

        carList.addAll(homeCarGroupData.getData());
        notifyDataSetChanged();

        // After destroy this is always null, so every call gets a new Timer.
        if (mTimer == null)
            mTimer = new Timer();

        // A TimerTask can be scheduled only once, so the old task is cancelled and a new instance
        // is built.
        if (mTask != null)
            mTask.cancel();

        mTask = new MyTask();

        // Starts with no delay and repeats every 1000 ms, so the countdown appears at once.
        mTimer.schedule(mTask, 0, 1000);
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload string is
        // read.
        if (holder instanceof ViewHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                String tag = (String) payloads.get(0);
                HomeCarDealerData.DataBean dataBean = carList.get(position);
                if (tag.equals("update_time")) {
                    // The check is on bidding_start_time, but the countdown is bidding_end_time
                    // minus the current time. For an end of 12:00:00 and a current time of
                    // 11:58:30, pt is 90000 ms and 90 > 0, so the three parts from parseTime are
                    // shown joined by colons. Below 1000 ms the integer division gives 0 and the
                    // row shows 已结束.
                    if (!ValidateUtil.isEmpty(dataBean.getBidding_start_time())) {
                        long start_time = TimeUtils.getTime(dataBean.getBidding_end_time());
                        long current_time = TimeUtils.getTime(homeCarDealerData.getCurrent_time());
                        long pt = start_time - current_time;
                        if (pt / 1000 > 0) {
                            List<String> times = TimeUtils.parseTime(pt);
                            ((ViewHolder) holder).tv_time.setText("距下架 " + times.get(0) + ":" + times.get(1) + ":" + times.get(2));
                        } else {
                            ((ViewHolder) holder).tv_time.setText("已结束");
                        }
                    } else {
                        ((ViewHolder) holder).tv_time.setText("已结束");
                    }
                } else if (tag.equals("update_collection")) {
                    if (dataBean.isIs_collection()) {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_collection2);
                    } else {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.mipmap.icon_collection);
                    }
                }
            }
        } else if (holder instanceof FootViewHolder) {
            // The footer has no partial updates; payload rebinds of it are ignored.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }
    }

    // Advances the current time by one second and asks every row to refresh its countdown
    class MyTask extends TimerTask {
        /**
         * Runs on the Timer's background thread and only posts messages, so views are touched only
         * on the Handler's thread. nowTime refers to the same response object, and an empty
         * current_time is first seeded from the device clock. The loop stops at carList.size(), so
         * the footer position never gets a tick.
         */
        public void run() {
            if (carList.isEmpty())
                return;

            int carNumber = carList.size();

            HomeCarDealerData nowTime = homeCarDealerData;
            if (ValidateUtil.isEmpty(homeCarDealerData.getCurrent_time())) {
                nowTime.setCurrent_time(TimeUtils.getDateToString4(System.currentTimeMillis()));
            }
            long time = TimeUtils.getTime(nowTime.getCurrent_time());
            nowTime.setCurrent_time(TimeUtils.getDateToString4(time + 1000L));
            for (int i = 0; i < carNumber; i++) {
                Message msg = mHandler.obtainMessage(1);
                msg.arg1 = i;
                mHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Caches the views of item_car2 so that binds avoid repeated findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_car;
        private TextView tv_carNumber, tv_price, tv_carYear, tv_time,tv_guide_price;
        private EllipsizxingTextView tv_carDesc;
        private RoundCornerImageView iv_carPic;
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
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_guide_price = (TextView) itemView.findViewById(R.id.tv_guide_price);
        }
    }

    /**
     * Holds the single text view of the footer row.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
