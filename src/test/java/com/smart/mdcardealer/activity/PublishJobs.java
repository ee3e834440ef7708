/*
 * Sets up, before each publish test, a certified dealer with photo permissions, and offers helpers
 * that drive PublishCarActivity the way a user would. The helpers cover picking photos through the
 * gallery's result, waiting for the upload signature and for every upload, and filling each form
 * field through its pickers and dialogs. Two helpers read private state (picList, uploader) by
 * reflection, so renaming either field fails only at run time, as an AssertionError. The wait in
 * uploaded only has a chance to finish after signed has returned, so tests call signed before
 * uploaded.
 */
package com.smart.mdcardealer.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.PublishPicData;

import org.junit.Before;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared start of the publish, garage, scan and share jobs (not a test class): a logged-in, certified dealer. */
public abstract class PublishJobs extends AppTest {

    /** Logged in and certified (the stand-in's profile, company status 1), storage and camera allowed. */
    @Before
    public void certifiedDealerWithPhotos() {
        certifiedDealer();
        allowPhotos();
        // Clearing started intents here means pickPhotos and chooseCity only ever see activities
        // this test starts.
        startedAll(); // drop what earlier tests started
    }

    /**
     * Taps the grid's add cell and answers the gallery (PictureSelector) it opens with these files, the way the
     * library returns its result: onActivityResult with PictureSelector.putIntentResult.
     */
    protected static void pickPhotos(PublishCarActivity publish, File... files) {
        RecyclerView grid = publish.findViewById(R.id.rv_pic);
        // Relies on the add cell being the grid's last laid-out child; with no photos yet it is
        // the only child.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_memberAdd).performClick();
        // The intent started for result by the add cell is the gallery's, and answerPicker replies
        // to it with the given files.
        answerPicker(publish, shadowOf(publish).getNextStartedActivityForResult().intent, files);
        // Gives the activity time to take the result and rebind the grid before the caller
        // inspects it.
        settle(100);
    }

    /** The photos of the form as the screen keeps them (path, OSS url once uploaded). */
    @SuppressWarnings("unchecked")
    protected static List<PublishPicData> photos(PublishCarActivity publish) {
        try {
            Field f = PublishCarActivity.class.getDeclaredField("picList");
            f.setAccessible(true);
            // Casts through List<?> because the field's generic type is not checked at compile
            // time; the list returned is the screen's own, so changing it changes the form.
            return (List<PublishPicData>) (List<?>) f.get(publish);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the form has its OSS signature (STS credentials), which photos need before they can upload. */
    protected static void signed(PublishCarActivity publish) {
        // The returned request is not inspected; the call only ties the wait to the form having
        // asked for its signature.
        request("/get_android_signature/");
        waitFor("the OSS signature", () -> {
            try {
                Field f = PublishCarActivity.class.getDeclaredField("uploader");
                f.setAccessible(true);
                // A non-null uploader is the only sign taken that the signature has arrived.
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
                // One photo without a url keeps the wait going; an empty photo list ends it at
                // once.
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
        // The lookup by VIN answers asynchronously, so the model name must appear before the other
        // fields are filled.
        waitFor("the car found by its VIN", () -> screen(publish).contains("奥迪 A4L"));
        publish.findViewById(R.id.et_car_register_time).performClick();
        // Each picker dialog is confirmed with whatever it preselects, through tv_select of the
        // latest dialog.
        dialog().findViewById(R.id.tv_select).performClick();
        type(publish, R.id.et_miles, "3.8");
        chooseCity(publish, R.id.et_location, "北京");
        chooseCity(publish, R.id.et_region, "杭州");
        type(publish, R.id.et_displacement, "2.0T");
        publish.findViewById(R.id.et_transfer_count).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        publish.findViewById(R.id.et_exhaust).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        // This option is set by a single tap on its layout and opens no dialog.
        publish.findViewById(R.id.layout_auto_g).performClick();
        chooseColour(publish, "黑色");
    }

    /**
     * Opens the city picker from the intent the field starts, waits for the list to contain the
     * city, taps it and lets the result return to the form.
     */
    protected static void chooseCity(PublishCarActivity publish, int field, String city) {
        publish.findViewById(field).performClick();
        Activity picker = open(com.smart.mdcardealer.sort.SortCityActivity.class, started());
        waitFor("the cities", () -> screen(picker).contains(city));
        tap(picker, city);
        settle(50);
    }

    protected static void chooseColour(PublishCarActivity publish, String colour) {
        publish.findViewById(R.id.et_paint_color).performClick();
        // The colour dialog needs a moment to show before dialog() can return it.
        settle(100);
        tap(dialog().getWindow().getDecorView(), colour);
        dialog().findViewById(R.id.tv_confirm).performClick();
    }
}
