// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves. There is no MiPush service to
// talk to, so commands are not sent and no command result ever reaches a PushMessageReceiver; the
// call is written to the SDK log. Written from the app's calls only.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    public static void setAlias(Context context, String alias, String category) {
        Logger.log("set-alias " + alias + " not sent: no MiPush service in this build");
    }
}
