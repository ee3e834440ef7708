package com.smart.mdcardealer.activity;

import android.content.Intent;

import com.smart.mdcardealer.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherOpensMainWithAgreementOverHomeList() {
        open(SplashActivity.class);
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = open(MainActivity.class, next);
        request("/muc/v6/cardealers/android/v2/used_car_list/");
        waitFor("the home list", () -> texts(main.getWindow().getDecorView()).toString().contains("宝马"));
        assertTrue(dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("同意"));
    }
}
