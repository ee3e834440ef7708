/*
 * Holds one response made of an error code, an error message and a list of car records, each
 * record carrying text, number and flag values plus nested lists of bid entries and image entries.
 * The classes have no logic beyond getters and setters, so nothing checks the values or ties
 * fields to one another. Getters return the stored references directly, so lists are shared with
 * the caller rather than copied. Fields that are never set keep the Java defaults: 0 for numbers,
 * false for flags and null for strings, objects and lists.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class VoucherData {

    /**
     * Defaults to 0 when never set, and nothing here reads it, so callers must decide from this
     * value whether cars and errmsg are meaningful.
     */
    private int errcode;
    private String errmsg;
    /**
     * Stays null until setCars is called, so a caller that iterates it must guard against null as
     * well as against an empty list.
     */
    private List<CarsBean> cars;


    public List<CarsBean> getCars() {
        // Returns the stored list itself, so adding or removing elements through the result
        // changes this object's contents.
        return cars;
    }

    public void setCars(List<CarsBean> cars) {
        // Keeps the given reference without copying it, so later changes the caller makes to that
        // list show through getCars.
        this.cars = cars;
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

    /**
     * One car record, declared static so it can be created without an enclosing VoucherData
     * instance, which is what a standalone list element needs.
     */
    public static class CarsBean {

        /**
         * A plain int defaulting to 0, so an unset value reads the same as a real zero.
         */
        private int age;
        /**
         * Both auction times are kept as raw strings; nothing parses or orders them, so an end
         * time earlier than the start time passes through unchanged.
         */
        private String auction_endtime;
        private String auction_starttime;
        private String brand;
        private String car_attrs;
        /**
         * These fields are typed Object, so any value can be stored in them; readers must check
         * the runtime type before casting, because a wrong cast throws ClassCastException.
         */
        private Object car_clue;
        private String car_model;
        private Object car_no;
        private String car_no_location;
        /**
         * Defaults to 0 when unset; no range is enforced, so negative values are kept as given.
         */
        private int car_num;
        private String car_series;
        private String color;
        private String create_time;
        private String cus_name;
        private String displacement;
        private Object expected_price;
        private Object final_price;
        private String get_status_display;
        /**
         * Defaults to 0 when never set, so a zero id cannot be told apart from a record whose id
         * was never filled in.
         */
        private int id;
        /**
         * A primitive boolean, so an unset value reads as false rather than as unknown.
         */
        private boolean is_accident;
        /**
         * Unlike is_accident this flag is a String, so tests on it must compare text, and a null
         * value must be handled before calling equals on it.
         */
        private String is_skylight;
        private String logo_image;
        /**
         * Stored as a double, so values such as 0.1 are not exact; nothing keeps it in step with
         * the prices in auction_list, so a list holding 100.0 and 120.0 can sit beside a maximum
         * of 0.0 if this setter was never called.
         */
        private double max_auction_price;
        /**
         * Kept as text, so any arithmetic on it needs parsing first, and that parsing can fail on
         * input that is not a number.
         */
        private String mile;
        private String mobile;
        private String mt_at;
        private String operator_name;
        private String owner_mobile;
        private String owner_name;
        private String region;
        private String register_time;
        private String remark;
        private String staff_name;
        /**
         * A String here, while the detail record in VoucherDetailData holds its status as an int,
         * so the two cannot be compared directly.
         */
        private String status;
        /**
         * Defaults to 0 when unset, with no check against negative values.
         */
        private int transfer_count;
        private String voucher_status;
        /**
         * Null until set; each element is an AuctionListBean, and the list order is whatever the
         * setter was given.
         */
        private List<AuctionListBean> auction_list;
        /**
         * Declared with a wildcard element type, so elements can only be read as Object, and
         * nothing except null can be added through this reference.
         */
        private List<?> fail_list;
        /**
         * Null until set; nothing here requires exactly one entry with is_logo set, so zero or
         * several such entries are possible.
         */
        private List<ImagesBean> images;

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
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

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public void setCar_attrs(String car_attrs) {
            this.car_attrs = car_attrs;
        }

        /**
         * Returns whatever object was stored, possibly null, with no conversion.
         */
        public Object getCar_clue() {
            return car_clue;
        }

        public void setCar_clue(Object car_clue) {
            this.car_clue = car_clue;
        }

        public String getCar_model() {
            return car_model;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public Object getCar_no() {
            return car_no;
        }

        public void setCar_no(Object car_no) {
            this.car_no = car_no;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public void setCar_no_location(String car_no_location) {
            this.car_no_location = car_no_location;
        }

        public int getCar_num() {
            return car_num;
        }

        public void setCar_num(int car_num) {
            this.car_num = car_num;
        }

        public String getCar_series() {
            return car_series;
        }

        public void setCar_series(String car_series) {
            this.car_series = car_series;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getCus_name() {
            return cus_name;
        }

        public void setCus_name(String cus_name) {
            this.cus_name = cus_name;
        }

        public String getDisplacement() {
            return displacement;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public Object getExpected_price() {
            return expected_price;
        }

        /**
         * Accepts any object, including null, so the price type is fixed only by the code that
         * calls this setter.
         */
        public void setExpected_price(Object expected_price) {
            this.expected_price = expected_price;
        }

        public Object getFinal_price() {
            return final_price;
        }

        public void setFinal_price(Object final_price) {
            this.final_price = final_price;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * The name is the "is" prefix joined to the field name, which itself already starts with
         * is_.
         */
        public boolean isIs_accident() {
            return is_accident;
        }

        public void setIs_accident(boolean is_accident) {
            this.is_accident = is_accident;
        }

        public String getIs_skylight() {
            return is_skylight;
        }

        public void setIs_skylight(String is_skylight) {
            this.is_skylight = is_skylight;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public void setLogo_image(String logo_image) {
            this.logo_image = logo_image;
        }

        /**
         * Returns 0.0 when the setter was never called, the same as a real zero maximum.
         */
        public double getMax_auction_price() {
            return max_auction_price;
        }

        public void setMax_auction_price(double max_auction_price) {
            this.max_auction_price = max_auction_price;
        }

        public String getMile() {
            return mile;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMt_at() {
            return mt_at;
        }

        public void setMt_at(String mt_at) {
            this.mt_at = mt_at;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public void setOperator_name(String operator_name) {
            this.operator_name = operator_name;
        }

        public String getOwner_mobile() {
            return owner_mobile;
        }

        public void setOwner_mobile(String owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public void setOwner_name(String owner_name) {
            this.owner_name = owner_name;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getRegister_time() {
            return register_time;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getStaff_name() {
            return staff_name;
        }

        public void setStaff_name(String staff_name) {
            this.staff_name = staff_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        public void setVoucher_status(String voucher_status) {
            this.voucher_status = voucher_status;
        }

        public List<AuctionListBean> getAuction_list() {
            return auction_list;
        }

        public void setAuction_list(List<AuctionListBean> auction_list) {
            this.auction_list = auction_list;
        }

        /**
         * Hands back the wildcard list itself, so a caller sees only Object elements without a
         * cast.
         */
        public List<?> getFail_list() {
            return fail_list;
        }

        public void setFail_list(List<?> fail_list) {
            this.fail_list = fail_list;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        /**
         * One bid entry inside auction_list; static, so it can be built independently of any
         * CarsBean.
         */
        public static class AuctionListBean {

            private String create_time;
            private int id;
            /**
             * Defaults to false, so an entry whose flag was never set reads as not belonging to
             * the owner.
             */
            private boolean is_owner;
            private String mobile;
            private String name;
            /**
             * A double, so prices such as 0.1 are not represented exactly; comparing two prices
             * for equality can fail after arithmetic.
             */
            private double price;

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

            public boolean isIs_owner() {
                return is_owner;
            }

            public void setIs_owner(boolean is_owner) {
                this.is_owner = is_owner;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }
        }

        /**
         * One image entry inside images; static, so it can be built independently of any CarsBean.
         */
        public static class ImagesBean {

            private String create_time;
            /**
             * Defaults to false, so an image whose flag was never set reads as disabled.
             */
            private boolean enable;
            private int id;
            private String image_url;
            /**
             * Nothing here ties this flag to the enclosing record's logo_image string, so the two
             * can disagree.
             */
            private boolean is_logo;
            private boolean is_staff;
            /**
             * Holds an int that defaults to 0; nothing here checks it against the id of the
             * enclosing CarsBean.
             */
            private int used_car;
            /**
             * Defaults to 0; this class does not sort images by it, so any ordering has to be done
             * by the caller.
             */
            private int weight;

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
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

            public int getUsed_car() {
                return used_car;
            }

            public void setUsed_car(int used_car) {
                this.used_car = used_car;
            }

            public int getWeight() {
                return weight;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }
        }
    }
}
