/*
 * Holds a price list split into two bid lists plus an auction_minute value, inside the
 * errcode/errmsg envelope. FirstLiatBean and SecondListBean have the same five fields but are
 * separate types. Code that renders both lists must therefore handle each type on its own or copy
 * between them.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class PriceListData {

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
         * Text, so parse it before using it as a number of minutes.
         */
        private String auction_minute;
        private List<FirstLiatBean> first_list;
        private List<SecondListBean> second_list;

        public String getAuction_minute() {
            return auction_minute;
        }

        public List<FirstLiatBean> getFirst_list() {
            return first_list;
        }

        public List<SecondListBean> getSecond_list() {
            return second_list;
        }

        public static class FirstLiatBean {

            private String name;
            /**
             * Price is text, so sorting rows by it needs parsing first. Compared as strings, "900"
             * comes after "1000".
             */
            private String price;
            private String replace_reason;
            /**
             * The bean getter name follows the field name, so this boolean gets isIs_owner(), with
             * the "is" prefix twice.
             */
            private boolean is_owner;
            private String deal_time;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getReplace_reason() {
                return replace_reason;
            }

            /**
             * Reads false when the key is absent, so a missing flag looks the same as "not the
             * owner".
             */
            public boolean isIs_owner() {
                return is_owner;
            }

            public String getDeal_time() {
                return deal_time;
            }
        }

        public static class SecondListBean {

            private String name;
            private String price;
            private String replace_reason;
            private boolean is_owner;
            private String deal_time;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getReplace_reason() {
                return replace_reason;
            }

            public boolean isIs_owner() {
                return is_owner;
            }

            public String getDeal_time() {
                return deal_time;
            }
        }
    }
}
