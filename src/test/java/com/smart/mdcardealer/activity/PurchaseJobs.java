package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Shared start of the purchase jobs (not a test class): a certified dealer opens the Sell tab's 求购大厅. */
public abstract class PurchaseJobs extends AppTest {

    /** Activities of earlier tests stay registered on the default EventBus and keep the shared toast: start afresh. */
    @Before
    public void freshBusAndToast() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        UIUtils.toast = null;
    }

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** Opens the activity as AppTest does, and keeps it to be destroyed after the test. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        settle(300);
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Screens left open keep their windows, timers and subscriptions into the next test: close them. */
    @After
    public void destroyScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen the app already finished
            }
        }
        OPENED.clear();
    }

    /** Logs in a certified dealer (the stand-in's profile answer as user_info). */
    protected static void certifiedDealer() throws Exception {
        String profile = new String(Files.readAllBytes(Paths.get(
                "stubs/backend/data/muc/v6/cardealers/android/v2/profile.json")), StandardCharsets.UTF_8);
        prefs().edit().putBoolean("has_show", true).putBoolean("has_delete", true).putBoolean("isLogin", true)
                .putString("login_token", "t1").putString("phone", "13800138000").putString("user_info", profile).commit();
    }

    /** MainActivity, Sell tab, tap 求购大厅: the hall as the app opens it. */
    protected static CarHallActivity openHall() throws Exception {
        certifiedDealer();
        MainActivity main = open(MainActivity.class);
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        tabs.check(R.id.rb_sell);
        settle(200);
        main.findViewById(R.id.sell_publish_hall_layout).performClick();
        Intent next = started();
        while (next != null && !CarHallActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = started();
        }
        assertEquals(CarHallActivity.class.getName(), next.getComponent().getClassName());
        return open(CarHallActivity.class, next);
    }

    /** Taps the view and opens the activity the app started for it. */
    protected static <T extends Activity> T tapAndOpen(View view, Class<T> type) {
        view.performClick();
        Intent next = started();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** The texts of the activity's window, laid out on a tall screen so that every list row is bound. */
    protected static String screen(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return texts(root).toString();
    }

    /** The row view at the adapter position of the list with that id, once the screen is laid out. */
    protected static View row(Activity a, int listId, int position) {
        screen(a);
        return ((androidx.recyclerview.widget.RecyclerView) a.findViewById(listId))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /** The JSON body of the request the app sent to a path ending so (waits for it). */
    protected static org.json.JSONObject sent(String pathSuffix) throws Exception {
        return new org.json.JSONObject(request(pathSuffix).body);
    }

    /** Taps the first shown text equal to the given one, as a user does: the nearest clickable view around it. */
    protected static void tapText(Activity a, String text) {
        screen(a);
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " on " + screen(a));
        }
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The texts of the latest dialog. */
    protected static String dialogTexts() {
        return texts(dialog().getWindow().getDecorView()).toString();
    }
}
