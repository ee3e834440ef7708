/*
 * Wraps one page of purchase requests in a data list. A page with a null list carries no rows.
 * Each row is Serializable and holds its prices, quotation count and timing as sent.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

/**
 * Purchase requests (car needs), one page per response.
 */
public class CarNeedListData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable because a row is passed to CarNeedDetailActivity as the "dataBean"
     * extra.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 7553507098585928485L;

        private int id;
        private String car_brand;
        private String car_series;
        /**
         * The price bounds are kept as text, so they are shown as sent and never compared
         * numerically here.
         */
        private String min_price;
        private String max_price;
        private String describe;
        private String region;
        /**
         * Seconds since the request was created; past one day create_time is shown
         * instead.
         */
        private int timer;
        private String create_time;
        /**
         * Request state code; 0 when the key is missing.
         */
        private int status;
        /**
         * true once the latest quotation has been seen, so no red dot is shown.
         */
        private boolean last_quotation_view;
        /**
         * The number of quotations, kept as text.
         */
        private String quotation_num;
        private String mobile;

        public int getId() {
            return id;
        }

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

        public String getCreate_time() {
            return create_time;
        }

        public int getStatus() {
            return status;
        }

        public boolean isLast_quotation_view() {
            return last_quotation_view;
        }

        public String getQuotation_num() {
            return quotation_num;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
