/*
 * A single object under data, not a list, so one response describes one car, and the store sits
 * one level deeper in shop_dict.
 */
package com.smart.mdcardealer.data;

/**
 * owner_detail 的返回：一辆已售车辆的交车信息（卖家、成交价、交车时间、门店）。
 */
public class DeliveryCarData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        /**
         * An int, so it reads 0 when the key is missing.
         */
        private int cust_user_id;
        private String create_time;
        private String price;
        private String delivery_time;
        private String status;
        private boolean is_evaluation;
        /**
         * Null if absent, and every store field is reached through it, so check it once before
         * reading the name, position or phone.
         */
        private ShopDictBean shop_dict;

        public String getName() {
            return name;
        }

        public int getCust_user_id() {
            return cust_user_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getPrice() {
            return price;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getStatus() {
            return status;
        }

        public boolean isIs_evaluation() {
            return is_evaluation;
        }

        public ShopDictBean getShop_dict() {
            return shop_dict;
        }

        public static class ShopDictBean {
            private String name;
            /**
             * Latitude and longitude arrive as text. Parse them to numbers before using them for a
             * map or a distance, and expect Double.parseDouble to throw on an empty string.
             */
            private String latitude;
            private String longitude;
            private String mobile;
            private String location;

            public String getName() {
                return name;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getMobile() {
                return mobile;
            }

            public String getLocation() {
                return location;
            }
        }
    }
}
