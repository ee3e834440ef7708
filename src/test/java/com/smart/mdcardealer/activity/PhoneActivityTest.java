/*
 * Tests the SMS login screen's phone field and next button. Digits are grouped 3-4-4 with spaces
 * as they are typed, and the button enables only at eleven digits. The screen moves on to the code
 * screen only with the privacy box ticked, and it passes the spaced number.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneActivityTest extends AppTest {

    /** The SMS login screen as the login gate opens it: the centre button of a first-time, logged-out user. */
    static PhoneActivity openFromLoginGate() {
        // has_show is committed before MainActivity opens, so the main screen starts in the state
        // in which the centre button reaches the login screen.
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.publish_car).performClick();
        return open(PhoneActivity.class, startedOf(PhoneActivity.class));
    }

    static void type(EditText field, String keys) {
        // Appending one character at a time lets the field's formatting run after each key, as
        // typing does; a single append of the whole string would be one change.
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void typedNumberGoesOnToTheCodeScreen() {
        PhoneActivity phone = openFromLoginGate();
        EditText input = phone.findViewById(R.id.phone);
        type(input, "13800138000");
        assertEquals("138 0013 8000", input.getText().toString());
        ((CheckBox) phone.findViewById(R.id.cb_privacy)).setChecked(true);
        phone.findViewById(R.id.next_button).performClick();

        Intent verify = startedOf(VerifyActivity.class);
        assertEquals("138 0013 8000", verify.getStringExtra("phone"));
    }

    @Test
    public void nextWaitsForElevenDigitsAndTheTickedPrivacyBox() {
        PhoneActivity phone = open(PhoneActivity.class);
        EditText input = phone.findViewById(R.id.phone);
        Button next = phone.findViewById(R.id.next_button);
        assertFalse(next.isEnabled());
        type(input, "1380013800");
        assertEquals("138 0013 800", input.getText().toString());
        assertFalse(next.isEnabled());
        // a mistyped digit can be taken back over the spaces
        for (int n = 0; n < 9; n++) {
            input.getText().delete(input.length() - 1, input.length());
        }
        // The nine deletions from "138 0013 800" remove seven digits and the two spaces, leaving
        // 138.
        assertEquals("138", input.getText().toString());
        type(input, "00138000");
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals("请勾选隐私权限", toast());
        assertNull(startedOf(VerifyActivity.class));
        phone.findViewById(R.id.phone_login_ll).performClick();
        // The count of two means the phone_login_ll tap raised a second toast, and the screen
        // stays open rather than finishing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(phone.isFinishing());
    }
}
