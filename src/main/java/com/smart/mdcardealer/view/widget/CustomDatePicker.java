/*
 * Keeps the current choice in selectedCalendar, always within the start and end calendars parsed
 * in the constructor. Each wheel's select callback writes its field through onWheelSelected, then
 * calls refreshWheels. refreshWheels walks year, month, day, hour and minute in order, narrowing
 * each wheel's span while every field above it sits on the start or end bound, and clamps the
 * choice into that span. Only the wheels below the one that changed are refilled. Wheel callbacks
 * do nothing until show has set selectedCalendar.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog for picking a date, optionally with a time, between a start and an end.
 * Dates are given as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" (a date alone means 00:00 for the start
 * and 23:59 for the end). The wheels offer only values inside the range. "确定" passes the choice
 * as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" after showSpecificTime(true). If the start or end cannot
 * be read, show does nothing.
 */
public class CustomDatePicker {

    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";

    /**
     * Wheel levels in top-down order. refreshWheels refills a wheel when the changed level is less
     * than that wheel's level, so -1 refills all five.
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    private static final int DAY = 2;
    private static final int HOUR = 3;
    private static final int MINUTE = 4;

    private Context context;

    private Dialog datePickerDialog;
    private DatePickerView year_pv;
    private DatePickerView month_pv;
    private DatePickerView day_pv;
    private DatePickerView hour_pv;
    private DatePickerView minute_pv;

    private TextView tv_cancle;
    private TextView tv_select;
    private TextView tv_hour_unit;
    private TextView tv_minute_unit;

    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar selectedCalendar;

    /**
     * False when either bound failed to parse; show then returns at once and selectedCalendar
     * stays null.
     */
    private boolean canAccess = false;
    private boolean showTime = false;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        startCalendar = parse(startDate, false);
        endCalendar = parse(endDate, true);
        canAccess = startCalendar != null && endCalendar != null;
        // An end before the start is replaced by a copy of the start, leaving a range of a single
        // instant.
        if (canAccess && startCalendar.after(endCalendar)) {
            endCalendar = (Calendar) startCalendar.clone();
        }
        initDialog();
        initView();
    }

    /**
     * Reads "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; a date alone gets 23:59 if asEnd, else 00:00.
     * Null if neither fits.
     */
    private static Calendar parse(String text, boolean asEnd) {
        if (text == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // The full pattern is tried first, because the date-only pattern would also accept a
            // string with a time by parsing only its leading date.
            calendar.setTime(format(FORMAT_DATE_TIME).parse(text.trim()));
            return calendar;
        } catch (ParseException ignored) {
        }
        try {
            calendar.setTime(format(FORMAT_DATE).parse(text.trim()));
            // A date-only end therefore includes its whole last day up to 23:59, while a date-only
            // start keeps the parsed midnight.
            if (asEnd) {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
            }
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient, so out-of-range fields such as month 13 or day 32 are rejected instead of
        // rolled over.
        format.setLenient(false);
        return format;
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
        day_pv = datePickerDialog.findViewById(R.id.day_pv);
        hour_pv = datePickerDialog.findViewById(R.id.hour_pv);
        minute_pv = datePickerDialog.findViewById(R.id.minute_pv);
        tv_cancle = datePickerDialog.findViewById(R.id.tv_cancle);
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_hour_unit = datePickerDialog.findViewById(R.id.tv_hour_unit);
        tv_minute_unit = datePickerDialog.findViewById(R.id.tv_minute_unit);

        year_pv.setOnSelectListener(text -> onWheelSelected(YEAR, text));
        month_pv.setOnSelectListener(text -> onWheelSelected(MONTH, text));
        day_pv.setOnSelectListener(text -> onWheelSelected(DAY, text));
        hour_pv.setOnSelectListener(text -> onWheelSelected(HOUR, text));
        minute_pv.setOnSelectListener(text -> onWheelSelected(MINUTE, text));

        tv_cancle.setOnClickListener(view -> datePickerDialog.dismiss());
        tv_select.setOnClickListener(view -> {
            if (selectedCalendar != null) {
                // The result uses the same patterns the inputs are read with, so it can be passed
                // straight back to show.
                handler.handle(format(showTime ? FORMAT_DATE_TIME : FORMAT_DATE).format(selectedCalendar.getTime()));
            }
            datePickerDialog.dismiss();
        });
        // The time wheels start hidden, and the result is date-only until showSpecificTime(true).
        showSpecificTime(false);
    }

    /**
     * Shows the hour and minute wheels, and adds " HH:mm" to the result.
     */
    public void showSpecificTime(boolean show) {
        showTime = show;
        int visibility = show ? View.VISIBLE : View.GONE;
        hour_pv.setVisibility(visibility);
        tv_hour_unit.setVisibility(visibility);
        minute_pv.setVisibility(visibility);
        tv_minute_unit.setVisibility(visibility);
    }

    public void setIsLoop(boolean isLoop) {
        year_pv.setIsLoop(isLoop);
        month_pv.setIsLoop(isLoop);
        day_pv.setIsLoop(isLoop);
        hour_pv.setIsLoop(isLoop);
        minute_pv.setIsLoop(isLoop);
    }

    /**
     * Opens the dialog on time ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), moved into the range; an
     * unreadable time opens on the start.
     */
    public void show(String time) {
        if (!canAccess) {
            return;
        }
        Calendar selected = parse(time, false);
        // The parsed value is a fresh calendar and the bounds are cloned, so later scrolling never
        // changes startCalendar or endCalendar.
        if (selected == null || selected.before(startCalendar)) {
            selected = (Calendar) startCalendar.clone();
        } else if (selected.after(endCalendar)) {
            selected = (Calendar) endCalendar.clone();
        }
        selectedCalendar = selected;
        // No wheel shows seconds or milliseconds, so they are kept at zero.
        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);
        refreshWheels(-1);
        datePickerDialog.show();
    }

    private void onWheelSelected(int level, String text) {
        if (selectedCalendar == null) {
            return;
        }
        // Wheel texts are plain or zero-padded integers produced by fill, so parseInt reads them
        // directly. The month wheel shows 1–12, while Calendar months are 0–11.
        int value = Integer.parseInt(text);
        switch (level) {
            case YEAR:
                // Year and month go through setYearMonth, so a day that does not exist in the new
                // month is cut back rather than rolled forward.
                setYearMonth(value, selectedCalendar.get(Calendar.MONTH));
                break;
            case MONTH:
                setYearMonth(selectedCalendar.get(Calendar.YEAR), value - 1);
                break;
            case DAY:
                // Day, hour and minute are set directly; refreshWheels then clamps them into the
                // range.
                selectedCalendar.set(Calendar.DAY_OF_MONTH, value);
                break;
            case HOUR:
                selectedCalendar.set(Calendar.HOUR_OF_DAY, value);
                break;
            default:
                selectedCalendar.set(Calendar.MINUTE, value);
                break;
        }
        // Only wheels below this level are refilled; the wheel being scrolled keeps its data and
        // position.
        refreshWheels(level);
    }

    /**
     * Changes year and month, keeping the day but not past the end of the new month.
     */
    private void setYearMonth(int year, int month) {
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // Setting day 1 first means changing the month cannot overflow. Day 31 moved straight into
        // a 28-day month would roll into the next month; here it lands on day 1 and is then set to
        // min(31, 28).
        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        selectedCalendar.set(Calendar.YEAR, year);
        selectedCalendar.set(Calendar.MONTH, month);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Refills the wheels below changedLevel (all of them for -1) with the values the range allows
     * under the wheels above, moving the selection into those values where it has fallen out.
     */
    private void refreshWheels(int changedLevel) {
        Calendar s = startCalendar;
        Calendar e = endCalendar;
        Calendar c = selectedCalendar;

        int year = clamp(c.get(Calendar.YEAR), s.get(Calendar.YEAR), e.get(Calendar.YEAR));
        // atStart and atEnd record whether every field fixed so far equals that bound. Each lower
        // level is narrowed only while its flag is still true.
        boolean atStart = year == s.get(Calendar.YEAR);
        boolean atEnd = year == e.get(Calendar.YEAR);
        if (changedLevel < YEAR) {
            fill(year_pv, s.get(Calendar.YEAR), e.get(Calendar.YEAR), year, false);
        }

        // Example: with the year equal to the start year and the start in month 11, the month
        // wheel offers 11–12. In any year strictly between the bounds it offers 1–12.
        int monthMin = atStart ? s.get(Calendar.MONTH) + 1 : 1;
        int monthMax = atEnd ? e.get(Calendar.MONTH) + 1 : 12;
        int month = clamp(c.get(Calendar.MONTH) + 1, monthMin, monthMax);
        // Once a field moves off the bound's value, the lower fields are no longer restricted by
        // that bound.
        atStart &= month == s.get(Calendar.MONTH) + 1;
        atEnd &= month == e.get(Calendar.MONTH) + 1;
        // Year and month are written back, with overflow protection, before the day range is
        // computed, because dayMax depends on the length of the month.
        setYearMonth(year, month - 1);
        if (changedLevel < MONTH) {
            fill(month_pv, monthMin, monthMax, month, true);
        }

        int dayMin = atStart ? s.get(Calendar.DAY_OF_MONTH) : 1;
        // getActualMaximum is read after setYearMonth, so it reflects the clamped month, for
        // example 28 or 29 for February.
        int dayMax = atEnd ? e.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = clamp(c.get(Calendar.DAY_OF_MONTH), dayMin, dayMax);
        atStart &= day == s.get(Calendar.DAY_OF_MONTH);
        atEnd &= day == e.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, day);
        if (changedLevel < DAY) {
            fill(day_pv, dayMin, dayMax, day, true);
        }

        int hourMin = atStart ? s.get(Calendar.HOUR_OF_DAY) : 0;
        int hourMax = atEnd ? e.get(Calendar.HOUR_OF_DAY) : 23;
        int hour = clamp(c.get(Calendar.HOUR_OF_DAY), hourMin, hourMax);
        atStart &= hour == s.get(Calendar.HOUR_OF_DAY);
        atEnd &= hour == e.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.HOUR_OF_DAY, hour);
        if (changedLevel < HOUR) {
            fill(hour_pv, hourMin, hourMax, hour, true);
        }

        int minuteMin = atStart ? s.get(Calendar.MINUTE) : 0;
        int minuteMax = atEnd ? e.get(Calendar.MINUTE) : 59;
        int minute = clamp(c.get(Calendar.MINUTE), minuteMin, minuteMax);
        c.set(Calendar.MINUTE, minute);
        if (changedLevel < MINUTE) {
            fill(minute_pv, minuteMin, minuteMax, minute, true);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The wheel index is selected minus from, because the list starts at from: from 3 with
     * selected 5 gives index 2.
     */
    private static void fill(DatePickerView wheel, int from, int to, int selected, boolean twoDigits) {
        ArrayList<String> values = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Years are written plainly and the other fields with two digits; both still parse
            // back with Integer.parseInt.
            values.add(twoDigits ? String.format(Locale.CHINA, "%02d", i) : String.valueOf(i));
        }
        wheel.setData(values);
        wheel.setSelected(selected - from);
    }
}
