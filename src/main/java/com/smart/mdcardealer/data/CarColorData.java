/*
 * The only bean here with setters, because it is filled in code rather than parsed.
 * color_resources stays 0 until it is set.
 */
package com.smart.mdcardealer.data;

/**
 * One paint colour choice, built locally rather than parsed: a name and the drawable id
 * of its swatch.
 */
public class CarColorData {

    private String color;
    private int color_resources;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getColor_resources() {
        return color_resources;
    }

    public void setColor_resources(int color_resources) {
        this.color_resources = color_resources;
    }
}
