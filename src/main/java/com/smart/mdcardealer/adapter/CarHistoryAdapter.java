/*
 * Shows a dealer's car history as a RecyclerView list: setNewData replaces the backing list and
 * redraws, and onBindViewHolder fills each row from one CarHistoryData.DataBean. The record
 * label's text, color and click action all follow the item's status string, so the bind-time
 * switch and the tv_record click handler must be changed together when a status is added. Row taps
 * are passed by position to an optional OnRecItemClickListener. The label opens
 * DeliveryCarActivity for DEAL cars and for CONFIRM cars whose evaluation flag is false.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.DeliveryCarActivity;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.data.CarHistoryData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

public class CarHistoryAdapter extends RecyclerView.Adapter<CarHistoryAdapter.ViewHolder> {
    /**
     * Serves as the inflater context, Glide's lifecycle owner, the source of colors and the
     * context for starting activities.
     */
    private Activity mActivity;
    /**
     * Owned by the adapter; setNewData copies entries into it instead of keeping the caller's
     * list, so later edits to the caller's list do not reach the rows.
     */
    private List<CarHistoryData.DataBean> datas;
    /**
     * Stays null until set, and while it is null row taps are ignored.
     */
    private OnRecItemClickListener onRecItemClickListener = null;

    public CarHistoryAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
    }

    /**
     * Clears first and then copies, so the list is replaced rather than appended; an empty list
     * empties the view, and a null list makes addAll throw.
     */
    public void setNewData(List<CarHistoryData.DataBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(2131427478, parent, false);
        return new ViewHolder(view);
    }

    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CarHistoryData.DataBean data = datas.get(position);
        holder.tv_carNumber.setText("编号：" + data.getCar_num());
        // Caps the description at two lines before any text is set, whichever text the branch
        // below picks.
        holder.tv_carDesc.setMaxLines(2);
        // Falls back to a prompt asking to complete the car model when the attribute string is
        // empty.
        if (!ValidateUtil.isEmpty(data.getCar_attrs())) {
            holder.tv_carDesc.setText(data.getCar_attrs());
        } else {
            holder.tv_carDesc.setText("请完善车型");
        }
        // 上牌时间 | 里程 | 所在地
        holder.tv_carYear.setText(data.getRegister_time() + " | " + data.getMile() + "公里"
                + " | " + data.getCar_no_location());
        // Loads the logo as a bitmap with 20 px rounded corners, and shows the same drawable while
        // loading and on failure.
        Glide.with(mActivity).asBitmap().load(data.getLogo_image())
                .placeholder(2131165349) // 占位图
                .error(2131165349)       // 错误占位图
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.iv_carPic);

        // Read once here and captured by the label's click handler below, so a click acts on the
        // status as it was at bind time.
        String status = data.getStatus();

        // A status with no case leaves tv_record with the text and color the recycled view last
        // held, because no branch resets them.
        switch (status) {
            case "PUBLISH-1": //显示竞价中
                holder.tv_record.setText("竞价中");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(2131034286));
                break;
            case "PUBLISH-2"://显示交易结束，选择洽谈车商
                SpannableString ss_PUBLISH_1 = new SpannableString("交易结束，选择洽谈车商");
                // Example: the string has 11 characters, so span 0 to 5 colors the first five,
                // "交易结束，", and span 5 to 11 colors the remaining six, "选择洽谈车商".
                ss_PUBLISH_1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(2131034286)), 0, 5, 0);
                ss_PUBLISH_1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(2131034180)), 5, ss_PUBLISH_1.length(), 0);
                holder.tv_record.setText(ss_PUBLISH_1);
                break;
            case "DEAL"://已成交
                holder.tv_record.setText("查看交车信息");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(2131034180));
                break;
            case "CONFIRM"://已交车
                if (data.isIs_evaluation()) {//待评价
                    SpannableString ss_Pub3 = new SpannableString("交易成功,待评价");
                    // Same split as above: the first five characters, "交易成功,", take one color and
                    // the last three, "待评价", take the other.
                    ss_Pub3.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(2131034286)), 0, 5, 0);
                    ss_Pub3.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(2131034180)), 5, ss_Pub3.length(), 0);
                    holder.tv_record.setText(ss_Pub3);
                } else {//已评价
                    holder.tv_record.setText("交易成功,已评价");
                    holder.tv_record.setTextColor(mActivity.getResources().getColor(2131034286));
                }
                break;
            case "FAIL"://交易结束
                holder.tv_record.setText("交易结束");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(2131034286));
                break;
            case "DRAFT"://草稿，按审核状态显示
                // Audit status 0, 1 and 3 each get their own text; any other value keeps the
                // previous text but still gets the fixed hex color below.
                if (data.getAudit_status() == 0) {
                    holder.tv_record.setText("完善车辆信息");
                } else if (data.getAudit_status() == 1) {
                    holder.tv_record.setText("审核中");
                } else if (data.getAudit_status() == 3) {
                    holder.tv_record.setText("审核未通过，重新提交资料");
                }
                holder.tv_record.setTextColor(Color.parseColor("#FFA320"));
                break;
        }
        // Passes the position from bind time, not the holder's current adapter position.
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            }
        });

        holder.tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PUBLISH, FAIL and DRAFT branches do nothing, so only DEAL, and CONFIRM with
                // the evaluation flag false, open DeliveryCarActivity with the car id under
                // "used_car_id".
                if (status.equals("PUBLISH-1") || status.equals("PUBLISH-2")) {//已发布

                } else if (status.equals("DEAL")) {//已成交
                    Intent deliveryIntent = new Intent(mActivity, DeliveryCarActivity.class);
                    deliveryIntent.putExtra("used_car_id", data.getId());
                    mActivity.startActivity(deliveryIntent);
                } else if (status.equals("CONFIRM")) {//已交车
                    // Mirrors the bind branch: a false flag is the case whose row shows the
                    // evaluated text, and only that row opens the delivery screen.
                    if (!data.isIs_evaluation()) {//已评价
                        Intent deliveryIntent = new Intent(mActivity, DeliveryCarActivity.class);
                        deliveryIntent.putExtra("used_car_id", data.getId());
                        mActivity.startActivity(deliveryIntent);
                    }
                } else if (status.equals("FAIL")) {//交易结束

                } else if (status.equals("DRAFT")) {//草稿

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up each row view once per inflated layout, so binding a recycled row needs no further
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_carPic;
        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_price;
        private TextView tv_record;
        private TextView tv_publish;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_record = itemView.findViewById(R.id.tv_record);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_publish = itemView.findViewById(R.id.tv_publish);
        }
    }
}
