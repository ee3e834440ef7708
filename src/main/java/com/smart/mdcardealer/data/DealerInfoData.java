/*
 * Holds one dealer company's storefront: company name, contact name and mobile, avatar and the
 * is_core flag. Read-only; a missing is_core reads as false and missing text fields as null, so
 * displays should handle both.
 */
package com.smart.mdcardealer.data;

/**
 * Storefront info of a dealer company.
 */
public class DealerInfoData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String company_name;
        private String name;
        private String mobile;
        private String avatar;
        private boolean is_core;

        public String getCompany_name() {
            return company_name;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isIs_core() {
            return is_core;
        }
    }
}
