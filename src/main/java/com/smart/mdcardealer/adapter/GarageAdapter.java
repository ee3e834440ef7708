/*
 * Lists garage cars. Each row shows the car's id, description, a registration and mileage line, a
 * thumbnail, and a price or action buttons chosen by the car's status string. Every action goes
 * through post, which sends a JSON status change for one car id: listing, submitting for
 * assessment, and deleting from a popup through a confirmation dialog. On errcode 0, post
 * broadcasts a CHANGE_CAR_TYPE event and drops that car's row. An error message about the guide
 * price opens a second dialog whose confirm re-sends the car as ASSESSING. Rows are filled through
 * setNewData, which replaces the list or appends a page.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.GarageData2;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GarageAdapter extends RecyclerView.Adapter<GarageAdapter.ViewHolder> {

    private ItemClickListener onRecItemClickListener = null;
    private MarkerListener dealEndListener = null;
    private List<GarageData2.DataBean> carList;
    private Activity mActivity;
    private String tag;
    private GarageData2 garageData2;
    /**
     * Kept as a field so the delete listener can dismiss the popup; each call to showChoosePop
     * replaces it.
     */
    private PopupWindow popupWindow;

    public GarageAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Only the delete entry is shown, because the divider and the shelf entry are hidden. The last
     * row of a list of three or more uses the car_delete2 layout and opens above its anchor; any
     * other row opens below. For example, with 5 cars, position 4 opens above and position 3 opens
     * below. With 2 cars, every row opens below.
     */
    private void showChoosePop(TextView status, int carId, int position) {
        View popupView;
        if (carList.size() < 3 || position != carList.size() - 1) {
            popupView = LayoutInflater.from(mActivity).inflate(R.layout.car_delete, null);
        } else {
            popupView = LayoutInflater.from(mActivity).inflate(R.layout.car_delete2, null);
        }
        popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        );
        popupWindow.setTouchable(true);
        TextView deleteText = popupView.findViewById(R.id.tv_delete);
        View shelfView = popupView.findViewById(R.id.view);
        TextView shelfTv = popupView.findViewById(R.id.tv_shelf);
        shelfView.setVisibility(View.GONE);
        shelfTv.setVisibility(View.GONE);
        deleteText.setText("删除");
        LinearLayout ll_chat = popupView.findViewById(R.id.ll_chat);

        if (carList.size() < 3 || position != carList.size() - 1) {
            popupWindow.showAsDropDown(status, -20, 0);
        } else {
            // The view is measured before it is shown, so its height is known. The popup's y is
            // the anchor's top minus that height, which puts the popup's bottom edge on the
            // anchor's top. The x offset is a fixed 56 px.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupView.getMeasuredWidth();
            int popupHeight = popupView.getMeasuredHeight();
            int[] location = new int[2];
            // A background drawable lets the outside-touch setting dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // 获取需要在其上方显示的控件的位置信息
            status.getLocationOnScreen(location);
            popupWindow.showAtLocation(status, Gravity.NO_GRAVITY, 56, location[1] - popupHeight);
        }
        // Delete first asks for confirmation; the popup closes at once, and the dialog decides
        // whether the request is sent.
        deleteText.setOnClickListener(v -> {
            showDialog(carId, position, "delete");
            popupWindow.dismiss();
        });
    }

    /**
     * The style picks the dialog texts and the status the confirm button sends: "delete" sends
     * INVALID and "expire" sends ASSESSING. Any other style keeps the layout's default texts, and
     * its confirm button only dismisses the dialog.
     */
    private void showDialog(int carId, int position, String style) {
        View inflate = View.inflate(mActivity, R.layout.dialog_add, null);
        //实例化控件
        TextView tv_dialog = inflate.findViewById(R.id.tv_dialog);
        TextView tv_dialog1 = inflate.findViewById(R.id.tv_dialog1);
        TextView tv_dialog2 = inflate.findViewById(R.id.tv_dialog2);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(inflate);
        // The dialog is shown before its window attributes are changed. Its width becomes 0.9 of
        // the display width; for example, 1080 px gives 972 px.
        dialog.show();
        // 设置弹出的大小
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p); // 设置生效
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//把AlertDialog的背景设置为透明
        //实例化数据
        if (style.equals("delete")) {
            tv_dialog.setText("是否确认删除该车辆，删除后不可恢复");
            tv_dialog1.setText("我再想想");
            tv_dialog2.setText("确认删除");
        } else if (style.equals("expire")) {
            tv_dialog.setText("指导价已过期，需重新评估后方可上架");
            tv_dialog1.setText("我再想想");
            tv_dialog2.setText("重新估价");
        }

        //设置监听
        tv_dialog1.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Both dialog styles send to the same endpoint and differ only in the status value.
        tv_dialog2.setOnClickListener(v -> {
            if (style.equals("delete")) {
                post(mActivity, "https://api.service.example/muc/v6/cardealers/b2b/android/garage_edit/", "INVALID", carId, position);
            } else if (style.equals("expire")) {
                post(mActivity, "https://api.service.example/muc/v6/cardealers/b2b/android/garage_edit/", "ASSESSING", carId, position);
            }
            dialog.dismiss();
        });
    }

    /**
     * Sends {"status": status, "car_id": id} as the JSON body. The token header comes from the
     * saved "login_token" value, with an empty default, and the version header from the app
     * version name. The connect timeout is 8 seconds. xUtils runs the request asynchronously and
     * reports through the callback below.
     */
    public void post(Activity context, String url, String status, int id, int position) {
        RequestParams params = new RequestParams(url);
        params.setHeader("token", SharedPrefsUtil.getValue(mActivity, "login_token", ""));
        params.setHeader("version", GetVersionUtils.getVersionName(context));
        Gson jsonGter = new Gson();
        Map<Object, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("car_id", id);
        String jsonResult = jsonGter.toJson(map);
        LogUtils.e("jsonResult", jsonResult);
        //需要json格式字符串
        params.setBodyContent(jsonResult);
        //设置超时
        params.setConnectTimeout(8 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e("onSuccess", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success, other screens learn of the change through the CHANGE_CAR_TYPE
                    // event carrying the car id. The row for that car id is dropped whatever the new
                    // status is.
                    if (jsonObject.getInt("errcode") == 0) {
                        MsgEvent msg = new MsgEvent(id, "CHANGE_CAR_TYPE");
                        EventBus.getDefault().post(msg);
                        UIUtils.showToast(mActivity, "操作成功");
                        // Only the first row with a matching id is removed. If no row matches, the
                        // list is unchanged but is still refreshed. The full refresh realigns the
                        // positions captured by the row listeners.
                        for (int i = 0; i < carList.size(); i++) {
                            if (carList.get(i).getId() == id) {
                                carList.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        // CodeUtils receives the raw response first. Then an errmsg containing the
                        // guide-price phrase reopens the dialog in "expire" mode for the same car.
                        // A response without errmsg throws JSONException, which the catch below
                        // handles.
                        CodeUtils.code(context, result);
                        String s = jsonObject.getString("errmsg");
                        if (s.contains("指导价已失效")) {
                            showDialog(id, position, "expire");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures hand the exception text to CodeUtils and show a
                // failure toast.
                CodeUtils.code(context, ex.toString());
                UIUtils.showToast(mActivity, "请求失败");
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

    public void setDealEndListener(MarkerListener dealEndListener) {
        this.dealEndListener = dealEndListener;
    }

    /**
     * With isMore false the page replaces the list; with isMore true it is appended. For example,
     * 10 rows plus a page of 10 give 20 rows when appending and 10 rows when replacing.
     */
    public void setNewData(GarageData2 garageData2, boolean isMore) {
        this.garageData2 = garageData2;
        if (!isMore) {
            carList.clear();
        }
        carList.addAll(garageData2.getData());
        notifyDataSetChanged();
    }

    //设置点击事件
    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        GarageData2.DataBean bean = carList.get(position);
        // The car id is shown as the row's number.
        holder.tv_carNumber.setText(bean.getId() + "");
        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(bean.getBrand() + " " + bean.getSeries() + " " + bean.getModel());
        StringBuilder carYear = new StringBuilder();
        // The line reads register time, then mileage in units of ten thousand kilometres, and adds
        // the emission standard only when it is non-empty.
        if (!ValidateUtil.isEmpty(bean.getExhaust_emission())) {
            holder.tv_carYear.setText(carYear.append(bean.getRegister_time()).append(" | ")
                    .append(ValidateUtil.getValue(bean.getMiles())).append("万公里")
                    .append(" | ").append(bean.getExhaust_emission()));
        } else
            holder.tv_carYear.setText(carYear.append(bean.getRegister_time()).append(" | ")
                    .append(ValidateUtil.getValue(bean.getMiles())).append("万公里"));
        // The thumbnail is drawn with 20 px rounded corners, and camera2 is shown while loading
        // and on failure.
        Glide.with(mActivity).asBitmap().load(bean.getThumb_image())
                .placeholder(R.drawable.camera2).error(R.drawable.camera2).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.iv_carPic);
        Glide.with(mActivity).asBitmap().load(bean.getThumb_image())
                .placeholder(R.drawable.camera2).error(R.drawable.camera2).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(holder.iv_carPic);
        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });
        String status = bean.getStatus();
        // Each known status string maps to a code for the layout switch below. An unrecognized
        // status leaves a at -1, which no case of that switch handles.
        int a = -1;
        switch (status) {
            case "ONSALE":
                a = 0;
                break;
            case "SOLD-N":
                a = 1;
                break;
            case "CONFIRM":
                a = 2;
                break;
            case "COMPLETED":
                a = 3;
                break;
            case "ASSESSED":
                a = 4;
                break;
            case "ASSESSING":
                a = 5;
                break;
            case "INSTOCK":
                a = 6;
                break;
        }
        // ONSALE shows the guide price. SOLD-N, CONFIRM and COMPLETED show the final price.
        // ASSESSED shows a confirm-listing button and the guide price. ASSESSING shows an
        // under-assessment label in place of a price. INSTOCK shows the submit and more buttons
        // and hides the price with INVISIBLE, so it still takes its space.
        switch (a) {
            case 0:
                holder.rl_more.setVisibility(View.GONE);
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.tv_price.setText("指导价：" + ValidateUtil.getPrice(bean.getGuide_price()));
                break;
            case 1:
            case 2:
            case 3:
                holder.rl_more.setVisibility(View.GONE);
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.tv_price.setText("成交价：" + ValidateUtil.getPrice(bean.getFinal_price()));
                break;
            case 4:
                holder.rl_more.setVisibility(View.VISIBLE);
                holder.tv_more.setVisibility(View.GONE);
                holder.tv_on.setVisibility(View.VISIBLE);
                holder.tv_on.setText("确认上架");
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.tv_price.setText("指导价：" + ValidateUtil.getPrice(bean.getGuide_price()));
                break;
            case 5:
                holder.rl_more.setVisibility(View.GONE);
                holder.tv_price.setVisibility(View.VISIBLE);
                holder.tv_price.setText("指导价：" + "评估中");
                break;
            case 6:
                holder.rl_more.setVisibility(View.VISIBLE);
                holder.tv_more.setVisibility(View.VISIBLE);
                holder.tv_on.setVisibility(View.VISIBLE);
                holder.tv_on.setText("提交");
                holder.tv_price.setVisibility(View.INVISIBLE);
                break;
        }
        // The status captured at bind time decides the request. ASSESSED becomes ONSALE and
        // INSTOCK becomes ASSESSING; any other status sends nothing.
        holder.tv_on.setOnClickListener(v -> {
            switch (status) {
                case "ASSESSED":
                    post(mActivity, "https://api.service.example/muc/v6/cardealers/b2b/android/garage_edit/", "ONSALE", bean.getId(), position);
                    break;
                case "INSTOCK":
                    post(mActivity, "https://api.service.example/muc/v6/cardealers/b2b/android/garage_edit/", "ASSESSING", bean.getId(), position);
                    break;
            }
        });
        // The more button opens the delete popup anchored on itself; its placement depends on the
        // row's position.
        holder.tv_more.setOnClickListener(v -> {
            showChoosePop(holder.tv_more, bean.getId(), position);
        });
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_garage, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Caches the views of one item_garage row so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_on;
        private TextView tv_more;
        private TextView tv_price;
        private RelativeLayout rl_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_more = itemView.findViewById(R.id.tv_more);
            tv_on = itemView.findViewById(R.id.tv_on);
            tv_price = itemView.findViewById(R.id.tv_price);
            rl_more = itemView.findViewById(R.id.rl_more);
        }
    }
}
