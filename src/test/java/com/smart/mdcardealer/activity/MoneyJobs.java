package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gnete.upbc.cashier.GnetePayPlugin;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.ProgressUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared start of the money and certification jobs (not a test class): a logged-in dealer on the Me tab,
 * with the profile given both as the cached user_info and as the stand-in's answer.
 */
public abstract class MoneyJobs extends AppTest {

    protected static final String PROFILE = "/muc/v6/cardealers/android/v2/profile/";

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        settle(300);
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Screens stay subscribed to the app's event bus until destroyed; the pay stand-in goes back to unpaid. */
    @After
    public void destroyScreens() {
        GnetePayPlugin.setResultForTests(null, null);
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or torn down by the app itself
            }
        }
        OPENED.clear();
    }

    /** A dealer profile answer: certification status, admin flag, available balance and frozen deposit. */
    protected static String profile(int status, boolean admin, String balance, String frozen) {
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"delivery_count\":0,\"completed_count\":0,\"e_contract\":0,"
                + "\"unread_msg\":0,\"cust\":{\"id\":1,\"name\":\"王磊\",\"mobile\":\"13800138000\",\"company\":\"北京鑫源二手车行\","
                + "\"region\":\"北京\",\"company_info\":{\"id\":1,\"name\":\"北京鑫源二手车行\",\"status\":" + status
                + ",\"is_admin\":" + admin + ",\"balance\":\"" + balance + "\",\"frozen_amount\":\"" + frozen
                + "\",\"total_amount\":\"" + new BigDecimal(balance).add(new BigDecimal(frozen)) + "\"}}}}";
    }

    /** A new user: logged in, nothing filled in, not certified. */
    protected static final String NEW_USER = "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"cust\":{\"id\":7,\"name\":\"\","
            + "\"mobile\":\"13900139000\",\"company\":\"\",\"region\":\"\",\"company_info\":{\"id\":0,\"status\":-1,\"is_admin\":false}}}}";

    protected static void logIn(String profile) {
        prefs().edit().putBoolean("isLogin", true).putString("login_token", "t1").putInt("user_id", 1)
                .putBoolean("has_show", true).putString("user_info", profile).commit();
        Backend.answer(PROFILE, profile);
    }

    /** Starts the app logged in with this profile and switches to the Me tab. */
    protected static MainActivity meTab(String profile) {
        logIn(profile);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_me).performClick();
        request(PROFILE);
        settle(500);
        while (started() != null) {
            // the start screens' own hops (none expected for a logged-in user)
        }
        return main;
    }

    /** Me tab → account row → balance screen, with both its requests answered. */
    protected static MoneyActivity moneyScreen(String profile) {
        MainActivity main = meTab(profile);
        main.findViewById(R.id.moneyLayout).performClick();
        MoneyActivity money = open(MoneyActivity.class, next(MoneyActivity.class));
        request("/withdrawal_check/");
        settle(300);
        return money;
    }

    /** The next started screen of this type; screens the app starts on the side (a permission prompt) are passed. */
    protected static Intent next(Class<? extends Activity> type) {
        for (Intent i; (i = started()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was started");
    }

    /** Answers the screen's picture-selector start with one picked image file. */
    protected static void pick(Activity screen, String name) {
        Intent picker = next(PictureSelectorActivity.class);
        try {
            File file = new File(app().getCacheDir(), name);
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            ArrayList<LocalMedia> list = new ArrayList<>();
            list.add(media);
            int before = Backend.requests().size();
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
            waitFor("the OSS upload of " + name,
                    () -> Backend.requests().stream().skip(before).anyMatch(r -> r.method.equals("PUT")));
            // the upload's callback takes down the screen's "正在上传..." dialog before it keeps the image URL
            waitFor("the upload's answer", () -> ProgressUtils.progressDialog == null);
            // PictureSelector ignores a second start within 800 ms of the last one, as a double tap
            settle(900);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected static List<String> shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    protected static List<String> shown(View view) {
        return texts(view);
    }
}
