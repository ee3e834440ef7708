/*
 * Shows the answers to one question and records which one was tapped. setNewData stores the
 * answers, the full question list and this question's index. Bound rows are styled from
 * selectPosition only when that index is the last question. A tap styles the tapped row as
 * selected and stores its index. For the last question it then redraws all rows, and in every case
 * it reports the index to the listener.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.OnRecItemClickListener;
import com.smart.mdcardealer.data.CarProblemData;

import java.util.ArrayList;
import java.util.List;

public class CarProblemDetailAdapter extends RecyclerView.Adapter<CarProblemDetailAdapter.ViewHolder> {
    private Activity mActivity;
    private List<CarProblemData.DataBean.AnswersBean> datas;
    private List<CarProblemData.DataBean> problems;

    private int problemPos;

    private OnRecItemClickListener onRecItemClickListener;

    /**
     * -1 means no answer has been chosen yet, so no row index matches it during binding.
     */
    private int selectPosition = -1;

    public int getSelectPosition() {
        return selectPosition;
    }


    public CarProblemDetailAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
    }

    /**
     * problems must be set before any bind, because its size is compared on each bind; with 3
     * questions, problemPos 2 is the last one.
     */
    public void setNewData(List<CarProblemData.DataBean.AnswersBean> data,
                           List<CarProblemData.DataBean> problems, int problemPos) {
        this.problemPos = problemPos;
        this.problems = problems;
        this.datas.clear();
        this.datas.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(OnRecItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull CarProblemDetailAdapter.ViewHolder holder, int position) {
        CarProblemData.DataBean.AnswersBean data = datas.get(position);

        holder.tv_problem.setText(data.getAnswer());

        //只有最后一个问题按选中位置设置样式
        if (problemPos == problems.size() - 1) {// 如果是最后一个问题
            if (position == getSelectPosition()) {
                holder.tv_problem.setBackground(mActivity.getResources().getDrawable(2131165354));
                holder.tv_problem.setTextColor(mActivity.getResources().getColor(2131034180));
            } else {
                holder.tv_problem.setBackground(mActivity.getResources().getDrawable(2131165355));
                holder.tv_problem.setTextColor(mActivity.getResources().getColor(2131034201));

            }
        }

        holder.tv_problem.setOnClickListener(view -> {
            // Styles the tapped row at once, so the change shows even when no full redraw follows.
            holder.tv_problem.setBackground(mActivity.getResources().getDrawable(2131165354));
            holder.tv_problem.setTextColor(mActivity.getResources().getColor(2131034180));
            setSelectPosition(position);
            if (problemPos == problems.size() - 1) {// 如果是最后一个问题
                // For the last question, this redraw restyles every row through the branch above,
                // leaving only the new choice highlighted.
                notifyDataSetChanged();
            }
            // Called without a null check, so setOnRecItemClickListener must run before any tap;
            // CarProblemAdapter sets it right after attaching the adapter.
            onRecItemClickListener.onItemClick(position);
        });
    }

    @NonNull
    @Override
    public CarProblemDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427483, parent, false);
        return new CarProblemDetailAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_problem;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_problem = itemView.findViewById(R.id.tv_problem);
        }
    }
}
