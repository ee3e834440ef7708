/*
 * Wraps one data object of dealer counters. getData() is null when the response has no data key,
 * so callers must check it before reading the counters.
 */
package com.smart.mdcardealer.data;

/**
 * Business figures for the dealer data screens.
 */
public class AnalyticData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Counters default to 0 when a key is missing. "confrim_count" keeps the server's
     * spelling, since Gson matches keys by field name.
     */
    public static class DataBean {

        private int auction_count;
        private int confrim_count;
        private int fail_count;
        private int local_shelves_count;
        /**
         * Like the other counters, this is an int, so 0 also stands for a missing key.
         */
        private int auction_local_count;
        /**
         * Whole percent, e.g. 35 for 35%; it feeds the rate circle directly.
         */
        private int local_per;
        /**
         * Link to a QR code image, null when the key is absent.
         */
        private String qr_code_url;

        public int getAuction_count() {
            return auction_count;
        }

        public int getConfrim_count() {
            return confrim_count;
        }

        public int getFail_count() {
            return fail_count;
        }

        public int getLocal_shelves_count() {
            return local_shelves_count;
        }

        public int getAuction_local_count() {
            return auction_local_count;
        }

        public int getLocal_per() {
            return local_per;
        }

        public String getQr_code_url() {
            return qr_code_url;
        }
    }
}
