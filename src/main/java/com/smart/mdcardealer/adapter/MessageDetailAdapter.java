/*
 * Displays one category of message in a RecyclerView. The category number given to the constructor
 * fixes the row layout and the holder used for every row. setNewData either replaces or extends
 * the backing list and then refreshes the whole list. onBindViewHolder fills the matching holder
 * from the DataBean at each position. Row clicks are passed by position to the listener registered
 * through setOnRecItemClickListener, when one is set.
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

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MessageDetailData;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.CenterTextView;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown by the adapter. The list starts empty and only setNewData changes it, so
     * getItemCount returns 0 until the first call.
     */
    private List<MessageDetailData.DataBean> messageList;
    /**
     * Used only to look up color resources while binding account rows.
     */
    private Activity mActivity;
    private String tag;
    private MessageDetailData messageData;

    /**
     * Category passed to the constructor. getItemViewType maps 1, 2 and 3 onto the TYPE_MSG
     * constant with the same value, for every position.
     */
    private int msgType;
    private static final int TYPE_MSG_ACCOUNT = 1; //账户变动消息
    private static final int TYPE_MSG_DEAL = 2;
    private static final int TYPE_MSG_NOTIFY = 3; //通知公告消息

    /**
     * Stays null until setOnRecItemClickListener is called. Each bound click checks it first, so a
     * click before registration does nothing.
     */
    private ItemClickListener onRecItemClickListener = null;

    public MessageDetailAdapter(Activity activity, int type) {
        mActivity = activity;
        messageList = new ArrayList<>();
        msgType = type;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The result depends only on msgType and not on position, so all rows of one adapter share
        // a layout. For example, an adapter built with type 2 returns TYPE_MSG_DEAL for each row.
        // Values other than 1 to 3 fall back to the RecyclerView default.
        switch (msgType) {
            case 1:
                return TYPE_MSG_ACCOUNT;
            case 2:
                return TYPE_MSG_DEAL;
            case 3:
                return TYPE_MSG_NOTIFY;
            default:
                return super.getItemViewType(position);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderAccount) {
            ViewHolderAccount viewHolderAccount = (ViewHolderAccount) holder;
            // The click listener is set again on every bind because holders are reused. The lambda
            // captures the position of this bind and reads the listener field at click time.
            viewHolderAccount.ll_msg.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
            // ValidateUtil.getTime formats the raw create_time using the "detail" style. The same
            // call is used for all three row kinds.
            viewHolderAccount.tv_time.setText(ValidateUtil.getTime(messageList.get(position).getCreate_time(), "detail"));
            viewHolderAccount.tv_status.setText(messageList.get(position).getTitle());
            viewHolderAccount.tv_type.setText(messageList.get(position).getParams().getDescribe());

            // The sign is written by hand. Amounts of zero or more get "+ ¥", and negative amounts
            // get "- ¥" with Math.abs applied. An amount of -50 therefore shows "- ¥" followed by
            // 50 rather than a doubled minus sign.
            if (messageList.get(position).getParams().getAmount() >= 0) {
                viewHolderAccount.tv_money.setText("+ ¥" + messageList.get(position).getParams().getAmount());
            } else {
                viewHolderAccount.tv_money.setText("- ¥" + Math.abs(messageList.get(position).getParams().getAmount()));
            }

            // A title containing "押金冻结" or "押金扣除" turns the description red. The else branch
            // resets the color, so a recycled row does not keep the red from an earlier item.
            if (messageList.get(position).getTitle().contains("押金冻结") || messageList.get(position).getTitle().contains("押金扣除")) {
                viewHolderAccount.tv_type.setTextColor(mActivity.getResources().getColor(R.color.red));
            } else {
                viewHolderAccount.tv_type.setTextColor(mActivity.getResources().getColor(R.color.tab_text_color_nor));
            }

            // The balance is converted to a string before the emptiness check. Visibility is set
            // in both branches, so a reused row never keeps the previous row's balance state.
            if (!ValidateUtil.isEmpty(messageList.get(position).getParams().getCompany_balance() + "")) {
                viewHolderAccount.tv_balance.setVisibility(View.VISIBLE);
                viewHolderAccount.tv_balance.setText("可用余额：¥" + messageList.get(position).getParams().getCompany_balance() + "");
            } else {
                viewHolderAccount.tv_balance.setVisibility(View.GONE);
            }
        } else if (holder instanceof ViewHolderDeal) {
            ViewHolderDeal viewHolderDeal = (ViewHolderDeal) holder;

            viewHolderDeal.ll_msg.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
            viewHolderDeal.tv_time.setText(ValidateUtil.getTime(messageList.get(position).getCreate_time(), "detail"));
            // Deal rows and notification rows bind the same three fields: the formatted time, the
            // title into tv_type, and the content.
            viewHolderDeal.tv_type.setText(messageList.get(position).getTitle());
            viewHolderDeal.tv_content.setText(messageList.get(position).getContent());
        } else if (holder instanceof ViewHolderNotify) {
            ViewHolderNotify viewHolderNotify = (ViewHolderNotify) holder;
            viewHolderNotify.ll_msg.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
            });
            viewHolderNotify.tv_time.setText(ValidateUtil.getTime(messageList.get(position).getCreate_time(), "detail"));
            viewHolderNotify.tv_type.setText(messageList.get(position).getTitle());
            viewHolderNotify.tv_content.setText(messageList.get(position).getContent());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value returned by getItemViewType, so one adapter always takes the same
        // branch. Each layout is inflated without attaching it to parent, because RecyclerView
        // attaches the view itself.
        if (viewType == TYPE_MSG_ACCOUNT) {
            View itemBuy = LayoutInflater.from(parent.getContext()).inflate(2131427584, parent, false);
            return new ViewHolderAccount(itemBuy);
        } else if (viewType == TYPE_MSG_DEAL) {
            View itemBuy = LayoutInflater.from(parent.getContext()).inflate(2131427586, parent, false);
            return new ViewHolderDeal(itemBuy);
        } else if (viewType == TYPE_MSG_NOTIFY) {
            View itemBuy = LayoutInflater.from(parent.getContext()).inflate(2131427585, parent, false);
            return new ViewHolderNotify(itemBuy);
        }
        return null;
    }

    /**
     * When flag is false the current rows are cleared first. When flag is true the response's data
     * is appended after them, so 20 existing rows plus 10 new ones give 30. notifyDataSetChanged
     * rebinds every row in either case.
     */
    public void setNewData(MessageDetailData messageData, boolean flag) {
        this.messageData = messageData;
        if (!flag) {
            messageList.clear();
        }
        messageList.addAll(messageData.getData());
        notifyDataSetChanged();
    }

    /**
     * Holder for account-change rows, whose tv_type is a CenterTextView. Views are looked up once
     * here, so binding does not repeat findViewById.
     */
    class ViewHolderAccount extends RecyclerView.ViewHolder {
        private CenterTextView tv_type;
        private TextView tv_status;
        private TextView tv_time;
        private TextView tv_money;
        private TextView tv_balance;
        private TextView tv_detail;
        private LinearLayout ll_msg;

        public ViewHolderAccount(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            ll_msg = itemView.findViewById(R.id.ll_msg);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            tv_detail = itemView.findViewById(R.id.tv_detail);
        }
    }

    /**
     * Holder for deal rows. ll_msg takes the click listener, and the three text views are filled
     * during binding.
     */
    class ViewHolderDeal extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_detail;
        private LinearLayout ll_msg;

        public ViewHolderDeal(@NonNull View itemView) {
            super(itemView);
            ll_msg = itemView.findViewById(R.id.ll_msg);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_detail = itemView.findViewById(R.id.tv_detail);
        }
    }

    /**
     * Holder for notification rows. It has the same fields as the deal holder except tv_detail.
     */
    class ViewHolderNotify extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_content;
        private LinearLayout ll_msg;

        public ViewHolderNotify(@NonNull View itemView) {
            super(itemView);
            ll_msg = itemView.findViewById(R.id.ll_msg);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Replaces any earlier listener. Rows read the field when they are clicked, so rows that are
     * already bound also use the new listener.
     */
    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

}
