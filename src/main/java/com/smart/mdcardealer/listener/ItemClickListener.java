/*
 * Callback with a clicked row's position, which VoucherAdapter calls on row clicks.
 */
package com.smart.mdcardealer.listener;

public interface ItemClickListener {

    void onItemClick(int position);

}
