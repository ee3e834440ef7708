/*
 * Holds one page of delivery rows. Each DataBean has the car's ids, sales mode, attributes, dates,
 * mileage, logo, two prices and the voucher status. Read-only.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Cars waiting for or past delivery, one page per response.
 */
public class DeliveryData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        /**
         * An int, since DeliveryUpdateActivity reads the extra with getIntExtra.
         */
        private int car_num;
        /**
         * sales_mode is a bare int; 0 stands for a missing key as well as for any real 0 code.
         */
        private int sales_mode;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String logo_image;
        /**
         * confirm_price and final_price are separate texts, and neither is derived from the other
         * here, so a row may carry one without the other.
         */
        private String confirm_price;
        private String final_price;
        /**
         * BLANK, UPLOAD, AUDIT or REVOKE.
         */
        private String voucher_status;

        public int getId() {
            return id;
        }

        public int getCar_num() {
            return car_num;
        }

        public int getSales_mode() {
            return sales_mode;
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

        public String getLogo_image() {
            return logo_image;
        }

        public String getConfirm_price() {
            return confirm_price;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getVoucher_status() {
            return voucher_status;
        }
    }
}
