/*
 * Checks and requests runtime permissions through the AndPermission library for one activity. The
 * constructor stores the activity in a static field that the static rationale listener and the
 * instance callbacks read. The most recently constructed instance therefore decides which activity
 * every later prompt appears on. Requests use code 100. A rationale is shown with
 * PermissionDialogUtil, which resumes or cancels the request, and a failure with a permanent
 * denial shows the same dialog offering the settings page.
 */
package com.smart.mdcardealer.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

public class PermissionUtils {
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity;

    /**
     * The default set checked by the no-argument checkPermission; the request methods take their
     * list from the caller instead.
     */
    private final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public PermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns false at the first permission not granted, so the result is true only when all six
     * are held.
     */
    public boolean checkPermission() {
        for (String str : NEEDED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, str) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 再次提示Alert
     */
    private static RationaleListener rationaleListener = (requestCode, rationale) -> {
        // 自定义对话框。
        PermissionDialogUtil.showPermissionDialog(mActivity, "permission1", rationale, null, null);
    };

    // 权限申请回调
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The code matches the one both request methods set. A denial that can still be asked
            // again shows nothing, while a never-ask-again denial opens the settings prompt, whose
            // SettingService uses its own code 1001.
            if (requestCode == 100) {
                if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                    SettingService setting = AndPermission.defineSettingDialog(PermissionUtils.mActivity, 1001);
                    PermissionDialogUtil.showPermissionDialog(mActivity, "permission2", null, setting, deniedPermissions);
                }
            }
        }
    };

    // requestCode用于区分不同的请求
    public void requestPermission(String[] deniedPermissions) {
        // Results arrive in the listener field above, which reacts only to failures; callers pass
        // the permissions to ask for, such as those checkPermission found missing.
        Request com = AndPermission.with(mActivity);
        com.requestCode(100);
        com.permission(deniedPermissions);
        ((Request) com).rationale(rationaleListener);
        ((Request) com).callback(listener);
        ((Request) com).start();
    }

//--------------------------------------------------------------------------

    public boolean checkPermission(String[] permissions) {
        // Same all-granted rule as the no-argument version, applied to the caller's list; an empty
        // array yields true.
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, str) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 请求权限
     */
    public void requestPermission(String[] deniedPermissions, PermissionListener listener) {
        // Results go to the caller's listener instead, so no settings prompt appears on permanent
        // denial unless that listener shows one; the rationale dialog still comes from the static
        // listener.
        Request com = AndPermission.with(mActivity);
        com.requestCode(100);
        com.permission(deniedPermissions);
        ((Request) com).rationale(rationaleListener);
        ((Request) com).callback(listener);
        ((Request) com).start();
    }
}
