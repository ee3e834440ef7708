/*
 * Shows an order form for one wholesale car passed in through the intent, submits the order, and
 * then opens the order detail screen. onCreate injects the views, registers on EventBus, builds
 * the Gson instance and reads the car before initView runs. initView fills every view from that
 * car and from the user info stored in shared preferences. The submit button posts the order
 * through HttpRequest. The reply comes back later as a ResultEvent on the main thread, where the
 * order number is read and passed to CarOrderDetailActivity.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarDetailDealerData;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.RoundCornerImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CreateCarOrderActivity extends BaseActivity {

    @ViewInject(R.id.button_back)
    private TextView backButton;
    @ViewInject(R.id.text_title)
    private TextView titleText;
    @ViewInject(R.id.car_image)
    private RoundCornerImageView carImage;
    @ViewInject(R.id.text_car_company)
    private TextView companyNameText;
    @ViewInject(R.id.text_car_id)
    private TextView carIdText;
    @ViewInject(R.id.text_car_name)
    private TextView carNameText;
    @ViewInject(R.id.text_car_info)
    private TextView carInfoText;
    @ViewInject(R.id.text_car_price)
    private TextView priceText;
    @ViewInject(R.id.edit_name)
    private EditText nameEdit;
    @ViewInject(R.id.edit_mobile)
    private EditText mobileEdit;
    @ViewInject(R.id.edit_complay_name)
    private EditText companyEdit;
    @ViewInject(R.id.text_price_)
    private TextView priceLabel;
    @ViewInject(R.id.btn_submit_order)
    private Button submitButton;


    /**
     * The car being ordered, read from the "carData" extra in onCreate. initView and the click
     * handlers dereference it several levels deep, so the extra must carry its data, its wholesale
     * info and at least one image.
     */
    private CarDetailDealerData carData;


    @ViewInject(R.id.callImage)
    private ImageView callButton;

    /**
     * Runs once from onCreate, after the views are injected and carData and gson are set. The
     * click lambdas read carData again at tap time.
     */
    private void initView() {
        titleText.setText("提交订单");

        callButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + carData.getData().getWholesale_info().getContact()));
            startActivity(intent);
        });
        companyNameText.setOnClickListener(view -> {
            Intent intent = new Intent(this, DealerDetailActivity.class);
            intent.putExtra("company_id", carData.getData().getCompany());
            startActivity(intent);
        });
        companyNameText.setText(carData.getData().getCar_company_name());
        carIdText.setText(carData.getData().getId()+"");

        carNameText.setMaxLines(2);
        carNameText.setText("[" + carData.getData().getRegion() + "]"  + carData.getData().getBrand() + " " + carData.getData().getSeries() + " " + carData.getData().getModel());
        // The emission standard is added as a third segment only when present, so the line never
        // ends with a trailing separator.
        if (!ValidateUtil.isEmpty(carData.getData().getExhaust_emission())){
            carInfoText.setText(carData.getData().getRegister_time() + " | "
                    + ValidateUtil.getValue(carData.getData().getMiles()) + "万公里" + " | "
                    + carData.getData().getExhaust_emission());
        } else {
            carInfoText.setText(carData.getData().getRegister_time() + " | "
                    + ValidateUtil.getValue(carData.getData().getMiles()) + "万公里");
        }
        // Loads only the first car image. The same drawable is shown while loading and on failure,
        // and the bitmap is cut to rounded corners with a 20 px radius.
        RequestBuilder builder = Glide.with(this).asBitmap();
        builder.load(carData.getData().getCar_image().get(0).getUrl());
        ((RequestBuilder) ((RequestBuilder) builder.placeholder(R.drawable.morentu)).error(R.drawable.morentu))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(20))).into(carImage);

        // The same formatted wholesale price fills both the price text and the label prefixed with
        // ¥.
        priceText.setText(ValidateUtil.getPrice(carData.getData().getWholesale_info().getPrice()));
        priceLabel.setText("¥" + ValidateUtil.getPrice(carData.getData().getWholesale_info().getPrice()));
        // Prefills the contact fields from the user info JSON cached under "user_info". This
        // assumes a stored record with a customer and company info, because the chain dereferences
        // every level.
        UserInfoData userInfoData=gson.fromJson(SharedPrefsUtil.getValue(this,"user_info",""),UserInfoData.class);
        nameEdit.setText(userInfoData.getData().getCust().getName());
        mobileEdit.setText(userInfoData.getData().getCust().getMobile());
        companyEdit.setText(userInfoData.getData().getCust().getCompany_info().getName());
        backButton.setOnClickListener(view -> finish());
        submitButton.setOnClickListener(view -> {
            // Sends the car id plus the trimmed name and mobile as typed, with the stored login
            // token. Nothing is returned here; the reply arrives through OnEventMainThread.
            HttpRequest.post(this, "https://api.autodealer.example/muc/v6/cardealers/b2b/android/order_add/", "token", SharedPrefsUtil.getValue(this, "login_token", ""),
                    "car_id", carData.getData().getId(),
                    "name", nameEdit.getText().toString().trim(),
                    "mobile", mobileEdit.getText().toString().trim());
        });
    }
    private Gson gson;
    /**
     * Receives every ResultEvent posted while registered. The tag check keeps only replies whose
     * tag equals the order endpoint string that the submit button posts to, and a "postError"
     * result is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventMainThread(ResultEvent event) throws JSONException {
        String tag=event.getTag();
        String result=event.getResult();
        if (tag.equals("https://api.autodealer.example/muc/v6/cardealers/b2b/android/order_add/")){
            if (!result.equals("postError")){
                // The order number sits inside the data object. For example,
                // {"data":{"order_num":"123"}} yields "123". A missing key throws JSONException
                // out of the handler.
                String data=new JSONObject(result).getString("data");
                String order_num=new JSONObject(data).getString("order_num");
                LogUtils.e("order_num",order_num);
                Intent intent=new Intent(CreateCarOrderActivity.this,CarOrderDetailActivity.class);
                intent.putExtra("order_num",order_num);
                intent.putExtra("type","confirm");
                startActivity(intent);
                // Finishing removes the form from the back stack, so returning from the detail
                // screen does not show it again.
                finish();
            }
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.layout_create_order);

        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson=new Gson();
        carData = (CarDetailDealerData) getIntent().getSerializableExtra("carData");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
