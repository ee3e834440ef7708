/*
 * Shows a small loading dialog with a message and keeps it in a public static field, so other code
 * can reach the same dialog later to dismiss it.
 */
package com.smart.mdcardealer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.smart.mdcardealer.R;

public class ProgressUtils {
    public static AlertDialog progressDialog;
    private AppCompatActivity activity;
    private String type;

    public static void setProgress(Activity activity, String message) {
        View inflate = View.inflate(activity, R.layout.progress_view, null);
        TextView tv_message = inflate.findViewById(R.id.message);
        tv_message.setText(message);

        // Each call replaces the static reference with a new dialog; this method never dismisses
        // the dialog it held before.
        progressDialog = new AlertDialog.Builder(activity).create();
        progressDialog.setView(inflate);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The back key can dismiss it. The width is set after showing to 30% of the display, e.g.
        // 324 px on a 1080 px screen.
        progressDialog.setCancelable(true);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = progressDialog.getWindow().getAttributes();
        attributes.width = (int) (display.getWidth() * 0.3);
        progressDialog.getWindow().setAttributes(attributes);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
