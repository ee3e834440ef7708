/*
 * Lists a car's condition entries in a RecyclerView and ends the list with one extra footer row.
 * getItemCount adds one to the entry count, and getItemViewType marks the last position as the
 * footer, so the create and bind methods handle two holder kinds. Condition rows get a tag logo
 * through Glide, a title and an answer, while the footer row is inflated with no data bound to it.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarDetailPersonalData;

import java.util.List;

public class CarDetailDescAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CarDetailPersonalData.DataBean.CarCondition> carConditions;

    private Activity mActivity;

    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;


    public CarDetailDescAdapter(Activity activity, List<CarDetailPersonalData.DataBean.CarCondition> carConditions) {
        this.mActivity = activity;
        this.carConditions = carConditions;
    }

    @Override
    public int getItemCount() {
        // One more than the list size, so the footer always exists; three entries give four rows,
        // and an empty list gives only the footer.
        return carConditions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // position + 1 == getItemCount() holds only for the last position; with four rows,
        // position 3 is the footer and positions 0 to 2 are entries.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            RequestBuilder load = Glide.with(mActivity).asBitmap();
            load.load(carConditions.get(position).getTag_logo_url());
            // The same default_background is used while loading and on failure, so a missing or
            // broken logo shows the default image.
            load = (RequestBuilder) load.placeholder(R.drawable.default_background);
            RequestBuilder finalLoad = load;
            finalLoad = (RequestBuilder) finalLoad.error(R.drawable.default_background);

            ViewHolder viewHolder = (ViewHolder) holder;
            finalLoad.into(viewHolder.iv_pic);
            // Positions here are always below carConditions.size() because the last position is
            // the footer, so get(position) stays in range.
            viewHolder.tv_title.setText(carConditions.get(position).getTitle());
            viewHolder.tv_content.setText(carConditions.get(position).getAnswer());
        } else if (holder instanceof FootViewHolder) {
            // The footer keeps its layout as inflated; nothing is set on it while binding.
            FootViewHolder footViewHolder = (FootViewHolder) holder;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_detail_desc_item, parent, false);
            return new ViewHolder(view);
        }
        else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_end_item, parent, false);
            return new FootViewHolder(view);
        } else {
            // Not reached, since getItemViewType returns only the two defined types.
            return null;
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private TextView tv_title;
        private TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_pic = itemView.findViewById(R.id.imageView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);

        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;


        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }
}
