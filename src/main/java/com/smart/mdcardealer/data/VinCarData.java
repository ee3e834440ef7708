/*
 * Holds the car found for a VIN: errcode and errmsg give the outcome, and data.car_info names the
 * brand, series and model. Each getter returns its field as it is, so a level missing from the
 * response comes back as null, and callers check data and car_info before reading.
 */
package com.smart.mdcardealer.data;

public class VinCarData {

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

    public static class DataBean {

        private CarInfoBean car_info;

        public CarInfoBean getCar_info() {
            return car_info;
        }

        public static class CarInfoBean {

            private String brand;
            private String series;
            private String model;

            public String getBrand() {
                return brand;
            }

            public String getSeries() {
                return series;
            }

            public String getModel() {
                return model;
            }
        }
    }
}
