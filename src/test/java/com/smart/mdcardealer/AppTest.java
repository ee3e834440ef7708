package com.smart.mdcardealer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric against the backend stand-in (stubs/backend), which the
 * JVM reaches through the host names of stubs/backend/hosts. Helpers wait for the answers the way the app does:
 * by letting the main looper run. Conscrypt stays off: the stand-in's TLS runs in this JVM on the JDK's provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Each test starts as a new process would: the stand-in forgets earlier requests, and the app's static event
     * bus holds no screen of an earlier test.
     */
    @Before
    public void resetBackend() throws Exception {
        Backend.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Closes the screens that {@link #open} opened, as the system would when the test's process ends. */
    @After
    public void closeScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).close();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
        OPENED.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's one preferences file, as SharedPrefsUtil keeps it. */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("mdcardealer_config", 0);
    }

    /** Lets the main looper run for the given time, so that requests are answered and handled. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the main looper run until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; requests: " + Backend.requests());
            }
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the backend to see a request whose path ends so, and returns it. */
    protected static Backend.Request request(String pathSuffix) {
        waitFor("a request to " + pathSuffix, () -> Backend.last(pathSuffix) != null);
        return Backend.last(pathSuffix);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        controller.setup();
        settle(300);
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** The next activity the app started, or null. */
    protected static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the shown views under root, in layout order, hints of empty fields included. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
