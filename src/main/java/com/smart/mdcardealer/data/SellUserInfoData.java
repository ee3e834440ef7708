/*
 * Carries two independent objects beside the errcode/errmsg pair: user at the top level and data,
 * and either may be null on its own. A caller must check both, since having one does not imply the
 * other.
 */
package com.smart.mdcardealer.data;

public class SellUserInfoData {

    private int errcode;
    private String errmsg;
    private UserBean user;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public UserBean getUser() {
        return user;
    }

    public DataBean getData() {
        return data;
    }

    public static class UserBean {

        private String mobile;
        private String avatarUrl;

        public String getMobile() {
            return mobile;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }

    public static class DataBean {

        private String car_attrs;
        private String status;
        private String logo_image;
        /**
         * A boolean, so a missing key reads false. audit_status next to it is an int that reads 0
         * when absent.
         */
        private boolean is_evaluation;
        private int audit_status;

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getStatus() {
            return status;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public boolean isIs_evaluation() {
            return is_evaluation;
        }

        public int getAudit_status() {
            return audit_status;
        }
    }
}
