/*
 * Shows search-result cars with a live auction countdown and a collection toggle per row. A Timer
 * started in the constructor fires once a second on its own thread and moves the shared current
 * time in searchCarData forward by one second. It then posts one message per running auction to a
 * Handler on the constructing thread, which calls notifyItemChanged with the "update_time"
 * payload. The payload overload of onBindViewHolder then redraws only the countdown or the
 * collection icon, and falls back to a full bind when there is no payload. Callers must call
 * destroy when the screen goes away to stop the timer.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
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
import com.smart.mdcardealer.data.SearchCarData;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    /**
     * Latest response; its current time is the clock the countdown is measured against, and MyTask
     * rewrites it on every tick.
     */
    private SearchCarData searchCarData;
    /**
     * Accumulated rows across pages; positions used by the timer, click handlers and notifyColl
     * all index into this list.
     */
    private List<SearchCarData.DataBean> carList;
    private Handler mHandler;
    private Timer mTimer;
    private MyTask mTask;

    public SearchAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
        // Looper.myLooper() is null on a thread without a looper, so the adapter must be built on
        // a looper thread such as the main thread or requireNonNull throws; tick messages are
        // handled on that same thread.
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    // arg1 carries the row index; the "update_time" payload routes the rebind to
                    // the countdown branch instead of a full bind.
                    notifyItemChanged(msg.arg1, "update_time");
                }
            }
        };
        mTask = new MyTask();
        mTimer = new Timer();
        // First tick after one second, then repeating every 1000 ms for as long as the timer
        // lives.
        mTimer.schedule(mTask, 1000, 1000);

    }


    /**
     * Stops the countdown: removes ticks already queued so no row refreshes afterwards, then
     * cancels the timer. Nulling it makes a second destroy call skip the cancel.
     */
    public void destroy() {
        mHandler.removeMessages(1);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

    }

    // Advances the current time by one second and posts a countdown refresh for every running auction.
    class MyTask extends TimerTask {

        @Override
        public void run() {
            // Returns before touching searchCarData, which stays null until setNewData fills
            // carList; once the list is non-empty the response is set.
            if (carList.isEmpty()) {
                return;
            }
            // positionStart holds the number of rows, used as the loop bound.
            int positionStart = carList.size();
            // Parses the current time to milliseconds, adds 1000 and formats it back, so each tick
            // advances the shared clock by one second however much real time has passed.
            searchCarData.setCurrent_time(TimeUtils.getDateToString4(TimeUtils.getTime(searchCarData.getCurrent_time()) + 1000));
            for (int i = 0; i < positionStart; i++) {
                // stamp is the remaining time in ms. Rows with time left, or that ended within the
                // last tick, get a message so they can switch to the detail text: 1500 ms and
                // 800 ms refresh the row; -1500 ms doesn't.
                long stamp = TimeUtils.getTime(carList.get(i).getAuction_endtime()) - TimeUtils.getTime(searchCarData.getCurrent_time());
                if (stamp > -1000) {
                    Message message = mHandler.obtainMessage(1);
                    // The message's arg1 field tells the handler which row to refresh.
                    message.arg1 = i;
                    mHandler.sendMessage(message);
                }

            }

        }
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Handles only the exact actions "add_collection" and "cancel_collection". It updates the
     * model flag and refreshes just the icon through the "update_collection" payload; any other
     * action is ignored.
     */
    public void notifyColl(int position, String action) {
        if (action.equals("add_collection")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position, "update_collection");
        } else if (action.equals("cancel_collection")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position, "update_collection");

        }
    }

    /**
     * Accepts more action names than notifyColl and triggers a full rebind of the row instead of
     * the icon-only payload.
     */
    public void notifyColl2(int position, String action) {
        if (action.equals("add_collection") || action.equals("add_collection2")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position);
        } else if (action.equals("cancel_collection") || action.equals("cancelAllCollection") || action.equals("cancel_collection2")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position);
        }
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * When isRefresh is true the new page is appended to carList, and when false the list is
     * replaced. searchCarData is replaced either way, so the countdown clock follows the most
     * recent response.
     */
    public void setNewData(SearchCarData data, boolean isRefresh) {
        this.searchCarData = data;
        if (!isRefresh) {
            carList.clear();
        }
        carList.addAll(data.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener ItemClickListener) {
        this.onRecItemClickListener = ItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_number_location_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        SearchCarData.DataBean dataBean = carList.get(position);
        // Concatenating with an empty string turns the car number into text, whatever its type.
        holder.tv_carNumber.setText("" + dataBean.getCar_num());
        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(dataBean.getCar_attrs());
        // Registration time and mileage, with the mileage formatted by ValidateUtil.getValue and
        // followed by a ten-thousand-kilometre unit label.
        holder.tv_carYear.setText(dataBean.getRegister_time() + " | " + ValidateUtil.getValue(dataBean.getMile()) + "万公里");
        holder.tv_carCode.setText(dataBean.getCar_no_location());
        if (dataBean.isIs_collection()) {
            holder.iv_collection.setImageResource(R.mipmap.collection_icon);
        } else {
            holder.iv_collection.setImageResource(R.mipmap.no_collection_icon);
        }
        RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
        requestBuilder.load(dataBean.getLogo_image());
        requestBuilder.placeholder(R.mipmap.mobile_default).error(R.mipmap.mobile_default).into(holder.iv_carPic);
        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        String status = dataBean.getStatus();
        // contains matches any status with "PUBLISH" anywhere in it; every other status is an
        // exact match. A status matching none of the branches leaves tv_detail with whatever text
        // it had before.
        if (status.contains("PUBLISH") || status.equals("CANDIDATE")) {
            holder.tv_detail.setText("待确认");
        } else if (status.equals("DEAL")) {
            holder.tv_detail.setText("待成交");
        } else if (status.equals("CONFIRM")) {
            holder.tv_detail.setText("已成交");
        } else if (status.equals("FAIL")) {
            holder.tv_detail.setText("交易结束");
        }
        // The icon flips at once, but the model flag is not changed here; the third argument is
        // the state before the tap (true means remove from collection), and notifyColl or
        // notifyColl2 updates carList later.
        holder.iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carList.get(position).isIs_collection()) {
                    holder.iv_collection.setImageResource(R.mipmap.no_collection_icon);
                    collectionListener.onCollectionClick(position, carList.get(position).getId(), true);
                } else {
                    holder.iv_collection.setImageResource(R.mipmap.collection_icon);
                    collectionListener.onCollectionClick(position, carList.get(position).getId(), false);
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind was requested, so the plain overload draws the
        // whole row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read; both payloads used by this adapter are Strings, so
            // the cast holds for them.
            String payload = (String) payloads.get(0);
            SearchCarData.DataBean dataBean = carList.get(position);
            if (payload.equals("update_time")) {
                // Countdown while at least one whole second is left, detail text otherwise.
                long stamp = TimeUtils.getTime(dataBean.getAuction_endtime()) - TimeUtils.getTime(searchCarData.getCurrent_time());
                // Integer division means the countdown shows only while at least 1000 ms remain:
                // 1500 ms gives 1 and shows the timer, while 800 ms gives 0 and shows the status
                // text. The full bind never sets these visibilities, so only the ticks switch
                // between them.
                if (stamp / 1000 > 0) {
                    // parseTime returns hour, minute and second strings at indices 0, 1 and 2.
                    ArrayList<String> timeList = TimeUtils.parseTime(stamp);
                    holder.tv_hour.setText(timeList.get(0));
                    holder.tv_minute.setText(timeList.get(1));
                    holder.tv_second.setText(timeList.get(2));
                    holder.tv_detail.setVisibility(View.GONE);
                    holder.ll_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_detail.setVisibility(View.VISIBLE);
                    holder.ll_time.setVisibility(View.GONE);
                }
            } else if (payload.equals("update_collection")) {
                if (dataBean.isIs_collection()) {
                    holder.iv_collection.setImageResource(R.mipmap.collection_icon);
                } else {
                    holder.iv_collection.setImageResource(R.mipmap.no_collection_icon);
                }
            }
        }

    }

    /**
     * Looks up every child view once when the row is created, so binds only set values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_carCode;
        private ImageView iv_collection;
        private LinearLayout ll_time;
        private TextView tv_hour;
        private TextView tv_minute;
        private TextView tv_second;
        private TextView tv_detail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.car_number_car_item_layout);
            tv_carNumber = itemView.findViewById(R.id.car_number_car_item_car_number);
            iv_carPic = itemView.findViewById(R.id.car_number_car_item_logo);
            tv_carDesc = itemView.findViewById(R.id.car_number_car_item_car_desc);
            tv_carYear = itemView.findViewById(R.id.car_number_car_item_car_year);
            tv_carCode = itemView.findViewById(R.id.car_number_car_item_car_code);
            iv_collection = itemView.findViewById(R.id.car_number_car_item_collection);
            tv_hour = itemView.findViewById(R.id.car_number_car_item_hour);
            tv_minute = itemView.findViewById(R.id.car_number_car_item_minute);
            tv_second = itemView.findViewById(R.id.car_number_car_item_second);
            tv_detail = itemView.findViewById(R.id.car_number_car_item_detail);
            ll_time = itemView.findViewById(R.id.car_number_car_item_layout_time);
        }
    }
}
