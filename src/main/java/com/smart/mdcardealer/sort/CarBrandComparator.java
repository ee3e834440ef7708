/*
 * Orders car brands by their first_letter string, putting "@" ahead of the letters and "#" after
 * them.
 */
package com.smart.mdcardealer.sort;

import com.smart.mdcardealer.data.CarBrandData;

import java.util.Comparator;

public class CarBrandComparator implements Comparator<CarBrandData.ResBean.ResultBean> {

    @Override
    public int compare(CarBrandData.ResBean.ResultBean data, CarBrandData.ResBean.ResultBean data1) {
        // These special checks run before the string comparison, so "@" against "#" gives -1.
        if (data.getFirst_letter().equals("@") || data1.getFirst_letter().equals("#")) {
            return -1;
        } else if (data.getFirst_letter().equals("#") || data1.getFirst_letter().equals("@")) {
            return 1;
        } else  {
            return data.getFirst_letter().compareTo(data1.getFirst_letter());
        }
    }
}
