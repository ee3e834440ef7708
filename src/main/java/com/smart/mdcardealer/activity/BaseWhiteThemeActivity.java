/*
 * Gives screens an opaque white status bar with dark icons and keeps each instance registered in
 * ActivityCollector from onCreate to onDestroy. The bar is set up in onCreate, before a subclass
 * inflates its layout. onDestroy undoes the registration and resets the shared toast field.
 */
package com.smart.mdcardealer.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.smart.mdcardealer.utils.ActivityCollector;
import com.smart.mdcardealer.utils.UIUtils;

/**
 * Base of the screens with a white status bar and dark status-bar icons (TeamsActivity). Unlike
 * BaseActivity the status bar is not translucent. Screens are tracked in ActivityCollector as
 * BaseActivity does, so finishAll() closes them too.
 */
public class BaseWhiteThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the translucent flag stops content from drawing under the bar.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed, or setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // The light-status-bar flag exists only from API 23. Below that, the white bar keeps the
        // default icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        // UIUtils.toast is a shared static, so it is reset when any screen of this kind is
        // destroyed, whichever screen created it.
        if (UIUtils.toast != null) {
            UIUtils.toast = null;
        }
    }
}
