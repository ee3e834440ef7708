/*
 * Holds a list of users who viewed shared cars inside the errcode/errmsg envelope. Each row has an
 * avatar, a nickname, a view count, the last view time and a nested last_browsing_car. That nested
 * car carries only brand, series and model, all as text.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class ShareHighIntentionData {

    private int errcode;
    private String errmsg;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int user_id;
        private String wx_avatar;
        private String wx_nickname;
        /**
         * An int that reads 0 when the key is absent.
         */
        private int browsing_count;
        /**
         * Text, so parse it before comparing times. String order matches time order only when
         * every value uses the same fixed-width format.
         */
        private String last_browsing_time;
        /**
         * Null when the key is absent, so check it before reading the car fields.
         */
        private LastBrowsingCarBean last_browsing_car;

        public int getUser_id() {
            return user_id;
        }

        public String getWx_avatar() {
            return wx_avatar;
        }

        public String getWx_nickname() {
            return wx_nickname;
        }

        public int getBrowsing_count() {
            return browsing_count;
        }

        public String getLast_browsing_time() {
            return last_browsing_time;
        }

        public LastBrowsingCarBean getLast_browsing_car() {
            return last_browsing_car;
        }

        public static class LastBrowsingCarBean {

            private String car_brand;
            private String car_series;
            private String car_model;

            public String getCar_brand() {
                return car_brand;
            }

            public String getCar_series() {
                return car_series;
            }

            public String getCar_model() {
                return car_model;
            }
        }
    }
}
