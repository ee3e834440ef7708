/*
 * Holds a list of cities under data, each with an int id and a name. Unlike most responses here,
 * every level has setters, so the city list can be replaced or edited in place after parsing.
 */
package com.smart.mdcardealer.data;

import java.util.ArrayList;

public class SubscribeListData {

    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Declared as ArrayList, not List, so a value passed to setCity_list must be an ArrayList
         * or a subclass. The getter returns that same instance.
         */
        private ArrayList<CityListBean> city_list;

        public ArrayList<CityListBean> getCity_list() {
            return city_list;
        }

        public void setCity_list(ArrayList<CityListBean> city_list) {
            this.city_list = city_list;
        }

        public static class CityListBean {

            private int id;
            private String city_name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCity_name() {
                return city_name;
            }

            public void setCity_name(String city_name) {
                this.city_name = city_name;
            }
        }
    }
}
