/*
 * Wraps one three-level map in a Serializable object. The getter returns the same map instance the
 * caller set.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Serializable holder so the nested detection-option map can travel in an Intent extra.
 */
public class SeriaMap implements Serializable {

    /**
     * LinkedHashMap is itself Serializable and keeps insertion order, so the key order at every
     * level survives serialization. A null map serializes too.
     */
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> map;

    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getMap() {
        return map;
    }

    public void setMap(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> map) {
        this.map = map;
    }
}
