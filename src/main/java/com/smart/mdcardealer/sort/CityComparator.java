/*
 * Orders city groups by their word so that the special groups sit at the two ends of the list.
 */
package com.smart.mdcardealer.sort;

import com.smart.mdcardealer.data.CityData;

import java.util.Comparator;

/**
 * "@" groups sort first, then "all", and "热" and "#" last. Other words sort by string order.
 */
public class CityComparator implements Comparator<CityData.DataBean> {

    @Override
    public int compare(CityData.DataBean data, CityData.DataBean data1) {
        // Equal words return 0 before any special case, so two "@" groups or two "#" groups do not
        // each claim to sort first.
        if (data.getWord().equals(data1.getWord())) {
            return 0;
        } else if (data.getWord().equals("@") || data1.getWord().equals("#")) {
            return -1;
        } else if (data.getWord().equals("#") || data1.getWord().equals("@")
                || data.getWord().equals("热")) {
            return 1;
        }  else if (data1.getWord().equals("热") || data.getWord().equals("all")) {
            return -1;
        }  else if (data1.getWord().equals("all")) {
            return 1;
        } else {
            return data.getWord().compareTo(data1.getWord());
        }
    }
}
