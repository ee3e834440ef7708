/*
 * Wraps the list of uploaded images for a private seller's car, each row pairing an image_type tag
 * with the image_url to show; it is read-only, with no setters.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Images already uploaded for a private seller's car.
 */
public class CarPicData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * image_type is left_before, drive, right_after or nameplate; others are ignored.
     */
    public static class DataBean {

        private String image_type;
        private String image_url;

        public String getImage_type() {
            return image_type;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
