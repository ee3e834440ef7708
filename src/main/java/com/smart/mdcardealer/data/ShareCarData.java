/*
 * Holds a list of shared cars inside the errcode/errmsg envelope. Each row has brand, series,
 * model, registration time, mileage, image, expected price and status as text, plus two int
 * fields, car_id and browsing_num.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class ShareCarData {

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

        /**
         * An int id that reads 0 when the key is missing, so 0 looks the same as an absent id.
         */
        private int car_id;
        private String car_brand;
        private String car_series;
        private String car_model;
        private String car_register_time;
        private String car_miles;
        private String car_image;
        /**
         * Reads 0 when absent, so a car with no count shows the same as one never viewed.
         */
        private int browsing_num;
        /**
         * Text, like car_miles, so sorting or adding by it needs parsing first.
         */
        private String car_expected_price;
        private String car_status;

        public int getCar_id() {
            return car_id;
        }

        public String getCar_brand() {
            return car_brand;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getCar_register_time() {
            return car_register_time;
        }

        public String getCar_miles() {
            return car_miles;
        }

        public String getCar_image() {
            return car_image;
        }

        public int getBrowsing_num() {
            return browsing_num;
        }

        public String getCar_expected_price() {
            return car_expected_price;
        }

        public String getCar_status() {
            return car_status;
        }
    }
}
