/*
 * Serializable data tree with no logic beyond getters and setters and no validation or copying.
 * The outer class carries an int error code, a message and a list of DataBean records. Each record
 * pairs buyer and seller ids, names and phones with an order number, a status string, timestamps
 * and one CarBean. CarBean holds car scalar fields and optional RetailInfoBean and
 * WholesaleInfoBean objects. Each class in the tree implements Serializable with a fixed
 * serialVersionUID, so the whole graph can be written with Java serialization as long as the
 * values placed in it are serializable too.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable is needed on this class and on each nested type reachable from it; a field value
 * whose class is not Serializable makes ObjectOutputStream throw NotSerializableException for the
 * whole object.
 */
public class DealerPriceData implements Serializable{

    /**
     * Explicit version id: changing it makes previously serialized bytes fail to read with
     * InvalidClassException, and removing it lets the JVM compute one from the class structure,
     * which shifts whenever fields change.
     */
    private static final long serialVersionUID = 5127432204209344684L;
    private int errcode;
    private String errmsg;
    /**
     * Null until setData; the getter returns the stored list, and the list is serialized along
     * with the object, so it must be a serializable List implementation such as ArrayList.
     */
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Each nested class declares its own serialVersionUID, checked per class when reading; if
     * DataBean's fields change while its id stays the same, old data still loads, with added
     * fields left at defaults and removed ones ignored.
     */
    public static class DataBean implements Serializable{

        private static final long serialVersionUID = -7982922563129160523L;
        /**
         * buyer_company and seller_company are int ids kept next to separate name Strings; nothing
         * keeps an id and its name in step.
         */
        private int buyer_company;
        /**
         * buyer_id is a separate int from buyer_company; both read 0 when never set.
         */
        private int buyer_id;
        private String buyer_company_name;
        private String buyer_name;
        private String buyer_phone;
        /**
         * One car per record rather than a list; null when unset, so getCar().getBrand() on an
         * unset record throws NullPointerException.
         */
        private CarBean car;
        private String create_time;
        /**
         * Declared as Object, so it accepts any value type and callers must test or cast what the
         * getter returns; for serialization the actual value must itself be Serializable, e.g. a
         * String or null.
         */
        private Object finish_time;
        /**
         * order_num is a String, so leading zeros are kept, and equality checks must use equals
         * rather than ==.
         */
        private String order_num;
        private int seller_company;
        private String seller_company_name;
        private String seller_name;
        private String seller_phone;
        /**
         * status is a String with no fixed set of values defined here; comparisons must match the
         * exact text, including case.
         */
        private String status;
        private String update_time;

        public int getBuyer_company() {
            return buyer_company;
        }

        public int getBuyer_id() {
            return buyer_id;
        }

        public String getBuyer_company_name() {
            return buyer_company_name;
        }

        public String getBuyer_name() {
            return buyer_name;
        }

        public String getBuyer_phone() {
            return buyer_phone;
        }

        public CarBean getCar() {
            return car;
        }

        public String getCreate_time() {
            return create_time;
        }

        public Object getFinish_time() {
            return finish_time;
        }

        public String getOrder_num() {
            return order_num;
        }

        public int getSeller_company() {
            return seller_company;
        }

        public String getSeller_company_name() {
            return seller_company_name;
        }

        public String getSeller_name() {
            return seller_name;
        }

        public String getSeller_phone() {
            return seller_phone;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setBuyer_company(int buyer_company) {
            this.buyer_company = buyer_company;
        }

        public void setBuyer_id(int buyer_id) {
            this.buyer_id = buyer_id;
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

        public void setCar(CarBean car) {
            this.car = car;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setFinish_time(Object finish_time) {
            this.finish_time = finish_time;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public void setSeller_company(int seller_company) {
            this.seller_company = seller_company;
        }

        public void setSeller_company_name(String seller_company_name) {
            this.seller_company_name = seller_company_name;
        }

        public void setSeller_name(String seller_name) {
            this.seller_name = seller_name;
        }

        public void setSeller_phone(String seller_phone) {
            this.seller_phone = seller_phone;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        /**
         * CarBean differs from DealDetailData.DataBean: it has no images, create_user_name,
         * is_ordered or is_collection fields, and it stores miles as an int.
         */
        public static class CarBean implements Serializable{

            private static final long serialVersionUID = 4262095548998561780L;
            private String brand;
            private String cost_price;
            private String exhaust_emission;
            /**
             * This id and RetailInfoBean.car are separate ints with no check that they match.
             */
            private int id;
            private int instock_days;
            private String instock_time;
            /**
             * int miles defaults to 0 when unset, so 0 cannot be told apart from a missing value;
             * values up to 2147483647 fit.
             */
            private int miles;
            private String model;
            private String register_time;
            /**
             * retail_info and wholesale_info are each optional and may be null; their declared
             * types are Serializable, so either can be written with the car.
             */
            private RetailInfoBean retail_info;
            private String location;
            private int sales_mode;
            private String series;
            private String status;
            private String thumb_image;
            private WholesaleInfoBean wholesale_info;

            public String getBrand() {
                return brand;
            }

            public String getCost_price() {
                return cost_price;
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

            public int getMiles() {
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

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setCost_price(String cost_price) {
                this.cost_price = cost_price;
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

            public void setMiles(int miles) {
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

            /**
             * Smaller than DealDetailData's RetailInfoBean: it ends at sold_time and has no
             * sold_user, sold_user_mobile or sold_user_name fields, so those values cannot be
             * carried here.
             */
            public static class RetailInfoBean implements Serializable{

                /**
                 * Separate id from the other nested classes; each class's id only has to stay
                 * stable for its own serialized form.
                 */
                private static final long serialVersionUID = -1887270821262592713L;
                private int car;
                private String contact;
                private String contract_url;
                private String create_time;
                private String describe;
                /**
                 * final_price and price are Strings, so numeric use needs parsing, and a null or
                 * malformed value throws on Double.parseDouble.
                 */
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
            }

            /**
             * Same fields as this CarBean's RetailInfoBean except contract_url, with its own
             * serialVersionUID and no shared supertype.
             */
            public static class WholesaleInfoBean implements Serializable{

                private static final long serialVersionUID = -5288544644361565885L;
                private int car;
                private String contact;
                private String create_time;
                private String describe;
                private String final_price;
                private int id;
                /**
                 * negotiable defaults to false, so an unset flag reads the same as an explicit
                 * non-negotiable price.
                 */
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

                public String getPrice() {
                    return price;
                }

                public String getSold_time() {
                    return sold_time;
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
            }
        }
    }
}
