/*
 * Pairs any result object with a string tag, both set once in the constructor and only read
 * afterwards.
 */
package com.smart.mdcardealer.event;

public class DataEvent {


    private String tag;

    private Object result;

    /**
     * The result comes first and the tag second.
     */
    public DataEvent(Object result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public Object getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
