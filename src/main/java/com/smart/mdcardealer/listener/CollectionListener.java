/*
 * Declares the callback a list uses to ask its page to collect or cancel a car.
 */
package com.smart.mdcardealer.listener;

/**
 * Callback for tapping the collect icon of a car. collected is the state before the tap: true
 * means the car is collected and should be cancelled, false that it should be collected.
 */
public interface CollectionListener {

    void updateCollection(int position, int carId, boolean collected);
}
