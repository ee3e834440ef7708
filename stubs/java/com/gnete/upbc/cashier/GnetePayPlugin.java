// Stand-in for the Gnete UPBC cashier SDK (GnetePay), which no registry serves. A billing stand-in
// that never completes a payment: every request comes back unpaid (cancelled). Written from the app's
// calls only (sendPayRequest); setResultForTests exists for tests and nothing in the app calls it.
package com.gnete.upbc.cashier;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * The pay result comes back to the app the way the app reads it (wxapi/AlipayActivity): as a
 * deep link whose query carries errCode and errStr, and only errStr "支付成功" counts as paid. The link
 * is {@code gnetepay://<app package>/result?errCode=...&errStr=...}, sent as ACTION_VIEW to the
 * app's own package; the activity that shows the result declares an intent-filter for it, e.g.
 * {@code <data android:scheme="gnetepay" android:host="com.smart.mdcardealer" android:path="/result"/>}.
 */
public class GnetePayPlugin {

    private static final String TAG = "GnetePayPlugin";

    /** Scheme and path of the result link. */
    private static final String RESULT_SCHEME = "gnetepay";
    private static final String RESULT_PATH = "result";

    /** The default answer: the user left the payment without paying. */
    private static final String CANCELLED_CODE = "-2";
    private static final String CANCELLED_TEXT = "支付取消";
    /** The answer to a request without an order URL or channel: nothing could be paid. */
    private static final String BAD_REQUEST_CODE = "-1";
    private static final String BAD_REQUEST_TEXT = "支付参数错误";

    private static volatile String testCode;
    private static volatile String testText;

    private GnetePayPlugin() {
    }

    /**
     * For tests only: makes the next requests answer with this errCode/errStr instead of the
     * cancelled answer (errStr "支付成功" reads as paid). null for either restores the default.
     */
    public static void setResultForTests(String errCode, String errStr) {
        testCode = errCode;
        testText = errStr;
    }

    public static void sendPayRequest(Activity activity, GnetePayRequest request) {
        String code = CANCELLED_CODE;
        String text = CANCELLED_TEXT;
        if (request == null || TextUtils.isEmpty(request.chnlUrl) || request.payChannel == null) {
            code = BAD_REQUEST_CODE;
            text = BAD_REQUEST_TEXT;
        } else if (testCode != null && testText != null) {
            code = testCode;
            text = testText;
        }
        Uri result = new Uri.Builder()
                .scheme(RESULT_SCHEME)
                .authority(activity.getPackageName())
                .appendPath(RESULT_PATH)
                .appendQueryParameter("errCode", code)
                .appendQueryParameter("errStr", text)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, result);
        intent.setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity of " + activity.getPackageName() + " handles " + result, e);
        }
    }
}
