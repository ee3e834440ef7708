/*
 * Holds a single DataBean, not a list, under an int error code and a message. The DataBean carries
 * int ids, an int status, staff and audit text, a creation time and a list of image strings. Only
 * getters and setters exist, with no validation or copying.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class DeliveryVoucherData {

    private String errmsg;
    /**
     * A single object, not a list; null until setData is called, so callers should check getData()
     * before reading from it.
     */
    private DataBean data;
    private int errcode;

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public static class DataBean {

        private int id;
        private int cust_user;
        private int company;
        private int used_car;
        /**
         * status is an int here, defaulting to 0 when absent, and no constants for its values are
         * defined in this class.
         */
        private int status;
        private String staff;
        /**
         * audit_time and audit_remark are plain Strings that stay null when never set.
         */
        private String audit_time;
        private String audit_remark;
        private String create_time;
        /**
         * Image entries are plain Strings; the getter returns the stored list itself, so changes
         * through it alter this object, and it is null until setVoucher_images is called.
         */
        private List<String> voucher_images;

        public int getId() {
            return id;
        }

        public int getCust_user() {
            return cust_user;
        }

        public int getCompany() {
            return company;
        }

        public int getUsed_car() {
            return used_car;
        }

        public int getStatus() {
            return status;
        }

        public String getStaff() {
            return staff;
        }

        public String getAudit_time() {
            return audit_time;
        }

        public String getAudit_remark() {
            return audit_remark;
        }

        public String getCreate_time() {
            return create_time;
        }

        public List<String> getVoucher_images() {
            return voucher_images;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCust_user(int cust_user) {
            this.cust_user = cust_user;
        }

        public void setCompany(int company) {
            this.company = company;
        }

        public void setUsed_car(int used_car) {
            this.used_car = used_car;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStaff(String staff) {
            this.staff = staff;
        }

        public void setAudit_time(String audit_time) {
            this.audit_time = audit_time;
        }

        public void setAudit_remark(String audit_remark) {
            this.audit_remark = audit_remark;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setVoucher_images(List<String> voucher_images) {
            this.voucher_images = voucher_images;
        }
    }
}
