/*
 * Holds a response made of an error code, an error message and a nested record with an admin
 * user's and a signer's name and mobile, each read and written through plain getters and setters
 * with no checks or shared state.
 */
package com.smart.mdcardealer.data;

public class SignPersonalData {

    /**
     * Stays 0 until set, so an unset code looks the same as a code of zero.
     */
    private int errcode;
    private String errmsg;
    /**
     * Stays null until setData is called, so callers of getData must handle null.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an outer SignPersonalData instance.
     */
    public static class DataBean {

        private String admin_user_mobile;
        private String admin_user_name;
        private String signer_mobile;
        private String signer_name;

        public String getAdmin_user_mobile() {
            return admin_user_mobile;
        }

        public void setAdmin_user_mobile(String admin_user_mobile) {
            this.admin_user_mobile = admin_user_mobile;
        }

        public String getAdmin_user_name() {
            return admin_user_name;
        }

        public void setAdmin_user_name(String admin_user_name) {
            this.admin_user_name = admin_user_name;
        }

        public String getSigner_mobile() {
            return signer_mobile;
        }

        public void setSigner_mobile(String signer_mobile) {
            this.signer_mobile = signer_mobile;
        }

        public String getSigner_name() {
            return signer_name;
        }

        public void setSigner_name(String signer_name) {
            this.signer_name = signer_name;
        }
    }
}
