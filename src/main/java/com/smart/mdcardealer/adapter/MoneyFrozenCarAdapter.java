/*
 * Lists cars with frozen money. Each row shows a description with a source icon, the frozen
 * amount, and a toggle that expands a nested list of frozen-amount records. Expanding a row puts a
 * new MoneyFrozenListAdapter into the row's inner RecyclerView and calls getFrozenDetail. That
 * method posts a JSON request and, on success, fills the adapter and caches the response in carMap
 * under the car's id. Rebinding an expanded row rebuilds its inner adapter from carMap. Collapsing
 * drops the cached entry, so the next expand fetches again. Each DataBean's check flag records
 * whether its row is expanded.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.MoneyFrozenCarData;
import com.smart.mdcardealer.data.MoneyFrozenData;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoneyFrozenCarAdapter extends RecyclerView.Adapter<MoneyFrozenCarAdapter.ViewHolder> {
    private Activity mActivity;
    private List<MoneyFrozenCarData.DataBean> datas;
    private MoneyFrozenCarData moneyDetailData;
    private ItemClickListener onRecItemClickListener;
    /**
     * Holds the nested adapter created most recently. Each fetch fills the adapter that this
     * field held when the fetch was sent.
     */
    private MoneyFrozenListAdapter moneyFrozenListAdapter;
    /**
     * Responses from getFrozenDetail, keyed by the car_info id. The map is read when an expanded
     * row is rebound, and a car's entry is removed when its row collapses.
     */
    private Map<Integer, MoneyFrozenData> carMap;

    public MoneyFrozenCarAdapter(Activity activity) {
        this.mActivity = activity;
        datas = new ArrayList<>();
        carMap = new HashMap<>();
    }

    /**
     * A carSrc of 1 sends the id as used_car_id and a carSrc of 2 sends it as b2b_car_id. Any
     * other value sends only page 1 and size 20. The app version and the stored login token go in
     * headers. The map is posted as a JSON body with an 8000 ms connect timeout.
     */
    private void getFrozenDetail(int carId, int carSrc) {
        RequestParams params = new RequestParams("https://api.dealer.example/muc/v6/cardealers/v2/frozen_amount_list/");
        params.setHeader("version",GetVersionUtils.getVersionName(mActivity));
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Map<String, Object> paramsMap = new HashMap<>();
        params.setHeader("token", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
        paramsMap.put("page",1);
        paramsMap.put("size",20);
        if(carSrc==1){
            paramsMap.put("used_car_id",carId);
        }else if(carSrc==2){
            paramsMap.put("b2b_car_id",carId);
        }
        LogUtils.e("jsonResult",gson.toJson(paramsMap));

        params.setBodyContent(gson.toJson(paramsMap));
        params.setConnectTimeout(8000);
        // The anonymous callback below can only capture an effectively final local, so the field
        // is copied here.
        final MoneyFrozenListAdapter targetAdapter = moneyFrozenListAdapter;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // A missing or non-integer errcode throws JSONException. That exception is
                    // only printed, so the inner list is not filled and nothing is cached.
                    int errcode=jsonObject.getInt("errcode");
                    // errcode 0 means success. The result is shown in the requesting row's nested adapter
                    // and cached, so a rebind can restore it without another request. Other codes
                    // go to CodeUtils.code with the raw body.
                    if(errcode==0){
                        MoneyFrozenData moneyFrozenData=gson.fromJson(result, MoneyFrozenData.class);
                        targetAdapter.setNewData(moneyFrozenData,false);
                        carMap.put(carId, moneyFrozenData);//注意：专门用一个map来维护状态
                    }else {
                        CodeUtils.code(mActivity,result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are logged and passed to CodeUtils.code as the exception's
                // text. Nonzero errcodes use the same entry point.
                ex.printStackTrace();
                LogUtils.e("error",ex.getMessage());
                CodeUtils.code(mActivity,ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();

            }

            @Override
            public void onFinished() {
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setNewData(MoneyFrozenCarData moneyDetailData, boolean flag) {
        this.moneyDetailData = moneyDetailData;
        if (!flag) {
            datas.clear();
        }
        datas.addAll(moneyDetailData.getData());
        notifyDataSetChanged();
    }

    /**
     * The Q requirement matches ImageSpan.ALIGN_CENTER, which the Android framework added at API
     * level 29.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MoneyFrozenCarData.DataBean dataBean=datas.get(position);
        // Rows without car_info are not bound by anything in this method.
        if(dataBean.getCar_info()!=null){
            if(dataBean.getCar_src()==1){
                //后缀
                SpannableString spannableString = new SpannableString(dataBean.getCar_info().getCar_num()+dataBean.getCar_info().getCar_attrs());
                int index = spannableString.length();
                Drawable drawable = ContextCompat.getDrawable(mActivity, 2131165805);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);//图片位置
                spannableString.setSpan(imageSpan, index - 1, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_car_desc.setText(spannableString);
            }else if(dataBean.getCar_src()==2){
                // For car_src 2 the formatted text ends in two spaces, and the icon replaces the
                // last one. Brand, series and model "A", "B" and "C" give "A B C  " of length 7,
                // so the span covers index 6 to 7 and leaves a space before the icon.
                SpannableString spannableString = new SpannableString(String.format("%s %s %s ",
                        dataBean.getCar_info().getBrand(), dataBean.getCar_info().getSeries(), dataBean.getCar_info().getModel())+" ");
                int index = spannableString.length();
                Drawable drawable = ContextCompat.getDrawable(mActivity, 2131165952);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);//图片位置
                spannableString.setSpan(imageSpan, index - 1, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_car_desc.setText(spannableString);
            }
            // Shows the frozen_amount value after a fixed label. The label is the same for both
            // car sources.
            holder.tv_car_status.setText( "冻结中：￥"+dataBean.getFrozen_amount());
            // An expanded row gets a new inner adapter on every bind, filled from carMap. The
            // moneyFrozenListAdapter field then refers to this row's adapter.
            if(dataBean.isCheck()){
                holder.rv_car_frozen_detail.setVisibility(View.VISIBLE);
                holder.tv_detail.setText("收起详情");
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                holder.rv_car_frozen_detail.setLayoutManager(linearLayoutManager);
                moneyFrozenListAdapter = new MoneyFrozenListAdapter(mActivity,"");
                holder.rv_car_frozen_detail.setAdapter(moneyFrozenListAdapter);
                moneyFrozenListAdapter.setNewData(carMap.get(dataBean.getCar_info().getId()),false);//注意：专门用一个map来维护状态
            }else {
                holder.rv_car_frozen_detail.setVisibility(View.GONE);
                holder.tv_detail.setText("查看详情");
            }
            //详情的单独监听
            holder.tv_detail.setOnClickListener(v -> {
                //再次点击变为收起
                if(holder.rv_car_frozen_detail.getVisibility()==View.VISIBLE){
                    // Collapsing clears the check flag and removes this car's cached response, so
                    // reopening it always sends a new request.
                    dataBean.setCheck(false);
                    holder.rv_car_frozen_detail.setVisibility(View.GONE);
                    holder.tv_detail.setText("查看详情");
                    carMap.remove(dataBean.getCar_info().getId());
                }else {
                    // Expanding sets the check flag and attaches a new empty inner adapter. The
                    // adapter is stored in the field before getFrozenDetail runs, which lets that
                    // call capture it as the target for the response.
                    dataBean.setCheck(true);
                    holder.rv_car_frozen_detail.setVisibility(View.VISIBLE);
                    holder.tv_detail.setText("收起详情");
                    //获取冻结的详情
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                    holder.rv_car_frozen_detail.setLayoutManager(linearLayoutManager);
                    moneyFrozenListAdapter = new MoneyFrozenListAdapter(mActivity,"");
                    holder.rv_car_frozen_detail.setAdapter(moneyFrozenListAdapter);
                    getFrozenDetail(dataBean.getCar_info().getId(),dataBean.getCar_src());
                }
                // Writes the same DataBean back at the position captured at bind. The check flag
                // has already been changed on that object.
                datas.set(position,dataBean);
            });
        }
    }

    @NonNull
    @Override
    public MoneyFrozenCarAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every car row uses this one layout, which contains the inner RecyclerView.
        View itemBuy = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rv_frozen_money, parent, false);
        ViewHolder vh = new ViewHolder(itemBuy);
        return vh;
    }

    /**
     * Holder for a car row. rv_car_frozen_detail gets a new layout manager and adapter each time
     * the row is expanded or rebound while expanded.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_car_frozen_detail;
        TextView tv_car_desc, tv_car_status, tv_detail;
        LinearLayout ll_money_detail;

        public ViewHolder(View item) {
            super(item);
            tv_car_desc=item.findViewById(R.id.tv_car_desc);
            tv_car_status=item.findViewById(R.id.tv_car_status);
            tv_detail=item.findViewById(R.id.tv_detail);
            rv_car_frozen_detail=item.findViewById(R.id.rv_car_frozen_detail);
            ll_money_detail = item.findViewById(R.id.ll_money_detail);

        }
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }
}
