/*
 * Pairs an icon reference with a display name for one payment-method row.
 */
package com.smart.mdcardealer.data;

/**
 * Built in code for the payment-method lists, not parsed from JSON.
 */
public class PayTypeData {

    /**
     * A String, so it can hold a URL or a resource name as text; nothing here turns it into an
     * image.
     */
    private String typeIcon;
    private String typeName;

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
