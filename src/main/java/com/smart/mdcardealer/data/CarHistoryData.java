/*
 * Wraps the data list of published cars. Each row carries a status string, which picks how the row
 * is shown, and an audit status that only draft rows use.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Cars the private seller has published.
 */
public class CarHistoryData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String car_num;
        private String car_attrs;
        /**
         * Text as sent; nothing here parses it into a date.
         */
        private String register_time;
        /**
         * Kept as text, so no unit or number conversion happens here.
         */
        private String mile;
        private String car_no_location;
        private String logo_image;
        /**
         * PUBLISH-1, PUBLISH-2, DEAL, CONFIRM, FAIL or DRAFT. Callers switch on it, so
         * it must not be null.
         */
        private String status;
        /**
         * False when the key is missing.
         */
        private boolean is_evaluation;
        /**
         * Only read for DRAFT: 0 incomplete, 1 under review, 3 rejected.
         */
        private int audit_status;

        public int getId() {
            return id;
        }

        public String getCar_num() {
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

        public boolean isIs_evaluation() {
            return is_evaluation;
        }

        public int getAudit_status() {
            return audit_status;
        }
    }
}
