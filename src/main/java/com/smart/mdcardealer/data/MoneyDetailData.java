/*
 * Holds a list of money records inside the usual errcode/errmsg envelope. Each DataBean has only
 * getters and mixes an int id with text fields, including the amount and both car identifiers.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class MoneyDetailData {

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
         * An int, unlike the car ids below, so it reads 0 when the key is missing.
         */
        private int id;
        private String status;
        private String record_type;
        private String record_mode;
        /**
         * Text rather than a number, so parse it before any arithmetic.
         */
        private String amount;
        private String create_time;
        private String car_num;
        /**
         * Both b2b_car_id and used_car_id are kept, so a record can point at either kind of car,
         * and either one may be null.
         */
        private String b2b_car_id;
        private String used_car_id;

        public int getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getRecord_type() {
            return record_type;
        }

        public String getRecord_mode() {
            return record_mode;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getCar_num() {
            return car_num;
        }

        public String getB2b_car_id() {
            return b2b_car_id;
        }

        public String getUsed_car_id() {
            return used_car_id;
        }
    }
}
