/*
 * Shows a dealer's car orders in a RecyclerView and lets the host screen update single rows by car
 * id. setNewData fills or extends orderList. onBindViewHolder turns each DataBean into a card
 * whose price label and status badge depend on its auction status and order status. The notify
 * methods change one matching bean and redraw only its row. Taps go either to the registered
 * ItemClickListener with the row position, or to CarOrderUpdateActivity with the car id. post
 * sends a form request through xUtils and, on errcode 0, shows a success toast and finishes the
 * hosting activity.
 */
package com.smart.mdcardealer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarOrderUpdateActivity;
import com.smart.mdcardealer.listener.MarkerListener;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.data.CarOrderData2;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.CodeUtils;
import com.smart.mdcardealer.view.EllipsizxingTextView;
import com.smart.mdcardealer.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarOrderAdapter extends RecyclerView.Adapter<CarOrderAdapter.ViewHolder> {
    private MarkerListener dealEndListener = null;
    private Activity mActivity;
    /**
     * Backing list for every row. It is created empty in the constructor, so getItemCount is 0
     * before any data arrives, and it changes only through setNewData and the notify methods.
     */
    private List<CarOrderData2.DataBean> orderList;
    private CarOrderData2 carOrderData2;
    private String tag;
    /**
     * Null until setOnRecItemClickListener is called; row taps are ignored while it is null.
     */
    private ItemClickListener onRecItemClickListener = null;


    public CarOrderAdapter(Activity context) {
        mActivity = context;
        orderList = new ArrayList<>();
    }

    /**
     * Builds a cancel-confirmation dialog for one order number. OK sends the cancel request
     * through post with the saved login token and then dismisses; Cancel only dismisses.
     */
    private void showDialog(String order_num) {
        View view1 = View.inflate(mActivity, R.layout.dialog_offline, null);
        TextView tv_title = (TextView) view1.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view1.findViewById(R.id.tv_content);
        Button tv_ok = (Button) view1.findViewById(R.id.tv_ok);
        Button tv_cancel = (Button) view1.findViewById(R.id.tv_cancel);
        AlertDialog alertDialog1 = new AlertDialog.Builder(mActivity).create();
        alertDialog1.setView(view1);
        alertDialog1.show();
        // The dialog is sized to 90% of the display width after it is shown; e.g. a 1080 px wide
        // display gives (int)(1080 * 0.9) = 972 px.
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = alertDialog1.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.9);
        alertDialog1.getWindow().setAttributes(p);
        // A ColorDrawable of 0 is fully transparent, so the inflated layout's own background shows
        // instead of the default dialog frame.
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //传入数据
        tv_content.setText("确定取消该订单？");
        tv_cancel.setOnClickListener(v -> {
            alertDialog1.dismiss();
        });
        tv_ok.setOnClickListener(v -> {
            post(mActivity, "https://api.cardealer.example/muc/v6/cardealers/b2b/android/purchase_order_cancel/", "token", SharedPrefsUtil.getValue(mActivity,
                    "login_token", ""), "order_num", order_num);
            alertDialog1.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Updates the price of the first row whose id equals car_id and redraws only that row. An
     * unknown id changes nothing, and with duplicate ids only the first match is touched.
     */
    public void notifyPrice(int car_id, String auction_price) {
        for (int i = 0; i < orderList.size(); i++) {
            if (car_id == orderList.get(i).getId()) {
                orderList.get(i).setAuction_price(auction_price);
                orderList.set(i, orderList.get(i));
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Removes the first row with this car id. notifyItemRemoved at the same index keeps the
     * RecyclerView's positions in step with orderList. With no match the list is left as is.
     */
    public void notifyRemoveItem(int car_id) {
        for (int i = 0; i < orderList.size(); i++) {
            if (car_id == orderList.get(i).getId()) {
                orderList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Marks the matching row COMPLETED. If that row's auction status is 2, onBindViewHolder then
     * draws it with the 审核中 badge and the more-actions area hidden.
     */
    public void notifyStatus(int car_id) {
        for (int i = 0; i < orderList.size(); i++) {
            if (car_id == orderList.get(i).getId()) {
                orderList.get(i).setStatus("COMPLETED");
                orderList.set(i, orderList.get(i));
                notifyItemChanged(i);
                LogUtils.e("UPLOAD_WHOLESALE_DATA",orderList.get(i).getStatus());
                return;
            }
        }
    }

    /**
     * Sends a form POST whose varargs are read as key/value pairs, so params must hold an even
     * count, with each key at an even index and its value right after it. A key equal to "token"
     * becomes a header and needs a String value; every other pair becomes a body field. E.g.
     * ("token", t, "order_num", n) puts t in the header and order_num=n in the body.
     */
    public void post(final Activity ctx, String url, Object... params) {
        RequestParams params1 = new RequestParams(url);
        // params come as key/value pairs; the token goes into the header
        for (int i = 0; i < params.length; i = i + 2) {
            if (params[i].equals("token")) {
                params1.setHeader((String) params[i], (String) params[i + 1]);
            } else {
                params1.addBodyParameter((String) params[i], params[i + 1]);
            }
        }
        // Every request also carries the app version name as a body field, and the connect timeout
        // is 10 000 ms.
        params1.addBodyParameter("version", GetVersionUtils.getVersionName(ctx));
        params1.setConnectTimeout(10 * 1000);
        x.http().post(params1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errcode = object.getInt("errcode");
                    // errcode 0 means success: a toast is shown and the hosting activity is
                    // closed. Any other code hands the raw response to CodeUtils. A response that
                    // is not JSON, or lacks errcode, only prints the stack trace.
                    if (errcode == 0) {
                        UIUtils.showToast(mActivity, "操作成功");
                        mActivity.finish();
                    } else {
                        CodeUtils.code(ctx, result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures pass the exception text to CodeUtils and also show a
                // failure toast.
                CodeUtils.code(ctx, ex.toString());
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
     * flag true appends the new page to the rows already shown; false replaces them. E.g. 10 rows
     * plus a page of 10 gives 20 with flag true, or 10 with flag false. The whole list is then
     * redrawn. newData.getData() is added as given, so it must not be null.
     */
    public void setNewData(CarOrderData2 newData, boolean flag) {

        carOrderData2 = newData;
        if (!flag) {
            orderList.clear();
        }
        orderList.addAll(newData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull CarOrderAdapter.ViewHolder viewHolder, int position) {
        CarOrderData2.DataBean bean = orderList.get(position);
        viewHolder.tv_carDesc.setMaxLines(2);
        viewHolder.tv_carDesc.setText(bean.getBrand() + " " + bean.getSeries() + " " + bean.getModel());
        StringBuilder stringBuilder = new StringBuilder();
        // The second line reads register time | mileage 万公里, with | exhaust emission added only
        // when the emission value is not empty.
        if (!ValidateUtil.isEmpty(bean.getExhaust_emission())) {
            viewHolder.tv_carYear.setText(stringBuilder.append(bean.getRegister_time())
                    .append(" | ")
                    .append(ValidateUtil.getValue(bean.getMiles()))
                    .append("万公里")
                    .append(" | ")
                    .append(bean.getExhaust_emission()));
        } else {
            viewHolder.tv_carYear.setText(stringBuilder.append(bean.getRegister_time())
                    .append(" | ")
                    .append(ValidateUtil.getValue(bean.getMiles()))
                    .append("万公里"));
        }
        // The thumbnail loads as a bitmap, with img_default as both placeholder and error image,
        // and is cut to rounded corners of radius 20.
        RequestBuilder requestBuilder = Glide.with(mActivity).asBitmap();                    //创建一个RequestBuilder
        requestBuilder.load(bean.getThumb_image());                                                  //加载图片资源
        ((RequestBuilder) ((RequestBuilder) requestBuilder.placeholder(R.drawable.img_default))
                .error(R.drawable.img_default))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))) //圆角半径
                .into(viewHolder.iv_carPic);

        // Row taps go to the registered listener with the position passed to this bind; nothing
        // happens when no listener is set.
        viewHolder.ll_car.setOnClickListener(view -> {
            if (onRecItemClickListener != null) {
                onRecItemClickListener.onItemClick(position);
            }
        });

        // Auction status picks the price label. Statuses 1 and 3 show the bid (我的出价) and hide the
        // badge and more-actions area. Status 2 shows the deal price (成交价) and lets the order
        // status choose the badge.
        if (bean.getAuction_status() == 1) {
            viewHolder.tv_price.setText("我的出价：" + ValidateUtil.getPrice(bean.getAuction_price()));
            viewHolder.tv_upload.setVisibility(View.GONE);
            viewHolder.rl_more.setVisibility(View.GONE);
        }
        if (bean.getAuction_status() == 2) {
            viewHolder.tv_price.setText("成交价：" + ValidateUtil.getPrice(bean.getAuction_price()));
            // CONFIRM shows the more-actions area. COMPLETED shows the amber 审核中 badge and SOLD-N
            // the grey 交易完成 badge, and both of these hide more-actions.
            if (bean.getStatus().equals("CONFIRM")) {
                viewHolder.tv_upload.setVisibility(View.GONE);
                viewHolder.rl_more.setVisibility(View.VISIBLE);
            } else if (bean.getStatus().equals("COMPLETED")) {
                viewHolder.tv_upload.setVisibility(View.VISIBLE);
                viewHolder.tv_upload.setText("审核中");
                viewHolder.tv_upload.setTextColor(Color.parseColor("#FFFFB400"));
                viewHolder.tv_upload.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_shape99));
                viewHolder.rl_more.setVisibility(View.GONE);
            } else if (bean.getStatus().equals("SOLD-N")) {
                viewHolder.tv_upload.setVisibility(View.VISIBLE);
                viewHolder.tv_upload.setText("交易完成");
                viewHolder.tv_upload.setTextColor(Color.parseColor("#FF666666"));
                viewHolder.tv_upload.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_shape9));
                viewHolder.rl_more.setVisibility(View.GONE);
            }
        }
        if (bean.getAuction_status() == 3) {
            viewHolder.tv_price.setText("我的出价：" + ValidateUtil.getPrice(bean.getAuction_price()));
            viewHolder.tv_upload.setVisibility(View.GONE);
            viewHolder.rl_more.setVisibility(View.GONE);
        }
        // tv_on opens CarOrderUpdateActivity for this row's car, passed as the car_id extra.
        viewHolder.tv_on.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, CarOrderUpdateActivity.class);
            intent.putExtra("car_id", bean.getId());
            mActivity.startActivity(intent);
        });
    }

    @NonNull
    @Override
    public CarOrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Looks up the item_order views once per inflated row, so binding needs no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear, tv_price, tv_upload, tv_on;
        private RelativeLayout rl_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_upload = itemView.findViewById(R.id.tv_upload);
            tv_on = itemView.findViewById(R.id.tv_on);
            rl_more = itemView.findViewById(R.id.rl_more);
        }
    }
}
