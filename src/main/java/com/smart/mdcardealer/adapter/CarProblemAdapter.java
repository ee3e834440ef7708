/*
 * Shows a list of questions, each with a nested list of answers. Each bind creates a new
 * LinearLayoutManager and CarProblemDetailAdapter for the row, gives it the row's answers, the
 * full question list and the row index, and registers this adapter as its click listener. An
 * answer tap then reaches onItemClick and is posted on the default EventBus as a MsgEvent tagged
 * "carProblemChoose".
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.data.CarProblemData;
import com.smart.mdcardealer.event.MsgEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarProblemAdapter extends RecyclerView.Adapter<CarProblemAdapter.ViewHolder> implements OnRecItemClickListener {
    /**
     * Refers only to the inner adapter from the most recent bind; earlier rows' adapters are
     * reachable only through their own RecyclerViews.
     */
    private CarProblemDetailAdapter adapter;
    private Activity mActivity;
    private List<CarProblemData.DataBean> datas;

    public CarProblemAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
    }

    @NonNull
    @Override
    public CarProblemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427482, parent, false);
        return new CarProblemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarProblemAdapter.ViewHolder holder, int position) {
        CarProblemData.DataBean data = datas.get(position);
        holder.tv_desc.setText(data.getTitle());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        holder.rv_problem.setLayoutManager(linearLayoutManager);
        adapter = new CarProblemDetailAdapter(mActivity);
        // Passing the shared list and the row index lets the inner adapter tell whether this row
        // is the last question.
        adapter.setNewData(data.getAnswers(), datas, position);
        holder.rv_problem.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onItemClick(int position) {
        MsgEvent msgEvent = new MsgEvent(position, "carProblemChoose");
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Copies entries into the adapter's own list and redraws every row; each redraw builds a fresh
     * inner adapter, which starts with no answer selected.
     */
    public void setNewData(List<CarProblemData.DataBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_desc;
        RecyclerView rv_problem;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            rv_problem = itemView.findViewById(R.id.rv_problem);
        }
    }
}
