/*
 * Shows a car's detail fields, taken from a JSON string passed in the arguments under "result".
 * onCreate reads the string and creates the Gson. onCreateView inflates the layout, runs initViews
 * to find the twelve TextViews, and then runs bindData to fill them. That order is required,
 * because bindData writes into fields that only initViews sets.
 */
package com.smart.mdcardealer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarDetailPersonalData;
import com.smart.mdcardealer.utils.ValidateUtil;

public class CarDetail1Fragment extends BaseFragment {
    private TextView tvMileage;
    private TextView tvRegisterTime;
    private TextView tvLocation;
    private TextView tvDisplacement;
    private TextView tvColor;
    private TextView tvTransmission;
    private TextView tvSkylight;
    private TextView tvRemark;
    private TextView tvLoan;
    private TextView tvUseNature;
    private TextView tvTransferCount;
    private TextView tvDeliveryTime;
    private View rootView;
    private Gson gson;
    /**
     * Read from getArguments() in onCreate, so the fragment must be created with a Bundle. If the
     * "result" key is missing, fromJson returns null and bindData fails at the first getData()
     * call.
     */
    private String resultJson;

    private void bindData() {
        // The JSON is parsed again every time the view is created, for example when the fragment
        // comes back from the back stack, not once per fragment.
        CarDetailPersonalData carDetailData = gson.fromJson(resultJson, CarDetailPersonalData.class);
        // Mileage shows the output of ValidateUtil.getValue with "万公里" appended.
        tvMileage.setText(ValidateUtil.getValue(carDetailData.getData().getMile()) + "万公里");
        tvRegisterTime.setText(carDetailData.getData().getRegister_time());
        tvLocation.setText(carDetailData.getData().getCar_no_location());
        tvDisplacement.setText(carDetailData.getData().getDisplacement());
        tvColor.setText(carDetailData.getData().getColor());
        tvTransmission.setText(carDetailData.getData().getMt_at());
        tvSkylight.setText(carDetailData.getData().getIs_skylight());
        tvRemark.setText(carDetailData.getData().getRemark());
        tvLoan.setText(carDetailData.getData().getIs_loan());
        tvUseNature.setText(carDetailData.getData().getUse_nature());
        // Concatenating "" turns the count into text. If it is an int, passing it directly would
        // call setText(int), which treats the value as a string resource id.
        tvTransferCount.setText(carDetailData.getData().getTransfer_count() + "");
        tvDeliveryTime.setText(carDetailData.getData().getDelivery_time());
    }

    private void initViews() {
        tvMileage = rootView.findViewById(R.id.tv_detail_mileage);
        tvRegisterTime = rootView.findViewById(R.id.tv_detail_register_time);
        tvLocation = rootView.findViewById(R.id.tv_location);
        tvDisplacement = rootView.findViewById(R.id.tv_detail_displacement);
        tvColor = rootView.findViewById(R.id.tv_detail_color);
        tvTransmission = rootView.findViewById(R.id.tv_detail_transmission);
        tvSkylight = rootView.findViewById(R.id.tv_detail_skylight);
        tvRemark = rootView.findViewById(R.id.tv_detail_remark);
        tvLoan = rootView.findViewById(R.id.tv_detail_loan);
        tvUseNature = rootView.findViewById(R.id.tv_detail_use_nature);
        tvTransferCount = rootView.findViewById(R.id.tv_detail_transfer_count);
        tvDeliveryTime = rootView.findViewById(R.id.tv_detail_delivery_time);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        gson = new Gson();
        resultJson = getArguments().getString("result");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_detail_1, container, false);
        initViews();
        bindData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
