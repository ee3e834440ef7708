/*
 * Holds one set of contract rows plus a total count, inside the errcode/errmsg envelope. total is
 * read separately from data, and nothing in this class ties it to the list's size.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class SignData {

    private int errcode;
    private String errmsg;
    private int total;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int used_car_id;
        /**
         * sales_mode, status and contract_type are int codes that read 0 when absent; nothing here
         * maps their values.
         */
        private int sales_mode;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String exhaust_emission;
        private String car_logo;
        /**
         * Text, so parse it before any arithmetic.
         */
        private String price;
        private int status;
        private int contract_type;
        /**
         * Null when the key is absent, so check it before formatting.
         */
        private String contracts_upload_time;

        public int getUsed_car_id() {
            return used_car_id;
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

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getCar_logo() {
            return car_logo;
        }

        public String getPrice() {
            return price;
        }

        public int getStatus() {
            return status;
        }

        public int getContract_type() {
            return contract_type;
        }

        public String getContracts_upload_time() {
            return contracts_upload_time;
        }
    }
}
