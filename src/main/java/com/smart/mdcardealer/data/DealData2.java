/*
 * Holds a list response: a total count, an error code and a message beside a list of DataBean
 * entries. Each entry has a price string, a creation time, an int id and one UsedCarBean with car
 * details and delivery and contract times. total is an int kept apart from the list, and nothing
 * here keeps it equal to data.size(). None of these types implement Serializable, unlike the
 * records in DealData, and each accessor reads or writes a single field.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class DealData2 {

    /**
     * Reads 0 when unset; setTotal accepts any int without checking it against the list.
     */
    private int total;
    private int errcode;
    private String errmsg;
    /**
     * Null until setData is called; getData returns the stored list itself, so caller changes to
     * it affect this object.
     */
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Stored as a String, so numeric use needs parsing: "8800" parses to 8800, while a null or
         * non-numeric string makes Integer.parseInt throw.
         */
        private String price;
        private UsedCarBean used_car;
        private String create_time;
        private int id;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        public void setUsed_car(UsedCarBean used_car) {
            this.used_car = used_car;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public static class UsedCarBean {

            /**
             * The setter takes a String, but getFinal_price is declared to return Object, so
             * callers get the String typed as Object and must cast it or call toString, guarding
             * against null first.
             */
            private String final_price;

            private String brand;
            private String car_series;
            private String car_model;
            private int car_num;
            private String logo_image;
            private String mile;
            /**
             * Kept as raw text, with no parsing or fixed set of values enforced here.
             */
            private String exhaust_emission;
            private int id;
            private String status;
            /**
             * actual_delivery_time and contracts_upload_time are raw strings, null when never set,
             * and nothing here parses or orders them.
             */
            private String actual_delivery_time;
            private String contracts_upload_time;
            private String car_attrs;
            /**
             * register_time, like the other time fields in this type, is a string with no format
             * check, so comparisons depend on the caller's parsing.
             */
            private String register_time;

            public Object getFinal_price() {
                return final_price;
            }

            public void setFinal_price(String final_price) {
                this.final_price = final_price;
            }

            public String getBrand() {
                return brand;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public String getCar_series() {
                return car_series;
            }

            public void setCar_series(String car_series) {
                this.car_series = car_series;
            }

            public String getCar_model() {
                return car_model;
            }

            public void setCar_model(String car_model) {
                this.car_model = car_model;
            }

            public int getCar_num() {
                return car_num;
            }

            public void setCar_num(int car_num) {
                this.car_num = car_num;
            }

            public String getLogo_image() {
                return logo_image;
            }

            public void setLogo_image(String logo_image) {
                this.logo_image = logo_image;
            }

            public String getMile() {
                return mile;
            }

            public void setMile(String mile) {
                this.mile = mile;
            }

            public String getExhaust_emission() {
                return exhaust_emission;
            }

            public void setExhaust_emission(String exhaust_emission) {
                this.exhaust_emission = exhaust_emission;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getActual_delivery_time() {
                return actual_delivery_time;
            }

            public void setActual_delivery_time(String actual_delivery_time) {
                this.actual_delivery_time = actual_delivery_time;
            }

            public String getContracts_upload_time() {
                return contracts_upload_time;
            }

            public void setContracts_upload_time(String contracts_upload_time) {
                this.contracts_upload_time = contracts_upload_time;
            }

            public String getCar_attrs() {
                return car_attrs;
            }

            public void setCar_attrs(String car_attrs) {
                this.car_attrs = car_attrs;
            }

            public String getRegister_time() {
                return register_time;
            }

            public void setRegister_time(String register_time) {
                this.register_time = register_time;
            }
        }
    }
}
