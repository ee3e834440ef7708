/*
 * Holds a page of search results inside the errcode/errmsg envelope, along with a current_time
 * value. current_time sits on the envelope, not on each row, so every row is measured against the
 * same time. Only current_time and each row's is_collection can be changed after parsing.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class SearchCarData {

    private int errcode;
    private String errmsg;
    /**
     * Text like auction_endtime below, so both must be parsed in the same format before a
     * remaining time can be worked out.
     */
    private String current_time;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        /**
         * An int here, while car_num is a String in the other responses, so values from the two
         * cannot be compared without conversion.
         */
        private int car_num;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String car_no_location;
        private String logo_image;
        private String status;
        private String auction_endtime;
        /**
         * Reads false when absent. The setter lets code flip the flag on the stored row without
         * parsing a new response.
         */
        private boolean is_collection;

        public int getId() {
            return id;
        }

        public int getCar_num() {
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

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public String getStatus() {
            return status;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }
    }
}
