/*
 * Shows a list of notification messages. setNewData replaces or appends the rows, and
 * onBindViewHolder picks an icon and title from msg_type, fills in the time and content, and shows
 * an unread dot until the message is read. notifyPos marks one row read and redraws it, while taps
 * are forwarded by position to the ItemClickListener.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MessageData;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private ItemClickListener onRecItemClickListener = null;
    private Activity mActivity;
    /**
     * Grows by append when setNewData is called with refresh true and is cleared first otherwise.
     */
    private List<MessageData.DataBean> messageList;
    private MessageData messageData;
    private String tag;

    public MessageAdapter(Activity activity) {
        this.mActivity = activity;
        this.messageList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Stores the tag and redraws every row.
     */
    public void notifyAll(String tag) {
        this.tag = tag;
        notifyDataSetChanged();
    }

    /**
     * Changes only the local model; the full rebind then hides the unread dot for that row.
     */
    public void notifyPos(int position) {
        messageList.get(position).getMsg().setIs_read(true);
        notifyItemChanged(position);
    }

    /**
     * refresh true appends the page, for example during load more; false replaces the whole list
     * with this page.
     */
    public void setNewData(MessageData messageData, boolean refresh) {
        this.messageData = messageData;

        if (!refresh) {
            messageList.clear();
        }

        messageList.addAll(messageData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageData.DataBean dataBean = messageList.get(position);

        // Types 1, 2 and 3 choose the icon and title; any other msg_type leaves both untouched.
        if (dataBean.getMsg_type() == 1) {
            holder.iv_icon.setImageResource(R.mipmap.icon_bell);
            holder.tv_msgTitle.setText("账户变动");
        } else if (dataBean.getMsg_type() == 2) {
            holder.iv_icon.setImageResource(R.mipmap.icon_achievement2);
            holder.tv_msgTitle.setText("交易通知");
        } else if (dataBean.getMsg_type() == 3) {
            holder.iv_icon.setImageResource(R.mipmap.icon_calendar2);
            holder.tv_msgTitle.setText("车辆提醒");
        }

        // The creation time is formatted by ValidateUtil with the "all" option.
        holder.tv_time.setText(ValidateUtil.getTime(dataBean.getMsg().getCreate_time(), "all"));
        holder.tv_msgContent.setText(dataBean.getMsg().getContent());

        // The dot is hidden once is_read is true, for instance after notifyPos.
        if (dataBean.getMsg().isIs_read()) {
            holder.tv_msgPoint.setVisibility(View.GONE);
        } else {
            holder.tv_msgPoint.setVisibility(View.VISIBLE);
        }

        holder.rl_message.setOnClickListener(v -> {
            // Taps are ignored until a listener has been set.
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_message;
        private ImageView iv_icon;
        private TextView tv_time, tv_msgTitle, tv_msgContent, tv_msgPoint;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_message = (RelativeLayout) itemView.findViewById(R.id.rl_message);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_msgTitle = (TextView) itemView.findViewById(R.id.tv_msgTitle);
            tv_msgContent = (TextView) itemView.findViewById(R.id.tv_msgContent);
            tv_msgPoint = (TextView) itemView.findViewById(R.id.tv_msgPoint);

        }
    }
}
