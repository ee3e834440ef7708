/*
 * Callback for a collection click, with row position, car id and isCollection flag.
 */
package com.smart.mdcardealer.listener;

public interface CollectionClickListener {

    void onCollectionClick(int position, int carId, boolean isCollection);
}
