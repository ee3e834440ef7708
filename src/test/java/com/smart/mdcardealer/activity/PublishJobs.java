package com.smart.mdcardealer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.PublishPicData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared start of the publish, garage, scan and share jobs (not a test class): a logged-in, certified dealer. */
public abstract class PublishJobs extends AppTest {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** Opens the activity as AppTest does, and keeps it to be destroyed after the test. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        settle(300);
        return controller;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** The screens stay subscribed to the app's event bus until destroyed, so that is done after each test. */
    @After
    public void destroyScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or torn down by the app itself
            }
        }
        OPENED.clear();
    }

    /** Logged in and certified (the stand-in's profile, company status 1), storage and camera allowed. */
    @Before
    public void certifiedDealer() throws IOException {
        String profile = new String(Files.readAllBytes(Paths.get("stubs/backend/data/muc/v6/cardealers/android/v2/profile.json")),
                StandardCharsets.UTF_8);
        prefs().edit().putBoolean("isLogin", true).putString("login_token", "t1").putBoolean("has_show", true)
                .putInt("user_id", 1).putString("phone", "13800138000").putString("user_info", profile).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        while (started() != null) {
            // drop what earlier tests started
        }
    }

    /** MainActivity with the Me tab shown and the profile answered. */
    protected static MainActivity meTab() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_me).performClick();
        request("/muc/v6/cardealers/android/v2/profile/");
        settle(300);
        while (started() != null) {
            // the Home tab's own starts
        }
        return main;
    }

    /** Clicks the nearest clickable view that shows this text. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A small photo file in the app's cache, as the gallery would hand it over. */
    protected static File photo(String name) throws IOException {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    /**
     * Taps the grid's add cell and answers the gallery (PictureSelector) it opens with these files, the way the
     * library returns its result: onActivityResult with PictureSelector.putIntentResult.
     */
    protected static void pickPhotos(PublishCarActivity publish, File... files) {
        RecyclerView grid = publish.findViewById(R.id.rv_pic);
        // PictureSelector ignores an opening within 800 ms of its last one (a static double-tap guard), and the
        // app's clock starts afresh in each test: the last opening is forgotten, as for taps far apart.
        try {
            Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_memberAdd).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(publish).getNextStartedActivityForResult();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File f : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(f.getPath());
            media.setRealPath(f.getPath());
            picked.add(media);
        }
        shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        settle(100);
    }

    /** The photos of the form as the screen keeps them (path, OSS url once uploaded). */
    @SuppressWarnings("unchecked")
    protected static List<PublishPicData> photos(PublishCarActivity publish) {
        try {
            Field f = PublishCarActivity.class.getDeclaredField("picList");
            f.setAccessible(true);
            return (List<PublishPicData>) (List<?>) f.get(publish);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the form has its OSS signature (STS credentials), which photos need before they can upload. */
    protected static void signed(PublishCarActivity publish) {
        request("/get_android_signature/");
        waitFor("the OSS signature", () -> {
            try {
                Field f = PublishCarActivity.class.getDeclaredField("uploader");
                f.setAccessible(true);
                return f.get(publish) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits until every photo of the form has its uploaded url. */
    protected static void uploaded(PublishCarActivity publish) {
        waitFor("the photos' upload", () -> {
            for (PublishPicData p : photos(publish)) {
                if (p.getUrl() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Fills every field of the form the way the user does, photos aside. */
    protected static void fillForm(PublishCarActivity publish) {
        type(publish, R.id.et_vin, "LFV3A28K8L3000021");
        request("/get_car_info_by_vin/");
        waitFor("the car found by its VIN", () -> screen(publish).contains("奥迪 A4L"));
        publish.findViewById(R.id.et_car_register_time).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        type(publish, R.id.et_miles, "3.8");
        chooseCity(publish, R.id.et_location, "北京");
        chooseCity(publish, R.id.et_region, "杭州");
        type(publish, R.id.et_displacement, "2.0T");
        publish.findViewById(R.id.et_transfer_count).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        publish.findViewById(R.id.et_exhaust).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        publish.findViewById(R.id.layout_auto_g).performClick();
        chooseColour(publish, "黑色");
    }

    protected static void chooseCity(PublishCarActivity publish, int field, String city) {
        publish.findViewById(field).performClick();
        Activity picker = open(com.smart.mdcardealer.sort.SortCityActivity.class, started());
        waitFor("the cities", () -> screen(picker).contains(city));
        tap(picker.getWindow().getDecorView(), city);
        settle(50);
    }

    protected static void chooseColour(PublishCarActivity publish, String colour) {
        publish.findViewById(R.id.et_paint_color).performClick();
        settle(100);
        tap(dialog().getWindow().getDecorView(), colour);
        dialog().findViewById(R.id.tv_confirm).performClick();
    }
}
