/*
 * Callback reporting which index position was selected.
 */
package com.smart.mdcardealer.listener;

public interface IndexListener {

    void onIndexSelected(int position);
}
