/*
 * Static helpers with no shared state that format values for display, hide the soft keyboard, dim
 * windows and launch other apps. Several helpers use isEmpty to turn missing input into a default
 * before formatting. The money and mileage helpers scale a BigDecimal and then truncate it through
 * get2point, and getPrice uses getValue to build its larger amounts. The date helpers read fixed
 * character positions, so their input must keep that layout.
 */
package com.smart.mdcardealer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ValidateUtil {
    /**
     * Whitespace-only text and the literal text "null" also count as empty, so values that were
     * stringified from null are treated as missing.
     */
    public static boolean isEmpty(String str) {
        return null == str || str.trim().length() == 0 || str.equals("null");
    }

    public static void setBadgeNumber(Context context, int count) {
        try {
            // A negative count is clamped to 0 before it is sent to the badge provider.
            if (count < 0) {
                count = 0;
            }
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", "com.smart.mdcar.a.activity.SplashActivity");
            bundle.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void getWechatApi(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIUtils.showToast(activity, "未安装微信");
        }
    }

    public static String getPwdAccount(String phone) {
        String str, pwdAccount;
        if (phone.contains("@")) {
            str = phone.substring(0, phone.indexOf("@"));
            String email = phone.substring(str.length());
            pwdAccount = str.substring(0, 2) + "**" + str.substring(str.length() - 2);
            return pwdAccount + email;
        } else {
            // Keeps the first two and last two characters: "13812345678" gives "13**78".
            pwdAccount = phone.substring(0, 2) + "**" + phone.substring(phone.length() - 2);
            return pwdAccount;

        }
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideSoftKeyboard(Context context, List<View> views) {
        // A null list is a no-op; each view's own window token is used, so views in different
        // windows are all covered.
        if (views == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View v : views) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void HideKeyboard2(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // The decor view's token covers the whole activity window, so no focused view is
            // needed.
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static String buildTransaction(final String type) {
        // Appends the current millisecond time, so repeated calls with the same type normally
        // differ; a null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Only alpha is scaled, and the int cast truncates: alpha 255 with fraction 0.5 gives 127.
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    //保留两位小数 舍去后面多余的
    public static String get2point(BigDecimal bd) {
        // ROUND_DOWN truncates toward zero: 1.239 gives "1.23" and -1.239 gives "-1.23". A value
        // with fewer decimals is padded, so 2.5 gives "2.50".
        bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
        return bd.toString();
    }

    /**
     * An offer typed in 万元, or null after a toast when it is a lone "." or below the 0.05 floor,
     * which the offer fields' watchers check only once two decimals are typed.
     */
    public static BigDecimal parseOffer(Activity activity, String price) {
        try {
            BigDecimal offer = new BigDecimal(price);
            // compareTo ignores scale, so "0.050" passes as equal to the floor, while "0.04" falls
            // through to the range toast and returns null.
            if (offer.compareTo(new BigDecimal("0.05")) >= 0) {
                return offer;
            }
            UIUtils.showToast(activity, "出价范围为0.05～999万元");
        } catch (NumberFormatException e) {
            UIUtils.showToast(activity, "请输入出价金额");
        }
        return null;
    }

    //保留整数
    public static String get0point(BigDecimal bd) {
        // Truncates the fraction, so 9.99 gives "9".
        bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
        return bd.toString();
    }

    public static String get2point2(BigDecimal bd) {
        // "#.##" drops trailing zeros and uses DecimalFormat's default half-even rounding: 1.50
        // gives "1.5" and 2.00 gives "2".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(bd);
    }

    public static String getFuel(String fuel) {
        String strFuel;
        // A missing fuel code and any unrecognised code both fall back to the same label as "FV".
        if (ValidateUtil.isEmpty(fuel)) {
            strFuel = "燃油";
        } else {
            switch (fuel) {
                case "FV":
                    strFuel = "燃油";
                    break;
                case "BEV":
                    strFuel = "纯电";
                    break;
                case "HEV":
                    strFuel = "混动";
                    break;
                case "EREV":
                    strFuel = "增程";
                    break;
                default:
                    strFuel = "燃油";
            }
        }
        return strFuel;
    }

    public static String getMile(String mileages) {
        mileages = (ValidateUtil.isEmpty(mileages)) ? "0" : mileages;
        // Divides by 1000 and truncates: "12345" becomes 12.345, shown as "12.34".
        return get2point(new BigDecimal(mileages).multiply(new BigDecimal("0.001")));
    }

    public static String addComma(String price) {//三位加逗号表示
        DecimalFormat df = new DecimalFormat("#,###");
        // Rounds to a whole number with grouping: "1234567.8" gives "1,234,568". Non-numeric text
        // throws NumberFormatException.
        return df.format(Double.parseDouble(price));
    }

    public static String getValue(String price) {
        price = (ValidateUtil.isEmpty(price)) ? "0" : price;
        // Divides by 10000 and truncates: "123456" becomes 12.34560, shown as "12.34"; "25000"
        // gives "2.50".
        return get2point(new BigDecimal(price).multiply(new BigDecimal("1.0E-4")));
    }

    public static String getPrice(String strPrice) {
        String dealPrice;
        if (!ValidateUtil.isEmpty(strPrice)) {
            // From 10000 upward the amount is shown through getValue with the 万 suffix. Smaller
            // amounts keep the raw text with 元, so "9999" gives "9999元".
            if (Double.parseDouble(strPrice) >= 10000) {
                dealPrice = getValue(strPrice) + "万";
            } else {
                dealPrice = strPrice + "元";
            }
        } else {
            dealPrice = "0元";
        }
        return dealPrice;
    }

    public static boolean isNumber(String str) {
        try {
            // Only text in int range counts: "1.5" and "2147483648" both return false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNull(Object obj) {//传递进去的参数如果为null，则返回true
        return (obj == null);
    }

    public static String getTime(int time, String strTime) {
        String dealTime;
        // The time argument is in seconds: 59 gives "59秒前", 3600 gives "1小时前". From 86400 upward
        // the first ten characters of strTime are shown instead.
        if (time < 60) {
            dealTime = time + "秒前";
        } else if (time < 60 * 60) {
            dealTime = time / 60 + "分钟前";
        } else if (time < 60 * 60 * 24) {
            dealTime = time / 60 / 60 + "小时前";
        } else {
            dealTime = strTime.substring(0, 10);
        }
        return dealTime;
    }

    public static String getTime(String reportTime, String type) {
        String strReportTime;
        String dateTime = "";
        // For "detail", the six characters starting at the first space are appended; these include
        // that space.
        if (type.equals("detail")) {
            dateTime = reportTime.substring(reportTime.indexOf(" "), reportTime.indexOf(" ") + 6);
        }
        // The year is omitted only when the first four characters equal the current year from
        // TimeUtils.
        if ((reportTime.substring(0, 4)).equals(TimeUtils.getCurrentYear())) {
            // Month digits are read at positions 5–6 and day digits at 8–9. A day's leading zero
            // is dropped only when the month also starts with 0, so a month from 10 to 12 keeps a
            // zero-padded day.
            if (reportTime.charAt(5) == '0') {
                if (reportTime.charAt(8) == '0') {
                    strReportTime = reportTime.charAt(6) + "月" + reportTime.charAt(9) + "日" + dateTime;
                } else {
                    strReportTime = reportTime.charAt(6) + "月" + reportTime.substring(8, 10) + "日" + dateTime;
                }
            } else {
                strReportTime = reportTime.substring(5, 7) + "月" + reportTime.substring(8, 10) + "日" + dateTime;
            }
        } else {
            if (reportTime.charAt(5) == '0') {
                if (reportTime.charAt(8) == '0') {
                    strReportTime = reportTime.substring(0, 4) + "年" + reportTime.charAt(6) + "月" + reportTime.charAt(9) + "日" + dateTime;
                } else {
                    strReportTime = reportTime.substring(0, 4) + "年" + reportTime.charAt(6) + "月" + reportTime.substring(8, 10) + "日" + dateTime;
                }
            } else {
                strReportTime = reportTime.substring(0, 4) + "年" + reportTime.substring(5, 7) + "月" + reportTime.substring(8, 10) + "日" + dateTime;
            }
        }
        return strReportTime;
    }

    public static String getDate(String reportTime) {
        String strReportTime;
        // Uses the same position rules and year test as getTime, but ends with 号 and never appends
        // a time.
        if ((reportTime.substring(0, 4)).equals(TimeUtils.getCurrentYear())) {
            if (reportTime.charAt(5) == '0') {
                if (reportTime.charAt(8) == '0') {
                    strReportTime = reportTime.charAt(6) + "月" + reportTime.charAt(9) + "号";
                } else {
                    strReportTime = reportTime.charAt(6) + "月" + reportTime.substring(8, 10) + "号";
                }
            } else {
                strReportTime = reportTime.substring(5, 7) + "月" + reportTime.substring(8, 10) + "号";
            }
        } else {
            if (reportTime.charAt(5) == '0') {
                if (reportTime.charAt(8) == '0') {
                    strReportTime = reportTime.substring(0, 4) + "年" + reportTime.charAt(6) + "月" + reportTime.charAt(9) + "号";
                } else {
                    strReportTime = reportTime.substring(0, 4) + "年" + reportTime.charAt(6) + "月" + reportTime.substring(8, 10) + "号";
                }
            } else {
                strReportTime = reportTime.substring(0, 4) + "年" + reportTime.substring(5, 7) + "月" + reportTime.substring(8, 10) + "号";
            }
        }
        return strReportTime;
    }

    public static StringBuilder ArrayToStr(ArrayList<String> list) {
        StringBuilder strBBrands = new StringBuilder();
        strBBrands.append("[");
        // Each element is wrapped in single quotes, with a comma after every element but the last:
        // ["a","b"] gives "['a','b']", and an empty list gives "[]".
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                strBBrands.append("'");
                strBBrands.append(list.get(i));
                strBBrands.append("'");
            } else {
                strBBrands.append("'");
                strBBrands.append(list.get(i));
                strBBrands.append("'");
                strBBrands.append(",");
            }
        }
        strBBrands.append("]");
        return strBBrands;
    }

    public static void backgroundAlpha(Activity context, float f) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Window alpha runs from 0 to 1, with 1 fully opaque; the attributes are written back
        // because changing lp alone does not update the window.
        lp.alpha = f;
        context.getWindow().setAttributes(lp);

    }

    public static <T> ArrayList<T> castList(Object obj, Class<T> clazz) {
        ArrayList<T> result = new ArrayList<T>();
        // Anything that is not a List returns null. An element of another class makes clazz.cast
        // throw ClassCastException, while null elements pass through as null.
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
            return result;
        }
        return null;
    }

    public static String getEmission(String emission) {
        String strEmission;
        // A missing value defaults to the 六 standard; any other text is prefixed with 国 as given.
        if (ValidateUtil.isEmpty(emission)) {
            strEmission = "国六";
        } else {
            strEmission = "国" + emission;
        }
        return strEmission;
    }

    public static String getString(String str) {
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        // Same grouping and whole-number rounding as addComma; non-numeric text throws
        // NumberFormatException.
        return decimalFormat.format(Double.parseDouble(str));
    }

}
