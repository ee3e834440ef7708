/*
 * Holds a response with an error code, an error message and a single nested record, rather than a
 * list as in VoucherData. The nested record holds int ids, a creation time and an image string,
 * and several fields are typed Object. No validation happens: unset ints read 0, and unset
 * references read null.
 */
package com.smart.mdcardealer.data;

public class VoucherDetailData {

    /**
     * Stays null until setData is called, so callers must check it before reading any nested
     * field.
     */
    private DataBean data;
    private int errcode;
    private String errmsg;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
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

    public static class DataBean {

        /**
         * These fields are typed Object, so they accept any value, null included; readers must
         * check the runtime type before casting.
         */
        private Object audit_time;
        private String create_time;
        private int cust_user;
        private int id;
        private Object invoice;
        private Object prove;
        private Object staff_num;
        /**
         * An int here, while CarsBean in VoucherData stores its status as a String.
         */
        private int status;
        private int used_car;
        /**
         * Kept as a plain string with no format check.
         */
        private String voucher_image;

        public Object getAudit_time() {
            return audit_time;
        }

        public void setAudit_time(Object audit_time) {
            this.audit_time = audit_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getCust_user() {
            return cust_user;
        }

        public void setCust_user(int cust_user) {
            this.cust_user = cust_user;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getInvoice() {
            return invoice;
        }

        public void setInvoice(Object invoice) {
            this.invoice = invoice;
        }

        public Object getProve() {
            return prove;
        }

        public void setProve(Object prove) {
            this.prove = prove;
        }

        public Object getStaff_num() {
            return staff_num;
        }

        public void setStaff_num(Object staff_num) {
            this.staff_num = staff_num;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getUsed_car() {
            return used_car;
        }

        public void setUsed_car(int used_car) {
            this.used_car = used_car;
        }

        public String getVoucher_image() {
            return voucher_image;
        }

        public void setVoucher_image(String voucher_image) {
            this.voucher_image = voucher_image;
        }
    }
}
