/*
 * Holds the region list as parsed, read through getRegions(). Each RegionsBean carries only a city
 * name, and JSON keys must match the field names exactly.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Region list from get_location, also cached as the "address_list" pref. The body has
 * no errcode/data envelope: the list sits under "regions" at the top level, and a
 * response without it leaves getRegions() null.
 */
public class AddressData {

    private List<RegionsBean> regions;

    public List<RegionsBean> getRegions() {
        return regions;
    }

    public static class RegionsBean {

        private String city_name;

        public String getCity_name() {
            return city_name;
        }
    }
}
