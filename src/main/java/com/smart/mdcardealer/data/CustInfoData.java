/*
 * Holds one staff account's profile: id, name, mobile, avatar, the admin flag, and the company
 * name nested in CompanyInfoBean. Read-only.
 */
package com.smart.mdcardealer.data;

/**
 * Profile of one staff account.
 */
public class CustInfoData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String mobile;
        private String avatar;
        /**
         * The server's key is id_admin (not is_admin); true for the company admin.
         */
        private boolean id_admin;
        /**
         * Null if absent, and getCompany_info().getName() then throws, so check it before reading
         * the company name.
         */
        private CompanyInfoBean company_info;

        public int getId() {
            return id;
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

        /**
         * Reads false when the key is missing, so an account counts as non-admin unless the server
         * sends true.
         */
        public boolean isId_admin() {
            return id_admin;
        }

        public CompanyInfoBean getCompany_info() {
            return company_info;
        }

        public static class CompanyInfoBean {

            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
