/*
 * Callback fired when a car's remove action is clicked, given the row position.
 */
package com.smart.mdcardealer.listener;

public interface CarRemoveListener {

    void onCarRemoveClick(int position);
}
