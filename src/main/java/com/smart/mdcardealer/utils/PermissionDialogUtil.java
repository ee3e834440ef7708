/*
 * Shows a custom permission prompt and routes the user's choice back to the permission library's
 * callbacks. The type string picks the wording. "permission1" is the rationale shown before asking
 * again. "permission2" is the go-to-settings prompt after a permanent denial, titled from the
 * first denied permission. The buttons call whichever of the Rationale and SettingService objects
 * is non-null, so a caller passes one and leaves the other null; either button then dismisses the
 * dialog.
 */
package com.smart.mdcardealer.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public class PermissionDialogUtil {

    public static void showPermissionDialog(Activity context, String type,
                                            Rationale rationale,
                                            SettingService setting,
                                            List<String> deniedPermissions) {
        View inflate = View.inflate(context, R.layout.permission_dialog, null);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        TextView tv_message = inflate.findViewById(R.id.tv_message);
        Button btn_ok = inflate.findViewById(R.id.btn_ok);
        Button btn_cancel = inflate.findViewById(R.id.btn_cancel);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.setView(inflate);
        builder.show();
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = builder.getWindow().getAttributes();
        // Only the width is forced, to 90% of the display; the height stays as the layout sizes
        // it.
        attributes.width = (int) (display.getWidth() * 0.9);
        builder.getWindow().setAttributes(attributes);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A type without "permission" sets no texts, leaving the layout's defaults; the message
        // view is hidden for both known types.
        if (type.contains("permission")) {
            tv_message.setVisibility(View.GONE);
            if (type.equals("permission1")) {
                tv_title.setText("权限未打开，请授予权限");
                btn_ok.setText("继续");
            } else if (type.equals("permission2")) {
                // Only the first denied permission picks the wording, so deniedPermissions must be
                // non-empty here; e.g. [CAMERA, READ_PHONE_STATE] gives the camera text. The two
                // storage and the two location permissions each share a text, and any other
                // permission gets the generic all-permissions text.
                switch (deniedPermissions.get(0)) {
                    case Manifest.permission.READ_PHONE_STATE:
                        tv_title.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“获取手机信息”权限");
                        break;
                    case Manifest.permission.CAMERA:
                        tv_title.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“相机”权限");
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        tv_title.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“读写手机存储”权限");
                        break;
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        tv_title.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开“定位”权限");
                        break;
                    default:
                        tv_title.setText("权限被禁止，请点击“去设置”，在“权限管理”中打开所有权限");
                        break;
                }
                btn_ok.setText("去设置");
            }
            btn_cancel.setText("取消");
        }


        // Cancel aborts the pending request through the rationale, or closes the settings path
        // without opening system settings.
        btn_cancel.setOnClickListener(v -> {
            if (rationale != null) {
                rationale.cancel();
            }
            if (setting != null) {
                setting.cancel();
            }

            builder.dismiss();
        });

        // The confirm button resumes the pending request, or for the settings prompt opens the
        // app's system settings page.
        btn_ok.setOnClickListener(v -> {
            if (rationale != null) {
                rationale.resume();
            }
            if (setting != null) {
                setting.execute();
            }

            builder.dismiss();
        });

    }
}
