/*
 * Holds the dealer's favourited wholesale cars, one DataBean per car with its specs, thumbnail,
 * order flag and status, and the wholesale price in a nested WholesaleInfoBean. All beans are
 * read-only, so changes to a row cannot be written back through them.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Favourited dealer (wholesale) cars.
 */
public class CollectionDealerData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String location;
        private String brand;
        private String series;
        private String model;
        /**
         * Read without a null check, so every row needs it.
         */
        private WholesaleInfoBean wholesale_info;
        private String exhaust_emission;
        private String register_time;
        private String miles;
        private String thumb_image;
        /**
         * Reads as false when missing, so a row counts as not ordered unless the server sends
         * true.
         */
        private boolean is_ordered;
        /**
         * status is text, not a numeric code.
         */
        private String status;

        public int getId() {
            return id;
        }

        public String getLocation() {
            return location;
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

        public WholesaleInfoBean getWholesale_info() {
            return wholesale_info;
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

        public boolean isIs_ordered() {
            return is_ordered;
        }

        public String getStatus() {
            return status;
        }

        public static class WholesaleInfoBean {

            /**
             * Price as text, reached through getWholesale_info().getPrice(), which throws a
             * NullPointerException if wholesale_info is null.
             */
            private String price;

            public String getPrice() {
                return price;
            }
        }
    }
}
