/*
 * Backs a RecyclerView that always shows exactly one row. getItemCount fixes the count at 1, and
 * getItemViewType picks that row's kind from the list: an empty list yields the add-card footer,
 * and a non-empty one yields the first card's details. onCreateViewHolder inflates the layout for
 * that kind, and onBindViewHolder fills it after checking the holder's class. Tapping the footer
 * starts AddBankCardActivity from the stored activity.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.AddBankCardActivity;
import com.smart.mdcardealer.data.BankCarData;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BankCarData.DataBean> datas;
    private Activity mActivity;

    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    public BankCardAdapter(Activity activity, List<BankCarData.DataBean> datas) {
        this.mActivity = activity;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is not consulted here; only whether the list is empty decides the type, so
        // every position gets the same type.
        if (datas.size() < 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Only position 0 reaches here because getItemCount returns 1, so with cards present
            // this binds datas.get(0).
            BankCarData.DataBean data = datas.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            //银行类型
            viewHolder.card_type.setText(data.getCard_type());
            //银行名称
            viewHolder.bank_type.setText(data.getCard_alias());
            //银行卡号
            viewHolder.tv_card_number.setText(data.getCard_no());
            //银行图标
            Glide.with(mActivity).load(data.getCard_logo_url()).into(viewHolder.iv_bankIcon);
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // The listener is attached on each bind, and the footer is bound only when datas is
            // empty.
            footViewHolder.rl_addBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, AddBankCardActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_card_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_bank_card_item, parent, false);
            return new FootViewHolder(view);
        }
        // Not reached in practice, since getItemViewType only returns TYPE_ITEM or TYPE_FOOTER.
        return null;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one row whatever the size of datas; with three cards, only the
        // first is displayed.
        return 1;
    }

    /**
     * Holds the four views of one bank card row, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_bankIcon;
        private TextView bank_type;
        private TextView card_type;
        private TextView tv_card_number;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_bankIcon = itemView.findViewById(R.id.iv_bankIcon);
            bank_type = itemView.findViewById(R.id.bank_type);
            card_type = itemView.findViewById(R.id.card_type);
            tv_card_number = itemView.findViewById(R.id.tv_card_number);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_addBank;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_addBank = itemView.findViewById(R.id.rl_addBank);

        }
    }

}
