/*
 * Holds the account check as data.data. The outer DataBean says whether unregistering is allowed,
 * and the inner DataBeanX gives the balance, the bidding car count and the sub-account count.
 */
package com.smart.mdcardealer.data;

/**
 * Result of check_account_data, read before unregistering an account.
 */
public class CheckCancelData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The account check nests a second "data" object inside the first. A nested class
     * can't share its enclosing class's name, hence DataBeanX.
     */
    public static class DataBean {

        /**
         * Defaults to false when the key is absent, the same value as an explicit refusal.
         */
        private boolean is_can_unregister;
        /**
         * Null if the inner object is missing, so read the balance and counts only after checking
         * it.
         */
        private DataBeanX data;

        public boolean isIs_can_unregister() {
            return is_can_unregister;
        }

        public DataBeanX getData() {
            return data;
        }

        /**
         * balance is text such as "0.00"; callers parse it as a double.
         */
        public static class DataBeanX {

            private String balance;
            private int bidding_car_count;
            private int sub_account_count;

            public String getBalance() {
                return balance;
            }

            public int getBidding_car_count() {
                return bidding_car_count;
            }

            public int getSub_account_count() {
                return sub_account_count;
            }
        }
    }
}
