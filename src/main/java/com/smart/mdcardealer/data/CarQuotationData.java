/*
 * Holds one page of the dealer's own quotations. Each row carries the quotation's id, price and
 * time, plus a nested PurchaseInfoBean for the purchase request it answers, so one row can show
 * both sides. All beans are read-only.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Quotations the dealer has made, one page per response.
 */
public class CarQuotationData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One of my quotations; id is the quotation id used to cancel it.
     */
    public static class DataBean {

        private int id;
        private String price;
        private String create_time;
        /**
         * Null if the key is absent, and then every request detail is missing, so readers should
         * check it first.
         */
        private PurchaseInfoBean purchase_info;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getCreate_time() {
            return create_time;
        }

        public PurchaseInfoBean getPurchase_info() {
            return purchase_info;
        }

        /**
         * The purchase request a quotation answers; timer is in seconds.
         */
        public static class PurchaseInfoBean {

            private String car_brand;
            private String car_series;
            /**
             * min_price and max_price are text, so a range check must parse both first.
             */
            private String min_price;
            private String max_price;
            private String describe;
            private String region;
            /**
             * An int, so the key must hold a whole number; a missing key reads as 0.
             */
            private int timer;
            private String mobile;

            public String getCar_brand() {
                return car_brand;
            }

            public String getCar_series() {
                return car_series;
            }

            public String getMin_price() {
                return min_price;
            }

            public String getMax_price() {
                return max_price;
            }

            public String getDescribe() {
                return describe;
            }

            public String getRegion() {
                return region;
            }

            public int getTimer() {
                return timer;
            }

            public String getMobile() {
                return mobile;
            }
        }
    }
}
