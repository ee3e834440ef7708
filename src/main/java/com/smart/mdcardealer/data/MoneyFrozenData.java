/*
 * Holds a list of frozen-money entries, each with a description, a time node, a numeric amount and
 * both car identifiers, inside the errcode/errmsg envelope.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class MoneyFrozenData {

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

        private String describe;
        private String time_node;
        /**
         * A double, unlike the String amounts in the other money responses, so a missing key reads
         * as 0.0.
         */
        private double amount;
        private String car_num;
        private String b2b_car_id;
        private String used_car_id;

        public String getDescribe() {
            return describe;
        }

        public String getTime_node() {
            return time_node;
        }

        public double getAmount() {
            return amount;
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
