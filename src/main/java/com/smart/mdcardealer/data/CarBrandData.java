/*
 * Holds the two brand lists of one response. The full list sits two levels deep, under res and
 * then result, while the hot list is at the top level. Either list is null when its key is
 * missing.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Brand list: all brands under res.result, and the hot brands shown above them.
 */
public class CarBrandData {

    private ResBean res;
    private List<HotsBean> hots;

    public ResBean getRes() {
        return res;
    }

    public List<HotsBean> getHots() {
        return hots;
    }

    public static class ResBean {

        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        /**
         * first_letter is the index letter; "@" and "#" are special groups sorted first
         * and last by CarBrandComparator.
         */
        public static class ResultBean {

            /**
             * Brand id, 0 when the key is absent.
             */
            private int id;
            private String brand_name;
            /**
             * Used to group the full list, for example "A" for all brands filed under A.
             */
            private String first_letter;
            private String brand_logo;

            public int getId() {
                return id;
            }

            public String getBrand_name() {
                return brand_name;
            }

            public String getFirst_letter() {
                return first_letter;
            }

            public String getBrand_logo() {
                return brand_logo;
            }
        }
    }

    public static class HotsBean {

        /**
         * The hot entries carry no index letter, so they are never grouped or sorted by
         * CarBrandComparator.
         */
        private int id;
        private String brand_name;
        private String brand_logo;

        public int getId() {
            return id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getBrand_logo() {
            return brand_logo;
        }
    }
}
