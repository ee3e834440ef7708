/*
 * Runs the app inside one Robolectric test the way a launch would. It seeds shared preferences
 * from -Dstart.prefs, builds the launcher intent (or the named activity's intent) with optional
 * extras, and follows each activity the current one starts, for up to five hops. Each activity
 * gets 3000 ms to settle before the next one is taken. The last activity opened is reported: its
 * class, its texts, the dialogs still showing, the last toast, and a PNG that screenshot draws at
 * a fixed 1080×1920.
 */
package com.smart.mdcardealer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): the app as Android starts it, MyApplication and then the launcher activity of the
 * manifest (or -Dstart.activity with -Dstart.extras=k=v,n:int=1,...), against the backend stand-in. Each activity the
 * app starts in turn is opened too, until the screen settles; then it prints what the screen shows and writes
 * target/start.png. Not part of the test suite (surefire runs *Test classes); run it with -Dtest=Start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // start.prefs uses the same comma-separated k=v form as start.extras; "true" and "false"
        // become booleans, anything else a string, and items without '=' are skipped.
        SharedPreferences.Editor prefs = prefs().edit();
        for (String kv : System.getProperty("start.prefs", "").split(",")) {
            if (kv.contains("=")) {
                // Only the first '=' splits the item, so a value may itself contain '='; for
                // example a=b=c stores key a with value b=c.
                String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                if (v.equals("true") || v.equals("false")) {
                    prefs.putBoolean(k, Boolean.parseBoolean(v));
                } else {
                    prefs.putString(k, v);
                }
            }
        }
        // commit() writes synchronously, so the preferences are in place before the first activity
        // reads them.
        prefs.commit();

        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
                : new Intent().setClassName(app(), name);
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            if (kv.contains("=")) {
                // k=v gives a String extra, k:int=v an int one
                String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                if (k.endsWith(":int")) {
                    // The four characters of ":int" are cut off the key, so n:int=1 puts the int
                    // extra n = 1; a value that is not a number throws NumberFormatException.
                    intent.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(v));
                } else {
                    intent.putExtra(k, v);
                }
            }
        }
        Activity shown = null;
        // The five-hop cap stops a chain of screens that keep starting one another; the loop also
        // ends as soon as started() gives null, meaning the last screen started nothing.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            if (intent.getComponent() == null) {
                // e.g. a permission request of a library: the screen that asked stays up
                System.out.println("[start] not followed: " + intent);
                break;
            }
            // asSubclass makes a class name that is not an Activity fail here with
            // ClassCastException, instead of later inside build.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[start] opening " + type.getName() + " " + intent.getExtras());
            // setup() takes the activity through create, start and resume; the settle after it
            // lets posted work and network replies land before the next started intent is read.
            shown = build(type, intent).setup().get();
            settle(3000);
            intent = started();
        }
        System.out.println("[start] screen: " + shown.getClass().getName());
        System.out.println("[start] texts: " + texts(shown.getWindow().getDecorView()));
        // The isShowing check keeps only dialogs that are still up, out of all those the shadow
        // recorded as shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("[start] dialog " + d.getClass().getName() + ": " + texts(d.getWindow().getDecorView()));
            }
        }
        System.out.println("[start] last toast: " + toast());
        System.out.println("[start] screenshot: " + screenshot(shown, System.getProperty("start.png", "target/start.png")));
    }

    /** Draws the activity's window and, over it, every dialog that is up, into a PNG. */
    static String screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // layOut gives the decor view these sizes before drawing, so the views have real bounds on
        // the fixed canvas.
        int w = 1080, h = 1920;
        layOut(root, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                // Half-transparent black dims everything drawn so far behind each showing dialog.
                canvas.drawColor(0x80000000);
                View dv = d.getWindow().getDecorView();
                // Each dialog is laid out in 90% by 80% of the screen (972 by 1536 here), then the
                // translate centres it using the size it actually measured.
                layOut(dv, w * 9 / 10, h * 8 / 10);
                // save and restore undo the translate, so the next dialog is positioned from the
                // origin again.
                canvas.save();
                canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
