/*
 * Holds the current user's profile, nested four levels deep. Under the envelope sit a DataBean of
 * counters, then a CustBean for the customer, and inside that vx_info and company_info. Reading a
 * value such as the balance means walking getData().getCust().getCompany_info().getBalance(), and
 * any link in that chain can be null when the JSON leaves it out. Every class has only getters, so
 * a changed profile needs a new parse.
 */
package com.smart.mdcardealer.data;

public class UserInfoData {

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

        /**
         * The four counters are ints that read 0 when absent, so a missing count shows up as 0.
         */
        private int delivery_count;
        private int completed_count;
        private int e_contract;
        private int unread_msg;
        /**
         * Null when the key is absent, and everything about the customer and company hangs off it.
         */
        private CustBean cust;

        public int getDelivery_count() {
            return delivery_count;
        }

        public int getCompleted_count() {
            return completed_count;
        }

        public int getE_contract() {
            return e_contract;
        }

        public int getUnread_msg() {
            return unread_msg;
        }

        public CustBean getCust() {
            return cust;
        }

        public static class CustBean {

            private int id;
            private String name;
            private String mobile;
            private String avatar;
            private String company;
            private String region;
            /**
             * Null when absent, so check it before reading vx_avatar or vx_nickname.
             */
            private VxInfoBean vx_info;
            /**
             * Null when absent. The balance, the verification fields and the document URLs are all
             * reached only through it.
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

            public String getCompany() {
                return company;
            }

            public String getRegion() {
                return region;
            }

            public VxInfoBean getVx_info() {
                return vx_info;
            }

            public CompanyInfoBean getCompany_info() {
                return company_info;
            }

            public static class VxInfoBean {

                private String vx_avatar;
                private String vx_nickname;

                public String getVx_avatar() {
                    return vx_avatar;
                }

                public String getVx_nickname() {
                    return vx_nickname;
                }
            }

            public static class CompanyInfoBean {

                private int id;
                private String name;
                /**
                 * An int code that reads 0 when absent; nothing here maps its values.
                 */
                private int status;
                /**
                 * A boolean, so a missing key reads false.
                 */
                private boolean is_admin;
                private String verify_tips;
                /**
                 * balance, frozen_amount and total_amount are text, so parse all three the same
                 * way before any arithmetic. As text they keep the server's decimals, such as
                 * "100.00".
                 */
                private String balance;
                private String frozen_amount;
                private String total_amount;
                /**
                 * The three URL fields are text only; nothing here fetches or checks them.
                 */
                private String id_card_url;
                private String id_card_back_url;
                private String business_license_url;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public int getStatus() {
                    return status;
                }

                public boolean isIs_admin() {
                    return is_admin;
                }

                public String getVerify_tips() {
                    return verify_tips;
                }

                public String getBalance() {
                    return balance;
                }

                public String getFrozen_amount() {
                    return frozen_amount;
                }

                public String getTotal_amount() {
                    return total_amount;
                }

                public String getId_card_url() {
                    return id_card_url;
                }

                public String getId_card_back_url() {
                    return id_card_back_url;
                }

                public String getBusiness_license_url() {
                    return business_license_url;
                }
            }
        }
    }
}
