/*
 * Holds one brand's series nested two levels deep, under res and then result, so readers must
 * check res before reaching the list of id and name pairs.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Series of one brand, under res.result.
 */
public class CarSeriesData {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
