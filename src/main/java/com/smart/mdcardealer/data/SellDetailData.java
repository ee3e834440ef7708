/*
 * Holds a list of sold-car rows, each reduced to four text fields, inside the errcode/errmsg
 * envelope.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class SellDetailData {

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

        private String car_attrs;
        /**
         * Text, so format or add it up only after parsing. date_note is text as well and carries
         * no parsed date.
         */
        private String final_price;
        private String region;
        private String date_note;

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getRegion() {
            return region;
        }

        public String getDate_note() {
            return date_note;
        }
    }
}
