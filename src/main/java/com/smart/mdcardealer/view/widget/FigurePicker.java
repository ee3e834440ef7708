/*
 * Shows a full-width dialog pinned to the bottom of the screen, with one picker view (year_pv)
 * filled from a caller-supplied list of strings, and reports the chosen string through
 * ResultHandler. The constructor builds the dialog and wires its cancel and select buttons. After
 * that, show loads the list, preselects a value and displays the dialog. The picker's select
 * listener and setSelected both write the shared selectFigure field, which the select button hands
 * to the handler.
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
import android.widget.TextView;

import com.smart.mdcardealer.R;

import java.util.ArrayList;

public class FigurePicker {

    private Context context;

    private Dialog datePickerDialog;
    private DatePickerView year_pv;

    private TextView tv_cancle;
    private TextView tv_select;
    private TextView tv_title;

    private ResultHandler handler;
    private ArrayList<String> figure;

    /**
     * The constructor sets this to true, so the guard in setIsLoop never blocks a call on a
     * constructed picker.
     */
    private boolean canAccess = false;
    private int scrollUnits = SCROLL_TYPE.HOUR.value + SCROLL_TYPE.MINUTE.value;
    /**
     * Starts as null and is set by show or by a picker selection. The select button passes
     * whatever it holds at click time.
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

   public FigurePicker(Context context, ResultHandler resultHandler, ArrayList<String> figure) {
        canAccess = true;
        this.context = context;
        this.handler = resultHandler;
        this.figure = figure;
        // initDialog must run before initView, because initView looks up its views inside the
        // dialog's content.
        initDialog();
        initView();
    }
    private void addListener() {
        // Registered on every show rather than once. The lambda parameter shadows the list field
        // of the same name.
        year_pv.setOnSelectListener(figure -> {
           selectFigure = figure;
        });
    }

    private void initDialog() {
        // The null check means the dialog and its window settings are built only once per picker.
        if (datePickerDialog == null) {
            datePickerDialog = new Dialog(context, R.style.date_picker_dialog_custom_style);
            datePickerDialog.setCancelable(true);
            // Must come before setContentView, because Android rejects feature requests once
            // content has been added.
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.date_picker_view);
            Window window = datePickerDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = window.getAttributes();
            // Stretches the window to the display's full pixel width instead of the width the
            // style would give.
            params.width = displayMetrics.widthPixels;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
    }

    private void initView() {
        year_pv =  datePickerDialog.findViewById(R.id.year_pv);
        tv_cancle =  datePickerDialog.findViewById(R.id.tv_cancle);
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_title = datePickerDialog.findViewById(R.id.tv_title);
        tv_title.setText("figure");

        tv_cancle.setOnClickListener(view -> datePickerDialog.dismiss());
        tv_select.setOnClickListener(view -> {
            // If the user never moves the picker, this is the value preselected in show.
            handler.handle(selectFigure);
            datePickerDialog.dismiss();
        });
    }

    private void setSelected(String selected) {
        year_pv.setSelected(selected);
        // Keeps the field equal to the preselected value, so confirming without moving the picker
        // still returns it.
        selectFigure = selected;
    }

    public void setIsLoop(boolean isLoop) {
        if (!canAccess) return;
        year_pv.setIsLoop(isLoop);
    }

    public void show(String selected) {
        canAccess = true;
        addListener();
        // The list is loaded again on every show, so changes the caller makes to it appear the
        // next time.
        year_pv.setData(figure);
        setSelected(selected);
        datePickerDialog.show();
    }
}
