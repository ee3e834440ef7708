/*
 * Holds one car-detail response as plain serializable objects. An outer wrapper carries an error
 * code, an error message and a DataBean payload, and that payload nests retail, wholesale and
 * image objects. Nothing here computes or validates anything: every accessor reads or writes
 * exactly one field, so values arrive only through the setters or through code that writes fields
 * directly. Java serialization walks the tree from the wrapper down, which is why every nested
 * class implements Serializable and carries its own serialVersionUID. No call order is required,
 * and any field left unset keeps its Java default: null for references, 0 for int, false for
 * boolean.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

/**
 * @desc: 车辆详情-经销商车辆数据
 */
public class CarDetailDealerData implements Serializable {
    /**
     * Fixed stream version for the wrapper. Java serialization refuses a stored object whose UID
     * differs from the class's, so change it only when older serialized copies should stop
     * loading.
     */
    private static final long serialVersionUID = 2949367205141813243L;
    /**
     * Payload of the response; it stays null when never set, so callers must check getData()
     * before reading any car field through it.
     */
    private DataBean data;
    /**
     * Primitive, so an absent value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int errcode;
    /**
     * Independent of errcode; nothing here derives either one from the other or keeps them
     * consistent.
     */
    private String errmsg;

    /**
     * Returns the held reference itself, so changes made through it show up in this wrapper.
     */
    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Carries the car's own attributes plus three nested objects. Every field is held exactly as
     * delivered, so prices, times, mileage and displacement stay strings; any arithmetic,
     * comparison or date handling needs parsing by the caller, which must cope with null and
     * non-numeric text. Like the wrapper, it has its own UID, and each nested class below has one
     * too, because serialization versions every class separately and a mismatch in any class of a
     * stored tree stops the whole tree from loading.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = -1492921271316658095L;

        private int id;
        private String model;
        private String series;
        private String brand;
        private int company;
        private String car_company_name;
        private String thumb_image;
        private String description;
        private String location;
        private String status;
        private String guide_price;
        private String cost_price;
        /**
         * Typed as Object, so it accepts whatever value is stored. Readers must check the runtime
         * type before casting. Serializing the bean throws NotSerializableException if the held
         * object is not itself Serializable.
         */
        private Object nature;
        private String miles;
        private String create_time;
        private String update_time;
        private String instock_time;
        private String displacement;
        /**
         * Independent of the exhaustemission field below: setting one leaves the other untouched,
         * and neither falls back to the other when empty.
         */
        private String exhaust_emission;
        /**
         * The legacy detail (/muc/b2b/car_detail/) spells it without the underscore.
         */
        private String exhaustemission;
        /**
         * remark, expected_price and contact have getters but no setters, like exhaustemission.
         * They can be filled only by code that writes fields directly, such as reflection or Java
         * deserialization; calling code cannot set them through this class.
         */
        private String remark;
        private String expected_price;
        private String contact;
        private String vin;
        private String register_time;
        private String gearbox;
        private String energy_type;
        private String paint_color;
        private String region;
        private String create_user_name;
        private String my_auction;
        /**
         * Primitive booleans such as is_owner, is_collection and has_order read false when never
         * set, so false and absent look the same.
         */
        private boolean is_owner;
        /**
         * Stored as given and not derived from instock_time, so the two can disagree.
         */
        private int instock_days;
        private int sales_mode;
        private String bidding_start_time;
        private String bidding_end_time;
        private boolean is_collection;
        private boolean has_order;
        /**
         * source, sales_mode and transfer_count are unchecked ints; any value, including 0 when
         * unset, passes through unchanged.
         */
        private int source;
        private int transfer_count;
        /**
         * retail_info and wholesale_info are separate objects, and each can be null. Nothing here
         * ties their presence to sales_mode or status.
         */
        private RetailInfoBean retail_info;
        private WholesaleInfoBean wholesale_info;
        /**
         * Declared as List, which is not Serializable by itself. Serializing succeeds only when
         * the stored list implementation and every CarImageBean in it are serializable. The field
         * may be null as well as empty.
         */
        private List<CarImageBean> car_image;
        private int create_user;


        public int getId() {
            return id;
        }

        public String getModel() {
            return model;
        }

        public String getSeries() {
            return series;
        }

        public String getBrand() {
            return brand;
        }

        public int getCompany() {
            return company;
        }

        public String getCar_company_name() {
            return car_company_name;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getStatus() {
            return status;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public String getCost_price() {
            return cost_price;
        }

        public Object getNature() {
            return nature;
        }

        public String getMiles() {
            return miles;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getInstock_time() {
            return instock_time;
        }

        public String getDisplacement() {
            return displacement;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getVin() {
            return vin;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getGearbox() {
            return gearbox;
        }

        public String getEnergy_type() {
            return energy_type;
        }

        public String getPaint_color() {
            return paint_color;
        }

        public String getRegion() {
            return region;
        }

        public String getCreate_user_name() {
            return create_user_name;
        }

        /**
         * Boolean getters put the JavaBeans is prefix in front of the field name, so bean
         * introspection reports this property as is_owner, matching the field.
         */
        public boolean isIs_owner() {
            return is_owner;
        }

        public int getInstock_days() {
            return instock_days;
        }

        public int getSales_mode() {
            return sales_mode;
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

        public boolean isHas_order() {
            return has_order;
        }

        public String getMy_auction() {
            return my_auction;
        }

        public int getSource() {
            return source;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        /**
         * May return null; check it before reading price, contact or any other retail value.
         */
        public RetailInfoBean getRetail_info() {
            return retail_info;
        }

        public WholesaleInfoBean getWholesale_info() {
            return wholesale_info;
        }

        /**
         * Returns the stored list reference, not a copy, so additions or removals by the caller
         * change this bean's images.
         */
        public List<CarImageBean> getCar_image() {
            return car_image;
        }

        public int getCreate_user() {
            return create_user;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCompany(int company) {
            this.company = company;
        }

        public void setCar_company_name(String car_company_name) {
            this.car_company_name = car_company_name;
        }

        public void setThumb_image(String thumb_image) {
            this.thumb_image = thumb_image;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setGuide_price(String guide_price) {
            this.guide_price = guide_price;
        }

        public void setCost_price(String cost_price) {
            this.cost_price = cost_price;
        }

        public void setNature(Object nature) {
            this.nature = nature;
        }

        public void setMiles(String miles) {
            this.miles = miles;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setInstock_time(String instock_time) {
            this.instock_time = instock_time;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public void setExhaust_emission(String exhaust_emission) {
            this.exhaust_emission = exhaust_emission;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setGearbox(String gearbox) {
            this.gearbox = gearbox;
        }

        public void setEnergy_type(String energy_type) {
            this.energy_type = energy_type;
        }

        public void setPaint_color(String paint_color) {
            this.paint_color = paint_color;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setCreate_user_name(String create_user_name) {
            this.create_user_name = create_user_name;
        }

        public void setIs_owner(boolean is_owner) {
            this.is_owner = is_owner;
        }

        public void setInstock_days(int instock_days) {
            this.instock_days = instock_days;
        }

        public void setSales_mode(int sales_mode) {
            this.sales_mode = sales_mode;
        }

        public void setBidding_start_time(String bidding_start_time) {
            this.bidding_start_time = bidding_start_time;
        }

        public void setBidding_end_time(String bidding_end_time) {
            this.bidding_end_time = bidding_end_time;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        public void setHas_order(boolean has_order) {
            this.has_order = has_order;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public void setRetail_info(RetailInfoBean retail_info) {
            this.retail_info = retail_info;
        }

        public void setWholesale_info(WholesaleInfoBean wholesale_info) {
            this.wholesale_info = wholesale_info;
        }

        public void setCar_image(List<CarImageBean> car_image) {
            this.car_image = car_image;
        }

        public void setCreate_user(int create_user) {
            this.create_user = create_user;
        }

        public void setMy_auction(String my_auction) {
            this.my_auction = my_auction;
        }

        /**
         * Reads only the underscore-free field and never consults exhaust_emission. A reader
         * wanting an emission value from either spelling has to try both getters. No setter
         * exists, so this field is filled only by direct field writes.
         */
        public String getExhaustemission() {
            return exhaustemission;
        }

        public String getRemark() {
            return remark;
        }

        public String getExpected_price() {
            return expected_price;
        }

        public String getContact() {
            return contact;
        }

        /**
         * Sale details for the retail channel. Unlike WholesaleInfoBean, final_price and sold_time
         * are typed String, and it adds contract_url. car is a plain int rather than a reference
         * back to the enclosing DataBean, so the link is by number only and is not checked against
         * DataBean.id.
         */
        public static class RetailInfoBean implements Serializable {
            private static final long serialVersionUID = 1837594244270748182L;

            private int id;
            private int car;
            private String describe;
            private String price;
            private String final_price;
            private String sold_time;
            private String contact;
            private String contract_url;
            private String create_time;
            /**
             * Defaults to false when never set, so an absent flag reads the same as an explicit
             * false.
             */
            private boolean negotiable;

            public int getId() {
                return id;
            }

            public int getCar() {
                return car;
            }

            public String getDescribe() {
                return describe;
            }

            public String getPrice() {
                return price;
            }

            public String getFinal_price() {
                return final_price;
            }

            public String getSold_time() {
                return sold_time;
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

            public boolean isNegotiable() {
                return negotiable;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCar(int car) {
                this.car = car;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setFinal_price(String final_price) {
                this.final_price = final_price;
            }

            public void setSold_time(String sold_time) {
                this.sold_time = sold_time;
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

            public void setNegotiable(boolean negotiable) {
                this.negotiable = negotiable;
            }
        }

        /**
         * Same shape as RetailInfoBean minus contract_url, but final_price and sold_time are
         * Object. Code handling both channels therefore cannot treat them alike and must check the
         * runtime type before casting. The Serializable caveat described for nature applies to
         * both of these fields.
         */
        public static class WholesaleInfoBean implements Serializable {
            private static final long serialVersionUID = 6457690666259659401L;

            private int id;
            private int car;
            private String describe;
            private String price;
            private Object final_price;
            private Object sold_time;
            private String contact;
            private String create_time;
            private boolean negotiable;

            public int getId() {
                return id;
            }

            public int getCar() {
                return car;
            }

            public String getDescribe() {
                return describe;
            }

            public String getPrice() {
                return price;
            }

            /**
             * Return type is Object, so a caller expecting text must check with instanceof before
             * casting; a direct cast to String throws ClassCastException for any other type.
             */
            public Object getFinal_price() {
                return final_price;
            }

            public Object getSold_time() {
                return sold_time;
            }

            public String getContact() {
                return contact;
            }

            public String getCreate_time() {
                return create_time;
            }

            public boolean isNegotiable() {
                return negotiable;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCar(int car) {
                this.car = car;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setFinal_price(Object final_price) {
                this.final_price = final_price;
            }

            public void setSold_time(Object sold_time) {
                this.sold_time = sold_time;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setNegotiable(boolean negotiable) {
                this.negotiable = negotiable;
            }
        }

        /**
         * One picture of the car, made of a url and an int rank. Nothing here sorts car_image by
         * rank, so any ordering by rank is up to the caller, and duplicate ranks are kept as they
         * come.
         */
        public static class CarImageBean implements Serializable {
            private static final long serialVersionUID = -8200993641534714512L;

            private String url;
            private int rank;

            public String getUrl() {
                return url;
            }

            public int getRank() {
                return rank;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }
        }
    }
}
