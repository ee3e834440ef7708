/*
 * Exercises the app's MiPush receiver without naming its class: it is found through the manifest
 * by the receive action and built by reflection, as the system builds it. A clicked notification
 * carries a JSON payload. Its action picks the screen to open, while fr and eid are used to log
 * the opening, and a message without eid opens nothing. The registration result decides whether
 * the id is kept in prefs. MainActivity is also shown taking the opening intent and sending the
 * msglog request.
 */
package com.smart.mdcardealer.broadcast;

import android.content.Intent;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MiReceiverTest extends AppTest {

    /** The push receiver the manifest declares for MiPush's messages, made as the system makes it. */
    private static PushMessageReceiver receiver() throws Exception {
        Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app().getPackageName());
        // Takes the first receiver in this package that matches the action.
        String name = app().getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name;
        // Like the system, this needs a public no-argument constructor.
        return (PushMessageReceiver) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    private static MiPushMessage clicked(String content) {
        // Only the content, the JSON payload, differs between the clicks in these tests.
        return new MiPushMessage(content, null, "13800138000", null);
    }

    @Test
    public void clickedNotificationOpensTheAppAndLogsTheOpening() throws Exception {
        // Signs in so that the msglog request checked below carries the stored token t1.
        signIn(profile());
        ActivityController<MainActivity> main = start(MainActivity.class);
        receiver().onNotificationMessageClicked(app(), clicked("{\"action\":\"cust_auth\",\"fr\":\"mipush\",\"eid\":\"e7\"}"));
        Intent open = started();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The receiver starts the activity from a plain context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK; masking keeps other flags out of the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The running MainActivity receives the intent as a new intent. It then posts fr and eid
        // to msglog and selects the Home tab for the cust_auth action.
        main.newIntent(open);
        Backend.Request log = request("/mp/v1/msglog/");
        assertEquals("fr=mipush&eid=e7", log.body);
        assertEquals("t1", log.token);
        assertEquals(R.id.rb_home, ((android.widget.RadioGroup) main.get().findViewById(R.id.rg_main)).getCheckedRadioButtonId());
    }

    @Test
    public void carActionOpensThatCarAndAMessageWithoutEventIdNothing() throws Exception {
        PushMessageReceiver receiver = receiver();
        receiver.onNotificationMessageClicked(app(), clicked("{\"action\":\"car_on_b2b\",\"fr\":\"mipush\",\"eid\":\"e8\",\"car_id\":21}"));
        Intent car = started();
        assertEquals(CarDetailDealerActivity.class.getName(), car.getComponent().getClassName());
        // car_id arrives as an int extra, and eid is passed on to the detail screen.
        assertEquals(21, car.getIntExtra("car_id", -1));
        assertEquals("e8", car.getStringExtra("eid"));

        // The same car action without eid starts nothing, so started() returns null.
        receiver.onNotificationMessageClicked(app(), clicked("{\"action\":\"car_on_b2b\",\"fr\":\"mipush\",\"car_id\":21}"));
        assertNull(started());
    }

    @Test
    public void registrationIdIsKeptOnlyWhenRegisteringSucceeded() throws Exception {
        PushMessageReceiver receiver = receiver();
        // A non-zero result code is a failed registration and stores nothing; with 0, the id in
        // the list is kept under miId.
        receiver.onReceiveRegisterResult(app(), new MiPushCommandMessage("register", Collections.singletonList("reg-1"), 70000001L));
        assertNull(prefs().getString("miId", null));
        receiver.onReceiveRegisterResult(app(), new MiPushCommandMessage("register", Collections.singletonList("reg-2"), 0L));
        assertEquals("reg-2", prefs().getString("miId", null));
    }
}
