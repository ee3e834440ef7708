package com.smart.mdcardealer.data;

import java.io.Serializable;

/**
 * Car detail of the legacy wholesale screen (/muc/b2b/car_detail/). Serializable because the
 * whole object is passed on as the "carData" extra.
 *
 * The car fields are those of CarDetailDealerData.DataBean, which DataBean extends, plus the
 * few keys only this response has. So CarDetailData.DataBean.CarImageBean is the inherited
 * CarDetailDealerData.DataBean.CarImageBean, and the image list can go to the adapters written
 * for dealer data. The envelope itself is not a CarDetailDealerData, so it can't be cast to one.
 */
public class CarDetailData implements Serializable {
    private static final long serialVersionUID = 4180529163370251457L;

    /**
     * Null until set; getData returns it unchecked.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Gson fills the inherited fields too. None of the fields below may share a name with one in
     * the superclass, or Gson rejects the class for declaring a JSON key twice.
     */
    public static class DataBean extends CarDetailDealerData.DataBean {
        private static final long serialVersionUID = -6725317760981360138L;

        /**
         * Spelled without an underscore here, unlike the inherited exhaust_emission.
         */
        private String exhaustemission;
        private String remark;
        /**
         * In units of 万 as text, e.g. "3.5"; empty when the seller set no price.
         */
        private String expected_price;
        private String contact;

        public String getExhaustemission() {
            return exhaustemission;
        }

        public String getRemark() {
            return remark;
        }

        public String getExpected_price() {
            return expected_price;
        }

        public String getContact() {
            return contact;
        }
    }
}
