/*
 * Holds a response whose data array lists wholesale auction orders, one DataBean per order. Every
 * field has a getter and setter pair named after its snake_case key, so a setter-driven parser can
 * fill a row, and the whole row can later be read back after travelling as a serialized extra. The
 * list and the rows are plain mutable holders with no checks, so missing keys leave nulls, zeros
 * or false.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

/**
 * Wholesale auction orders. Also parsed with fastjson, which fills beans through their
 * setters, so every field has one.
 */
public class CarOrderData2 {

    /**
     * Null when the response has no data key, so callers must check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable because a row is passed to CarOrderDetailActivity as the "dataBean"
     * extra.
     */
    public static class DataBean implements Serializable {
        /**
         * Fixed so that a serialized row still reads back after unrelated edits to the class.
         * Change it only when the field layout changes incompatibly.
         */
        private static final long serialVersionUID = -7459671235719589202L;

        /**
         * Stays 0 if the key is missing, which cannot be told apart from a real id of 0.
         */
        private int id;
        private String brand;
        private String series;
        private String model;
        private String exhaust_emission;
        private String register_time;
        private String miles;
        private String thumb_image;
        private String guide_price;
        /**
         * 1 bidding, 2 won, 3 lost.
         */
        private int auction_status;
        /**
         * auction_price, like guide_price and miles, stays as the server's text. Parse it before
         * comparing or adding amounts.
         */
        private String auction_price;
        private String auction_create_time;
        /**
         * status is text while auction_status is an int, so the two must not be compared directly.
         */
        private String status;
        private String confirm_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getSeries() {
            return series;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public void setExhaust_emission(String exhaust_emission) {
            this.exhaust_emission = exhaust_emission;
        }

        public String getRegister_time() {
            return register_time;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public String getMiles() {
            return miles;
        }

        public void setMiles(String miles) {
            this.miles = miles;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public void setGuide_price(String guide_price) {
            this.guide_price = guide_price;
        }

        public int getAuction_status() {
            return auction_status;
        }

        public void setAuction_status(int auction_status) {
            this.auction_status = auction_status;
        }

        public String getAuction_price() {
            return auction_price;
        }

        public void setAuction_price(String auction_price) {
            this.auction_price = auction_price;
        }

        public String getAuction_create_time() {
            return auction_create_time;
        }

        public void setAuction_create_time(String auction_create_time) {
            this.auction_create_time = auction_create_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getConfirm_time() {
            return confirm_time;
        }

        public void setConfirm_time(String confirm_time) {
            this.confirm_time = confirm_time;
        }
    }
}
