// Stand-in for the JiGuang push SDK (JPush), which no registry serves. Push needs JiGuang's servers,
// so nothing is ever registered or delivered here: the calls only keep the local state they would
// change (stopped or not, the alias asked for), and the registration id stays empty. Written from the
// app's calls only.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile boolean stopped;
    private static volatile String alias;

    private JPushInterface() {
    }

    /**
     * Empty; the SDK's own call switches its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    /** Asks for an alias; sequence only matches the (never sent) server answer to the request. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Empty: this device never registered with the push server. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
