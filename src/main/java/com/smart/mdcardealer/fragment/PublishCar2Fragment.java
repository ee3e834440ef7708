/*
 * Shows and edits a used-car detail form inside a paging container, loads saved values from the
 * server and posts the edited form back. On each resume it requests the car detail. The reply
 * arrives as a ResultEvent on the main thread, is parsed with Gson into EditCarData and is copied
 * into the EditTexts by fillForm. Brand, series and model arrive separately as MsgEvents and set
 * the shared fields brand, carSeries, carModel and modelYear. The other fields are chosen through
 * picker dialogs. On submit, validateForm copies the trimmed texts into the String fields that the
 * post sends, and a successful reply moves the pager to item 2.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.AddressData;
import com.smart.mdcardealer.data.EditCarData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.sort.SortActivity;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.TimeUtils;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;
import com.smart.mdcardealer.view.NoScrollViewPager;
import com.smart.mdcardealer.view.widget.AddressPicker;
import com.smart.mdcardealer.view.widget.CustomDatePicker;
import com.smart.mdcardealer.view.widget.CustomDatePicker2;
import com.smart.mdcardealer.view.widget.PublishPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublishCar2Fragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private Activity activity;
    private Button submitBtn;

    //车辆信息
    private EditText tvDeliveryDate;
    private EditText etLoan;
    private EditText etUseNature;
    private EditText etTransferCount;
    private EditText etColor;
    private EditText etSkylight;
    private EditText etGearBox;
    private EditText etCarNumLocation;
    private EditText etDisplacement;
    private EditText etMile;
    private EditText etRegion;
    private EditText etRegisterTime;
    private EditText etCarModel;
    private NoScrollViewPager viewPager;

    /**
     * Last parsed detail reply. It also supplies the colour, transfer-count and use-nature option
     * lists, so those pickers open nothing until a reply has arrived.
     */
    private EditCarData editCarData;
    private Gson gson;
    private ArrayList<String> cityNames;
    /**
     * Model year as four digits. The value minus one sets the earliest year the registration date
     * picker offers, and it falls back to "1998" when no year can be read from the model.
     */
    private String modelYear = "1998";
    /**
     * Values sent on submit. validateForm refreshes all of them from the form except brand,
     * carSeries and carModel, which come from MsgEvents or fillForm. Several of them also serve as
     * the preselected item in showOptionPicker.
     */
    private String carAttrs;
    private String registerTime;
    private String region;
    private String mile;
    private String displacement;
    private String carNoLocation;
    private String mtAt;
    private String skylight;
    private String color;
    private String transferCount;
    private String useNature;
    private String isLoan;
    private String deliveryTime;
    private String brand;
    private String carSeries;
    private String carModel;
    /**
     * Set when a full brand, series and model selection arrives, so that the next fillForm keeps
     * that selection instead of overwriting it with server values.
     */
    private boolean isCarModelPicked = false;

    /**
     * Pattern.matches must match the whole string, so only a two-character value passes: one
     * province abbreviation character from the set, followed by one uppercase Latin letter.
     */
    String licensePlatePattern = "^[京津冀晋蒙辽吉黑苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新沪][A-Z]{1}";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        // Registered here and unregistered in onDestroy, so both subscriber methods receive events
        // for as long as the fragment exists.
        EventBus.getDefault().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_publish_car2, container, false);
        // The pager is taken from the container so that a successful submit can switch pages. It
        // stays null when the fragment is hosted by any other container.
        if (container instanceof NoScrollViewPager) {
            viewPager = (NoScrollViewPager) container;
        }
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replies are told apart by their tag, which is the request URL. The result "postError" marks
     * a failed request; it is ignored and the form is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String msg = event.getResult();
        if (tag.equals("https://api.dealer.example/muc/customer_android/v1/edit_used_car_detail/")) {
            if (!msg.equals("postError")) {
                editCarData = gson.fromJson(msg, EditCarData.class);
                fillForm(editCarData);
            }
        } else if(tag.equals("https://api.dealer.example/muc/customer_android/v1/add_car_images/")) {
            // On success the pager moves, with animation, to index 2, which is the third page.
            if (!msg.equals("postError")) {
                //跳转到第三页
                viewPager.setCurrentItem(2, true);
            }
        }
    }


    //接收选择的品牌、车系和车型
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        String msg = (String) event.getMsg();

        // Each event carries one part, so the three parts may arrive in any order. The method
        // returns early until all three are non-empty, and only then updates the form.
        if (tag.equals("car_brand")) {
            brand = msg;
        } else if (tag.equals("car_series")) {
            carSeries = msg;
        } else if (tag.equals("car_model")) {
            carModel = msg;
        }
        if (ValidateUtil.isEmpty(carModel) || ValidateUtil.isEmpty(brand) || ValidateUtil.isEmpty(carSeries)) {
            return;
        }

        // Each part is cut after its first "-", so "12-Audi" gives "Audi". A part without "-" is
        // kept whole, because indexOf returns -1 and the start becomes 0. The three names are
        // joined with spaces.
        carAttrs = brand.substring(brand.indexOf("-")+1) + " "  + carSeries.substring(carSeries.indexOf("-")+1) + " "  + carModel.substring(carModel.indexOf("-")+1);
        etCarModel.setText(carAttrs);
        boolean modelExist = false;
        // The year is the four characters after the model's first "-". It is used only if more
        // characters follow them and those four are numeric. Example: "305-2015 1.8T" yields
        // "-2015 1.8T", whose characters 1 to 4 give "2015", so modelYear becomes "2015".
        // "305-Basic" fails the number check and resets the year to "1998".
        if ((carModel.substring(carModel.indexOf("-")).length() > 5) && ValidateUtil.isNumber(carModel.substring(carModel.indexOf("-")).substring(1, 5))) {
            modelExist = true;
            modelYear = carModel.substring(carModel.indexOf("-")).substring(1, 5) ;
        }
        if (!modelExist) {
            modelYear = "1998";
        }

        // Set only after a full selection; fillForm clears it after skipping one overwrite.
        isCarModelPicked = true;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The detail is requested on every resume, so coming back from another screen reloads the
     * server values. fillForm then rewrites every field whose server value is non-empty, replacing
     * text that was typed but not submitted.
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取车辆详情
        HttpRequest.post(activity, "https://api.dealer.example/muc/customer_android/v1/edit_used_car_detail/",
                "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                "used_car_id", "");
    }



    private void fillForm(EditCarData editCarData) {
        // A selection received since the last fill wins over the server's model. Otherwise the
        // stored car_attrs are shown and the three parts are restored from the server. Failing
        // that, only the brand name after its "-" is shown, and the parts stay unset.
        if (!isCarModelPicked) {
            if (!ValidateUtil.isEmpty(editCarData.getData().getCar_attrs())) {
                // Stored attributes give no year here, so the registration range falls back to the
                // default lower bound.
                modelYear = "1998";
                carModel = editCarData.getData().getCar_model();
                carSeries = editCarData.getData().getCar_series();
                brand = editCarData.getData().getBrand();
                carAttrs = editCarData.getData().getCar_attrs();
                etCarModel.setText(carAttrs);
            } else if (!ValidateUtil.isEmpty(editCarData.getData().getBrand())) {
                String temp = editCarData.getData().getBrand();
                String brandName = temp.substring(temp.indexOf("-")+1);
                etCarModel.setText(brandName);
            }
        }

        // Cleared so that only the one fill after a pick is skipped; later reloads show server
        // values again.
        isCarModelPicked = false;

        if (!ValidateUtil.isEmpty(editCarData.getData().getRegister_time())) {
            etRegisterTime.setText(editCarData.getData().getRegister_time());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getRegion())) {
            etRegion.setText(editCarData.getData().getRegion());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getMile())) {
            etMile.setText(editCarData.getData().getMile());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getDisplacement())) {
            etDisplacement.setText(editCarData.getData().getDisplacement());
        }
        // A stored plate location is shown only when it passes the same two-character pattern that
        // validateForm enforces on submit.
        if (!ValidateUtil.isEmpty(editCarData.getData().getCar_no_location()) && Pattern.matches(licensePlatePattern, editCarData.getData().getCar_no_location())) {
            etCarNumLocation.setText(editCarData.getData().getCar_no_location());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getMt_at())) {
            etGearBox.setText(editCarData.getData().getMt_at());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getIs_skylight())) {
            etSkylight.setText(editCarData.getData().getIs_skylight());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getColor())) {
            etColor.setText(editCarData.getData().getColor());
        }
        // Unlike the other fields, this one is written without an emptiness check, so the server
        // value always replaces the "0" default.
        etTransferCount.setText(String.valueOf(editCarData.getData().getTransfer_count()));
        if (!ValidateUtil.isEmpty(editCarData.getData().getUse_nature())) {
            etUseNature.setText(editCarData.getData().getUse_nature());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getIs_loan())) {
            etLoan.setText(editCarData.getData().getIs_loan());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getDelivery_time())) {
            tvDeliveryDate.setText(editCarData.getData().getDelivery_time());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ed_car_model:
                // 跳转到品牌，车系，车型界面
                Intent i = new Intent(activity, SortActivity.class);
                i.putExtra("from", "PublishCar2Fragment");
                // Request code 1002. The picked brand, series and model are received by
                // onMsgEvent.
                startActivityForResult(i, 1002);
                break;
            case R.id.ed_register_time:
                // 上牌时间弹窗
                showRegisterDatePicker();
                break;
            case R.id.ed_region:
                // The city list is rebuilt from the stored "address_list" JSON on every tap. With
                // nothing stored, no picker opens.
                cityNames = new ArrayList<>();
                String addressList = SharedPrefsUtil.getValue(activity, "address_list", "");
                if (!ValidateUtil.isEmpty(addressList)) {
                    loadCities(addressList);
                }
                break;
            case R.id.ed_gear_box:
                //档位
                showOptionPicker("选择车辆档位");
                break;
            case R.id.ed_has_skylight:
                // 有无天窗
                showOptionPicker("车辆有无天窗");
                break;
            case R.id.ed_color:
                // 颜色
                showOptionPicker("选择车身颜色");
                break;
            case R.id.ed_transfer_count:
                // 过户次数
                showOptionPicker("选择过户次数");
                break;
            case R.id.ed_use_nature:
                //使用性质
                showOptionPicker("选择车辆使用性质");
                break;
            case R.id.ed_loan:
                //是否还清
                showOptionPicker("车贷是否还清");
                break;
            case R.id.ed_delivery_date:
                //交付时间
                showDeliveryDatePicker();
                break;
            case R.id.btn_submit:
                // 提交表单
                if (validateForm()) {
                    // Runs only after validateForm has refreshed the String fields from the form,
                    // so the post sends the current texts. The reply is handled in
                    // onEventMainThread under this URL's tag.
                    HttpRequest.post(activity, "https://api.dealer.example/muc/customer_android/v1/add_car_images/",
                            "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                            "remark", "",
                            "register_time", registerTime,
                            "used_car_id", "",
                            "mile", mile,
                            "car_attrs", carAttrs,
                            "car_model", carModel,
                            "car_series", carSeries,
                            "brand", brand,
                            "region", region,
                            "color", color,
                            "is_skylight", skylight,
                            "displacement", displacement,
                            "mt_at", mtAt,
                            "is_accident", "",
                            "use_nature", useNature,
                            "is_loan", isLoan,
                            "transfer_count", transferCount,
                            "car_no_location", carNoLocation,
                            "delivery_time", deliveryTime);
                    break;
                }
        }

    }

    /**
     * The option title chooses both the item list and, in the callback, which EditText receives
     * the choice. The preselected item is the matching String field, which only validateForm sets,
     * so before any submit attempt the first item is preselected. The colour, transfer-count and
     * use-nature lists come from the loaded detail, and the method returns without a dialog if no
     * detail has loaded.
     */
    private void showOptionPicker(final String option) {
        ArrayList<String> tempList = new ArrayList<>();
        tempList.clear();
        String value = null;
        if (option.equals("选择车辆档位")) {
            tempList.add("自动");
            tempList.add("手动");
            value = mtAt;
        } else if (option.equals("车辆有无天窗")) {
            tempList.add("有");
            tempList.add("无");
            value = skylight;
        } else if (option.equals("选择过户次数")) {
            if (editCarData == null) {
                return;
            }
            // Each server count is turned into a string by appending "" so the picker can show it.
            for (int j = 0; j < editCarData.getData().getTransfer_count_list().size(); ++j) {
                tempList.add(editCarData.getData().getTransfer_count_list().get(j) + "");
            }
            value = transferCount;
        } else if (option.equals("选择车辆使用性质")) {
            if (editCarData == null) {
                return;
            }
            tempList.addAll(editCarData.getData().getUse_nature_list());
            value = useNature;
        } else if (option.equals("车贷是否还清")) {
            tempList.add("已还清贷款");
            tempList.add("未还清贷款");
            value = isLoan;
        } else if (option.equals("选择车身颜色")) {
            if (editCarData == null) {
                return;
            }
            tempList.addAll(editCarData.getData().getColor_list());
            value = color;
        }

        // handle receives the chosen item's text.
        PublishPicker picker = new PublishPicker(activity, new PublishPicker.ResultHandler() {
            @Override
            public void handle(String result) {
                if (option.equals("选择车辆档位")) {
                    etGearBox.setText(result);
                } else if (option.equals("车辆有无天窗")) {
                    etSkylight.setText(result);
                } else if (option.equals("选择过户次数")) {
                    etTransferCount.setText(result);
                } else if (option.equals("选择车辆使用性质")) {
                    etUseNature.setText(result);
                } else if (option.equals("车贷是否还清")) {
                    etLoan.setText(result);
                } else if (option.equals("选择车身颜色")) {
                    etColor.setText(result);
                }
            }
        }, tempList, option);
        picker.setIsLoop(false);
        picker.show(ValidateUtil.isEmpty(value)?tempList.get(0):value);
    }

    private void showDeliveryDatePicker() {
        // Offers dates from today up to the bound returned by TimeUtils.getYearData, with today
        // preselected. The choice only fills the text field.
        CustomDatePicker customDatePicker1 = new CustomDatePicker(activity,new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                //回调接口，获得选中的时间
                tvDeliveryDate.setText(time);
            }
        }, TimeUtils.getCurrentDate(), TimeUtils.getYearData());
        customDatePicker1.showSpecificTime(true);
        customDatePicker1.setIsLoop(false); //不允许循环滚动

        customDatePicker1.show(TimeUtils.getCurrentDate());
    }

    private void showRegisterDatePicker() {
        // The range runs from January of the year before modelYear to the current month, with the
        // current month preselected. With modelYear "2015" the start is "2014-01"; with the
        // default "1998" it is "1997-01".
        CustomDatePicker2 customDatePicker1 = new CustomDatePicker2(activity, new CustomDatePicker2.ResultHandler() {
            @Override
            public void handle(String time) {
                //回调接口，获得选中的时间
                etRegisterTime.setText(time);
            }
        }, String.valueOf(Integer.parseInt(modelYear)-1)+"-01", TimeUtils.getCurrentMonth());
        customDatePicker1.showSpecificTime(true);
        customDatePicker1.setIsLoop(false); //不允许循环滚动

        customDatePicker1.show(TimeUtils.getCurrentMonth());
    }

    private void bindViews() {
        submitBtn = rootView.findViewById(R.id.btn_submit);
        tvDeliveryDate = rootView.findViewById(R.id.ed_delivery_date);
        etLoan = rootView.findViewById(R.id.ed_loan);
        etUseNature = rootView.findViewById(R.id.ed_use_nature);
        etTransferCount = rootView.findViewById(R.id.ed_transfer_count);
        etColor = rootView.findViewById(R.id.ed_color);
        etSkylight = rootView.findViewById(R.id.ed_has_skylight);
        etGearBox = rootView.findViewById(R.id.ed_gear_box);
        etCarNumLocation = rootView.findViewById(R.id.ed_car_num_location);
        etDisplacement = rootView.findViewById(R.id.ed_displacement);
        etMile = rootView.findViewById(R.id.ed_mile);
        etRegion = rootView.findViewById(R.id.ed_region);
        etRegisterTime = rootView.findViewById(R.id.ed_register_time);
        etCarModel = rootView.findViewById(R.id.ed_car_model);

        // These defaults are shown before the detail arrives. fillForm replaces each one with a
        // non-empty server value, and they let the matching checks in validateForm pass without a
        // choice.
        etGearBox.setText("自动");
        etSkylight.setText("无");
        etTransferCount.setText("0");
        etUseNature.setText("非营运");
        etLoan.setText("已还清贷款");

        // Mile, displacement and plate location get no listener, so they are typed in directly
        // rather than picked.
        etCarModel.setOnClickListener(this);
        etRegisterTime.setOnClickListener(this);
        etRegion.setOnClickListener(this);
        etGearBox.setOnClickListener(this);
        etSkylight.setOnClickListener(this);
        etColor.setOnClickListener(this);
        etTransferCount.setOnClickListener(this);
        etUseNature.setOnClickListener(this);
        etLoan.setOnClickListener(this);
        tvDeliveryDate.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void loadCities(String addressList) {
        // Each region contributes its city_name in stored order, and showCityPicker then reads
        // cityNames.
        AddressData addressData = gson.fromJson(addressList, AddressData.class);
        List<AddressData.RegionsBean> regionsBeans = addressData.getRegions();
        cityNames.clear();
        for (int i = 0; i < regionsBeans.size(); ++i) {
            cityNames.add(regionsBeans.get(i).getCity_name());
        }
        showCityPicker();
    }

    private void showCityPicker() {
        AddressPicker picker = new AddressPicker(activity, new AddressPicker.ResultHandler() {
            @Override
            public void handle(String result) {
                etRegion.setText(result);
            }
        }, cityNames);
        picker.setIsLoop(false);
        String value = etRegion.getText().toString();
        // Preselects the current region text, or the first city when the field is empty.
        picker.show(ValidateUtil.isEmpty(value)?cityNames.get(0):value);
    }

    /**
     * Copies every trimmed text into its String field before checking, so those fields are updated
     * even when a check fails. The checks run in form order and stop at the first failure, which
     * shows one toast and returns false. A result of true means the submit can post.
     */
    private boolean validateForm() {
        //获取数据
        carAttrs = etCarModel.getText().toString().trim();
        registerTime = etRegisterTime.getText().toString().trim();
        region = etRegion.getText().toString().trim();
        mile = etMile.getText().toString().trim();
        displacement = etDisplacement.getText().toString().trim();
        carNoLocation = etCarNumLocation.getText().toString().trim();
        mtAt = etGearBox.getText().toString().trim();
        skylight = etSkylight.getText().toString().trim();
        color = etColor.getText().toString().trim();
        transferCount = etTransferCount.getText().toString().trim();
        useNature = etUseNature.getText().toString().trim();
        isLoan = etLoan.getText().toString().trim();
        deliveryTime = tvDeliveryDate.getText().toString().trim();

        //验证数据
        if (ValidateUtil.isEmpty(brand) && ValidateUtil.isEmpty(carSeries) && ValidateUtil.isEmpty(carModel)) {
            UIUtils.showToast(activity, "选择您的车型");
            return false;
        }

        if (ValidateUtil.isEmpty(carAttrs)) {
            UIUtils.showToast(activity, "选择您的车型");
            return false;
        }
        if (ValidateUtil.isEmpty(registerTime)) {
            UIUtils.showToast(activity, "选择上牌时间");
            return false;
        }

        if (ValidateUtil.isEmpty(region)) {
            UIUtils.showToast(activity, "选择城市");
            return false;
        }

        if (ValidateUtil.isEmpty(mile)) {
            UIUtils.showToast(activity, "输入行驶里程");
            return false;
        }

        if (ValidateUtil.isEmpty(displacement)) {
            UIUtils.showToast(activity, "输入排量");
            return false;
        }

        if (ValidateUtil.isEmpty(carNoLocation)) {
            UIUtils.showToast(activity, "输入车牌地");
            return false;
        }

        // Rejects any value the pattern does not match in full, for example a complete plate
        // number longer than two characters.
        if (!Pattern.matches(licensePlatePattern, carNoLocation)) {
            UIUtils.showToast(activity, "输入正确的车牌地");
            return false;
        }

        if (ValidateUtil.isEmpty(mtAt)) {
            UIUtils.showToast(activity, "选择车辆档位");
            return false;
        }

        if (ValidateUtil.isEmpty(skylight)) {
            UIUtils.showToast(activity, "选择有无车窗");
            return false;
        }

        if (ValidateUtil.isEmpty(color)) {
            UIUtils.showToast(activity, "选择车身颜色");
            return false;
        }

        if (ValidateUtil.isEmpty(transferCount)) {
            UIUtils.showToast(activity, "选择车辆过户次数");
            return false;
        }

        if (ValidateUtil.isEmpty(useNature)) {
            UIUtils.showToast(activity, "选择车辆使用性质");
            return false;
        }

        if (ValidateUtil.isEmpty(isLoan)) {
            UIUtils.showToast(activity, "车贷是否还清");
            return false;
        }

        if (ValidateUtil.isEmpty(deliveryTime)) {
            UIUtils.showToast(activity, "选择车辆交付时间");
            return false;
        }

        return true;
    }
}
