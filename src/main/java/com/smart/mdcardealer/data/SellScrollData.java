/*
 * Holds a list of short sale entries inside the errcode/errmsg envelope: brand, series, a date
 * note and a final price, all as text.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class SellScrollData {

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

        private String brand;
        private String car_series;
        private String date_note;
        /**
         * Kept as text, so it keeps the server's own formatting and needs parsing for any
         * arithmetic.
         */
        private String final_price;

        public String getBrand() {
            return brand;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getDate_note() {
            return date_note;
        }

        public String getFinal_price() {
            return final_price;
        }
    }
}
