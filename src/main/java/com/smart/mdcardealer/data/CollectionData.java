package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Favourited cars (legacy list).
 */
public class CollectionData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String location;
        private String brand;
        private String series;
        private String model;
        private String expected_price;
        /**
         * Spelled without an underscore, unlike exhaust_emission elsewhere.
         */
        private String exhaustemission;
        private String register_time;
        private String miles;
        private String thumb_image;
        /**
         * "INVALID" marks a car that is no longer on offer.
         */
        private String status;
        private boolean is_collection;

        public int getId() {
            return id;
        }

        public String getLocation() {
            return location;
        }

        public String getBrand() {
            return brand;
        }

        public String getSeries() {
            return series;
        }

        public String getModel() {
            return model;
        }

        public String getExpected_price() {
            return expected_price;
        }

        public String getExhaustemission() {
            return exhaustemission;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getMiles() {
            return miles;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public String getStatus() {
            return status;
        }

        public boolean isIs_collection() {
            return is_collection;
        }
    }
}
