/*
 * Shows the handover details of one used car and lets the user rate the service, call the shop or
 * open the shop's location in an external map app. onCreate reads the source, event id and car id
 * from the launching Intent, registers with EventBus and calls loadData, which posts the requests.
 * Responses come back as ResultEvents tagged with the request URL and are handled on the main
 * thread in onEventMainThread. The parsed deliveryData field is shared by every later action, so
 * the evaluate, call and location clicks do nothing until the detail response has arrived. The
 * rating chosen in the dialog is kept in the rating field and sent with the submit request, and a
 * successful submit closes the screen.
 */
package com.smart.mdcardealer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.DeliveryCarData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the single click listener for the screen's own views and for the views of the evaluation
 * dialog, and onClick tells them apart by view id.
 */
public class DeliveryCarActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Fields marked with ViewInject are filled by x.view().inject in onCreate, which runs after
     * setContentView; they are null before that call.
     */
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_evaluate)
    private TextView evaluateButton;
    @ViewInject(R.id.tv_creat_time)
    private TextView createTimeText;
    @ViewInject(R.id.tv_delivery_time)
    private TextView deliveryTimeText;
    @ViewInject(R.id.tv_dt_location)
    private TextView locationText;
    @ViewInject(R.id.tv_call)
    private TextView callButton;
    @ViewInject(R.id.tv_price)
    private TextView priceText;

    /**
     * Created in onCreate and used to parse the detail response into deliveryData.
     */
    private Gson gson;
    /**
     * Message event id from the eid extra; when it is empty, loadData skips the message-log
     * request.
     */
    private String eventId;

    /**
     * Rebuilt each time showMapPopup runs; its dismiss listener restores the window alpha.
     */
    private PopupWindow mapPopup;
    /**
     * Recreated by each showEvaluationDialog call, and the dialog view fields below are repointed
     * to the new dialog's views at the same time.
     */
    private AlertDialog evaluationDialog;
    private ImageView closeButton;
    private TextView ratingLabel;
    private ImageView star1,star2,star3,star4,star5;
    private Button submitButton;
    private EditText contentInput;
    /**
     * Null until the detail response is parsed; the evaluate, call and location branches of
     * onClick check it before using it.
     */
    private DeliveryCarData deliveryData;
    /**
     * rating starts at 5 and keeps its last value across dialog openings, because
     * showEvaluationDialog does not reset it; usedCarId is 0 when the Intent has no used_car_id
     * extra.
     */
    private int rating = 5,usedCarId;
    /**
     * Read from the fr extra and sent only with the message-log request.
     */
    private String sourceFrom;

    /**
     * Returns nothing itself: HttpRequest delivers the results later as ResultEvents. Only the
     * detail response is handled in onEventMainThread, because the message-log URL matches neither
     * tag checked there.
     */
    private void loadData(){
        //有消息 id 时上报消息记录
        if (!ValidateUtil.isEmpty(eventId)) {
            // Reports the message identified by eid together with its source fr, using the stored
            // login token.
            HttpRequest.post(this, "https://api.cardealer.example/muc/mp/v1/msglog/", "token",
                    SharedPrefsUtil.getValue(this, "login_token", ""),
                    "fr",sourceFrom,"eid",eventId);
        }
        //获取交车详情
        HttpRequest.post(this,"https://api.cardealer.example/muc/customer_android/v1/owner_detail/","token",
                SharedPrefsUtil.getValue(this,"login_token",""),
                "used_car_id",usedCarId);

    }


    /**
     * 评价对话框
     */
    private void showEvaluationDialog(){

        // Each call inflates a new view and builds a new dialog, and the fields below are
        // repointed to them, so onClick always acts on the most recently shown dialog.
        View evaluationView = View.inflate(this, R.layout.dialog_evaluation_input, null);
        closeButton = (ImageView) evaluationView.findViewById(R.id.img_close);
        contentInput = (EditText)evaluationView.findViewById(R.id.et_input);
        TextView sellerText = (TextView)evaluationView.findViewById(R.id.tv_seller);
        ratingLabel = (TextView) evaluationView.findViewById(R.id.tv_rating_level);
        star1 = (ImageView) evaluationView.findViewById(R.id.img_star1);
        star2 = (ImageView) evaluationView.findViewById(R.id.img_star2);
        star3 = (ImageView) evaluationView.findViewById(R.id.img_star3);
        star4 = (ImageView) evaluationView.findViewById(R.id.img_star4);
        star5 = (ImageView) evaluationView.findViewById(R.id.img_star5);
        submitButton = (Button) evaluationView.findViewById(R.id.bt_submit);
        evaluationDialog = new AlertDialog.Builder(this).create();
        evaluationDialog.setView(evaluationView);
        // show() comes before the window changes below, so getWindow() refers to the dialog window
        // that now exists.
        evaluationDialog.show();
        // With cancelling off, the dialog closes only through the close icon or the submit button
        // handled in onClick.
        evaluationDialog.setCancelable(false);

        // Stretches the dialog to the full display width and pins it to the bottom of the screen;
        // the transparent ColorDrawable replaces the default window background.
        final Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogParams = evaluationDialog.getWindow()
                .getAttributes();
        dialogParams.width = display.getWidth();
        dialogParams.gravity = Gravity.BOTTOM;
        evaluationDialog.getWindow().setAttributes(dialogParams);
        evaluationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Reads the seller name from deliveryData, which is non-null here because the tv_evaluate
        // branch only opens the dialog after the detail response.
        sellerText.setText("请对 " + deliveryData.getData().getName() + " 的服务进行评价");

        // Every dialog view reports to this activity's onClick; the ids img_close, img_star1 to
        // img_star5 and bt_submit each have their own case there.
        closeButton.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    /**
     * 地图显示的选择弹窗
     */
    private void showMapPopup(){

        // Dims the activity window to 30% alpha while the popup is open; the dismiss listener set
        // at the end restores it to 1.0.
        ValidateUtil.backgroundAlpha(this,0.3f);
        View popView = View.inflate(this,R.layout.popup_map,null);
        // Full width and content height; the true flag makes the popup focusable.
        mapPopup = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mapPopup.setTouchable(true);

        TextView gaoDe = (TextView)popView.findViewById(R.id.tv_gaode);
        TextView baiDu = (TextView)popView.findViewById(R.id.tv_baidu);
        TextView cancel = (TextView)popView.findViewById(R.id.tv_cancel);
        gaoDe.setText("高德地图");
        baiDu.setText("百度地图");

        gaoDe.setOnClickListener(v -> {

            // Checks by package name whether the map app is installed; if it is not, only a toast
            // is shown and no intent is sent.
            if (GetVersionUtils.isAvilible(DeliveryCarActivity.this, "com.autonavi.minimap")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                //将功能Scheme以URI的方式传入data
                String url = "androidamap://viewMap?sourceApplication=appname" +
                    "&poiname=" + deliveryData.getData().getShop_dict().getName() +
                    "&lat=" + deliveryData.getData().getShop_dict().getLatitude() +
                    "&lon=" + deliveryData.getData().getShop_dict().getLongitude() +
                    "&dev=0";
                // The shop's name, latitude and longitude from deliveryData are joined into the
                // scheme URL, which Uri.parse takes as it stands.
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }else{
                UIUtils.showToast(DeliveryCarActivity.this,"未安装高德地图");
            }
            // Dismissed whether or not the app was found, and dismissing also restores the window
            // alpha.
            mapPopup.dismiss();
        });


        baiDu.setOnClickListener(v -> {

            // Same install check as above, for the second map app's package.
            if (GetVersionUtils.isAvilible(DeliveryCarActivity.this, "com.baidu.BaiduMap")) {
                // 启动百度地图、
                String url = "baidumap://map/direction?" +
                        "destination=name:" + deliveryData.getData().getShop_dict().getName() +
                        "|latlng:" + deliveryData.getData().getShop_dict().getLatitude() + "," + deliveryData.getData().getShop_dict().getLongitude() + "" +
                        "|addr:" + deliveryData.getData().getShop_dict().getName() +
                        "&coord_type=bd09ll&mode=driving" +
                        "&src=andr.baidu.openAPIdemo";
                // The destination joins name, coordinates and address fields with the | separator
                // and uses the shop name for both name and address; coord_type names the
                // coordinate system of the latitude and longitude, and mode asks for driving
                // directions.
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }else{
                UIUtils.showToast(DeliveryCarActivity.this,"未安装百度地图");
            }
            // Dismissed in both branches, like the first option.
            mapPopup.dismiss();
        });
        // Cancel only dismisses the popup; the dismiss listener still restores the alpha.
        cancel.setOnClickListener(v -> mapPopup.dismiss());

        // The dismiss listener is attached right after showing the popup; any dismissal comes from
        // a later tap handled on the main thread, so the listener is already in place by then.
        mapPopup.showAtLocation(popView, Gravity.BOTTOM,0,0);
        mapPopup.setOnDismissListener(() -> ValidateUtil.backgroundAlpha(DeliveryCarActivity.this,1.0f));


    }


    /**
     * Wires the four screen-level views to onClick; the dialog's views are wired each time the
     * dialog is built.
     */
    private void initView(){

        backButton.setOnClickListener(this);
        evaluateButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        locationText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The dialog ids can only arrive while an evaluation dialog exists, since their listeners
        // are set in showEvaluationDialog.
        switch (v.getId()){

            case R.id.tv_back:
                finish();
                break;

            case R.id.img_close:
                evaluationDialog.dismiss();
                break;

            // Each star case sets rating to the star's position and lights that star and every
            // star before it. For example, tapping the third star gives rating 3, with stars one
            // to three lit and four and five dark.
            case R.id.img_star1:

                rating = 1;
                ratingLabel.setText("非常不满意");
                star1.setImageResource(R.mipmap.star_light_icon);
                star2.setImageResource(R.mipmap.star_dark_icon);
                star3.setImageResource(R.mipmap.star_dark_icon);
                star4.setImageResource(R.mipmap.star_dark_icon);
                star5.setImageResource(R.mipmap.star_dark_icon);
                break;

            case R.id.img_star2:
                rating = 2;
                ratingLabel.setText("不太满意");
                star1.setImageResource(R.mipmap.star_light_icon);
                star2.setImageResource(R.mipmap.star_light_icon);
                star3.setImageResource(R.mipmap.star_dark_icon);
                star4.setImageResource(R.mipmap.star_dark_icon);
                star5.setImageResource(R.mipmap.star_dark_icon);
                break;

            case R.id.img_star3:
                rating = 3;
                ratingLabel.setText("感觉一般");
                star1.setImageResource(R.mipmap.star_light_icon);
                star2.setImageResource(R.mipmap.star_light_icon);
                star3.setImageResource(R.mipmap.star_light_icon);
                star4.setImageResource(R.mipmap.star_dark_icon);
                star5.setImageResource(R.mipmap.star_dark_icon);
                break;

            case R.id.img_star4:
                rating = 4;
                ratingLabel.setText("比较满意");
                star1.setImageResource(R.mipmap.star_light_icon);
                star2.setImageResource(R.mipmap.star_light_icon);
                star3.setImageResource(R.mipmap.star_light_icon);
                star4.setImageResource(R.mipmap.star_light_icon);
                star5.setImageResource(R.mipmap.star_dark_icon);
                break;

            case R.id.img_star5:
                rating = 5;
                ratingLabel.setText("非常满意");
                star1.setImageResource(R.mipmap.star_light_icon);
                star2.setImageResource(R.mipmap.star_light_icon);
                star3.setImageResource(R.mipmap.star_light_icon);
                star4.setImageResource(R.mipmap.star_light_icon);
                star5.setImageResource(R.mipmap.star_light_icon);
                break;

            // Sends the last rating chosen, or 5 if no star has been tapped since the activity
            // started, with the typed text and the customer id from deliveryData. The dialog
            // closes at once; the screen finishes only when the success response reaches
            // onEventMainThread.
            case R.id.bt_submit:
                HttpRequest.post(this,"https://api.cardealer.example/muc/customer_android/v1/add_serviceeva/","token",
                        SharedPrefsUtil.getValue(this,"login_token",""),
                        "cust_user_id",deliveryData.getData().getCust_user_id(),
                        "used_car_id",usedCarId,
                        "content",contentInput.getText().toString(),
                        "score",rating);
                evaluationDialog.dismiss();
                break;

            // Ignored until the detail response has set deliveryData.
            case R.id.tv_evaluate:
                if (deliveryData != null) {
                    showEvaluationDialog();
                }

                break;

            case R.id.tv_call:
                if (deliveryData != null) {
                    // ACTION_DIAL opens the dialer with the shop's number filled in; the user
                    // still has to start the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ deliveryData.getData().getShop_dict().getMobile())));
                }
                break;

            case R.id.tv_dt_location:
                //带导航功能的地图
                if (deliveryData != null) {
                    showMapPopup();
                }

                break;

        }
    }

    /**
     * setContentView must come before inject so the annotated views exist, and EventBus
     * registration comes before loadData so the responses have a subscriber.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons so they stay visible on a light status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_delivery_car_detail);
        x.view().inject(this);
        gson = new Gson();
        EventBus.getDefault().register(this);

        sourceFrom = getIntent().getStringExtra("fr");
        eventId = getIntent().getStringExtra("eid");
        // Falls back to 0 when the extra is missing, and that 0 is then sent as used_car_id.
        usedCarId = getIntent().getIntExtra("used_car_id",0);

        initView();
        String action = getIntent().getStringExtra("action");

        loadData();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events from requests still in flight are not
        // delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both responses are matched by their tag, which equals the URL they were posted to; a result
     * of postError marks a failed request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event){

        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.cardealer.example/muc/customer_android/v1/owner_detail/")) {
            if (!result.equals("postError")) {
                deliveryData = gson.fromJson(result, DeliveryCarData.class);
                // Takes characters 0 to 9 of create_time, so substring needs the string to hold at
                // least ten characters.
                createTimeText.setText(deliveryData.getData().getCreate_time().substring(0, 10));
                priceText.setText(deliveryData.getData().getPrice() + "");
                deliveryTimeText.setText(deliveryData.getData().getDelivery_time());
                locationText.setText(deliveryData.getData().getShop_dict().getLocation());

                // The evaluate entry is shown only for status CONFIRM. When isIs_evaluation is
                // true, the entry shows "评价", is enabled and has a right arrow; when it is false,
                // it shows "已评价" in gray and is disabled.
                if (deliveryData.getData().getStatus().equals("CONFIRM")) {
                    evaluateButton.setVisibility(View.VISIBLE);
                    if (deliveryData.getData().isIs_evaluation()) {
                        evaluateButton.setText("评价");
                        evaluateButton.setTextColor(getResources().getColor(R.color.app_main_color));
                        evaluateButton.setEnabled(true);
                        Drawable rightDrawable = getResources().getDrawable(R.mipmap.right_arrow_icon);
                        // setCompoundDrawables uses the drawable's own bounds, so it is first
                        // sized to its minimum width and height.
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                        evaluateButton.setCompoundDrawables(null, null, rightDrawable, null);
                    } else {
                        evaluateButton.setText("已评价");
                        evaluateButton.setTextColor(getResources().getColor(R.color.colorGray));
                        evaluateButton.setEnabled(false);

                    }
                } else {
                    evaluateButton.setVisibility(View.GONE);
                }
            } else {
                // A failed detail request closes the screen, since there would be nothing to show.
                finish();
            }
        }else  if (tag.equals("https://api.cardealer.example/muc/customer_android/v1/add_serviceeva/")){

            // On failure nothing happens: the dialog is already closed and the user stays on this
            // screen.
            if (!result.equals("postError")){
                UIUtils.showToast(this,"提交成功");
                finish();
            }

        }
    }

}
