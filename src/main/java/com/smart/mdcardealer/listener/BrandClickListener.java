/*
 * Callback for a chosen series, receiving its id and name.
 */
package com.smart.mdcardealer.listener;

public interface BrandClickListener {

    void onBrandClick(int seriesId, String seriesName);
}
