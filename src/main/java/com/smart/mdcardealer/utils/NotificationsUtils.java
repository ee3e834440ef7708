/*
 * Answers whether the app may post notifications, and shows a status dialog about dealer
 * certification. The two checks fall back in opposite ways. areNotificationsEnabled picks an API
 * by platform level and assumes enabled whenever it cannot tell. isNotificationEnabled always goes
 * through app-ops reflection and assumes disabled when that fails. Both reflective paths find the
 * hidden checkOpNoThrow method and the OP_POST_NOTIFICATION constant by the names held in the two
 * string fields. showStateDialog does not use them; it builds, sizes and fills a dialog from a
 * state code.
 */
package com.smart.mdcardealer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CertificationActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationsUtils {
    /**
     * These names reach hidden AppOpsManager members by reflection; if a platform lacks them, the
     * lookups throw and each check catches the exception.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * On API 24 and up the support library answers directly. On 19 to 23 the app-ops code for
     * posting notifications is checked for this app's uid and package. Below 19 nothing is checked
     * and the result is true.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class appOpsClass;
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(NotificationsUtils.CHECK_OP_NO_THROW, Integer.TYPE, Integer
                        .TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(NotificationsUtils.OP_POST_NOTIFICATION);
                // The op constant is static, so the argument to get is ignored; the boxed int it
                // holds is the op code passed first to checkOpNoThrow.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Any mode other than MODE_ALLOWED, such as ignored or errored, counts as
                // disabled.
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                // Any lookup or invocation failure returns true, so an unknown state is treated as
                // enabled.
                return true;
            }
        }
        return true;
    }

    /**
     * Unlike areNotificationsEnabled, this has no level check, hence the lint suppression, since
     * AppOpsManager needs API 19; any exception prints its stack trace and yields false.
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 展示状态弹框
     */
    public static void showStateDialog(Activity context, int State) {
        // State 1 asks the user to certify as a dealer, 2 says certification is under review, and
        // 3 says trade vouchers must be uploaded; any other value leaves the texts and icon as the
        // layout defines them.
        View inflate = View.inflate(context, R.layout.state_dialog, null);
        ImageView iv_close = inflate.findViewById(R.id.iv_close);
        ImageView iv_icon = inflate.findViewById(R.id.iv_icon);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        TextView tv_top_title = inflate.findViewById(R.id.tv_top_title);
        TextView tv_action = inflate.findViewById(R.id.tv_action);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.setView(inflate);
        builder.show();
        // The window attributes are read and changed only after show. Height is fixed at 245 dp
        // and width is 90% of the display, e.g. 972 px on a 1080 px wide screen.
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = builder.getWindow().getAttributes();
        attributes.height = DensityUtils.dpTopx(context, 245f);
        attributes.width = (int) (display.getWidth() * 0.9);
        builder.getWindow().setAttributes(attributes);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (State == 1) {
            tv_top_title.setVisibility(View.GONE);
            tv_title.setText("啊哦~ 通过车商认证后才能出价");
            iv_icon.setImageResource(R.mipmap.ic_is_certification);
            tv_action.setText("立即认证车商");
        } else if (State == 2) {
            tv_top_title.setVisibility(View.VISIBLE);
            tv_title.setText("小美会尽快给您审核身份，请耐心等候");
            tv_top_title.setText("啊哦~ 通过车商认证后才能出价");
            iv_icon.setImageResource(R.mipmap.ic_is_certification);
            tv_action.setText("知道了");
        } else if (State == 3) {
            tv_top_title.setVisibility(View.VISIBLE);
            tv_title.setText("上传审核通过后才可继续出价哦");
            tv_top_title.setText("您有10个交易未上传凭证");
            iv_icon.setImageResource(R.mipmap.ic_no_certification);
            tv_action.setText("去上传凭证");
        }

        iv_close.setOnClickListener(v -> builder.dismiss());
        // Only state 1 navigates, opening CertificationActivity before dismissing; in every other
        // state the action button just dismisses, like the close icon.
        tv_action.setOnClickListener(v -> {
            if (State == 1) {
                context.startActivity(new Intent(context, CertificationActivity.class));
            }
            builder.dismiss();
        });
    }


}
