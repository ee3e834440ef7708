// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: the receiver an app subclasses
// to get push messages and command results. Written from the app's calls only (the five callbacks
// broadcast/MiReceiver overrides).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Without the MiPush service nothing sends this receiver a broadcast, so onReceive has nothing to
 * decode; the callbacks do nothing unless a subclass overrides them.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty body: MiPush's onReceive decodes the broadcast and calls the matching callback below,
     * which never happens here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
