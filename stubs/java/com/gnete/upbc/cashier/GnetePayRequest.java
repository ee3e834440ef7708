// Stand-in for the Gnete UPBC cashier SDK (GnetePay), which no registry serves: one pay request.
// Written from the app's calls only (its two public fields).
package com.gnete.upbc.cashier;

public class GnetePayRequest {

    /** The order's pay URL handed out by the app's server (chnl_url). */
    public String chnlUrl;

    public GnetePayChannel payChannel;
}
