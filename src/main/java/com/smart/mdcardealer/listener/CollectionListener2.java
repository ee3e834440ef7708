package com.smart.mdcardealer.listener;

/**
 * Marker of the search result page; it declares no callback of its own.
 */
public interface CollectionListener2 {

}
