/*
 * Pairs a string result with a string tag, both fixed at construction and only read afterwards.
 */
package com.smart.mdcardealer.event;

public class ResultEvent {

    private String tag;

    private String result;

    public ResultEvent(String result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
