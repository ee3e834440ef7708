/*
 * Wraps one data object for a car. Its image list is null when the key is absent, so callers check
 * it before iterating.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Initial-condition info of a car: the pre-repair images and whether a credit report
 * exists.
 */
public class CarBeforeMsgData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CarImagesBeforeRepairBean> car_images_before_repair;
        /**
         * False when the key is missing, the same as a car with no report.
         */
        private boolean has_credit_report;

        public List<CarImagesBeforeRepairBean> getCar_images_before_repair() {
            return car_images_before_repair;
        }

        public boolean isHas_credit_report() {
            return has_credit_report;
        }

        public static class CarImagesBeforeRepairBean {

            private String image_url;

            public String getImage_url() {
                return image_url;
            }
        }
    }
}
