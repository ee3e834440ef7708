// Stand-in for the Gnete UPBC cashier SDK (GnetePay), which no registry serves: its set-up. Written
// from the app's calls only (builder().createWXAPI). There is no WeChat SDK here, so the WeChat app id
// is only kept.
package com.gnete.upbc.cashier;

import android.content.Context;

public class GnetePayConfig {

    private static volatile String wxAppId;

    private GnetePayConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder createWXAPI(Context context, String appId) {
            wxAppId = appId;
            return this;
        }
    }
}
