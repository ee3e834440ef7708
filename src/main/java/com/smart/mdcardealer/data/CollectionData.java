package com.smart.mdcardealer.data;

/**
 * Favourited cars (legacy list): the same shape as the legacy home list.
 */
public class CollectionData extends HomeCarData {
}
