/*
 * Holds a negotiable flag, contact and description text, and a whole-number price, with plain
 * getters and setters and no validation.
 */
package com.smart.mdcardealer.data;

public class WholesaleData {

    private boolean negotiable;
    private String contact;
    private String describe;
    /**
     * An int, so a fractional price cannot be stored; an unset price reads 0.
     */
    private int price;

    public boolean isNegotiable() {
        return negotiable;
    }

    public void setNegotiable(boolean negotiable) {
        this.negotiable = negotiable;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
