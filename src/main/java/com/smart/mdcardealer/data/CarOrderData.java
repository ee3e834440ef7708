/*
 * Wraps one bid order in a data object. The order holds the caller's offer and a nested used_car
 * with the car's own state and deal results. Any nested object can be null when its key is
 * missing.
 */
package com.smart.mdcardealer.data;

/**
 * Detail of one bid order (used_car_order_detail).
 */
public class CarOrderData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * id is the auction record id used to change or cancel the offer.
     */
    public static class DataBean {

        private int id;
        /**
         * The offer amount as text, shown as sent.
         */
        private String price;
        private String create_time;
        private UsedCarBean used_car;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getCreate_time() {
            return create_time;
        }

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        public static class UsedCarBean {

            /**
             * 1 or 2; any other value leaves the detail click without a target.
             */
            private int sales_mode;
            private String car_attrs;
            private String register_time;
            private String mile;
            private String logo_image;
            private String status;
            /**
             * The final deal price as text. It is null while the key is absent.
             */
            private String final_price;
            /**
             * Delivery time as text, null when the key is missing.
             */
            private String actual_delivery_time;

            public int getSales_mode() {
                return sales_mode;
            }

            public String getCar_attrs() {
                return car_attrs;
            }

            public String getRegister_time() {
                return register_time;
            }

            public String getMile() {
                return mile;
            }

            public String getLogo_image() {
                return logo_image;
            }

            public String getStatus() {
                return status;
            }

            public String getFinal_price() {
                return final_price;
            }

            public String getActual_delivery_time() {
                return actual_delivery_time;
            }
        }
    }
}
