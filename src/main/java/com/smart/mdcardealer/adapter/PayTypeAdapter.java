/*
 * Lists payment methods, each with an icon and a name, and marks one row as selected. In
 * "recharge" mode the mark is a disabled check box, and in "choose" mode it is an image. The
 * caller owns the list and the selected index, which it reads and writes through getSelectPosition
 * and setSelectPosition. A tap on a row reports its adapter position to the listener given to
 * setOnRecItemClickListener. onBindViewHolder sets up the icon and mode views first, then calls
 * bind(), which compares the row's position with the selected index.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.CollectionClickListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.PayTypeData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.List;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.ViewHolder> {
    private Activity mActivity;
    private List<PayTypeData> datas;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    /**
     * Starts at 0, so the first row is marked until the caller picks another. Setting it does not
     * redraw rows; the caller has to notify the adapter.
     */
    private int selectPosition;
    /**
     * Must not be null, because equals is called on it directly in onBindViewHolder and bind.
     */
    private String type;

    public PayTypeAdapter(Activity mActivity, List<PayTypeData> datas,String type){
        this.mActivity=mActivity;
        this.datas=datas;
        this.type=type;
    }
    public int getItemCount() {
        return datas.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PayTypeData dataBean= datas.get(position);
        String typeIcon=dataBean.getTypeIcon();
        // Four fixed keys map to bundled drawables. Any other non-empty value is loaded by Glide
        // as an image source, with icon_xj shown if loading fails. An empty value leaves whatever
        // image the recycled holder already showed.
        if (!ValidateUtil.isEmpty(typeIcon)){
            if (typeIcon.equals("vx")){
                holder.iv_type.setImageResource(R.drawable.icon_wx);
            }else if (typeIcon.equals("zhi")){
                holder.iv_type.setImageResource(R.drawable.icon_zfb);
            }else if (typeIcon.equals("yue")){
                holder.iv_type.setImageResource(R.drawable.icon_bmgz);
            }else if (typeIcon.equals("bank")){
                holder.iv_type.setImageResource(R.drawable.icon_xj);
            }else {
                Glide.with(mActivity).load(dataBean.getTypeIcon()).error(R.drawable.icon_xj).into(holder.iv_type);
            }
        }
        holder.tv_type.setText(dataBean.getTypeName());
        // In recharge mode the check box only shows state: it is disabled, not clickable and not
        // focusable, so taps fall through to the item view's click listener.
        if (type.equals("recharge")){
            holder.cb_delete.setVisibility(View.VISIBLE);
            holder.cb_delete.setEnabled(false);
            holder.cb_delete.setClickable(false);
            holder.cb_delete.setFocusable(false);
            holder.iv_choose.setVisibility(View.GONE);

        }else if (typeIcon.equals("choose")){
            holder.iv_choose.setVisibility(View.GONE);
            holder.rl_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.iv_choose.setVisibility(View.VISIBLE);
                }
            });
        }
        // bind runs last, so the selection mark it sets overrides the visibility set above.
        holder.bind();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_type, parent, false);
        return new ViewHolder(itemView);
    }

     class ViewHolder extends RecyclerView.ViewHolder {
         private RelativeLayout rl_type;
         private ImageView iv_type;
         private TextView tv_type;
         private ImageView iv_choose;
         private CheckBox cb_delete;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_type=itemView.findViewById(R.id.rl_type);
            iv_type=itemView.findViewById(R.id.iv_type);
            tv_type=itemView.findViewById(R.id.tv_type);
            iv_choose=itemView.findViewById(R.id.iv_choose);
            cb_delete=itemView.findViewById(R.id.cb_delete);

            // Registered once per holder. getAdapterPosition is read when the tap happens, so it
            // gives the row's current position. Taps do nothing while no listener is set.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null)
                        onRecItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }

        /**
         * For example, with selectPosition 2 only the row at adapter position 2 is checked or
         * shows the choose image, and every other row is cleared, which also resets recycled
         * holders. Other modes change nothing here.
         */
        public void bind(){
            if (type.equals("recharge")){
                if (getAdapterPosition()==getSelectPosition()){
                    cb_delete.setChecked(true);
                }else {
                    cb_delete.setChecked(false);
                }
            }else if (type.equals("choose")){
                if (getAdapterPosition()==getSelectPosition()){
                    iv_choose.setVisibility(View.VISIBLE);
                }else {
                    iv_choose.setVisibility(View.GONE);
                }

            }
        }
    }
}
