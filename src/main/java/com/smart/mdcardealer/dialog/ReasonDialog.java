/*
 * Lets the user pick one of three reasons for changing a bid, then passes it to OfferDialog and
 * asks for the next page. The three check boxes act as one choice: a row tap or a box becoming
 * checked sets reason and unchecks the other two. Submit is refused while no reason has been
 * picked; close posts the same dismiss event that OfferDialog uses.
 */
package com.smart.mdcardealer.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;

import org.greenrobot.eventbus.EventBus;

public class ReasonDialog extends BasePage implements View.OnClickListener {
    private ImageView closeIcon;
    private RelativeLayout carConditionLayout;
    private RelativeLayout wrongPriceLayout;
    private RelativeLayout otherLayout;
    private CheckBox carConditionBox;
    private CheckBox wrongPriceBox;
    private CheckBox otherBox;


    private Button submitButton;
    /**
     * Changes only when a box is checked or a row is tapped; unchecking a box leaves the last
     * value in place.
     */
    private String reason;

    public ReasonDialog(Activity context) {
        super(context);
    }


    @Override
    public void initView() {
        super.initView();
        rootView = View.inflate(activity, R.layout.dialog_reason, null);
        closeIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        carConditionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_car_condition);
        wrongPriceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wrong_price);
        otherLayout = (RelativeLayout) rootView.findViewById(R.id.rl_reason_other);
        carConditionBox = (CheckBox) rootView.findViewById(R.id.cb_car_condition);
        wrongPriceBox = (CheckBox) rootView.findViewById(R.id.cb_wrong_price);
        otherBox = (CheckBox) rootView.findViewById(R.id.cb_reason_other);

        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        carConditionLayout.setOnClickListener(this);
        wrongPriceLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        // Each listener acts only on checked, so the setChecked(false) calls it makes on the other
        // boxes run their listeners without changing reason.
        carConditionBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                reason = "车况不符";
                wrongPriceBox.setChecked(false);
                otherBox.setChecked(false);
            }
        });
        wrongPriceBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                reason = "报错价";
                carConditionBox.setChecked(false);
                otherBox.setChecked(false);
            }
        });
        otherBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                reason = "其他";
                carConditionBox.setChecked(false);
                wrongPriceBox.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // reason starts null, so submitting before any choice shows "please choose a
                // reason" and stays on this page.
                if (ValidateUtil.isEmpty(reason)) {
                    UIUtils.showToast(activity, "请选择修改原因");
                    return;
                } else {
                    // Posts change_pager with 1 to move to the next page and stores reason in
                    // OfferDialog's static field, where it is read when the changed bid is sent.
                    EventBus.getDefault().post(new MsgEvent(1, "change_pager"));
                    OfferDialog.setReason(reason);
                }
                break;
            case R.id.close_icon:
                EventBus.getDefault().post(new MsgEvent("dismiss", "dismissDialog"));
                break;
            // Tapping a row sets reason itself and checks its box, so the whole row works as well
            // as the box.
            case R.id.rl_car_condition:
                reason = "车况不符";
                carConditionBox.setChecked(true);
                wrongPriceBox.setChecked(false);
                otherBox.setChecked(false);
                break;
            case R.id.rl_wrong_price:
                reason = "报错价";
                carConditionBox.setChecked(false);
                wrongPriceBox.setChecked(true);
                otherBox.setChecked(false);
                break;
            case R.id.rl_reason_other:
                reason = "其他";
                carConditionBox.setChecked(false);
                wrongPriceBox.setChecked(false);
                otherBox.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
    }


}
