// Stand-in for the JiGuang one-click-login SDK (JVerification), which no registry serves. One-click
// login needs the operators' gateways and JiGuang's servers, so here it reports itself unavailable:
// checkVerifyEnable and isInitSuccess are false, init answers with a failure code and loginAuth
// answers with a failure code, so the app takes its SMS-code way. Written from the app's calls only.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    /** Code init answers with: the SDK could not start (this stand-in's own failure code). */
    private static final int CODE_INIT_FAILED = -1;
    /**
     * Code loginAuth answers with: no login token could be had. The app treats 6000 as success and
     * 6002/6004 specially; anything else sends it to the SMS-code screen.
     */
    private static final int CODE_LOGIN_FAILED = -1;
    private static final String UNAVAILABLE = "one-click login is not available in this build";

    private JVerificationInterface() {
    }

    /**
     * Empty; the SDK's own call switches its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_INIT_FAILED, UNAVAILABLE);
        }
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        if (listener != null) {
            listener.onResult(CODE_LOGIN_FAILED, UNAVAILABLE, null);
        }
    }

    /** No authorisation page is ever open, so there is nothing to close. */
    public static void dismissLoginAuthActivity() {
    }
}
