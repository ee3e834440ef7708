/*
 * Holds a page of private-seller cars, one DataBean per car with its specs, QA flag, transfer
 * count, prices, bid price, two dates, and report and favourite flags. Only price and
 * is_collection have setters, so code can record a new bid or flip the favourite mark on a row in
 * place without fetching the page again.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Private-seller car list (home, search, subscriptions and favourites).
 */
public class HomeCarPersonalData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String car_num;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String exhaust_emission;
        private String logo_image;
        /**
         * An int flag, 1 meaning quality assured.
         */
        private int is_qa;
        /**
         * A count as an int, 0 when missing.
         */
        private int transfer_count;
        private String retail_price;
        private String guide_price;
        /**
         * polish_time and candidate_time start with "yyyy-MM-dd"; the first non-empty
         * one dates the row.
         */
        private String polish_time;
        /**
         * When polish_time is empty, candidate_time dates the row. Cutting either to its first ten
         * characters keeps the yyyy-MM-dd part, and a shorter string would make that cut throw.
         */
        private String candidate_time;
        private boolean is_report;
        /**
         * Text that must parse as a number when not empty; above 0 marks a bid.
         */
        private String price;
        private String expected_price;
        private boolean is_collection;

        public int getId() {
            return id;
        }

        public String getCar_num() {
            return car_num;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getMile() {
            return mile;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public int getIs_qa() {
            return is_qa;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public String getRetail_price() {
            return retail_price;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public String getPolish_time() {
            return polish_time;
        }

        public String getCandidate_time() {
            return candidate_time;
        }

        public boolean isIs_report() {
            return is_report;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Takes text, matching what parsing stores. For example, setting "8.5" parses to 8.5,
         * above 0, so the row counts as bid, while "0" leaves it unmarked.
         */
        public void setPrice(String price) {
            this.price = price;
        }

        public String getExpected_price() {
            return expected_price;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }
    }
}
