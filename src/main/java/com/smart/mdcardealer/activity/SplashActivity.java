/*
 * Forwards straight to MainActivity and finishes in the same onCreate. It never sets a layout and
 * does not stay on the back stack.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Launcher. It only opens MainActivity and closes itself: MainActivity shows the agreement and
 * drives login. Token expiry, logout and account cancellation restart the app here with no extras
 * after finishing every screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
