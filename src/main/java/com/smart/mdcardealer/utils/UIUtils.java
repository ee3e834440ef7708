/*
 * Shows short toasts from any thread, switching to the activity's UI thread. showToast reuses one
 * shared Toast and only swaps its text. showToast2 makes a new centred Toast each time, so it
 * never changes the shared one.
 */
package com.smart.mdcardealer.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐司提示。
 */
public class UIUtils {
    /**
     * One toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it. BaseActivity.onDestroy clears it, and the next call makes a new one.
     */
    public static Toast toast;

    public static void showToast(final Activity activity, final String msg) {
        if (activity == null) {
            // A null activity shows nothing, since its UI thread is needed to post the toast.
            return;
        }
        // Callers may be on a network or upload thread; the toast is shown on the UI thread.
        activity.runOnUiThread(() -> {
            if (toast == null) {
                // The application context is used, so the cached static toast keeps no reference
                // to the calling activity.
                toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
                // Set again on each reuse, so the shared toast always shows for the short
                // duration.
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        });
    }

    /**
     * 居中显示的吐司，每次新建，不复用 toast。
     */
    public static void showToast2(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // A separate toast so that setGravity applies only to this one and never moves the
            // shared one used by showToast.
            Toast centerToast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            centerToast.setGravity(Gravity.CENTER, 0, 0);
            centerToast.show();
        });
    }
}
