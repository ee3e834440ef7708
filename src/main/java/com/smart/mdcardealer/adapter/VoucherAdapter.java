/*
 * Feeds a RecyclerView with one row per car taken from VoucherData. setNewData either replaces or
 * appends the car list and refreshes the view. onBindViewHolder fills each inflated item_voucher
 * row with the car number, attributes, registration time and mileage, a rounded logo image, and a
 * record label chosen from the car's status and voucher status. notifyStatus sets one car's
 * voucher to UPLOAD in place and redraws only that row. Row clicks go by position to an optional
 * ItemClickListener.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.VoucherData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Rows in display order. The list is created empty in the constructor, so getItemCount returns
     * 0 before any data arrives. In this class only setNewData and notifyStatus change it.
     */
    private List<VoucherData.CarsBean> carList;
    private VoucherData voucherData;
    /**
     * Stays null until setOnRecItemClickListener is called, and row clicks are ignored while it is
     * null.
     */
    private ItemClickListener onRecItemClickListener = null;
    private String tag;

    public VoucherAdapter(Activity activity) {
        this.mActivity = activity;
        carList = new ArrayList<>();
    }


    @Override
    public int getItemCount() {//返回Item总条数
        return carList.size();
    }

    /**
     * Searches the list for the car id and updates only the first match, because of the break. An
     * id that is not in the list changes nothing. Example: with cars of ids 7 and 9 shown,
     * notifyStatus(9) sets the second car to UPLOAD and rebinds position 1, which then takes the
     * UPLOAD branch in onBindViewHolder.
     */
    public void notifyStatus(int id1) {
        for (int i = 0; i < carList.size(); i++) {
            if (id1 == carList.get(i).getId()) {
                carList.get(i).setVoucher_status("UPLOAD");
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * With loadMore false the list is cleared first, so the new page replaces what was shown. With
     * loadMore true the cars are appended, so 10 shown plus 10 loaded gives 20 rows. getCars()
     * must not return null, since addAll would throw.
     */
    public void setNewData(VoucherData voucherData, boolean loadMore) {
        this.voucherData = voucherData;
        if (!loadMore) {
            carList.clear();
        }
        carList.addAll(voucherData.getCars());
        // A full refresh is used because both the replace path and the append path change the row
        // count.
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final VoucherData.CarsBean carsBean = carList.get(position);
        // Concatenating with an empty string turns the car number into a String, so a numeric
        // value is shown as text and not passed to the setText(int) resource overload.
        holder.tv_carNumber.setText("" + carsBean.getCar_num());
        holder.tv_carDesc.setText(carsBean.getCar_attrs());
        // Builds the line as the registration time, a separator, then the mileage from
        // ValidateUtil.getValue followed by the unit suffix.
        holder.tv_carYear.setText(carsBean.getRegister_time() + " | " + ValidateUtil.getValue(carsBean.getMile()) + "万公里");
        // Glide loads the logo as a bitmap. The default car image shows while loading and on
        // error, and the corners are rounded with a 20 pixel radius.
        RequestBuilder<?> load = Glide.with(mActivity).asBitmap();
        load.load(carsBean.getLogo_image());
        load.placeholder(R.drawable.car_default_image).error(R.drawable.car_default_image).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.iv_carPic);
        // Passes the position this row was bound at to the listener.
        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });

        // Only dealt cars set the record text and state icon; other statuses, or a voucher status
        // outside BLANK, UPLOAD and REVOKE, show an empty record and no state icon.
        holder.iv_state.setVisibility(View.GONE);
        // Resets the record label before the status checks because row views are recycled. Without
        // the reset, a recycled row could keep the text of the car it showed before.
        holder.tv_record.setText("");
        // For DEAL rows both status getters must return non-null values, because equals is called
        // on each result.
        if (carsBean.getStatus().equals("DEAL")) {
            if (carsBean.getVoucher_status().equals("BLANK")) {
                holder.iv_state.setVisibility(View.GONE);
                holder.tv_record.setText("立即上传凭证");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.submit_text));
            } else if (carsBean.getVoucher_status().equals("UPLOAD")) {
                holder.iv_state.setVisibility(View.GONE);
                holder.tv_record.setText("凭证审核中");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.grade));
            } else if (carsBean.getVoucher_status().equals("REVOKE")) {
                // REVOKE is the only voucher state that makes the iv_state icon visible.
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.tv_record.setText("审核不通过，重新上传");
                holder.tv_record.setTextColor(mActivity.getResources().getColor(R.color.submit_text));
            }

        }
        holder.tv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher, parent, false));
    }

    /**
     * Looks up the row's child views once, when the row is created, so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_carPic;
        private TextView tv_carNumber;
        private TextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_record;
        private LinearLayout ll_car;
        private ImageView iv_state;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_car_no);
            iv_carPic = itemView.findViewById(R.id.iv_car_pic);
            tv_carDesc = itemView.findViewById(R.id.tv_car_desc);
            tv_carYear = itemView.findViewById(R.id.tv_car_year);
            tv_record = itemView.findViewById(R.id.tv_record);
            iv_state = itemView.findViewById(R.id.iv_state);


        }
    }
}
