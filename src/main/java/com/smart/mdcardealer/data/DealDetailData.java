/*
 * Holds a response-shaped object tree with no behaviour of its own. The outer class carries an int
 * error code, a message, a total count and a list of DataBean records. Each record carries
 * car-like scalar fields, two optional price-info objects and a list of image entries. Values go
 * in through setters and come out through getters, with no validation, conversion or copying on
 * either side. Nothing links fields to each other, so values that look derived, such as total or
 * instock_days, stay consistent only if whoever fills the object keeps them so.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves errcode and total at 0 and
 * errmsg and data at null until setters run; an unset errcode cannot be told apart from an
 * explicit 0.
 */
public class DealDetailData {

    private int errcode;
    private String errmsg;
    /**
     * total is stored as given and never computed from data, so it may differ from data.size();
     * for example, total 45 with a 10-element list stays 45.
     */
    private int total;
    /**
     * Null until setData is called; getData hands back the same List reference, so adding or
     * removing entries through the getter changes this object's contents.
     */
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so records are created without an outer instance, as new
     * DealDetailData.DataBean(), and can be placed in any list passed to setData.
     */
    public static class DataBean {

        private String brand;
        /**
         * Prices here are Strings, so any arithmetic or comparison needs parsing first; a null or
         * non-numeric value makes Double.parseDouble throw, and comparing "900" with "1000" as
         * strings orders them wrongly.
         */
        private String cost_price;
        private String create_user_name;
        private String exhaust_emission;
        private int id;
        /**
         * instock_days and instock_time are set separately and nothing recomputes one from the
         * other, so updating only one leaves them out of step.
         */
        private int instock_days;
        private String instock_time;
        /**
         * Kept as a String here, while DealerPriceData.DataBean.CarBean stores miles as an int, so
         * moving a value between the two needs an explicit conversion such as Integer.parseInt,
         * which throws on null or non-digit text.
         */
        private String miles;
        private String model;
        private String register_time;
        /**
         * Booleans default to false when unset; under the JavaBean rule for booleans the getters
         * put is in front of the full field name, giving isIs_ordered and isIs_collection.
         */
        private boolean is_ordered;
        private boolean is_collection;
        /**
         * retail_info and wholesale_info are independent references that may each be null; nothing
         * in this class ties which one is present to sales_mode, so callers should null-check
         * before reading nested fields.
         */
        private RetailInfoBean retail_info;
        private String location;
        /**
         * Plain int with no constants or range check in this class; setSales_mode accepts any
         * value.
         */
        private int sales_mode;
        private String series;
        private String status;
        private String thumb_image;
        private WholesaleInfoBean wholesale_info;
        /**
         * Null until setImages; like data, the getter returns the stored list itself rather than a
         * copy, and entries keep whatever order they were added in.
         */
        private List<ImagesBean> images;

        public String getBrand() {
            return brand;
        }

        public String getCost_price() {
            return cost_price;
        }

        public String getCreate_user_name() {
            return create_user_name;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public int getId() {
            return id;
        }

        public int getInstock_days() {
            return instock_days;
        }

        public String getInstock_time() {
            return instock_time;
        }

        public String getMiles() {
            return miles;
        }

        public String getModel() {
            return model;
        }

        public String getRegister_time() {
            return register_time;
        }

        public RetailInfoBean getRetail_info() {
            return retail_info;
        }

        public String getLocation() {
            return location;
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

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCost_price(String cost_price) {
            this.cost_price = cost_price;
        }

        public void setCreate_user_name(String create_user_name) {
            this.create_user_name = create_user_name;
        }

        public void setExhaust_emission(String exhaust_emission) {
            this.exhaust_emission = exhaust_emission;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInstock_days(int instock_days) {
            this.instock_days = instock_days;
        }

        public void setInstock_time(String instock_time) {
            this.instock_time = instock_time;
        }

        public void setMiles(String miles) {
            this.miles = miles;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setRetail_info(RetailInfoBean retail_info) {
            this.retail_info = retail_info;
        }

        public void setLocation(String location) {
            this.location = location;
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

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public boolean isIs_ordered() {
            return is_ordered;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setIs_ordered(boolean is_ordered) {
            this.is_ordered = is_ordered;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        /**
         * Same fields as WholesaleInfoBean plus contract_url; the two share no superclass or
         * interface, so a field added to one must be added to the other by hand if both shapes are
         * meant to match.
         */
        public static class RetailInfoBean {

            /**
             * car and id are separate ints, and nothing here checks that car matches the enclosing
             * DataBean's id.
             */
            private int car;
            private String contact;
            private String contract_url;
            private String create_time;
            private String describe;
            /**
             * final_price and price are independent Strings; neither setter touches the other, so
             * a final price is not derived from the asking price.
             */
            private String final_price;
            private int id;
            private boolean negotiable;
            private String price;
            private String sold_time;
            /**
             * The three sold_user fields are unrelated Strings with no check that they describe
             * the same person.
             */
            private String sold_user;
            private String sold_user_mobile;
            private String sold_user_name;

            public int getCar() {
                return car;
            }

            public String getContact() {
                return contact;
            }

            public String getContract_url() {
                return contract_url;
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

            public String getPrice() {
                return price;
            }

            public String getSold_time() {
                return sold_time;
            }

            public String getSold_user() {
                return sold_user;
            }

            public String getSold_user_mobile() {
                return sold_user_mobile;
            }

            public String getSold_user_name() {
                return sold_user_name;
            }

            public boolean isNegotiable() {
                return negotiable;
            }

            public void setCar(int car) {
                this.car = car;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public void setContract_url(String contract_url) {
                this.contract_url = contract_url;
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

            public void setSold_user(String sold_user) {
                this.sold_user = sold_user;
            }

            public void setSold_user_mobile(String sold_user_mobile) {
                this.sold_user_mobile = sold_user_mobile;
            }

            public void setSold_user_name(String sold_user_name) {
                this.sold_user_name = sold_user_name;
            }
        }

        /**
         * Mirror of RetailInfoBean without contract_url, so a contract link is only available
         * through the retail object.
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
            private String sold_user;
            private String sold_user_mobile;
            private String sold_user_name;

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

            public String getPrice() {
                return price;
            }

            public String getSold_time() {
                return sold_time;
            }

            public String getSold_user() {
                return sold_user;
            }

            public String getSold_user_mobile() {
                return sold_user_mobile;
            }

            public String getSold_user_name() {
                return sold_user_name;
            }

            public boolean isNegotiable() {
                return negotiable;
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

            public void setSold_user(String sold_user) {
                this.sold_user = sold_user;
            }

            public void setSold_user_mobile(String sold_user_mobile) {
                this.sold_user_mobile = sold_user_mobile;
            }

            public void setSold_user_name(String sold_user_name) {
                this.sold_user_name = sold_user_name;
            }
        }

        /**
         * rank is stored but never used for ordering here; the images list keeps insertion order,
         * so a caller wanting rank order must sort it, e.g. entries with ranks 3, 1, 2 stay in
         * that sequence.
         */
        public static class ImagesBean {

            /**
             * car_id is not checked against the owning DataBean's id.
             */
            private int car_id;
            private int rank;
            private String url;

            public int getCar_id() {
                return car_id;
            }

            public int getRank() {
                return rank;
            }

            public String getUrl() {
                return url;
            }

            public void setCar_id(int car_id) {
                this.car_id = car_id;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
