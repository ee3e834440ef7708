/*
 * Lists the quotations sellers sent for one purchase request, one DataBean each with the price,
 * time, seller company and mobile, a hidden flag and a numeric status. Read-only.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Quotations received for one purchase request.
 */
public class CarQuotationDetailData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String price;
        private String create_time;
        private String seller_company;
        private String seller_mobile;
        /**
         * A boolean that reads as false when the key is missing, so a row counts as not hidden
         * unless the server sends true.
         */
        private boolean hidden;
        /**
         * 2 marks the accepted quotation.
         */
        private int status;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getSeller_company() {
            return seller_company;
        }

        public String getSeller_mobile() {
            return seller_mobile;
        }

        public boolean isHidden() {
            return hidden;
        }

        public int getStatus() {
            return status;
        }
    }
}
