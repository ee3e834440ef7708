/*
 * Holds a car list page, one DataBean per car with its specs, asking price, status and favourite
 * flag. Only is_collection has a setter, so code can flip the favourite mark on a row in place
 * while every other field stays as parsed. CollectionData reuses this shape by extending it.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Car list (legacy home list).
 */
public class HomeCarData {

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
         * exhaustemission has no underscore, unlike exhaust_emission in the other car beans, so
         * the key it binds to differs too.
         */
        private String exhaustemission;
        private String register_time;
        private String miles;
        private String thumb_image;
        private String status;
        /**
         * Reads false when absent and is the one field here that can change after parsing.
         */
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

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }
    }
}
