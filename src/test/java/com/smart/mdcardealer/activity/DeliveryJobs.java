package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Shared start of the delivery and e-contract jobs (not a test class): a logged-in, certified dealer on the Me tab. */
public abstract class DeliveryJobs extends AppTest {

    /** Logs in a certified admin dealer (the stand-in's profile answer as user_info), agreement accepted. */
    protected static void certifiedDealer() throws Exception {
        String profile = new String(Files.readAllBytes(Paths.get(
                "stubs/backend/data/muc/v6/cardealers/android/v2/profile.json")), StandardCharsets.UTF_8);
        prefs().edit().putBoolean("has_show", true).putBoolean("has_delete", true).putBoolean("isLogin", true)
                .putString("login_token", "t1").putString("user_info", profile).commit();
    }

    /** MainActivity, the Me tab, a tap on the given row: the screen the row starts. */
    protected static Intent meRow(int rowId) throws Exception {
        certifiedDealer();
        MainActivity main = open(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_main)).check(R.id.rb_me);
        request("/muc/v6/cardealers/android/v2/profile/");
        settle(200);
        while (started() != null) {
        }
        main.findViewById(rowId).performClick();
        Intent next = started();
        assertNotNull(next);
        return next;
    }

    /** Opens the screen the intent names, as Android would. */
    protected static <T extends Activity> T follow(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    protected static <F extends Fragment> F fragment(Activity a, Class<F> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown texts of a fragment's page. */
    protected static List<String> texts(Fragment f) {
        return texts(f.getView());
    }

    /** Waits until a shown view under root has exactly this text, and returns it. */
    protected static TextView view(View root, String text) {
        TextView[] found = new TextView[1];
        waitFor("\"" + text + "\"", () -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /** Taps the view showing the text, or its nearest clickable parent. */
    protected static void tap(View root, String text) {
        View v = view(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(100);
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The bodies of every request so far whose path ends so. */
    protected static List<String> bodies(String pathSuffix) {
        List<String> out = new ArrayList<>();
        for (Backend.Request r : Backend.requests()) {
            if (r.path.endsWith(pathSuffix)) {
                out.add(r.body);
            }
        }
        return out;
    }
}
