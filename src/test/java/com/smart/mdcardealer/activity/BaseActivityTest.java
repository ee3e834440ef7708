/*
 * Checks the Me tab's login gate by listing what each tap starts. names turns each started intent
 * into its short class name, or into its action when the intent has no component, joined by
 * spaces. The first gated tap must request the phone permission, open SMS login and store
 * hasRequest; a second gated tap must open SMS login alone.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaseActivityTest extends AppTest {

    private static String names(List<Intent> started) {
        StringBuilder out = new StringBuilder();
        for (Intent i : started) {
            // getShortClassName drops the package prefix, giving the leading-dot form such as
            // .activity.PhoneActivity that the assertions compare against.
            out.append(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction()).append(' ');
        }
        return out.toString().trim();
    }

    /** One-click login is unavailable here (no operator gateway), so the Me tab's login gate falls back to SMS login. */
    @Test
    public void loginGateAsksForThePhonePermissionOnceAndFallsBackToSmsLogin() {
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = openMain(R.id.rb_me);
        main.findViewById(R.id.settingsLayout).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS .activity.PhoneActivity", names(startedAll()));
        // The second tap below depends on this stored flag, and must open SMS login without asking
        // for the permission again.
        assertTrue(prefs().getBoolean("hasRequest", false));

        main.findViewById(R.id.collectionLayout).performClick();
        assertEquals(".activity.PhoneActivity", names(startedAll()));
    }
}
