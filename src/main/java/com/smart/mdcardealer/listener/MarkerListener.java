/*
 * Declares no methods, so implementing it adds only the type.
 */
package com.smart.mdcardealer.listener;

public interface MarkerListener {

}
