/*
 * Holds a contract response as plain nested value objects. An integer error code and a message sit
 * beside one DataBean, which carries a record id, a status, creation and signing times, company
 * fields and a SourceBean. The SourceBean holds an auction record id and an InParamsBean with car
 * details, trade and payment details, supplementary terms and an accessory list. No type here has
 * logic: each accessor reads or writes one field, so a caller walks the tree getter by getter, as
 * in getData().getSource().getIn_params().getCar_info().getVin(). Any level left unset is null, so
 * such a chain must check each step before going deeper.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class ContractData {

    /**
     * A primitive int, so an instance whose code was never set reports 0, and the value alone
     * cannot tell an unset code from an explicit 0.
     */
    private int errcode;
    /**
     * Null until setData is called, because nothing in this class creates a DataBean; a fresh
     * instance therefore returns null from getData.
     */
    private DataBean data;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public DataBean getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of the response. Its time values (create_time, fp_sign_time, sp_sign_time) are kept
     * as raw strings with no parsing or format check, so any ordering or date arithmetic is left
     * to the caller.
     */
    public static class DataBean {

        private int used_car_id;
        /**
         * An int with default 0 and no range check, so any value given to setStatus is kept
         * unchanged.
         */
        private int status;
        private SourceBean source;
        private String create_time;
        /**
         * Declared as Object rather than String or a number, so it holds whatever value was stored
         * through setFirst_party_mobile, and a caller must check its runtime type before casting.
         */
        private Object first_party_mobile;
        private String fp_sign_time;
        private String sp_sign_time;
        /**
         * company_name and company__name (two underscores) are separate fields with their own
         * accessors, so writing one leaves the other unchanged and each may be null on its own.
         */
        private String company_name;
        private String company__name;

        public int getUsed_car_id() {
            return used_car_id;
        }

        public void setUsed_car_id(int used_car_id) {
            this.used_car_id = used_car_id;
        }

        public int getStatus() {
            return status;
        }

        public String getSp_sign_time() {
            return sp_sign_time;
        }

        public void setSp_sign_time(String sp_sign_time) {
            this.sp_sign_time = sp_sign_time;
        }

        public String getFp_sign_time() {
            return fp_sign_time;
        }

        public void setFp_sign_time(String fp_sign_time) {
            this.fp_sign_time = fp_sign_time;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public Object getFirst_party_mobile() {
            return first_party_mobile;
        }

        public void setFirst_party_mobile(Object first_party_mobile) {
            this.first_party_mobile = first_party_mobile;
        }

        public String getCompany__name() {
            return company__name;
        }

        public void setCompany__name(String company__name) {
            this.company__name = company__name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public SourceBean getSource() {
            return source;
        }

        public void setSource(SourceBean source) {
            this.source = source;
        }

        /**
         * Links the contract to an auction record through an int id (default 0) and wraps the
         * parameters object (null until set).
         */
        public static class SourceBean {

            private int auction_record_id;
            private InParamsBean in_params;

            public int getAuction_record_id() {
                return auction_record_id;
            }

            public void setAuction_record_id(int auction_record_id) {
                this.auction_record_id = auction_record_id;
            }

            public InParamsBean getIn_params() {
                return in_params;
            }

            public void setIn_params(InParamsBean in_params) {
                this.in_params = in_params;
            }

            /**
             * Groups the car description, the trade details, free-text supplementary terms, a
             * numeric voucher update time and a list of accessory strings; each may be unset
             * independently.
             */
            public static class InParamsBean {

                private CarInfoBean car_info;
                private TradeInformationBean trade_information;
                private String supplementary_terms;
                /**
                 * An int, unlike the string times in DataBean, so it holds a bare number with no
                 * unit conversion done here; unset reads as 0.
                 */
                private int update_voucher_time;
                private List<String> accessory;

                public CarInfoBean getCar_info() {
                    return car_info;
                }

                public void setCar_info(CarInfoBean car_info) {
                    this.car_info = car_info;
                }

                public TradeInformationBean getTrade_information() {
                    return trade_information;
                }

                public void setTrade_information(TradeInformationBean trade_information) {
                    this.trade_information = trade_information;
                }

                public String getSupplementary_terms() {
                    return supplementary_terms;
                }

                public void setSupplementary_terms(String supplementary_terms) {
                    this.supplementary_terms = supplementary_terms;
                }

                public int getUpdate_voucher_time() {
                    return update_voucher_time;
                }

                public void setUpdate_voucher_time(int update_voucher_time) {
                    this.update_voucher_time = update_voucher_time;
                }

                /**
                 * Returns the stored list itself, not a copy, so changes a caller makes to it show
                 * up in this object; null when never set.
                 */
                public List<String> getAccessory() {
                    return accessory;
                }

                /**
                 * Keeps the given reference as is, so later changes to the caller's list show
                 * through here, and null is accepted.
                 */
                public void setAccessory(List<String> accessory) {
                    this.accessory = accessory;
                }

                /**
                 * Car description. Every field but mile is a string with no format check; mile is
                 * an int, so only whole numbers fit and unset reads as 0, whereas DealData's
                 * UsedCarBean keeps mile as a String.
                 */
                public static class CarInfoBean {

                    private String brand;
                    private String registration_date;
                    private String color;
                    private String vin;
                    private String engine_number;
                    private String dynamic_type;
                    private String inner_color;
                    private String car_series;
                    private String car_no;
                    private int mile;

                    public String getBrand() {
                        return brand;
                    }

                    public void setBrand(String brand) {
                        this.brand = brand;
                    }

                    public String getRegistration_date() {
                        return registration_date;
                    }

                    public void setRegistration_date(String registration_date) {
                        this.registration_date = registration_date;
                    }

                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public String getVin() {
                        return vin;
                    }

                    public void setVin(String vin) {
                        this.vin = vin;
                    }

                    public String getEngine_number() {
                        return engine_number;
                    }

                    public void setEngine_number(String engine_number) {
                        this.engine_number = engine_number;
                    }

                    public String getDynamic_type() {
                        return dynamic_type;
                    }

                    public void setDynamic_type(String dynamic_type) {
                        this.dynamic_type = dynamic_type;
                    }

                    public String getInner_color() {
                        return inner_color;
                    }

                    public void setInner_color(String inner_color) {
                        this.inner_color = inner_color;
                    }

                    public String getCar_series() {
                        return car_series;
                    }

                    public void setCar_series(String car_series) {
                        this.car_series = car_series;
                    }

                    public String getCar_no() {
                        return car_no;
                    }

                    public void setCar_no(String car_no) {
                        this.car_no = car_no;
                    }

                    public int getMile() {
                        return mile;
                    }

                    public void setMile(int mile) {
                        this.mile = mile;
                    }
                }

                /**
                 * Payment details for the trade: account number, holder and bank name are raw
                 * strings. price is an int, so it holds whole values only, up to Integer.MAX_VALUE
                 * (2147483647), and setPrice accepts negatives without a check.
                 */
                public static class TradeInformationBean {

                    private String credited_account;
                    private String credited_account_holder;
                    private int price;
                    private String credited_bank_name;

                    public String getCredited_account() {
                        return credited_account;
                    }

                    public void setCredited_account(String credited_account) {
                        this.credited_account = credited_account;
                    }

                    public String getCredited_account_holder() {
                        return credited_account_holder;
                    }

                    public void setCredited_account_holder(String credited_account_holder) {
                        this.credited_account_holder = credited_account_holder;
                    }

                    public int getPrice() {
                        return price;
                    }

                    public void setPrice(int price) {
                        this.price = price;
                    }

                    public String getCredited_bank_name() {
                        return credited_bank_name;
                    }

                    public void setCredited_bank_name(String credited_bank_name) {
                        this.credited_bank_name = credited_bank_name;
                    }
                }
            }
        }
    }
}
