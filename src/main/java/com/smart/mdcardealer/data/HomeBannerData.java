/*
 * Holds the home page banners, each with the image to show, an optional link, and the action and
 * remark used when there is no link. Read-only; a missing key leaves its text null, which also
 * counts as no link.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Home page banners.
 */
public class HomeBannerData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * With no link_url, action "show_qrcode" shows the QR code whose URL is in remark.
     */
    public static class DataBean {

        private String banner_url;
        private String link_url;
        private String action;
        private String remark;

        public String getBanner_url() {
            return banner_url;
        }

        public String getLink_url() {
            return link_url;
        }

        public String getAction() {
            return action;
        }

        public String getRemark() {
            return remark;
        }
    }
}
