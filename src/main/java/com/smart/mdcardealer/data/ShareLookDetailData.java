/*
 * Holds a list of view records, each a create_time with a nested browsing_car of brand, series and
 * model text. BrowsingCarBean has the same fields as LastBrowsingCarBean in another response but
 * is a distinct type.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class ShareLookDetailData {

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

        private String create_time;
        /**
         * Null when the record has no browsing_car key, so check it before reading its fields.
         */
        private BrowsingCarBean browsing_car;

        public String getCreate_time() {
            return create_time;
        }

        public BrowsingCarBean getBrowsing_car() {
            return browsing_car;
        }

        public static class BrowsingCarBean {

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
