/*
 * Reuses the full date-picker layout but hides every wheel below month, and tracks the range and
 * the choice as plain year and month ints instead of calendars. show clamps the requested month
 * into the range, fills the year wheel with every year between the bounds, then calls
 * refreshMonths. The year wheel's callback also calls refreshMonths, so the month wheel only ever
 * lists months allowed in the chosen year. The month wheel's callback only records the month.
 */
package com.smart.mdcardealer.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.mdcardealer.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bottom dialog for picking a year and month (e.g. the first registration) between a start and an
 * end given as "yyyy-MM" (a trailing "-dd" is ignored). The wheels offer only values inside the
 * range. "确定" passes the choice as "yyyy-MM", or as "yyyy" alone after showSpecificTime(false).
 * If the start or end cannot be read, show does nothing.
 */
public class CustomDatePicker2 {

    private Context context;

    private Dialog datePickerDialog;
    private DatePickerView year_pv;
    private DatePickerView month_pv;

    private TextView tv_cancle;
    private TextView tv_select;
    private TextView tv_month_unit;

    private ResultHandler handler;
    /**
     * Year and month (1–12) of the start, the end and the current choice.
     */
    private int[] start;
    private int[] end;
    private int selectedYear;
    private int selectedMonth;

    private boolean canAccess = false;
    private boolean showMonth = true;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker2(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        start = parse(startDate);
        end = parse(endDate);
        canAccess = start != null && end != null;
        // An end before the start is replaced by a copy of the start, so the range becomes a
        // single month.
        if (canAccess && compare(start[0], start[1], end) > 0) {
            end = start.clone();
        }
        initDialog();
        initView();
    }

    /**
     * {year, month} from "yyyy-MM" (or "yyyy-MM-dd"), null if it does not read as one.
     */
    private static int[] parse(String text) {
        if (text == null) {
            return null;
        }
        // Only the first two parts are read, so a trailing day is ignored. Text with no dash has a
        // single part and gives null.
        String[] parts = text.trim().split("-");
        if (parts.length < 2) {
            return null;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            if (month < 1 || month > 12) {
                return null;
            }
            return new int[]{year, month};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compare(int year, int month, int[] other) {
        // Counting months from year 0 gives one comparable number: year 2, month 3 is 27, and year
        // 1, month 12 is 24.
        return Integer.compare(year * 12 + month, other[0] * 12 + other[1]);
    }

    private void initDialog() {
        datePickerDialog = new Dialog(context);
        datePickerDialog.setCancelable(true);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setContentView(R.layout.dialog_custom_date_picker);
        Window window = datePickerDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initView() {
        year_pv = datePickerDialog.findViewById(R.id.year_pv);
        month_pv = datePickerDialog.findViewById(R.id.month_pv);
        tv_cancle = datePickerDialog.findViewById(R.id.tv_cancle);
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_month_unit = datePickerDialog.findViewById(R.id.tv_month_unit);
        // Day, hour and minute are not offered here.
        int[] unused = {R.id.day_pv, R.id.tv_day_unit, R.id.hour_pv, R.id.tv_hour_unit, R.id.minute_pv, R.id.tv_minute_unit};
        for (int id : unused) {
            datePickerDialog.findViewById(id).setVisibility(View.GONE);
        }

        year_pv.setOnSelectListener(text -> {
            // Changing the year can shrink the allowed months, so the month wheel is rebuilt and
            // the month clamped.
            selectedYear = Integer.parseInt(text);
            refreshMonths();
        });
        // Only the field changes; the year wheel is untouched because the year range does not
        // depend on the month.
        month_pv.setOnSelectListener(text -> selectedMonth = Integer.parseInt(text));

        tv_cancle.setOnClickListener(view -> datePickerDialog.dismiss());
        tv_select.setOnClickListener(view -> {
            // canAccess is false only when a bound failed to parse, and in that case show never
            // opens the dialog.
            if (canAccess) {
                handler.handle(showMonth
                        ? String.format(Locale.CHINA, "%d-%02d", selectedYear, selectedMonth)
                        : String.valueOf(selectedYear));
            }
            datePickerDialog.dismiss();
        });
    }

    /**
     * Shows the month wheel (the default); without it only a year is picked and passed on.
     */
    public void showSpecificTime(boolean show) {
        showMonth = show;
        int visibility = show ? View.VISIBLE : View.GONE;
        month_pv.setVisibility(visibility);
        tv_month_unit.setVisibility(visibility);
    }

    public void setIsLoop(boolean isLoop) {
        year_pv.setIsLoop(isLoop);
        month_pv.setIsLoop(isLoop);
    }

    /**
     * Opens the dialog on time ("yyyy-MM"), moved into the range; an unreadable time opens on the
     * end.
     */
    public void show(String time) {
        if (!canAccess) {
            return;
        }
        int[] selected = parse(time);
        // An unreadable time is treated like one past the end. selected may then point to start or
        // end, but only its two values are read into selectedYear and selectedMonth, so the bounds
        // never change.
        if (selected == null || compare(selected[0], selected[1], end) > 0) {
            selected = end;
        } else if (compare(selected[0], selected[1], start) < 0) {
            selected = start;
        }
        selectedYear = selected[0];
        selectedMonth = selected[1];

        ArrayList<String> years = new ArrayList<>();
        for (int year = start[0]; year <= end[0]; year++) {
            years.add(String.valueOf(year));
        }
        year_pv.setData(years);
        // The year list begins at start[0], so the index is the year's offset from it: start year
        // 2015 with choice 2018 gives index 3.
        year_pv.setSelected(selectedYear - start[0]);
        refreshMonths();
        datePickerDialog.show();
    }

    /**
     * Fills the month wheel with the months the range allows in the selected year, keeping the
     * selected month or moving it to the nearest allowed one.
     */
    private void refreshMonths() {
        // Only the bound years are restricted. With start month 6 and end month 3, the start year
        // lists 06–12, the end year lists 01–03, and years in between list all twelve. When start
        // and end share a year, both limits apply.
        int from = selectedYear == start[0] ? start[1] : 1;
        int to = selectedYear == end[0] ? end[1] : 12;
        // The old month carries over when the year changes. If it falls outside the allowed span
        // it moves to the nearer limit: month 2 in the start year with from = 6 becomes 6.
        selectedMonth = Math.max(from, Math.min(to, selectedMonth));
        ArrayList<String> months = new ArrayList<>();
        for (int month = from; month <= to; month++) {
            months.add(String.format(Locale.CHINA, "%02d", month));
        }
        month_pv.setData(months);
        // The index is the month's offset from from, matching the list built above.
        month_pv.setSelected(selectedMonth - from);
    }
}
