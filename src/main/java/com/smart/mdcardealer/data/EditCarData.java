/*
 * Holds one car record together with its edit context as a plain, mutable object graph. The top
 * level carries status fields, one DataBean describing the car and a list of RegionsBean entries,
 * and DataBean in turn holds a list of ImagesBean. No member computes, validates or converts
 * anything: each getter returns the stored field as is. Until a setter runs, a getter returns
 * Java's default for that field: null for references, 0 for ints and false for booleans. Field
 * names keep their snake_case spelling, so the accessors that pair with them carry the same
 * underscores.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class EditCarData {

    /**
     * Kept as text. No parsing happens in this class, so a caller that compares it with another
     * time has to parse it and handle null itself.
     */
    private String current_time;
    /**
     * The single car record, which is null until setData is called. Check it before reading any
     * nested field, or the first nested getter call throws a NullPointerException.
     */
    private DataBean data;
    /**
     * As a primitive int, errcode reads 0 both after setErrcode(0) and when the setter was never
     * called, so this class cannot tell those two cases apart.
     */
    private int errcode;
    private String errmsg;
    /**
     * A plain int with no range check or unit handling here. A negative value is stored and
     * returned unchanged.
     */
    private int hours;
    /**
     * A primitive boolean, so it reads false unless setIs_edit(true) has been called.
     */
    private boolean is_edit;
    /**
     * The list reference itself is stored and returned, not a copy. Adding to or removing from the
     * list passed to setRegions, or the one returned by getRegions, changes what this object
     * holds.
     */
    private List<RegionsBean> regions;


    public String getCurrent_time() {
        return current_time;
    }

    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getHours() {
        return hours;
    }

    public List<RegionsBean> getRegions() {
        return regions;
    }

    /**
     * The accessor is named isIs_edit because the JavaBean prefix "is" goes in front of a field
     * name that already starts with is_. Renaming the field or the method separately breaks the
     * pairing that name-based tools rely on.
     */
    public boolean isIs_edit() {
        return is_edit;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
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

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setIs_edit(boolean is_edit) {
        this.is_edit = is_edit;
    }

    /**
     * Accepts null and empty lists alike. Callers looping over getRegions must cope with both.
     */
    public void setRegions(List<RegionsBean> regions) {
        this.regions = regions;
    }


    /**
     * One region entry with its own id and create_time, holding province and city names as
     * separate strings. Nothing here links it to DataBean.region, which is a single string.
     */
    public static class RegionsBean {

        private String city_name;
        private String create_time;
        /**
         * A primitive int, so an entry never given an id reads 0.
         */
        private int id;
        private String province_name;

        public String getCity_name() {
            return city_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getId() {
            return id;
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
        }
    }

    /**
     * Full description of one car: identity, specs, auction window, ownership, status codes and
     * images. Status is spread over several ints (audit_status, inner_status, external_status,
     * function_status, power_status) and several strings (status, contract_status, voucher_status,
     * get_status_display). No code here maps one of these to another or keeps them consistent.
     */
    public static class DataBean {

        /**
         * accident_level and is_accident are stored independently. For example, a level of 2 with
         * is_accident false is accepted, because nothing checks them against each other.
         */
        private int accident_level;
        private int age;
        /**
         * Start and end are kept as strings. No check here makes sure the start comes before the
         * end, or that either is present.
         */
        private String auction_endtime;
        /**
         * The wildcard element type lets any list be stored. Readers get plain Object elements and
         * have to test or cast each one.
         */
        private List<?> auction_list;
        private String auction_starttime;
        private int audit_status;
        private String brand;
        private String car_attrs;
        private String car_model;
        private String car_model_year;
        private String car_no_location;
        /**
         * An int count kept apart from the car's other fields. No range is enforced.
         */
        private int car_num;
        private String car_series;
        private String color;
        /**
         * color and color_list are independent: setting one does not change the other, and no
         * check makes sure color matches an entry of the list. The same holds for is_loan and
         * loan_list, and for use_nature and use_nature_list.
         */
        private List<String> color_list;
        private String contract_status;
        private String create_time;
        /**
         * Typed as Object, so values of any type, including null, can be stored. A reader needs an
         * instanceof check or a cast before using the value.
         */
        private Object cus_name;
        private String delivery_time;
        private String displacement;
        private int external_status;
        /**
         * The price is kept as text. Arithmetic needs parsing first, and parsing fails on null or
         * non-numeric text.
         */
        private String final_price;
        private int function_status;
        private String get_status_display;
        private int id;
        /**
         * The list of images for this car, stored by reference. It stays null until setImages is
         * called.
         */
        private List<ImagesBean> images;
        private int inner_status;
        private boolean is_accident;
        /**
         * Unlike is_accident, is_loan and is_skylight are Strings, not booleans. Any text can be
         * stored, and a test of their value has to be a string comparison, not a boolean check.
         */
        private String is_loan;
        private String is_skylight;
        private List<String> loan_list;
        private String logo_image;
        /**
         * Mileage and displacement are strings too, so comparing two cars by these values means
         * parsing them first.
         */
        private String mile;
        private String mt_at;
        /**
         * The four owner fields and staff_mobile are all Object. The same type check or cast is
         * needed before using any of them.
         */
        private Object owner_id;
        private Object owner_mobile;
        private Object owner_name;
        private Object owner_user;
        private int power_status;
        private String region;
        private String register_time;
        private String remark;
        private Object staff_mobile;
        private String status;
        private int transfer_count;
        /**
         * Elements are boxed Integers and may be null. Unboxing a null element into an int throws
         * a NullPointerException, whereas transfer_count, as a primitive, is never null.
         */
        private List<Integer> transfer_count_list;
        private String use_nature;
        private List<String> use_nature_list;
        private String voucher_status;

        public int getAccident_level() {
            return accident_level;
        }

        public int getAge() {
            return age;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        /**
         * Returns the same list reference that was set, with its wildcard type, so elements come
         * back as Object.
         */
        public List<?> getAuction_list() {
            return auction_list;
        }

        public String getAuction_starttime() {
            return auction_starttime;
        }

        public int getAudit_status() {
            return audit_status;
        }

        public String getBrand() {
            return brand;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getCar_model_year() {
            return car_model_year;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public int getCar_num() {
            return car_num;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getColor() {
            return color;
        }

        public List<String> getColor_list() {
            return color_list;
        }

        public String getContract_status() {
            return contract_status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public Object getCus_name() {
            return cus_name;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getDisplacement() {
            return displacement;
        }

        public int getExternal_status() {
            return external_status;
        }

        public String getFinal_price() {
            return final_price;
        }

        public int getFunction_status() {
            return function_status;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public int getId() {
            return id;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public int getInner_status() {
            return inner_status;
        }

        public String getIs_loan() {
            return is_loan;
        }

        public String getIs_skylight() {
            return is_skylight;
        }

        public List<String> getLoan_list() {
            return loan_list;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public String getMile() {
            return mile;
        }

        public String getMt_at() {
            return mt_at;
        }

        public Object getOwner_id() {
            return owner_id;
        }

        public Object getOwner_mobile() {
            return owner_mobile;
        }

        public Object getOwner_name() {
            return owner_name;
        }

        public Object getOwner_user() {
            return owner_user;
        }

        public int getPower_status() {
            return power_status;
        }

        public String getRegion() {
            return region;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getRemark() {
            return remark;
        }

        public Object getStaff_mobile() {
            return staff_mobile;
        }

        public String getStatus() {
            return status;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public List<Integer> getTransfer_count_list() {
            return transfer_count_list;
        }

        public String getUse_nature() {
            return use_nature;
        }

        public List<String> getUse_nature_list() {
            return use_nature_list;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        /**
         * Named isIs_accident because the "is" prefix is added to the field name is_accident.
         */
        public boolean isIs_accident() {
            return is_accident;
        }

        public void setAccident_level(int accident_level) {
            this.accident_level = accident_level;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAuction_endtime(String auction_endtime) {
            this.auction_endtime = auction_endtime;
        }

        public void setAuction_list(List<?> auction_list) {
            this.auction_list = auction_list;
        }

        public void setAuction_starttime(String auction_starttime) {
            this.auction_starttime = auction_starttime;
        }

        public void setAudit_status(int audit_status) {
            this.audit_status = audit_status;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCar_attrs(String car_attrs) {
            this.car_attrs = car_attrs;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public void setCar_model_year(String car_model_year) {
            this.car_model_year = car_model_year;
        }

        public void setCar_no_location(String car_no_location) {
            this.car_no_location = car_no_location;
        }

        public void setCar_num(int car_num) {
            this.car_num = car_num;
        }

        public void setCar_series(String car_series) {
            this.car_series = car_series;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setColor_list(List<String> color_list) {
            this.color_list = color_list;
        }

        public void setContract_status(String contract_status) {
            this.contract_status = contract_status;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setCus_name(Object cus_name) {
            this.cus_name = cus_name;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public void setExternal_status(int external_status) {
            this.external_status = external_status;
        }

        public void setFinal_price(String final_price) {
            this.final_price = final_price;
        }

        public void setFunction_status(int function_status) {
            this.function_status = function_status;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public void setInner_status(int inner_status) {
            this.inner_status = inner_status;
        }

        public void setIs_accident(boolean is_accident) {
            this.is_accident = is_accident;
        }

        public void setIs_loan(String is_loan) {
            this.is_loan = is_loan;
        }

        public void setIs_skylight(String is_skylight) {
            this.is_skylight = is_skylight;
        }

        public void setLoan_list(List<String> loan_list) {
            this.loan_list = loan_list;
        }

        public void setLogo_image(String logo_image) {
            this.logo_image = logo_image;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public void setMt_at(String mt_at) {
            this.mt_at = mt_at;
        }

        public void setOwner_id(Object owner_id) {
            this.owner_id = owner_id;
        }

        public void setOwner_mobile(Object owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        public void setOwner_name(Object owner_name) {
            this.owner_name = owner_name;
        }

        public void setOwner_user(Object owner_user) {
            this.owner_user = owner_user;
        }

        public void setPower_status(int power_status) {
            this.power_status = power_status;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStaff_mobile(Object staff_mobile) {
            this.staff_mobile = staff_mobile;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public void setTransfer_count_list(List<Integer> transfer_count_list) {
            this.transfer_count_list = transfer_count_list;
        }

        public void setUse_nature(String use_nature) {
            this.use_nature = use_nature;
        }

        public void setUse_nature_list(List<String> use_nature_list) {
            this.use_nature_list = use_nature_list;
        }

        public void setVoucher_status(String voucher_status) {
            this.voucher_status = voucher_status;
        }

        /**
         * One image record: URL, type, flags, a weight and the number in used_car. Nothing in this
         * class sorts images by weight or limits how many may have is_logo set, so any order or
         * uniqueness comes from the list as it was filled.
         */
        public static class ImagesBean {

            private String create_time;
            /**
             * The three booleans (enable, is_logo, is_staff) each default to false and are set
             * independently of one another.
             */
            private boolean enable;
            private int id;
            private String image_type;
            private String image_url;
            private boolean is_logo;
            private boolean is_staff;
            /**
             * An int kept separately from DataBean.id. Nothing here checks that it matches the id
             * of the car whose list contains this image.
             */
            private int used_car;
            private int weight;

            public String getCreate_time() {
                return create_time;
            }

            public int getId() {
                return id;
            }

            public String getImage_type() {
                return image_type;
            }

            public String getImage_url() {
                return image_url;
            }


            public int getUsed_car() {
                return used_car;
            }

            public int getWeight() {
                return weight;
            }

            public boolean isEnable() {
                return enable;
            }

            public boolean isIs_logo() {
                return is_logo;
            }

            public boolean isIs_staff() {
                return is_staff;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImage_type(String image_type) {
                this.image_type = image_type;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public void setIs_logo(boolean is_logo) {
                this.is_logo = is_logo;
            }

            public void setIs_staff(boolean is_staff) {
                this.is_staff = is_staff;
            }

            public void setUsed_car(int used_car) {
                this.used_car = used_car;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }
        }

        /**
         * Three strings per entry: title, answer and a tag logo URL. As a static nested class it
         * holds no reference to a DataBean instance and can be created on its own.
         */
        public static class CarConditionBean {

            private String answer;
            private String tag_logo_url;
            private String title;

            public String getAnswer() {
                return answer;
            }

            public String getTag_logo_url() {
                return tag_logo_url;
            }

            public String getTitle() {
                return title;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setTag_logo_url(String tag_logo_url) {
                this.tag_logo_url = tag_logo_url;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
