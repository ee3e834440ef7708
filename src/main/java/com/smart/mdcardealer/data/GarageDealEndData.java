/*
 * Wraps a single sold-car record: status fields plus one DataBean holding prices, sale time,
 * seller details and two nested objects, a CarInfoBean with a short car summary and an
 * OrderInfoBean with buyer details. Each type is a plain holder whose getters return what was last
 * set, or null for references never set. DataBean repeats nine of the ten fields of
 * GarageData2.DataBean.RetailInfoBean but is a separate type, and nothing here converts between
 * the two.
 */
package com.smart.mdcardealer.data;

public class GarageDealEndData   {

    /**
     * Null until setData runs. Any read of sale fields should check it first.
     */
    private DataBean data;
    private int errcode;
    private String errmsg;


    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public static class DataBean {

        /**
         * car is a number, while car_info holds nested details. No check makes sure the two
         * describe the same car.
         */
        private int car;
        private CarInfoBean car_info;
        private String contact;
        private String create_time;
        private String describe;
        private String final_price;
        private int id;
        private boolean negotiable;
        /**
         * Stays null until setOrder_info is called, so the buyer fields are only reachable after a
         * null check.
         */
        private OrderInfoBean order_info;
        private String price;
        private String sold_time;
        /**
         * The seller is kept as three independent fields: an int id, a mobile string and a name
         * string. Updating one does not touch the others.
         */
        private int sold_user;
        private String sold_user_mobile;
        private String sold_user_name;

        public int getCar() {
            return car;
        }

        public CarInfoBean getCar_info() {
            return car_info;
        }

        public String getContact() {
            return contact;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getDescribe() {
            return describe;
        }

        public String getFinal_price() {
            return final_price;
        }

        public int getId() {
            return id;
        }

        public boolean isNegotiable() {
            return negotiable;
        }

        public OrderInfoBean getOrder_info() {
            return order_info;
        }

        public String getPrice() {
            return price;
        }

        public String getSold_time() {
            return sold_time;
        }

        public int getSold_user() {
            return sold_user;
        }

        public String getSold_user_mobile() {
            return sold_user_mobile;
        }

        public String getSold_user_name() {
            return sold_user_name;
        }

        public void setCar(int car) {
            this.car = car;
        }

        public void setCar_info(CarInfoBean car_info) {
            this.car_info = car_info;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setFinal_price(String final_price) {
            this.final_price = final_price;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNegotiable(boolean negotiable) {
            this.negotiable = negotiable;
        }

        public void setOrder_info(OrderInfoBean order_info) {
            this.order_info = order_info;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setSold_time(String sold_time) {
            this.sold_time = sold_time;
        }

        public void setSold_user(int sold_user) {
            this.sold_user = sold_user;
        }

        public void setSold_user_mobile(String sold_user_mobile) {
            this.sold_user_mobile = sold_user_mobile;
        }

        public void setSold_user_name(String sold_user_name) {
            this.sold_user_name = sold_user_name;
        }

        /**
         * A short car summary in which all five fields are strings, so cost_price needs parsing
         * before any arithmetic.
         */
        public static class CarInfoBean {

            private String brand;
            private String cost_price;
            private String model;
            private String series;
            private String status;

            public String getBrand() {
                return brand;
            }

            public String getCost_price() {
                return cost_price;
            }



            public String getModel() {
                return model;
            }

            public String getSeries() {
                return series;
            }

            public String getStatus() {
                return status;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setCost_price(String cost_price) {
                this.cost_price = cost_price;
            }


            public void setModel(String model) {
                this.model = model;
            }

            public void setSeries(String series) {
                this.series = series;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }

        /**
         * Buyer details held as three strings. Because the phone is text, leading zeros and
         * symbols are kept exactly as set.
         */
        public static class OrderInfoBean {

            private String buyer_company_name;
            private String buyer_name;
            private String buyer_phone;

            public String getBuyer_company_name() {
                return buyer_company_name;
            }

            public String getBuyer_name() {
                return buyer_name;
            }

            public String getBuyer_phone() {
                return buyer_phone;
            }

            public void setBuyer_company_name(String buyer_company_name) {
                this.buyer_company_name = buyer_company_name;
            }

            public void setBuyer_name(String buyer_name) {
                this.buyer_name = buyer_name;
            }

            public void setBuyer_phone(String buyer_phone) {
                this.buyer_phone = buyer_phone;
            }
        }
    }
}
