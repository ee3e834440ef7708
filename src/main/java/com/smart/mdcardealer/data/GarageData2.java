/*
 * Models a list of garage cars: errcode and errmsg for status, plus a list of DataBean, each
 * holding summary fields for one car and optional retail and wholesale sub-objects. The types only
 * store and return values. Nothing computes days in stock, prices or counts, and no field is
 * validated. References read null, and primitives 0 or false, until their setter runs.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class GarageData2 {


    /**
     * With a primitive type, an errcode that was never set reads 0, the same as one set to 0.
     */
    private int errcode;
    private String errmsg;
    /**
     * The list is stored by reference and is null until setData runs, so a caller should check for
     * null before iterating.
     */
    private List<DataBean> data;


    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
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


    /**
     * DataBean is also the name of nested types in other classes of this package. Code that uses
     * several of them must name the outer class, as in GarageData2.DataBean, to pick the right
     * one.
     */
    public static class DataBean   {

        private String brand;
        /**
         * All three prices (cost, final, guide) are strings, so comparing or adding them means
         * parsing each one, and parsing fails on null or non-numeric text.
         */
        private String cost_price;
        private String exhaust_emission;
        private String final_price;
        private String guide_price;
        private int id;
        /**
         * instock_time and instock_days are set separately. Neither is derived from the other
         * here, so they can disagree if only one is updated.
         */
        private String instock_time;
        private String location;
        private String miles;
        private String model;
        /**
         * A plain int count with no range check.
         */
        private int order_count;
        private String register_time;
        /**
         * Null unless setRetail_info was called, so check it before reading any retail field.
         * wholesale_info behaves the same way.
         */
        private RetailInfoBean retail_info;
        /**
         * An int with no link in this class to which of retail_info and wholesale_info is filled
         * in. Both, one or neither may be set.
         */
        private int sales_mode;
        private String series;
        private String status;
        private String thumb_image;
        private WholesaleInfoBean wholesale_info;
        private int instock_days;

        public String getBrand() {
            return brand;
        }

        public String getCost_price() {
            return cost_price;
        }



        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public int getId() {
            return id;
        }

        public int getInstock_days() {
            return instock_days;
        }

        public void setInstock_days(int instock_days) {
            this.instock_days = instock_days;
        }

        public String getInstock_time() {
            return instock_time;
        }

        public void setInstock_time(String instock_time) {
            this.instock_time = instock_time;
        }

        public String getLocation() {
            return location;
        }

        public String getMiles() {
            return miles;
        }

        public String getModel() {
            return model;
        }

        public int getOrder_count() {
            return order_count;
        }

        public String getRegister_time() {
            return register_time;
        }

        public RetailInfoBean getRetail_info() {
            return retail_info;
        }

        public int getSales_mode() {
            return sales_mode;
        }

        public String getSeries() {
            return series;
        }

        public String getStatus() {
            return status;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public WholesaleInfoBean getWholesale_info() {
            return wholesale_info;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCost_price(String cost_price) {
            this.cost_price = cost_price;
        }



        public void setExhaust_emission(String exhaust_emission) {
            this.exhaust_emission = exhaust_emission;
        }

        public void setFinal_price(String final_price) {
            this.final_price = final_price;
        }

        public void setGuide_price(String guide_price) {
            this.guide_price = guide_price;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setMiles(String miles) {
            this.miles = miles;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOrder_count(int order_count) {
            this.order_count = order_count;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setRetail_info(RetailInfoBean retail_info) {
            this.retail_info = retail_info;
        }

        public void setSales_mode(int sales_mode) {
            this.sales_mode = sales_mode;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        public void setWholesale_info(WholesaleInfoBean wholesale_info) {
            this.wholesale_info = wholesale_info;
        }

        /**
         * Retail sale details. They match WholesaleInfoBean field for field except for the extra
         * contract_url, but the two are separate types with no shared supertype, so code that
         * handles both needs two code paths or a copy.
         */
        public static class RetailInfoBean {

            /**
             * An int kept apart from the outer DataBean.id. No check here makes sure the two refer
             * to the same car.
             */
            private int car;
            private String contact;
            private String contract_url;
            private String create_time;
            private String describe;
            private String final_price;
            private int id;
            /**
             * The negotiable flag, price and final_price are independent. No code here makes
             * final_price depend on price or on negotiable.
             */
            private boolean negotiable;
            private String price;
            /**
             * Kept as text and left null until set, so an unsold entry reads null unless a value
             * was stored.
             */
            private String sold_time;

            public int getCar() {
                return car;
            }

            public String getContact() {
                return contact;
            }

            public String getContract_url() {
                return contract_url;
            }

            public void setContract_url(String contract_url) {
                this.contract_url = contract_url;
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

            public String getPrice() {
                return price;
            }

            public String getSold_time() {
                return sold_time;
            }

            public void setCar(int car) {
                this.car = car;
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

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSold_time(String sold_time) {
                this.sold_time = sold_time;
            }
        }

        /**
         * Wholesale sale details, with the same fields and accessors as RetailInfoBean minus
         * contract_url.
         */
        public static class WholesaleInfoBean {

            private int car;
            private String contact;
            private String create_time;
            private String describe;
            private String final_price;
            private int id;
            private boolean negotiable;
            private String price;
            private String sold_time;

            public int getCar() {
                return car;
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

            public String getPrice() {
                return price;
            }

            public String getSold_time() {
                return sold_time;
            }

            public void setCar(int car) {
                this.car = car;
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

            public void setPrice(String price) {
                this.price = price;
            }

            public void setSold_time(String sold_time) {
                this.sold_time = sold_time;
            }
        }
    }
}
