/*
 * Lists people, each with an avatar, a name, a mobile number and an admin label. setNewData
 * replaces or extends the rows from a CustListData response. onBindViewHolder fills each row and,
 * for an admin row whose mobile matches the "phone" value stored in shared preferences, sets the
 * shared SessionManager.isAdmin flag. A tap on a row's layout passes its position to the listener
 * given to setonItemClickListener.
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
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CustListData;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.view.RoundImageView;

import java.util.ArrayList;

public class PersonalAdapter extends RecyclerView.Adapter<PersonalAdapter.ViewHolder> {
    private Activity mActivity;
    private ArrayList<CustListData.DataBean> datas;
    private CustListData custListData;
    private ItemClickListener onRecItemClickListener;

    public PersonalAdapter(Activity mActivity){
        this.mActivity=mActivity;
        datas=new ArrayList<>();
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * loadMore false clears the held rows before adding the new ones; true appends after them. All
     * rows are rebound afterwards, and only the latest response is kept.
     */
    public void setNewData(CustListData custListData, boolean loadMore){
        this.custListData=custListData;

        if (!loadMore) {
            datas.clear();
        }
        datas.addAll(custListData.getData());
        notifyDataSetChanged();
    }

    public void setonItemClickListener(ItemClickListener onRecItemClickListener){
        this.onRecItemClickListener=onRecItemClickListener;
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustListData.DataBean item=datas.get(position);
        holder.tv_nick.setText(item.getName());
        holder.tv_phone.setText(item.getMobile());
        // Glide shows default_photo while the avatar loads and again if loading fails, so recycled
        // rows never keep another person's picture.
        Glide.with(mActivity).load(item.getAvatar()).
                placeholder(R.drawable.default_photo).
                error(R.drawable.default_photo).
                into(holder.iv_icon);
        // The admin label is set in both branches because holders are recycled and may still show
        // it from an earlier admin row.
        if (item.isId_admin()){
            holder.tv_manager.setVisibility(View.VISIBLE);
            // the logged-in user is an admin of this list
            if (item.getMobile().equals(SharedPrefsUtil.getValue(mActivity,"phone",""))){
                // The flag is only ever set to true here; handing over admin (MeActivity) and
                // SessionManager.clearLoginData clear it. It is set only once this row has been
                // bound. getMobile() must not be null on admin rows.
                SessionManager.isAdmin=true;
            }
        }else {
            // Non-admin rows only hide the label; they never clear the shared admin flag.
            holder.tv_manager.setVisibility(View.GONE);
        }
        // The listener must be set before rows are tapped. The position is captured at bind time
        // and refreshed by the full rebind in setNewData.
        holder.ll_personal.setOnClickListener(view -> onRecItemClickListener.onItemClick(position));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Caches each row's views when it is inflated, including the rounded avatar view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_icon;
        TextView tv_nick;
        TextView tv_phone;
        TextView tv_manager;
        LinearLayout ll_personal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon=itemView.findViewById(R.id.iv_icon);
            tv_nick=itemView.findViewById(R.id.tv_nick);
            tv_phone=itemView.findViewById(R.id.tv_phone);
            tv_manager=itemView.findViewById(R.id.tv_manager);
            ll_personal=itemView.findViewById(R.id.ll_personal);

        }
    }
}
