/*
 * Holds one page of the company's staff accounts, each with id, name, mobile, avatar and the
 * id_admin flag. These are the same fields as CustInfoData's profile without the company info.
 * Read-only; a missing flag reads as false.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Staff accounts of the company, one page per response.
 */
public class CustListData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String mobile;
        private String avatar;
        private boolean id_admin;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isId_admin() {
            return id_admin;
        }
    }
}
