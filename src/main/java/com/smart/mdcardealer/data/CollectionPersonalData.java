/*
 * Holds favourited private-seller cars. Each DataBean only wraps a UsedCarBean under used_car, so
 * every read goes through getUsed_car() first. The inner bean carries the car's number, region,
 * attributes, dates, mileage, logo and two prices. Everything is read-only.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Favourited private-seller cars; each row wraps the car under used_car.
 */
public class CollectionPersonalData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null if a row lacks used_car, and then getUsed_car().getId() throws, so readers should
         * check it first.
         */
        private UsedCarBean used_car;

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        public static class UsedCarBean {

            private int id;
            private String car_num;
            private boolean is_vip;
            private String region;
            private String car_attrs;
            private String register_time;
            private String mile;
            private String car_no_location;
            private String logo_image;
            /**
             * Text that must parse as a number when not empty; above 0 shows the
             * ordered mark.
             */
            private String price;
            /**
             * Kept apart from price. With price "0" and expected_price "12.5", the row has no
             * ordered mark, because only a price above 0 counts.
             */
            private String expected_price;

            public int getId() {
                return id;
            }

            public String getCar_num() {
                return car_num;
            }

            public boolean isIs_vip() {
                return is_vip;
            }

            public String getRegion() {
                return region;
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

            public String getCar_no_location() {
                return car_no_location;
            }

            public String getLogo_image() {
                return logo_image;
            }

            public String getPrice() {
                return price;
            }

            public String getExpected_price() {
                return expected_price;
            }
        }
    }
}
