/*
 * Shows city names for a city picker that several screens share, with the calling screen's name in
 * from deciding what a tap does. For most callers a tap posts the city name on the default
 * EventBus with a caller-specific tag and finishes the activity. For SubscribeActivity, rows
 * already in the cached subscription list are marked. A tap there toggles that mark and posts the
 * city object with an add or cancel tag without closing. The word passed to setNewData controls
 * whether the first row shows a location icon.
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

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CityData;
import com.smart.mdcardealer.data.SubscribeListData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityDetailAdapter extends RecyclerView.Adapter<CityDetailAdapter.ViewHolder> {

    private Activity mActivity;
    private List<CityData.DataBean.CityBean> datas;
    /**
     * Subscribed cities read from the cached JSON; stays null when no cache exists, and then no
     * row is marked as subscribed.
     */
    private ArrayList<SubscribeListData.DataBean.CityListBean> cityListBeans;
    private String from;
    /**
     * Set by setNewData and read on every bind, so setNewData must run before any row is bound.
     */
    private String word;


    private Gson gson;

    public CityDetailAdapter(Activity activity, String from) {
        this.mActivity = activity;
        this.from = from;
        datas = new ArrayList<>();
        gson = new Gson();

        parseCityData();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Reads the JSON saved under subscribe_cache and keeps only its city list; an empty cache
     * leaves cityListBeans as it was. It runs once from the constructor, so later cache changes
     * need another call.
     */
    public void parseCityData() {
        String messageData1 = SharedPrefsUtil.getValue(mActivity, "subscribe_cache", "");
        if (!ValidateUtil.isEmpty(messageData1)) {
            //有订阅数据
            SubscribeListData subscribeListData = gson.fromJson(messageData1, SubscribeListData.class);
            cityListBeans = subscribeListData.getData().getCity_list();
        }
    }

    public void setNewData(List<CityData.DataBean.CityBean> list, String word) {
        this.word = word;
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_city.setText(datas.get(position).getCityName());
        if (from.equals("SubscribeActivity")) {
            // 若该item城市已订阅，则显示为选中
            if (cityListBeans != null) {
                for (int i=0; i < cityListBeans.size(); i++){
                    // Cities are matched by name only, so a row is marked when any subscribed city
                    // has the same name.
                    if (datas.get(position).getCityName().equals(cityListBeans.get(i).getCity_name())){
                        holder.rl_city.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_grey_ell));
                        holder.iv_selected.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        //定位列表的首个城市显示定位图标
        if (word.contains("定位") || word.contains("all")) {
            // In a location or "all" list, the first row gets the location icon unless it is the
            // nationwide entry "全国"; every other row hides it.
            if (position == 0 && !datas.get(position).getCityName().equals("全国")) {
                holder.iv_location.setVisibility(View.VISIBLE);
            } else {
                holder.iv_location.setVisibility(View.GONE);
            }
        }

        holder.rl_city.setOnClickListener(v -> {
            // Each caller gets its own event tag, e.g. SellCarFragment receives
            // "sellCarChooseCity" with the city name, while HomeFragment and certificationActivity
            // share "chooseCity". A from value not matched by any branch makes the tap do nothing.
            if (from.equals("HomeFragment") || from.equals("certificationActivity")) {
                EventBus.getDefault().post(new MsgEvent(datas.get(position).getCityName(), "chooseCity"));
                mActivity.finish();
            } else if (from.equals("SellCarFragment")) {
                EventBus.getDefault().post(new MsgEvent(datas.get(position).getCityName(), "sellCarChooseCity"));
                mActivity.finish();
            } else if (from.equals("publish_now")) {
                EventBus.getDefault().post(new MsgEvent(datas.get(position).getCityName(), "chooseCity_now"));
                mActivity.finish();
            } else if (from.equals("publish_car")) {
                EventBus.getDefault().post(new MsgEvent(datas.get(position).getCityName(), "chooseCity_car"));
                mActivity.finish();
            } else if (from.equals("SubscribeActivity")) {
                // The selected icon's visibility is the toggle state: visible means subscribed, so
                // a tap unmarks the row and posts cancelSubscribeCity, otherwise it marks the row
                // and posts addSubscribeCity. These events carry the whole city object, and the
                // screen stays open so several cities can be toggled.
                if (holder.iv_selected.getVisibility() == View.VISIBLE) {
                    holder.rl_city.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_white_ell));
                    holder.iv_selected.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MsgEvent(datas.get(position), "cancelSubscribeCity"));
                } else {
                    holder.rl_city.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_grey_ell));
                    holder.iv_selected.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new MsgEvent(datas.get(position), "addSubscribeCity"));
                }
            } else if (from.equals("SearchActivity") || from.equals("SearchPurchaseActivity")) {
                EventBus.getDefault().post(new MsgEvent(datas.get(position).getCityName(), "searchCity"));
                mActivity.finish();
            } else if (from.equals("CarHallActivity")) {
                EventBus.getDefault().post(new MsgEvent(datas.get(position).getCityName(), "carHallChoose"));
                mActivity.finish();
            }

        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rec_city_detail, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_city;
        ImageView iv_selected;
        RelativeLayout rl_city;
        ImageView iv_location;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_city = (TextView) itemView.findViewById(R.id.tv_city);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            rl_city = (RelativeLayout) itemView.findViewById(R.id.rl_city);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);
        }
    }


}
