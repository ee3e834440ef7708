package com.smart.mdcardealer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.smart.mdcardealer.activity.CarOrderUpdateActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.ProgressUtils;
import com.smart.mdcardealer.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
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

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric against the backend stand-in (stubs/backend), which the
 * JVM reaches through the host names of stubs/backend/hosts. Helpers wait for the answers the way the app does:
 * by letting the main looper run. Conscrypt stays off: the stand-in's TLS runs in this JVM on the JDK's provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    /** The profile the Me tab asks for; the stand-in's sample answer is a certified admin dealer. */
    protected static final String PROFILE = "/muc/v6/cardealers/android/v2/profile/";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Each test starts as a new process would: the stand-in forgets earlier requests, and the app's statics hold
     * nothing of an earlier test: its event bus (screens of earlier tests would take this test's answers), shared
     * toast, progress dialog, admin flag and the my-bids list's listener, and PictureSelector's guard that ignores a start within 800 ms of the
     * last one as a double tap.
     */
    @Before
    public void newProcess() throws Exception {
        Backend.reset();
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DoubleUtils.class, "lastClickTime", 0L);
        UIUtils.toast = null;
        ProgressUtils.progressDialog = null;
        SessionManager.isAdmin = false;
        CarOrderUpdateActivity.setStatusChangeListener(null);
    }

    /** Closes the screens that {@link #build} made, as the system would when the test's process ends. */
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

    /** No request of the test carried a login token over plain http. */
    @After
    public void noTokenInClear() {
        for (Backend.Request r : Backend.requests()) {
            assertTrue("login token sent in clear: " + r, r.secure || r.token == null || r.token.isEmpty());
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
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

    /** The JSON body of the request the app sent to a path ending so (waits for it). */
    protected static JSONObject sent(String pathSuffix) throws JSONException {
        return new JSONObject(request(pathSuffix).body);
    }

    /** The bodies of every request so far whose path ends so, oldest first. */
    protected static List<String> bodies(String pathSuffix) {
        List<String> out = new ArrayList<>();
        for (Backend.Request r : Backend.requests()) {
            if (r.path.endsWith(pathSuffix)) {
                out.add(r.body);
            }
        }
        return out;
    }

    // The signed-in state

    /** The stand-in's sample answer for the path (as stored under stubs/backend/data). */
    protected static String sample(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("backend.data", "stubs/backend/data"),
                    path.replaceAll("^/|/$", "") + ".json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's profile answer: 王磊 (13800138000), admin of the certified (status 1) 北京鑫源二手车行. */
    protected static String profile() {
        return sample(PROFILE);
    }

    /** The stand-in's profile as staff member 刘洋 (13800138001) of the same company, not its admin, sees it. */
    protected static String staffMemberProfile() {
        return profile().replace("13800138000", "13800138001").replace("\"is_admin\": true", "\"is_admin\": false");
    }

    /**
     * Signed in as a login leaves the app (VerifyActivity: token, user id, the profile's phone), agreement
     * accepted, with this profile answer cached as user_info.
     */
    protected static void signIn(String profile) {
        Matcher mobile = Pattern.compile("\"mobile\":\\s*\"(\\d+)\"").matcher(profile);
        if (!mobile.find()) {
            throw new AssertionError("no mobile in " + profile);
        }
        prefs().edit().putBoolean("has_show", true).putBoolean("isLogin", true).putString("login_token", "t1")
                .putInt("user_id", 1).putString("phone", mobile.group(1)).putString("user_info", profile).commit();
    }

    /** Signed in with this profile, which the stand-in answers from now on too. */
    protected static void signInAnswered(String profile) {
        signIn(profile);
        Backend.answer(PROFILE, profile);
    }

    /** Signed in as the stand-in's certified dealer. */
    protected static void certifiedDealer() {
        signIn(profile());
    }

    /** Storage and camera allowed, as the photo pickers ask. */
    protected static void allowPhotos() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    // Screens

    /** The activity's controller, kept to be closed after the test. */
    protected static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return controller;
    }

    /** The activity created, started, resumed and shown, once its first answers are in; returns its controller. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = build(type, intent).setup();
        settle(300);
        return controller;
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** MainActivity with this tab (rb_home, rb_certification, rb_sell, rb_me) tapped. */
    protected static MainActivity openMain(int tab) {
        MainActivity main = open(MainActivity.class);
        main.findViewById(tab).performClick();
        return main;
    }

    /** MainActivity on the Me tab, once the tab's profile request is answered; what the app started is dropped. */
    protected static MainActivity meTab() {
        MainActivity main = openMain(R.id.rb_me);
        request(PROFILE);
        settle(500);
        startedAll();
        return main;
    }

    /** The Me tab, signed in with this profile, which the stand-in answers too. */
    protected static MainActivity meTab(String profile) {
        signInAnswered(profile);
        return meTab();
    }

    /** The screen a row of the Me tab starts, signed in with this profile (which the stand-in answers too). */
    protected static Intent meRow(String profile, int rowId) {
        meTab(profile).findViewById(rowId).performClick();
        Intent next = started();
        assertNotNull(next);
        return next;
    }

    /** The screen a row of the certified dealer's Me tab starts. */
    protected static Intent meRow(int rowId) {
        return meRow(profile(), rowId);
    }

    protected static <F extends Fragment> F fragment(Activity a, Class<F> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // Started activities

    /** The next activity the app started (the latest of those not looked at yet), or null. */
    protected static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Every activity started since the last look, oldest first. */
    protected static List<Intent> startedAll() {
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = started()) != null; ) {
            all.add(0, i);
        }
        return all;
    }

    /** The class name of the next started activity, or null. */
    protected static String startedClass() {
        Intent next = started();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The latest started activity of this type, or null; those started after it (a permission request) are passed. */
    protected static Intent startedOf(Class<?> type) {
        for (Intent i; (i = started()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** As {@link #startedOf}, which must have found one. */
    protected static Intent next(Class<?> type) {
        Intent next = startedOf(type);
        if (next == null) {
            throw new AssertionError("no " + type.getSimpleName() + " was started");
        }
        return next;
    }

    protected static <T extends Activity> T openNext(Class<T> type) {
        return open(type, next(type));
    }

    private static Intent checked(Intent intent, Class<?> type) {
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the intent names, as Android would, checking that it is of this type. */
    protected static <T extends Activity> T follow(Intent intent, Class<T> type) {
        return open(type, checked(intent, type));
    }

    /** Taps the view and returns the screen the app started for it, checking its class. */
    protected static Intent tap(View view, Class<?> type) {
        view.performClick();
        return checked(started(), type);
    }

    /** Taps the view and opens the screen the app started for it, checking its class. */
    protected static <T extends Activity> T tapAndOpen(View view, Class<T> type) {
        return open(type, tap(view, type));
    }

    // What the screen shows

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

    /** The texts of the activity's window. */
    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    protected static String screen(Activity a) {
        return texts(a).toString();
    }

    /** Measures and lays the view out at this width and at most this height, as a window of that size would. */
    protected static void layOut(View v, int width, int maxHeight) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), Math.max(v.getMeasuredHeight(), 1));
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

    /** The text of the activity's view with this id. */
    protected static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets the text of the activity's field with this id, as typing it would. */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The first shown text view under root whose text is exactly this one, or null. */
    protected static TextView find(View root, String text) {
        return find(root, t -> t.equals(text));
    }

    private static TextView find(View v, Predicate<String> match) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && match.test(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), match);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static TextView waitForText(View root, String what, Predicate<String> match) {
        TextView[] found = new TextView[1];
        waitFor(what, () -> (found[0] = find(root, match)) != null);
        return found[0];
    }

    /** Waits for a shown view under root whose text is exactly this one, and returns it. */
    protected static TextView waitForText(View root, String text) {
        return waitForText(root, "\"" + text + "\"", t -> t.equals(text));
    }

    /** Waits for a shown view under root whose text contains this part, and returns it. */
    protected static TextView waitForTextWith(View root, String part) {
        return waitForText(root, "a text with " + part, t -> t.contains(part));
    }

    protected static TextView waitForTextWith(Activity a, String part) {
        return waitForTextWith(a.getWindow().getDecorView(), part);
    }

    /** Clicks the view, or the nearest clickable view around it, as a finger on it would. */
    protected static void click(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the shown view whose text is exactly this one, once it is there. */
    protected static void tap(View root, String text) {
        click(waitForText(root, text));
        settle(100);
    }

    protected static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps the shown view whose text contains this part, once it is there. */
    protected static void tapTextWith(View root, String part) {
        click(waitForTextWith(root, part));
        settle(100);
    }

    protected static void tapTextWith(Activity a, String part) {
        tapTextWith(a.getWindow().getDecorView(), part);
    }

    /** The shown row of a list (one of its children) that holds this text. */
    protected static View rowWith(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The row at that adapter position of the list. */
    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Pictures

    /** A small image file in the app's cache, as the gallery hands one over. */
    protected static File photo(String name) {
        File file = new File(app().getCacheDir(), name);
        try {
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Answers the picture selector the screen started with these files picked, the way PictureSelector does. */
    protected static void answerPicker(Activity screen, Intent picker, File... files) {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File f : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(f.getPath());
            media.setRealPath(f.getPath());
            picked.add(media);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
