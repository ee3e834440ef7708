/*
 * Shows a titled, full-width dialog pinned to the bottom of the screen, with a picker view filled
 * from a list of strings, and returns the chosen string through ResultHandler. The constructor
 * stores the list and title, builds the dialog and wires two pairs of buttons. In each pair,
 * cancel dismisses the dialog and confirm passes selectFigure to the handler, then dismisses. show
 * loads the list, preselects a value and displays the dialog. The picker's select listener keeps
 * selectFigure current while the user scrolls.
 */
package com.smart.mdcardealer.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.smart.mdcardealer.R;

import java.util.ArrayList;

public class PublishPicker {

    private Context context;

    private Dialog datePickerDialog;
    private DatePickerView year_pv;

    private TextView tv_cancle;
    private TextView tv_select;
    private TextView tv_title;
    private Button btn_cancel;
    private Button btn_ok;

    private ResultHandler handler;
    private ArrayList<String> figure;
    /**
     * The caller's text for the dialog heading, applied once in initView.
     */
    private String title;

    private boolean canAccess = false;
    private int scrollUnits = SCROLL_TYPE.HOUR.value + SCROLL_TYPE.MINUTE.value;
    /**
     * Shared by both confirm buttons. It holds the preselected value until the picker reports a
     * new selection.
     */
    String selectFigure;

    public enum SCROLL_TYPE {
        HOUR(1), MINUTE(2);

        public int value;

        SCROLL_TYPE(int value) {
            this.value = value;
        }
    }

    public interface ResultHandler {
        void handle(String figure);
    }

   public PublishPicker(Context context, ResultHandler resultHandler, ArrayList<String> figure, String title) {
        canAccess = true;
        this.context = context;
        this.handler = resultHandler;
        this.figure = figure;
        this.title = title;
        // Order matters: initView finds its views in the content view that initDialog installs.
        initDialog();
        initView();
    }
    private void addListener() {
        // Replaces the listener each time show runs. The parameter shadows the figure list field.
        year_pv.setOnSelectListener(figure -> selectFigure = figure);
    }

    private void initDialog() {
        // Guards against rebuilding the dialog, so the window setup below happens only once.
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.date_picker_dialog_custom_style);
            datePickerDialog.setCancelable(true);
            // Has to precede setContentView, because Android refuses window features after content
            // is set.
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.date_picker_view);
            Window window = datePickerDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = window.getAttributes();
            // The window is widened to the display's pixel width, so the sheet spans the whole
            // screen.
            params.width = displayMetrics.widthPixels;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
    }

    private void initView() {
        year_pv =  datePickerDialog.findViewById(R.id.year_pv);
        tv_cancle =  datePickerDialog.findViewById(R.id.tv_cancle);
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_title = datePickerDialog.findViewById(R.id.tv_title);
        // Both extra buttons are looked up in the same layout as the text buttons, and each gets
        // the same behaviour as its text counterpart below.
        btn_cancel = datePickerDialog.findViewById(R.id.publishoffer_cancel);
        btn_ok = datePickerDialog.findViewById(R.id.publishoffer_ok);
        tv_title.setText(title);

        tv_cancle.setOnClickListener(view -> datePickerDialog.dismiss());
        tv_select.setOnClickListener(view -> {
            handler.handle(selectFigure);
            datePickerDialog.dismiss();
        });
        btn_cancel.setOnClickListener(view -> datePickerDialog.dismiss());
        btn_ok.setOnClickListener(view -> {
            // Same result as tv_select: the handler gets selectFigure, then the dialog closes.
            handler.handle(selectFigure);
            datePickerDialog.dismiss();
        });
    }

    private void setSelected(String selected) {
        year_pv.setSelected(selected);
        // Setting the field here means confirming straight away returns the preselected value, not
        // null.
        selectFigure = selected;
    }

    public void setIsLoop(boolean isLoop) {
        if (!canAccess) return;
        year_pv.setIsLoop(isLoop);
    }

    public void show(String selected) {
        canAccess = true;
        addListener();
        // Data is reloaded from the stored list before the preselection is applied.
        year_pv.setData(figure);
        setSelected(selected);
        datePickerDialog.show();
    }
}
