/*
 * Holds a second car-detail response shape as serializable plain objects. A wrapper carries
 * errcode, errmsg and a DataBean payload, and the payload nests two shop-location objects and a
 * list of images, next to a separate condition type. Every accessor reads or writes one field,
 * with one exception: getPrice and setPrice work on the auction_price field. Java serialization
 * walks the tree from the wrapper, so each nested class implements Serializable with its own
 * serialVersionUID. Unset fields keep Java defaults (null, 0, false), except deposit, which is a
 * boxed Double and stays null.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

/**
 * @desc: 车辆详情-个人车辆数据
 */
public class CarDetailPersonalData implements Serializable {
    /**
     * Fixed stream version for the wrapper. Changing it makes previously serialized copies fail to
     * load, and so does an incompatible field change made without changing it.
     */
    private static final long serialVersionUID = 1597508905512323396L;
    /**
     * Payload of the response; it is null until set, so check getData() before dereferencing it.
     */
    private DataBean data;
    /**
     * Primitive, so a missing code reads as 0, the same as an explicit 0.
     */
    private int errcode;
    private String errmsg;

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
     * Holds the car's data mostly as delivered strings: prices, times, mileage and displacement
     * need parsing by the caller, who must cope with null or non-numeric text. The is_ fields are
     * not uniform. is_skylight and is_loan are String, while is_vip, is_report, is_like,
     * is_collection and is_accident are boolean, so they cannot be read or tested the same way.
     */
    public static class DataBean implements Serializable{
        private static final long serialVersionUID = 2999698416699046151L;

        private int id;
        private String car_model;
        private String car_series;
        private String mt_at;
        private String guide_price;
        private String exhaust_emission;
        private String reference_price;
        private String expected_price;
        /**
         * Boxed Double, the only numeric field here that can be null. Auto-unboxing it into a
         * double throws NullPointerException when unset, so check for null first.
         */
        private Double deposit;
        /**
         * Has no accessor under its own name. getPrice() and setPrice() at the end of this class
         * read and write it, so bean tools and anything matching accessors by name see this value
         * as the property price.
         */
        private String auction_price;
        private String auction_starttime;
        private String auction_endtime;
        private String delivery_time;
        private boolean is_vip;
        /**
         * Typed Object, so readers must check the runtime type before casting. Serialization fails
         * with NotSerializableException if it holds a non-Serializable value. staff_mobile beside
         * it is a plain String.
         */
        private Object owner_mobile;
        private String staff_mobile;
        private int car_num;
        private String cus_name;
        private boolean is_report;
        private String delivery_scope;
        private String status;
        /**
         * Stored separately from status; nothing here keeps the two in step when either is set.
         */
        private String get_status_display;
        private String car_no_location;
        private String register_time;
        private String displacement;
        private String color;
        private String mile;
        private String remark;
        private String car_attrs;
        private String create_time;
        private String is_skylight;
        private boolean is_like;
        private boolean is_collection;
        private boolean is_accident;
        private String voucher_status;
        private String is_loan;
        private String use_nature;
        private String retail_price;
        private String region;
        /**
         * Stored as given and not computed from register_time or create_time, so it can disagree
         * with them.
         */
        private int age;
        private int transfer_count;
        /**
         * shop_info and shop_dict use two different classes with identical fields. A value cannot
         * be assigned from one to the other without copying each field, and either can be null
         * independently of the other.
         */
        private ShopInfo shop_info;
        private Shop shop_dict;
        /**
         * Declared as List, which is not Serializable itself. Serialization works only if the
         * stored implementation and every ImagesBean in it are serializable. The list may be null
         * or empty.
         */
        private List<ImagesBean> images;
        /**
         * Kept apart from images. ImagesBean has its own is_logo flag, and nothing here checks
         * that the flagged image and this URL agree.
         */
        private String logo_image;

        /**
         * Its accessors sit at the end of the class. Like the other text fields, it is not derived
         * from car_model or car_series.
         */
        private String brand;


        public int getId() {
            return id;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getMt_at() {
            return mt_at;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getReference_price() {
            return reference_price;
        }

        public String getExpected_price() {
            return expected_price;
        }

        /**
         * Returns the boxed value; assigning the result to a primitive double unboxes it and
         * throws when the field is null.
         */
        public Double getDeposit() {
            return deposit;
        }

        public String getAuction_starttime() {
            return auction_starttime;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public boolean isIs_vip() {
            return is_vip;
        }

        public Object getOwner_mobile() {
            return owner_mobile;
        }

        public String getStaff_mobile() {
            return staff_mobile;
        }

        public int getCar_num() {
            return car_num;
        }

        public String getCus_name() {
            return cus_name;
        }

        public boolean isIs_report() {
            return is_report;
        }

        public String getDelivery_scope() {
            return delivery_scope;
        }

        public String getStatus() {
            return status;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getDisplacement() {
            return displacement;
        }

        public String getColor() {
            return color;
        }

        public String getMile() {
            return mile;
        }

        public String getRemark() {
            return remark;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getIs_skylight() {
            return is_skylight;
        }

        public boolean isIs_like() {
            return is_like;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public boolean isIs_accident() {
            return is_accident;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        public String getIs_loan() {
            return is_loan;
        }

        public String getUse_nature() {
            return use_nature;
        }

        public String getRetail_price() {
            return retail_price;
        }

        public String getRegion() {
            return region;
        }

        public int getAge() {
            return age;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public ShopInfo getShop_info() {
            return shop_info;
        }

        public Shop getShop_dict() {
            return shop_dict;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public void setCar_series(String car_series) {
            this.car_series = car_series;
        }

        public void setMt_at(String mt_at) {
            this.mt_at = mt_at;
        }

        public void setGuide_price(String guide_price) {
            this.guide_price = guide_price;
        }

        public void setExhaust_emission(String exhaust_emission) {
            this.exhaust_emission = exhaust_emission;
        }

        public void setReference_price(String reference_price) {
            this.reference_price = reference_price;
        }

        public void setExpected_price(String expected_price) {
            this.expected_price = expected_price;
        }

        public void setDeposit(Double deposit) {
            this.deposit = deposit;
        }

        public void setAuction_starttime(String auction_starttime) {
            this.auction_starttime = auction_starttime;
        }

        public void setAuction_endtime(String auction_endtime) {
            this.auction_endtime = auction_endtime;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public void setIs_vip(boolean is_vip) {
            this.is_vip = is_vip;
        }

        public void setOwner_mobile(Object owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        public void setStaff_mobile(String staff_mobile) {
            this.staff_mobile = staff_mobile;
        }

        public void setCar_num(int car_num) {
            this.car_num = car_num;
        }

        public void setCus_name(String cus_name) {
            this.cus_name = cus_name;
        }

        public void setIs_report(boolean is_report) {
            this.is_report = is_report;
        }

        public void setDelivery_scope(String delivery_scope) {
            this.delivery_scope = delivery_scope;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public void setCar_no_location(String car_no_location) {
            this.car_no_location = car_no_location;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setCar_attrs(String car_attrs) {
            this.car_attrs = car_attrs;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setIs_skylight(String is_skylight) {
            this.is_skylight = is_skylight;
        }

        public void setIs_like(boolean is_like) {
            this.is_like = is_like;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        public void setIs_accident(boolean is_accident) {
            this.is_accident = is_accident;
        }

        public void setVoucher_status(String voucher_status) {
            this.voucher_status = voucher_status;
        }

        public void setIs_loan(String is_loan) {
            this.is_loan = is_loan;
        }

        public void setUse_nature(String use_nature) {
            this.use_nature = use_nature;
        }

        public void setRetail_price(String retail_price) {
            this.retail_price = retail_price;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public void setShop_info(ShopInfo shop_info) {
            this.shop_info = shop_info;
        }

        public void setShop_dict(Shop shop_dict) {
            this.shop_dict = shop_dict;
        }

        /**
         * Returns the stored list reference rather than a copy, so caller changes alter this bean.
         */
        public List<ImagesBean> getImages() {
            return images;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public void setLogo_image(String logo_image) {
            this.logo_image = logo_image;
        }

        /**
         * latitude and longitude are Strings, so map or distance code must parse them and handle
         * null or malformed text itself.
         */
        public static class ShopInfo implements Serializable {
            private static final long serialVersionUID = 9219449758829236746L;

            private String location;
            private String name;
            private String latitude;
            private String longitude;

            public String getLocation() {
                return location;
            }

            public String getName() {
                return name;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }
        }

        /**
         * Has the same four fields as ShopInfo but is a separate type. If either class gains or
         * changes a field, the other does not follow, and code reading shop_info and shop_dict
         * must be updated for each.
         */
        public static class Shop implements Serializable {
            private static final long serialVersionUID = 5136379629154846206L;

            private String location;
            private String name;
            private String latitude;
            private String longitude;

            public String getLocation() {
                return location;
            }

            public String getName() {
                return name;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }
        }

        /**
         * Holds a title, an answer and a tag_logo_url as plain strings with no checks. Like the
         * other nested classes, it is Serializable with its own UID so its instances can travel
         * inside serialized trees.
         */
        public static class CarCondition implements Serializable {
            private static final long serialVersionUID = -2868215090934177857L;

            private String title;
            private String answer;
            private String tag_logo_url;

            public String getTitle() {
                return title;
            }

            public String getAnswer() {
                return answer;
            }

            public String getTag_logo_url() {
                return tag_logo_url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setTag_logo_url(String tag_logo_url) {
                this.tag_logo_url = tag_logo_url;
            }
        }

        /**
         * One image of the car. used_car is an int, not a reference to the owning DataBean, and is
         * not checked against DataBean.id. weight is stored as given; nothing here sorts images by
         * it, so any ordering is left to the caller. enable, is_logo and is_staff read false when
         * absent.
         */
        public static class ImagesBean implements Serializable {
            private static final long serialVersionUID = -9161198931899731916L;

            private String image_url;
            private int used_car;
            private int id;
            private String create_time;
            private boolean enable;
            private int weight;
            private boolean is_logo;
            private boolean is_staff;

            public String getImage_url() {
                return image_url;
            }

            public int getUsed_car() {
                return used_car;
            }

            public int getId() {
                return id;
            }

            public String getCreate_time() {
                return create_time;
            }

            public boolean isEnable() {
                return enable;
            }

            public int getWeight() {
                return weight;
            }

            public boolean isIs_logo() {
                return is_logo;
            }

            public boolean isIs_staff() {
                return is_staff;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public void setUsed_car(int used_car) {
                this.used_car = used_car;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setIs_logo(boolean is_logo) {
                this.is_logo = is_logo;
            }

            public void setIs_staff(boolean is_staff) {
                this.is_staff = is_staff;
            }
        }

        // Auction price, exposed as "price"
        public String getPrice() {
            // Returns auction_price as last written by setPrice() or by a direct field write; it
            // is null when neither happened.
            return auction_price;
        }

        /**
         * The only method that writes auction_price, so a value passed here is exactly what
         * getPrice() returns next. No other setter, including setRetail_price or
         * setExpected_price, touches it.
         */
        public void setPrice(String auction_price) {
            this.auction_price = auction_price;
        }

        /**
         * A plain read of brand, which nothing here derives from car_model, car_series or
         * logo_image.
         */
        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }


    }
}
