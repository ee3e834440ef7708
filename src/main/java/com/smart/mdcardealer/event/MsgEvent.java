/*
 * Pairs any message object with a string tag, both set once in the constructor and read-only
 * afterwards.
 */
package com.smart.mdcardealer.event;

public class MsgEvent {

    private String tag;

    private Object msg;

    public MsgEvent(Object msg, String tag) {
        this.msg = msg;
        this.tag = tag;
    }

    public Object getMsg() {
        return msg;
    }

    public String getTag() {
        return tag;
    }
}
