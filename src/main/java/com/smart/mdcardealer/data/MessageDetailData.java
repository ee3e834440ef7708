/*
 * Holds a parsed response made of an errcode/errmsg pair and a list of message entries, each of
 * which may carry a nested params object. The envelope, the entry and the params are plain beans
 * linked by reference. A caller walks getData(), then each DataBean, then getParams(), and any
 * level can be null when the JSON leaves it out. Every field has both a getter and a setter, so
 * code can also build or change these objects by hand.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Parsed with fastjson, not Gson. fastjson fills private fields only through setters, so every
 * field has one.
 */
public class MessageDetailData {

    /**
     * Stays 0 when the key is absent, so a 0 here looks the same as a missing value.
     */
    private int errcode;
    private String errmsg;
    /**
     * The getter returns this same list instance, so adding to or removing from it changes this
     * object.
     */
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String eid;
        private String title;
        private String content;
        private String create_time;
        /**
         * Null when the entry has no params key, so check it before reading describe, amount or
         * company_balance.
         */
        private ParamsBean params;

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public static class ParamsBean {

            private String describe;
            /**
             * Kept as a double while company_balance is text, so it can go straight into
             * arithmetic. Printed as is, 12.5 shows as 12.5, not 12.50.
             */
            private double amount;
            /**
             * Text, so it keeps whatever decimals the server sent but must be parsed before any
             * sum or comparison.
             */
            private String company_balance;

            public String getDescribe() {
                return describe;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getCompany_balance() {
                return company_balance;
            }

            public void setCompany_balance(String company_balance) {
                this.company_balance = company_balance;
            }
        }
    }
}
