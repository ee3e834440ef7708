/*
 * Shows a dealer's garage as a RecyclerView list: a header row with a choose button, then one row
 * per car whose buttons depend on the car's sale status. Adapter position 0 is always the header,
 * so car rows are read from carList at position minus one. The row's more-popup leads to a confirm
 * dialog, which calls post with the garage_edit endpoint; on success the car is removed from
 * carList. The share dialog either sends the car photo to WeChat directly or asks post for a share
 * id, whose callback then calls shareCar to send a link. setNewData fills or extends carList.
 */
package com.smart.mdcardealer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.activity.ChooseDealerActivity;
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
import com.smart.mdcardealer.wxapi.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

/**
 * Header at position 0, car at carList index i shown at adapter position i+1.
 */
public class GarageDealingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, is filled by setNewData and loses an entry when a status change posted from
     * this adapter succeeds.
     */
    private List<GarageData2.DataBean> carList;
    Activity mActivity;
    /**
     * Text shown in the header's tv_choose; replaced on every setNewData call.
     */
    private String type;
    private ItemClickListener onRecItemClickListener = null;
    private MarkerListener dealEndListener = null;
    /**
     * Holds the most recently created header holder so code outside the adapter can reach
     * tv_choose.
     */
    public HeadVieHolder headVieHolder;
    private GarageData2 garageData2;
    /**
     * Kept in a field so the option click lambdas in showChoosePop can dismiss it; each call to
     * showChoosePop replaces it.
     */
    private PopupWindow popupWindow;


    /**
     * The values getItemViewType returns and onCreateViewHolder matches on.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEAD = 1;


    public GarageDealingAdapter(Activity mActivity,String type) {
        this.mActivity = mActivity;
        this.type=type;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty carList still gives a count of 1 and shows
        // the header.
        return carList.size()+1;
    }


    /**
     * Called only from post's success callback once the server has returned a share id; pos is
     * already a carList index, not an adapter position.
     */
    private void shareCar(final String Picurl, final String sid, final int carid, final int pos) {
        final GarageData2.DataBean carInfo = carList.get(pos);
        WXWebpageObject webpage = new WXWebpageObject();
        // Link URL is built from the car id and the share id returned by the server.
        webpage.webpageUrl = SessionManager.buildCarShareUrl(carid,sid);
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = carInfo.getBrand()+" "+carInfo.getSeries()+" "+carInfo.getModel();
        msg.description = "欢迎关注我的车辆";
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
        requestBuilder.load(Picurl);
        // Nothing is sent until Glide delivers the bitmap, because the thumbnail must be attached
        // to the message before sendReq.
        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Thumbnail is forced to 150x120 whatever the photo's aspect ratio.
                Bitmap thumb = Bitmap.createScaledBitmap(resource, 150, 120, true);
                msg.thumbData = BitmapUtils.bitmapToBytes(thumb, true);
                req.transaction = ValidateUtil.buildTransaction("webpage");
                req.message = msg;
                // Sends to the WeChat Moments timeline rather than to a single chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
                api.sendReq(req);
            }
        });
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Car rows and the header row use different holders, so the branch is chosen by holder
        // type.
        if (holder instanceof GarageDealingAdapter.ViewHolder) {
            // Undo the header offset, e.g. adapter position 3 reads carList index 2; this pos is
            // what every listener in the row receives.
            final int pos=position-1;
            final GarageData2.DataBean carInfo = carList.get(pos);
            ((ViewHolder) holder).tv_carNumber.setText("" + carInfo.getId());
            ((ViewHolder) holder).tv_carDesc.setMaxLines(2);
            ((ViewHolder) holder).tv_carDesc.setText(carInfo.getBrand() + " " + carInfo.getSeries() + " " + carInfo.getModel());
            StringBuilder sb = new StringBuilder();
            // The emission segment is appended only when present, giving "registration |
            // mileage万公里 | emission" or just the first two parts.
            if (!ValidateUtil.isEmpty(carInfo.getExhaust_emission())) {
                ((ViewHolder) holder).tv_carYear.setText(sb.append(carInfo.getRegister_time()).append(" | ").append(ValidateUtil.getValue(carInfo.getMiles())).append("万公里").append(" | ")
                        .append(carInfo.getExhaust_emission()));
            } else {
                ((ViewHolder) holder).tv_carYear.setText(sb.append(carInfo.getRegister_time()).append(" | ").append(ValidateUtil.getValue(carInfo.getMiles())).append("万公里"));
            }
            RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
            requestBuilder.load(carInfo.getThumb_image());
            // Same default image serves as placeholder and as error image; corners rounded with
            // radius 20 px.
            requestBuilder.placeholder(R.drawable.img_car_default).error(R.drawable.img_car_default).apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(((ViewHolder) holder).iv_carPic);
            ((ViewHolder) holder).ll_car.setOnClickListener(v -> {
                // The listener is optional, so a tap does nothing until setOnRecItemClickListener
                // has been called.
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(pos);
                }
            });
            //根据不同状态展示不同按钮
            final String status = carInfo.getStatus();
            // Each status case sets the visibility and style of tv_more, tv_on and tv_edit,
            // because a recycled holder may carry another status's styling.
            switch (status) {
                // Restores tv_on to the text, background and colour captured from the layout when
                // the holder was created, undoing styling from an earlier bind.
                case "ONSALE"://在售====根据卖车方式做不同判断
                    ((ViewHolder) holder).tv_more.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).tv_on.setBackground(((ViewHolder) holder).onBg);
                    ((ViewHolder) holder).tv_on.setTextColor(((ViewHolder) holder).onColor);
                    ((ViewHolder) holder).tv_on.setText(((ViewHolder) holder).onText);
                    // Only sales modes 0 and 2 turn tv_edit into a blue share button; any other
                    // mode hides it.
                    if (carInfo.getSales_mode() == 0 || carInfo.getSales_mode() == 2) {
                        ((ViewHolder) holder).tv_edit.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).tv_edit.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_corner_blue));
                        ((ViewHolder) holder).tv_edit.setTextColor(mActivity.getResources().getColor(R.color.blue));
                        ((ViewHolder) holder).tv_edit.setText("分享");
                    } else {
                        ((ViewHolder) holder).tv_edit.setVisibility(View.GONE);
                    }
                    break;
                // Not-yet-listed and delisted cars share one look: no more-menu, a blue relist
                // button and a visible tv_edit.
                case "INSTOCK"://待上架
                case "INVALID"://下架
                    ((ViewHolder) holder).tv_more.setVisibility(View.GONE);
                    ((ViewHolder) holder).tv_on.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_corner_blue));
                    ((ViewHolder) holder).tv_on.setTextColor(mActivity.getResources().getColor(R.color.blue));
                    ((ViewHolder) holder).tv_on.setText("立即上架");
                    ((ViewHolder) holder).tv_edit.setVisibility(View.VISIBLE);
                    break;
                // Both sold variants show a pink view-buyer button and hide the other two buttons.
                case "SOLD-A"://已售
                case "SOLD-M"://已售
                    ((ViewHolder) holder).tv_more.setVisibility(View.GONE);
                    ((ViewHolder) holder).tv_on.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_corner_pink));
                    ((ViewHolder) holder).tv_on.setTextColor(mActivity.getResources().getColor(R.color.pink));
                    ((ViewHolder) holder).tv_on.setText("查看买家");
                    ((ViewHolder) holder).tv_edit.setVisibility(View.GONE);
                    break;
            }
            ((ViewHolder) holder).tv_on.setOnClickListener(v -> {
                // Only on-sale cars react to tv_on; for the other statuses the click listener does
                // nothing.
                if (status.equals("ONSALE")) {
                    Intent intent = new Intent(mActivity, ChooseDealerActivity.class);
                    // ChooseDealerActivity is opened with status INIT plus the car's sales mode,
                    // id, display name and cost price.
                    intent.putExtra("status", "INIT");
                    intent.putExtra("sales_mode", carInfo.getSales_mode());
                    intent.putExtra("car_id", carInfo.getId());
                    intent.putExtra("carBrand", carInfo.getBrand() + " " + carInfo.getSeries() + " " + carInfo.getModel());
                    intent.putExtra("cost_price", carInfo.getCost_price());
                    mActivity.startActivity(intent);
                }
            });
            ((ViewHolder) holder).tv_more.setOnClickListener(v ->
                    showChoosePop(((ViewHolder) holder).tv_more, carInfo.getId(), pos)
            );
            ((ViewHolder) holder).tv_edit.setOnClickListener(v ->
                    showshareDialog(carInfo.getThumb_image(),carInfo.getId(),pos)
            );
        }else if (holder instanceof HeadVieHolder){
            ((HeadVieHolder) holder).tv_choose.setText(type);
            ((HeadVieHolder) holder).tv_choose.setOnClickListener(v -> EventBus.getDefault().post(new MsgEvent("chooseClick", "choose")));
        }

    }

    /**
     * The int parameter named position carries the view type from getItemViewType, not an adapter
     * position.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        if (position == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_garage_deal, parent, false);
            return new ViewHolder(view);
        } else if (position == TYPE_HEAD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_garage_deal_head, parent, false);
            // Saved in headVieHolder before returning so the header can be reached from outside.
            headVieHolder = new HeadVieHolder(view);
            return headVieHolder;
        }
        return null;
    }

    /**
     * Holds the car row's views; onText, onBg and onColor remember tv_on's layout defaults for the
     * on-sale case.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_carNumber;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_price;
        private RoundCornerImageView iv_carPic;
        private TextView tv_on;
        private TextView tv_more;
        private TextView tv_edit;
        private LinearLayout ll_car;
        private CharSequence onText;
        private Drawable onBg;
        private ColorStateList onColor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_more = itemView.findViewById(R.id.tv_more);
            tv_edit = itemView.findViewById(R.id.tv_edit);
            tv_on = itemView.findViewById(R.id.tv_on);
            tv_price = itemView.findViewById(R.id.tv_price);
            // Captured before any bind has restyled tv_on, so these are the layout's original
            // values.
            onText = tv_on.getText();
            onBg = tv_on.getBackground();
            onColor = tv_on.getTextColors();

        }
    }

    /**
     * Header row holder with the single choose button that posts a chooseClick event on the
     * EventBus.
     */
    public class HeadVieHolder extends RecyclerView.ViewHolder {
        public TextView tv_choose;

        public HeadVieHolder(@NonNull View itemView) {
            super(itemView);
            tv_choose = itemView.findViewById(R.id.tv_choose);
        }
    }

    /**
     * Sends a JSON POST and acts on the reply by URL: the share-id endpoint leads to shareCar, any
     * other URL is treated as a status change that removes the car from carList.
     */
    public void post(Activity activity,String picurl,int position, String url, Object... params) {


        RequestParams request = new RequestParams(url);
        Gson gson = new Gson();
        // Login token comes from shared preferences under login_token, defaulting to an empty
        // string.
        request.setHeader("token", SharedPrefsUtil.getValue(mActivity, "login_token", ""));

        Map<String, Object> mapParams = new HashMap<>();
        // params must alternate a String key and its value, e.g. ("status","INSTOCK","car_id",7)
        // becomes {status=INSTOCK, car_id=7}.
        for (int i = 0; i < params.length; ) {
            mapParams.put((String) params[i], params[i + 1]);
            i += 2;
        }
        // Added after the caller's pairs, so it overwrites any version key the caller passed.
        mapParams.put("version", GetVersionUtils.getVersionName(activity));

        String jsonResult = gson.toJson(mapParams);
        LogUtils.e("jsonResult",jsonResult);
        request.setBodyContent(jsonResult);
        // Connection attempts give up after 8000 ms.
        request.setConnectTimeout(8000);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without errcode throws JSONException, which is only logged below.
                    int errCode = ((JSONObject) json).getInt("errcode");
                    // Exact string match, so this must stay identical to the URL passed from
                    // showshareDialog.
                    if (url.equals("https://api.cardealer.example/muc/v6/cardealers/android/v1/get_share_id/")){
                        if(errCode==0){
                            // The data field is read as text and parsed again to reach sid.
                            String data=((JSONObject) json).getString("data");

                            JSONObject jsonObject=new JSONObject(data);
                            String sid=jsonObject.getString("sid");
                            // params[1] is the car id because the share call passes "car_id" as
                            // its first key; position goes through unchanged as the carList index.
                            shareCar(picurl,sid,(Integer)params[1],position);

                        }else {
                            UIUtils.showToast(mActivity,"分享失败");
                        }
                    }else {
                        if(errCode==0){
                            UIUtils.showToast(mActivity,"操作成功");
                            // Finds the car by the car_id that was sent rather than by position,
                            // so the right entry is removed even if the list has shifted since the
                            // dialog opened.
                            for (int i = 0; i < carList.size(); i++) {
                                if (carList.get(i).getId() == (Integer) mapParams.get("car_id")) {
                                    carList.remove(i);
                                    break;
                                }
                            }
                            // Full refresh, since removing a car moves every later row and the
                            // header offset makes single-item notifications off by one.
                            notifyDataSetChanged();
                        }else {
                            // Non-zero codes are handed to CodeUtils with the raw response text.
                            CodeUtils.code(activity, result);
                            String errMsg = ((JSONObject) json).getString("errmsg");

                        }
                    }
                } catch (JSONException e) {
                    // Malformed replies are only logged; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are logged only, with no toast.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is logged only.
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }


        });
    }

    /**
     * The last row of a list of three or more gets the item_choose2 layout shown above the button,
     * so the menu is not cut off at the bottom; other rows get a drop-down.
     */
    private void showChoosePop(final TextView tv_more, int carId, int position) {
        View contentView=null;
        // Example: with 5 cars, position 4 is the last row and takes this branch; with 2 cars no
        // row does.
        if(carList.size()>=3&&position==(carList.size()-1)){
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.item_choose2, null);
        }else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.item_choose, null);
        }
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        TextView tv_noSell = contentView.findViewById(R.id.tv_noSell);
        TextView tv_hadSell = contentView.findViewById(R.id.tv_hadSell);
        LinearLayout paopao = contentView.findViewById(R.id.paopao);
        if(carList.size()>=3&&position==(carList.size()-1)){
            // Measured before showing so its height is known for placing it above the button.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //获得PopupWindow窗口的宽度和高度
            int PopupWindowWidth = contentView.getMeasuredWidth();
            int PopupWindowHeight = contentView.getMeasuredHeight();
            int[] location = new int[2];
            // A background is set together with outside-touchable so that tapping outside closes
            // the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            tv_more.getLocationOnScreen(location);
            // 显示在按钮上方
            popupWindow.showAtLocation(tv_more, Gravity.NO_GRAVITY,56, location[1]-PopupWindowHeight);
        }else {
            // Below the button, moved 20 px to the left.
            popupWindow.showAsDropDown(tv_more, -20, 0);
        }

        // Each option opens the confirm dialog with its own key and then closes the popup.
        tv_noSell.setOnClickListener(v -> {
            showDialog(carId, position,"noSell");
            popupWindow.dismiss();
        });
        tv_hadSell.setOnClickListener(v -> {
            showDialog(carId, position,"hadSell");
            popupWindow.dismiss();
        });
    }

    /**
     * Bottom share dialog: one option sends the photo itself, the other requests a share id so a
     * link can be sent.
     */
    private void showshareDialog(String Picurl,int car_id,int position) {
        View video = View.inflate(mActivity, R.layout.custom_share_layout, null);
        ImageView close = video.findViewById(R.id.close);
        LinearLayout ll_wx = video.findViewById(R.id.ll_wx);
        LinearLayout ll_link = video.findViewById(R.id.ll_link);

        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(video);
        dialog.show();

        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Attributes are changed after show(), making the dialog full display width and anchored
        // to the bottom.
        params.width = (int) (d.getWidth());
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
        // Transparent window background so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        close.setOnClickListener(v -> dialog.dismiss());
        ll_wx.setOnClickListener(v -> {

            RequestBuilder<Bitmap> requestBuilder = Glide.with(mActivity).asBitmap();
            requestBuilder.load(Picurl);
            requestBuilder.into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                    // The shared image is half the loaded size in each dimension, e.g. 1200x900
                    // becomes 600x450.
                    final Bitmap mDrawable = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
                    WXImageObject imageObject = new WXImageObject(mDrawable);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 120, true);
                    msg.thumbData = BitmapUtils.bitmapToBytes(thumb, true);
                    // Tagged "img" here, against "webpage" in shareCar.
                    req.transaction = ValidateUtil.buildTransaction("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
                    api.sendReq(req);
                }
            });
            // The dialog closes at once; image loading and sending continue in the background.
            dialog.dismiss();
        });
        // Share type 1 is sent with the car id; the link is only sent later, from post's callback
        // through shareCar.
        ll_link.setOnClickListener(v -> {
            post(mActivity,Picurl,position,"https://api.cardealer.example/muc/v6/cardealers/android/v1/get_share_id/",
                    "car_id",car_id,"share_type",1);
            dialog.dismiss();
        });
    }

    /**
     * result selects the wording and the posted status: "noSell" delists, any other value marks
     * the car as sold offline.
     */
    private void showDialog(int carId, int position,String result) {
        View video = View.inflate(mActivity, R.layout.dialog_normal, null);
        TextView tv_title = video.findViewById(R.id.tv_title);
        TextView tv_cancel = video.findViewById(R.id.tv_cancel);
        TextView tv_confirm = video.findViewById(R.id.tv_confirm);

        if(result.equals("noSell")){
            tv_title.setText("是否下架该车辆？");
        }else {
            tv_title.setText("该车辆是否已在线下售出？");
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.setView(video);
        dialog.show();

        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // 90 percent of display width, e.g. 1080 px becomes 972.
        params.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_cancel.setOnClickListener(v ->
                dialog.dismiss()
        );
        tv_confirm.setOnClickListener(v -> {
            // noSell posts status INSTOCK, otherwise SOLD-M; a successful reply removes the car
            // from this list.
            if(result.equals("noSell")){
                post(mActivity,"",position,"https://api.cardealer.example/muc/v6/cardealers/b2b/android/garage_edit/",
                        "status","INSTOCK","car_id",carId);
            }else {
                post(mActivity,"",position,"https://api.cardealer.example/muc/v6/cardealers/b2b/android/garage_edit/",
                        "status","SOLD-M","car_id",carId);
            }
            // Closes without waiting for the server reply.
            dialog.dismiss();
        });
    }


    /**
     * isDown true appends the page to carList (loading more); false replaces the list first, as on
     * a refresh.
     */
    public void setNewData(GarageData2 garageData2,boolean isDown ,String type) {
        this.garageData2=garageData2;
        this.type=type;
        if (!isDown) {
            carList.clear();
        }
        carList.addAll(garageData2.getData());
        // Full refresh because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a car row.
        if (position == 0) {
            return TYPE_HEAD;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * The listener receives the carList index, that is adapter position minus one, when a car row
     * is tapped.
     */
    public void setOnRecItemClickListener(final ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    public void setDealEndListener(final MarkerListener dealEndListener) {
        this.dealEndListener = dealEndListener;
    }
}
