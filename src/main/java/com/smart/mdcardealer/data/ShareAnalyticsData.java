/*
 * Holds two counter pairs under data: browsing_history and browsing_user, each with a
 * statistics_num and a yesterday_num. The two nested classes have the same fields but are separate
 * types, so a helper written for one cannot take the other without an overload.
 */
package com.smart.mdcardealer.data;

public class ShareAnalyticsData {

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
         * Null when the key is absent, so check each object before reading its counters.
         */
        private BrowsingHistoryBean browsing_history;
        private BrowsingUserBean browsing_user;

        public BrowsingHistoryBean getBrowsing_history() {
            return browsing_history;
        }

        public BrowsingUserBean getBrowsing_user() {
            return browsing_user;
        }

        public static class BrowsingHistoryBean {

            /**
             * Ints that read 0 when absent, so a missing counter shows as zero rather than
             * failing.
             */
            private int statistics_num;
            private int yesterday_num;

            public int getStatistics_num() {
                return statistics_num;
            }

            public int getYesterday_num() {
                return yesterday_num;
            }
        }

        public static class BrowsingUserBean {

            private int statistics_num;
            private int yesterday_num;

            public int getStatistics_num() {
                return statistics_num;
            }

            public int getYesterday_num() {
                return yesterday_num;
            }
        }
    }
}
