/*
 * Holds a recharge response whose useful values sit two levels down, under data and then order.
 * Both getData() and getOrder() can be null, so a caller checks each before reading chnl_url or
 * mer_no.
 */
package com.smart.mdcardealer.data;

public class RechargeData {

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

    public static class DataBean {

        private OrderBean order;

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {

            /**
             * Text returned as received; nothing here checks its form.
             */
            private String chnl_url;
            private String mer_no;

            public String getChnl_url() {
                return chnl_url;
            }

            public String getMer_no() {
                return mer_no;
            }
        }
    }
}
