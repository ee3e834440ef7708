/*
 * Lets a dealer confirm the sale of one car. The screen shows the car and its purchase price and
 * takes a deal price. The user picks normal or wholesale mode, can upload a contract photo, and in
 * wholesale mode picks a buyer from a fetched list. Requests go out through HttpRequest, and their
 * replies reach the EventBus subscriber, which compares each result tag with the request URLs to
 * decide how to handle it. Startup fetches the buyer list and an upload signature; the signature
 * builds the uploader a picked photo needs before it can be sent. Confirming runs the input check,
 * then a dialog whose confirm button posts the sale with the fields that fit the current mode.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.ChooseDealerAdapter;
import com.smart.mdcardealer.data.DealerPriceData;
import com.smart.mdcardealer.data.OSSData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.listener.ItemClickListener;
import com.smart.mdcardealer.utils.DensityUtils;
import com.smart.mdcardealer.utils.FileUploadUtil;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GlideEngine;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.EllipsizxingTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认成交，选择买家
 * */
@SuppressLint("NonConstantResourceId")
public class ChooseDealerActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {
    @ViewInject(R.id.title_view)
    private TextView titleView;
    @ViewInject(R.id.back_view)
    private TextView backView;
    @ViewInject(R.id.car_brand)
    private EllipsizxingTextView carBrandView;
    @ViewInject(R.id.cost_price)
    private TextView costPriceView;
    @ViewInject(R.id.deal_price)
    private EditText priceInput;
    @ViewInject(R.id.confirm)
    private Button confirmButton;
    @ViewInject(R.id.price_unit)
    private TextView unitText;
    @ViewInject(R.id.contract_image)
    private ImageView contractImage;
    @ViewInject(R.id.unit_layout)
    private LinearLayout unitLayout;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.choose_dealer_layout)
    private LinearLayout normalLayout;
    @ViewInject(R.id.dealer_list)
    private RecyclerView dealerList;
    @ViewInject(R.id.normal_check_box)
    private CheckBox checkBoxNormal;
    @ViewInject(R.id.wholesale_check_box)
    private CheckBox checkBoxWholesale;
    @ViewInject(R.id.normal_tab)
    private LinearLayout normalTab;
    @ViewInject(R.id.wholesale_tab)
    private LinearLayout wholesaleTab;
    @ViewInject(R.id.wholesale_layout)
    private LinearLayout wholesaleLayout;
    @ViewInject(R.id.dealer_title)
    private TextView dealerTitle;


    /**
     * Adapter for the buyer rows; initData builds it before the list reply can arrive, because
     * showDealerList feeds it.
     */
    private ChooseDealerAdapter dealerAdapter;
    /**
     * Car id from the launching intent, -1 when absent; it is sent with every request here and is
     * part of the saved reason preference key.
     */
    private int carId;
    private String carBrand;
    private String costPrice;
    private Gson gson;
    /**
     * Index of the tapped buyer row, -1 until a row is tapped; the input check needs it set in
     * wholesale mode, and the dialog takes it as its position.
     */
    private int selectedPosition = -1;
    /**
     * Buyer entries from the list reply; it starts as an empty list so that size checks work
     * before any reply arrives.
     */
    private List<DealerPriceData.DataBean> dealers;
    /**
     * Address read from the upload callback body; it stays unset until an upload reports Status
     * OK, and only normal mode sends it as contract_url.
     */
    private String imageUrl;
    /**
     * Created only when the signature reply carries an access key id; while it is null, a picked
     * image is not uploaded and the signature is requested again.
     */
    private FileUploadUtil uploadUtil;
    private String token;
    /**
     * Status from the intent, passed unchanged to the buyer-list request.
     */
    private String status;
    /**
     * Trimmed deal price, written by the input check and read later by the dialog's confirm
     * button.
     */
    private String price;
    /**
     * 0 for a normal sale, 1 for wholesale; the two tabs switch it, and it is sent as t_type.
     */
    private int salesMode = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_choose_dealer);
        x.view().inject(this);
        // Registered before any request below is sent, so that every reply reaches
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        carId = getIntent().getIntExtra("car_id", -1);
        status = getIntent().getStringExtra("status");
        carBrand = getIntent().getStringExtra("carBrand");
        costPrice = getIntent().getStringExtra("cost_price");
        // Login token from shared preferences, or an empty string if none is stored; it is sent
        // with each request.
        token = SharedPrefsUtil.getValue(this, "login_token", "");
        gson = new Gson();
        initView();
        initData();
        // Loads the buyer list for this car and status; the event subscriber hands the reply to
        // showDealerList.
        HttpRequest.postForJson(this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/sale_order_get/", "token", token, "car_id", carId, "status", status);
    }

    /**
     * Requests the upload signature first, then sets up a vertical list whose row taps call
     * onItemClick on this activity.
     */
    private void initData() {
        //先请求上传签名信息
        HttpRequest.postForJson(this, "https://api.dealer.example/muc/v6/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
        dealers = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dealerList.setLayoutManager(layoutManager);
        dealerAdapter = new ChooseDealerAdapter(this);
        dealerList.setAdapter(dealerAdapter);
        dealerAdapter.setOnRecItemClickListener(this);

    }

    private void initView() {
        titleView.setText("确认成交");
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        contractImage.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        wholesaleTab.setOnClickListener(this);
        carBrandView.setMaxLines(2);
        carBrandView.setText(carBrand);
        // The cost price string from the intent is shown as given, with the yuan suffix added.
        costPriceView.setText(String.format("收车价：%s元", costPrice));
        // The unit label names the place value of the leading digit: 4 characters show 千, 5 show
        // 万, 6 show 十万, 7 show 百万 and 8 show 千万. For example, typing 123456 gives length 6, so the
        // label reads 十万 with a 92 dp right margin. Three or fewer characters hide the label, and
        // lengths above 8 leave the last label as it was.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString();
                if (inputText.length() > 3) {
                    unitLayout.setVisibility(View.VISIBLE);
                    if (inputText.length() == 4) {
                        unitText.setText("千");
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unitLayout.getLayoutParams();
                        params.rightMargin = DensityUtils.dpTopx(ChooseDealerActivity.this, 97);
                    } else if (inputText.length() == 5) {
                        unitText.setText("万");
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unitLayout.getLayoutParams();
                        params.rightMargin = DensityUtils.dpTopx(ChooseDealerActivity.this, 97);
                    } else if (inputText.length() == 6) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unitLayout.getLayoutParams();
                        params.rightMargin = DensityUtils.dpTopx(ChooseDealerActivity.this, 92);
                        unitLayout.setLayoutParams(params);
                        unitText.setText("十万");
                    } else if (inputText.length() == 7) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unitLayout.getLayoutParams();
                        params.rightMargin = DensityUtils.dpTopx(ChooseDealerActivity.this, 92);
                        unitText.setText("百万");
                    } else if (inputText.length() == 8) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unitLayout.getLayoutParams();
                        params.rightMargin = DensityUtils.dpTopx(ChooseDealerActivity.this, 92);
                        unitText.setText("千万");
                    }
                } else {
                    unitLayout.setVisibility(View.GONE);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The check stores price and validates the selection; the confirm dialog opens
                // only when the check passes.
                if (requestPhonePermission()) {
                    showConfirmDialog(selectedPosition);
                }
                break;
            case R.id.back_view:
                finish();
                break;
            case R.id.contract_image:
                //图片选择器
                openImagePicker();
                break;
            case R.id.normal_tab:
                //普通售卖
                checkBoxNormal.setChecked(true);
                checkBoxWholesale.setChecked(false);
                // Mode 0 hides the wholesale section and shows the normal one; both checkboxes are
                // set by hand so that only the tapped tab stays checked.
                salesMode = 0;
                wholesaleLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.wholesale_tab:
                //批发
                checkBoxWholesale.setChecked(true);
                checkBoxNormal.setChecked(false);
                // Mode 1 shows the wholesale section with the buyer list and hides the normal one.
                salesMode = 1;
                wholesaleLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_data:
                // Sets the car back to INSTOCK; the garage_edit reply shows a toast and closes the
                // activity.
                HttpRequest.post(ChooseDealerActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/garage_edit/", "token", token, "status", "INSTOCK", "car_id", carId);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the gallery for one still image, with a camera entry and portrait orientation; the
     * result comes back to onActivityResult under request code 188.
     */
    private void openImagePicker() {
        PictureSelector.create(ChooseDealerActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .theme(R.style.picture_WeChat_style)//自定义UI
                .isWeChatStyle(false)
                .selectionMode(2)
                .maxSelectNum(1)
                .maxVideoSelectNum(0)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isWithVideoImage(false)
                .isMaxSelectEnabledMask(true)
                .imageSpanCount(4)
                .isCamera(true)
                .isGif(false)
                .isUseCustomCamera(false)
                .recordVideoSecond(30)
                .selectionData(null)
                .setLanguage(0)//语言选择
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(188);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return for the picker's request code.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // Without an uploader the image is dropped, the user is asked to retry, and the
            // signature is requested again so that a later pick can be uploaded.
            if (uploadUtil != null) {
                List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                String path;
                if (!ValidateUtil.isEmpty(localMedia.get(0).getAndroidQToPath())) {

                    if (localMedia.get(0).getAndroidQToPath().contains("content://")) {
                        path = GetUriUtil.getRealFilePath(this, Uri.parse(localMedia.get(0).getAndroidQToPath()));
                    } else {
                        path = localMedia.get(0).getAndroidQToPath();
                    }
                } else if (!ValidateUtil.isEmpty(localMedia.get(0).getRealPath())) {
                    path = localMedia.get(0).getRealPath();
                } else {
                    if (localMedia.get(0).getPath().contains("content://")) {
                        path = GetUriUtil.getRealFilePath(this, Uri.parse(localMedia.get(0).getPath()));
                    } else {
                        path = localMedia.get(0).getPath();
                    }

                }
                // Shows the picked image at once and opens a progress dialog, which both upload
                // callbacks dismiss.
                Glide.with(this).load(path).into(contractImage);
                ProgressUtils.setProgress(this, "正在上传...");
                uploadFile(path);
            } else {
                UIUtils.showToast(this, "加载失败，请重试");
                HttpRequest.post(this, "https://api.dealer.example/muc/v6/customer/v1/get_android_signature/", "token", token, "event_type", "voucher", "used_car_id", carId);
            }

        }
    }

    /**
     * 上传选中的图片
     *
     * @param fileUrl
     */
    private void uploadFile(String fileUrl) {
        // The outcome is read from the server callback body, a JSON object whose Status must be
        // OK, with the address in image_url. Any other status, and any failure, shows a toast and
        // restores the placeholder image. These UI changes are posted through runOnUiThread.
        uploadUtil.syncUpload(fileUrl, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                LogUtils.e("uploadFile", result.toString());
                String requestString = result.getServerCallbackReturnBody();
                try {
                    JSONObject jsonObject = new JSONObject(requestString);
                    if (jsonObject.getString("Status").equals("OK")) {
                        // Kept for the normal-mode confirm request; a later successful upload
                        // replaces it.
                        imageUrl = jsonObject.getString("image_url");
                    } else {
                        ChooseDealerActivity.this.runOnUiThread(() -> {
                            UIUtils.showToast(ChooseDealerActivity.this, "上传失败，请重试！");
                            Glide.with(ChooseDealerActivity.this).load(R.drawable.bg_add_image).into(contractImage);
                        });

                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, so imageUrl keeps its earlier value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (ProgressUtils.progressDialog != null && ProgressUtils.progressDialog.isShowing()) {
                    ProgressUtils.progressDialog.dismiss();
                    ProgressUtils.progressDialog = null;
                }
                // Logs whichever exception is present, the client one first.
                LogUtils.e("uploadFile", clientException != null ? clientException.toString() : String.valueOf(serviceException));
                ChooseDealerActivity.this.runOnUiThread(() -> {
                    UIUtils.showToast(ChooseDealerActivity.this, "上传失败，请重试！");
                    Glide.with(ChooseDealerActivity.this).load(R.drawable.bg_add_image).into(contractImage);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so that no events reach this activity once it
        // is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent result) {
        String tag = result.getTag();
        String resultString = result.getResult();
        if (tag.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/sale_order_get/")) {
            if (!resultString.equals("postError")) {
                showDealerList(resultString);
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/sale_order_confirm/")) {
            if (!resultString.equals("postError")) {
                UIUtils.showToast(this, "已确认成交");
                // A confirmed sale ends this screen.
                finish();
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/customer/android/v1/unselected_owner/")) {
            if (!resultString.equals("postError")) {
                // Records that the reason for this car was submitted, under a key built from
                // carId; car 42, for example, gives reason42.
                SharedPrefsUtil.putValue(this, "reason" + carId, true);
                UIUtils.showToast(this, "提交成功");
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/cardealers/b2b/android/garage_edit/")) {
            if (!resultString.equals("postError")) {
                UIUtils.showToast(this, "操作成功");
                finish();
            }
        } else if (tag.equals("https://api.dealer.example/muc/v6/customer/v1/get_android_signature/")) {
            if (!resultString.equals("postError")) {
                OSSData ossData = gson.fromJson(resultString, OSSData.class);
                // An uploader is built only when the credentials hold an access key id; otherwise
                // uploadUtil keeps its value.
                if (ossData.getCredentials().getAccessKeyId() != null) {
                    uploadUtil = new FileUploadUtil(this, ossData);
                }
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        // Stores the choice for the input check and the dialog, then redraws the whole list so the
        // adapter shows the new selection.
        selectedPosition = position;
        dealerAdapter.setSelectPosition(position);
        dealerAdapter.notifyDataSetChanged();
    }

    /**
     * 校验用户的输入信息等
     */
    private boolean requestPhonePermission() {
        // A buyer is required only in wholesale mode; normal mode passes with selectedPosition at
        // -1.
        if (salesMode != 0 && selectedPosition == -1) {
            UIUtils.showToast(this, "请选择买家");
            return false;
        }
        // Stored in the field because the dialog's confirm button reads it later.
        price = priceInput.getText().toString().trim();
        if (ValidateUtil.isEmpty(price)) {
            UIUtils.showToast(this, "请输入成交价");
            return false;
        }
        // Rejects zero and negative prices, for example "0" or "-5".
        if (Double.parseDouble(price) <= 0) {
            UIUtils.showToast(this, "成交价必须大于0 ");
            return false;
        }
        return true;

    }

    /**
     * 展示买家列表
     *
     * @param result
     */
    private void showDealerList(String result) {
        // Replaces the whole list with the reply data and shows the empty layout when the list has
        // no entries.
        DealerPriceData dealerList = gson.fromJson(result, DealerPriceData.class);
        dealerTitle.setText("选择买家");
        dealers = dealerList.getData();
        dealerAdapter.setNewData(dealers);
        if (dealers.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 确认成交对话框
     */
    private void showConfirmDialog(int position) {
        View dialogView = View.inflate(ChooseDealerActivity.this, R.layout.item_confirm_dialog, null);
        TextView tvDialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView tvCancel = dialogView.findViewById(R.id.cancel_data);
        TextView tvConfirm = dialogView.findViewById(R.id.confirm_data);
        LinearLayout detailLayout = dialogView.findViewById(R.id.dealer_detail);
        TextView tvHint = dialogView.findViewById(R.id.hint_data);
        // In wholesale mode the dialog shows the detail area. A position equal to the list size
        // stands for an offline wholesale deal; any other position names that entry's buyer and
        // company.
        if (salesMode == 1) {
            detailLayout.setVisibility(View.VISIBLE);
            if (position == dealers.size()) {
                tvDialogTitle.setText("线下批发成交");
            } else {
                tvDialogTitle.setText("[" + dealers.get(position).getBuyer_name() + "-"
                        + dealers.get(position).getBuyer_company_name() + "]");
            }


        } else {
            // Normal mode hides the buyer details and only asks for confirmation.
            detailLayout.setVisibility(View.GONE);
            tvHint.setText("确定成交？");
        }
        AlertDialog dialog = new AlertDialog.Builder(ChooseDealerActivity.this).create();
        dialog.setView(dialogView);
        dialog.show();
        // The size is set after show() at 80% of the display width, for example 864 px on a 1080
        // px display; the transparent drawable replaces the default window background.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (display.getWidth() * 0.80);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvCancel.setOnClickListener(view -> dialog.dismiss());
        tvConfirm.setOnClickListener(view -> {
            // Normal mode sends the price, t_type 0 and the uploaded contract address, with no
            // order number.
            if (salesMode == 0) {
                HttpRequest.postForJson(ChooseDealerActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/sale_order_confirm/", "token", token, "car_id", carId,
                        "price", Integer.parseInt(price), "t_type", salesMode, "contract_url", imageUrl);
            } else {
                // An offline wholesale deal sends t_type 1 without an order number; a chosen buyer
                // adds that entry's order_num. The sale_order_confirm reply shows a toast and
                // closes the activity.
                if (position == dealers.size()) {
                    //线下批发
                    HttpRequest.postForJson(ChooseDealerActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/sale_order_confirm/", "token", token, "car_id", carId,
                            "price", Integer.parseInt(price), "t_type", 1);
                } else {
                    HttpRequest.postForJson(ChooseDealerActivity.this, "https://api.dealer.example/muc/v6/cardealers/b2b/android/sale_order_confirm/", "token", token, "car_id", carId,
                            "order_num", dealers.get(position).getOrder_num(), "price", Integer.parseInt(price), "t_type", salesMode);
                }

            }
            // The dialog closes as soon as the request is sent, before the reply arrives.
            dialog.dismiss();
        });
    }

}
