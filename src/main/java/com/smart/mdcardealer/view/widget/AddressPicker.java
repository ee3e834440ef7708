/*
 * Wraps a Dialog whose layout holds one DatePickerView wheel and two text buttons. The wheel's
 * select callback keeps selectCity current. show loads the city list into the wheel and seeds
 * selectCity, so confirming without scrolling still returns the centred city. The dialog is built
 * once in the constructor and reused for every show.
 */
package com.smart.mdcardealer.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.mdcardealer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with one wheel of city names. "确定" passes the city at the centre of the wheel
 * to the ResultHandler and closes; "取消" only closes.
 */
public class AddressPicker {

    private Context context;

    private Dialog pickerDialog;
    private DatePickerView address_pv;

    private TextView tv_cancle;
    private TextView tv_select;

    private ResultHandler handler;
    private List<String> cities;
    private String selectCity;

    public interface ResultHandler {
        void handle(String city);
    }

    public AddressPicker(Context context, ResultHandler resultHandler, List<String> cities) {
        this.context = context;
        this.handler = resultHandler;
        // A null list becomes an empty one, so show never dereferences null and opens with no
        // selection.
        this.cities = cities != null ? cities : new ArrayList<>();
        initDialog();
        initView();
    }

    private void initDialog() {
        pickerDialog = new Dialog(context);
        pickerDialog.setCancelable(true);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setContentView(R.layout.dialog_address_picker);
        Window window = pickerDialog.getWindow();
        // A transparent window background, bottom gravity and full width make the dialog's own
        // layout sit along the bottom edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initView() {
        address_pv = pickerDialog.findViewById(R.id.address_pv);
        tv_cancle = pickerDialog.findViewById(R.id.tv_cancle);
        tv_select = pickerDialog.findViewById(R.id.tv_select);

        address_pv.setOnSelectListener(city -> selectCity = city);
        tv_cancle.setOnClickListener(view -> pickerDialog.dismiss());
        tv_select.setOnClickListener(view -> {
            // selectCity is null when the list was empty at show; confirming then only closes the
            // dialog.
            if (selectCity != null) {
                handler.handle(selectCity);
            }
            pickerDialog.dismiss();
        });
    }

    public void setIsLoop(boolean isLoop) {
        address_pv.setIsLoop(isLoop);
    }

    /**
     * Opens the dialog with selected at the centre; a name not in the list selects the first
     * city.
     */
    public void show(String selected) {
        // The data is reloaded on every show, so later changes to the list passed in are picked
        // up.
        address_pv.setData(cities);
        if (cities.isEmpty()) {
            selectCity = null;
        } else if (cities.contains(selected)) {
            address_pv.setSelected(selected);
            selectCity = selected;
        } else {
            // Centres the first city and records it, so confirming right away returns
            // cities.get(0).
            address_pv.setSelected(0);
            selectCity = cities.get(0);
        }
        pickerDialog.show();
    }
}
