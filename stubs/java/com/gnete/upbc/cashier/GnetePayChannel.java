// Stand-in for the Gnete UPBC cashier SDK (GnetePay), which no registry serves: the pay channels.
// Written from the app's calls only.
package com.gnete.upbc.cashier;

public enum GnetePayChannel {
    /** WeChat Pay. */
    WXPAY,
    /** Alipay. */
    ALIPAY,
    /** Gnete's own cashier page. */
    CASHIER
}
