/*
 * Holds a list of frozen-amount rows per car, each with a nested car_info bean. The check flag is
 * the only writable field and is UI state kept on the parsed rows. Because getData() returns the
 * stored list, setting check on an element changes the same row the adapter reads later.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class MoneyFrozenCarData {

    private int errcode;
    private String errmsg;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * An int code that reads 0 when absent; nothing here maps its values.
         */
        private int car_src;
        /**
         * Text, so parse it before adding frozen amounts together.
         */
        private String frozen_amount;
        /**
         * May be null if the row has no car_info, so check it before reading the car fields.
         */
        private CarInfoBean car_info;
        /**
         * Not sent by the server: the adapter sets it to remember whether the row is expanded.
         */
        private boolean check;

        public int getCar_src() {
            return car_src;
        }

        public String getFrozen_amount() {
            return frozen_amount;
        }

        public CarInfoBean getCar_info() {
            return car_info;
        }

        public boolean isCheck() {
            return check;
        }

        /**
         * Starts false on every parsed row, so all rows begin collapsed until this is called.
         */
        public void setCheck(boolean check) {
            this.check = check;
        }

        public static class CarInfoBean {

            private int id;
            private String car_num;
            private String car_attrs;
            private String brand;
            private String series;
            private String model;

            public int getId() {
                return id;
            }

            public String getCar_num() {
                return car_num;
            }

            public String getCar_attrs() {
                return car_attrs;
            }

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
