/*
 * Holds the models of one series two levels deep, under res and then result. getRes() is null when
 * the response lacks res.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Models of one series, under res.result.
 */
public class CarModelData {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * year is the model year as text, e.g. "2020", used to group rows.
         */
        public static class ResultBean {

            /**
             * Model id, 0 when the key is absent.
             */
            private int id;
            private String name;
            private String year;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getYear() {
                return year;
            }
        }
    }
}
