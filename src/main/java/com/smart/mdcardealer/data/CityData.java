/*
 * Holds cities in groups keyed by an index letter: each DataBean is one group and each CityBean
 * one city with its id and name. Unlike most beans here, both levels have setters, so code can
 * build groups by hand and mix them with parsed ones.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * City list grouped by initial letter.
 */
public class CityData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One index group: word is its letter (or a special group such as "定位" or "all"),
     * city the cities in it. Built locally too, for the located city and for search results.
     */
    public static class DataBean {

        private String word;
        private List<CityBean> city;

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public List<CityBean> getCity() {
            return city;
        }

        /**
         * Stores the given list itself, not a copy, so later changes to that list show in the
         * group.
         */
        public void setCity(List<CityBean> city) {
            this.city = city;
        }

        /**
         * cityName is camel case, unlike most keys, because the field name is the JSON key.
         */
        public static class CityBean {

            /**
             * 0 when absent, and hand-built entries keep 0 unless setId is called.
             */
            private int id;
            private String cityName;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }
        }
    }
}
