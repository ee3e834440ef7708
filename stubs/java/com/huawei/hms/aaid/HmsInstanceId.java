// Stand-in for Huawei Mobile Services (HMS Core push), which no registry serves. A push token comes
// from HMS Core on a Huawei device; there is none here, so getToken always fails with an
// ApiException, as it does on a device without HMS Core. Written from the app's calls only.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    /** This stand-in's own status codes. */
    private static final int STATUS_NO_APP_ID = 1;
    private static final int STATUS_NO_HMS_CORE = 2;

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(STATUS_NO_APP_ID, "no app id given");
        }
        throw new ApiException(STATUS_NO_HMS_CORE, "HMS Core is not available in this build");
    }
}
