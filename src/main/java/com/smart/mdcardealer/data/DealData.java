/*
 * Holds a deal-records response: an error code, a message and a server time string sit beside a
 * list of RecordsDataBean entries. Each record carries a creation time, a price string, one
 * UsedCarBean describing the car with its own ImagesBean list, and a list of OtherAuctionsBean
 * entries that each have a time, an int price, an id and a name. The record type and each type
 * nested under it implement Serializable. A record can therefore go through Java serialization
 * whole, provided each runtime value it reaches, including the list objects and the Object-typed
 * owner_mobile, is serializable too. The accessors only read or write single fields.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

public class DealData {

    private int errcode;
    /**
     * Kept as a raw string with no parsing, so comparing it with the record times requires the
     * caller to parse both.
     */
    private String current_time;
    private String errmsg;
    /**
     * Returned by getRecords_data without copying and null when never set, so callers must check
     * for null before iterating.
     */
    private List<RecordsDataBean> records_data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<RecordsDataBean> getRecords_data() {
        return records_data;
    }

    public void setRecords_data(List<RecordsDataBean> records_data) {
        this.records_data = records_data;
    }

    /**
     * Implementing Serializable lets ObjectOutputStream write a record. The fixed serialVersionUID
     * keeps written forms readable while the class changes compatibly, and changing the number
     * makes older streams fail with InvalidClassException.
     */
    public static class RecordsDataBean implements Serializable {
        private static final long serialVersionUID = 6326740498538352832L;

        private String create_time;
        /**
         * A String here, while OtherAuctionsBean.price is an int, so comparing a record with the
         * other offers needs parsing: Integer.parseInt("12000") gives 12000, and a non-numeric or
         * null string throws NumberFormatException.
         */
        private String price;
        private UsedCarBean used_car;
        private List<OtherAuctionsBean> other_auctions;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        public void setUsed_car(UsedCarBean used_car) {
            this.used_car = used_car;
        }

        public List<OtherAuctionsBean> getOther_auctions() {
            return other_auctions;
        }

        public void setOther_auctions(List<OtherAuctionsBean> other_auctions) {
            this.other_auctions = other_auctions;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * Car listing details. mile, displacement and register_time are strings; car_num, id,
         * transfer_count and age are ints that read 0 when unset; is_accident reads false when
         * unset.
         */
        public static class UsedCarBean implements Serializable{
            private static final long serialVersionUID = 4468867040197348474L;

            private String car_no_location;
            private String brand;
            private String car_series;
            private String car_model;
            private String displacement;
            private String mt_at;
            private int car_num;
            private String logo_image;
            private String remark;
            private String mile;
            private String color;
            /**
             * Typed Object, so serializing the enclosing record throws NotSerializableException if
             * the value stored here does not implement Serializable; a null value is written
             * without error.
             */
            private Object owner_mobile;
            private String register_time;
            private String cus_name;
            private String auction_endtime;
            private String auction_starttime;
            private int id;
            /**
             * A plain data field, not a derived value: it is stored apart from status, and setting
             * one never updates the other.
             */
            private String get_status_display;
            private String car_attrs;
            private String status;
            /**
             * Its getter is named isIs_accident, following the JavaBeans form for boolean
             * properties; an unset value reads as false.
             */
            private boolean is_accident;
            private String region;
            private String voucher_status;
            private String create_time;
            /**
             * A String, unlike the boolean is_accident, so any yes-or-no test on it has to compare
             * text, and null is possible.
             */
            private String is_skylight;
            private int transfer_count;
            private int age;
            /**
             * Returned without copying; Java serialization of the record also requires the runtime
             * list class to be serializable.
             */
            private List<ImagesBean> images;

            public String getCar_no_location() {
                return car_no_location;
            }

            public void setCar_no_location(String car_no_location) {
                this.car_no_location = car_no_location;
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

            public String getDisplacement() {
                return displacement;
            }

            public void setDisplacement(String displacement) {
                this.displacement = displacement;
            }

            public String getMt_at() {
                return mt_at;
            }

            public void setMt_at(String mt_at) {
                this.mt_at = mt_at;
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

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getMile() {
                return mile;
            }

            public void setMile(String mile) {
                this.mile = mile;
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public Object getOwner_mobile() {
                return owner_mobile;
            }

            public void setOwner_mobile(Object owner_mobile) {
                this.owner_mobile = owner_mobile;
            }

            public String getRegister_time() {
                return register_time;
            }

            public void setRegister_time(String register_time) {
                this.register_time = register_time;
            }

            public String getCus_name() {
                return cus_name;
            }

            public void setCus_name(String cus_name) {
                this.cus_name = cus_name;
            }

            public String getAuction_endtime() {
                return auction_endtime;
            }

            public void setAuction_endtime(String auction_endtime) {
                this.auction_endtime = auction_endtime;
            }

            public String getAuction_starttime() {
                return auction_starttime;
            }

            public void setAuction_starttime(String auction_starttime) {
                this.auction_starttime = auction_starttime;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getGet_status_display() {
                return get_status_display;
            }

            public void setGet_status_display(String get_status_display) {
                this.get_status_display = get_status_display;
            }

            public String getCar_attrs() {
                return car_attrs;
            }

            public void setCar_attrs(String car_attrs) {
                this.car_attrs = car_attrs;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public boolean isIs_accident() {
                return is_accident;
            }

            public void setIs_accident(boolean is_accident) {
                this.is_accident = is_accident;
            }

            public String getRegion() {
                return region;
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public String getVoucher_status() {
                return voucher_status;
            }

            public void setVoucher_status(String voucher_status) {
                this.voucher_status = voucher_status;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getIs_skylight() {
                return is_skylight;
            }

            public void setIs_skylight(String is_skylight) {
                this.is_skylight = is_skylight;
            }

            public int getTransfer_count() {
                return transfer_count;
            }

            public void setTransfer_count(int transfer_count) {
                this.transfer_count = transfer_count;
            }

            public int getAge() {
                return age;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public void setImages(List<ImagesBean> images) {
                this.images = images;
            }

            /**
             * Image entry. enable, is_logo and is_staff read false and weight reads 0 when unset;
             * no code here sorts by weight or picks the logo image. No serialVersionUID is
             * declared, so Java derives one from the class structure, and any field change alters
             * it.
             */
            public static class ImagesBean implements Serializable {

                private int used_car;
                private boolean enable;
                private boolean is_logo;
                private boolean is_staff;
                private int weight;
                private String create_time;
                private String image_url;
                private int id;

                public int getUsed_car() {
                    return used_car;
                }

                public void setUsed_car(int used_car) {
                    this.used_car = used_car;
                }

                public boolean isEnable() {
                    return enable;
                }

                public void setEnable(boolean enable) {
                    this.enable = enable;
                }

                public boolean isIs_logo() {
                    return is_logo;
                }

                public void setIs_logo(boolean is_logo) {
                    this.is_logo = is_logo;
                }

                public boolean isIs_staff() {
                    return is_staff;
                }

                public void setIs_staff(boolean is_staff) {
                    this.is_staff = is_staff;
                }

                public int getWeight() {
                    return weight;
                }

                public void setWeight(int weight) {
                    this.weight = weight;
                }

                public String getCreate_time() {
                    return create_time;
                }

                public void setCreate_time(String create_time) {
                    this.create_time = create_time;
                }

                public String getImage_url() {
                    return image_url;
                }

                public void setImage_url(String image_url) {
                    this.image_url = image_url;
                }

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }
            }
        }

        /**
         * Another offer attached to a record, with an int price (unlike the record's String
         * price), an int id, a raw time string and a name that may be null. Like ImagesBean it
         * declares no serialVersionUID.
         */
        public static class OtherAuctionsBean implements Serializable {

            private String create_time;
            private int price;
            private int id;

            private String name;

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
