/*
 * Holds a single bill record inside an errcode/errmsg envelope; here data is one DataBean, not a
 * list. There are only getters, so nothing in this class changes the values once the object is
 * filled.
 */
package com.smart.mdcardealer.data;

public class MoneyBillData {

    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Every field is a String, including identifiers such as used_car_id and order_number, so they
     * can be passed on as text without conversion.
     */
    public static class DataBean {

        private String record_type;
        private String record_mode;
        /**
         * Kept as text, so a value such as "100.00" keeps its two decimals for display, but any
         * sum or comparison must parse it first.
         */
        private String amount;
        private String car_num;
        private String used_car_id;
        private String pay_type;
        private String withdraw_type;
        private String remark;
        private String create_time;
        private String order_number;

        public String getRecord_type() {
            return record_type;
        }

        public String getRecord_mode() {
            return record_mode;
        }

        public String getAmount() {
            return amount;
        }

        public String getCar_num() {
            return car_num;
        }

        public String getUsed_car_id() {
            return used_car_id;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getWithdraw_type() {
            return withdraw_type;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getOrder_number() {
            return order_number;
        }
    }
}
