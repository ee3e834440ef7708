/*
 * Holds a list of purchase requests inside the errcode/errmsg envelope. Every field has a getter,
 * but only price and my_quotation_id have setters. After the object is built, code outside can
 * therefore change just the quote fields on a row, while the request details stay as received.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class PurchaseListData {

    private int errcode;
    private String errmsg;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String car_brand;
        private String car_series;
        /**
         * min_price and max_price are text, so compare them only after parsing: as strings, "90"
         * is greater than "100".
         */
        private String min_price;
        private String max_price;
        private String describe;
        private String region;
        /**
         * An int that reads 0 when absent; nothing here says what unit it counts in.
         */
        private int timer;
        private String create_time;
        private String mobile;
        private String price;
        /**
         * Reads 0 when the key is missing, which is also the value a caller sees before
         * setMy_quotation_id is ever called.
         */
        private int my_quotation_id;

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

        public String getMobile() {
            return mobile;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getMy_quotation_id() {
            return my_quotation_id;
        }

        public void setMy_quotation_id(int my_quotation_id) {
            this.my_quotation_id = my_quotation_id;
        }
    }
}
