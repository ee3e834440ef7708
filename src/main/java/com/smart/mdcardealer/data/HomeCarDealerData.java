/*
 * Holds a page of wholesale cars plus the server's current_time, which all rows share as the
 * reference clock for their bidding windows. Each DataBean carries specs, sales mode, optional
 * wholesale info, order and favourite flags, and the bidding start and end times as text. Only
 * current_time and is_collection can change after parsing.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Dealer (wholesale) car list.
 *
 * current_time is the server time; the list adapter advances it every second to drive
 * the countdowns, which is why it has a setter.
 */
public class HomeCarDealerData {

    /**
     * Text, not a number. Anything that advances it must parse it, add the seconds and write it
     * back through setCurrent_time in the same format, or it stops matching the bidding times it
     * is compared with.
     */
    private String current_time;
    private List<DataBean> data;

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String brand;
        private String series;
        private String model;
        private String guide_price;
        private String exhaust_emission;
        private String register_time;
        private String miles;
        private String thumb_image;
        /**
         * A bare int; 0 also stands for a missing key.
         */
        private int sales_mode;
        /**
         * May be null; callers check before reading it.
         */
        private WholesaleInfoBean wholesale_info;
        private boolean is_ordered;
        /**
         * Start and end are text like current_time, so a row's remaining time is the end minus
         * current_time once both are parsed the same way. For example, an end at 10:00:30 with
         * current_time 10:00:00 leaves 30 seconds.
         */
        private String bidding_start_time;
        private String bidding_end_time;
        private boolean is_collection;

        public int getId() {
            return id;
        }

        public String getBrand() {
            return brand;
        }

        public String getSeries() {
            return series;
        }

        public String getModel() {
            return model;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getMiles() {
            return miles;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public int getSales_mode() {
            return sales_mode;
        }

        public WholesaleInfoBean getWholesale_info() {
            return wholesale_info;
        }

        public boolean isIs_ordered() {
            return is_ordered;
        }

        public String getBidding_start_time() {
            return bidding_start_time;
        }

        public String getBidding_end_time() {
            return bidding_end_time;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        public static class WholesaleInfoBean {

            private boolean negotiable;

            public boolean isNegotiable() {
                return negotiable;
            }
        }
    }
}
