/*
 * Holds a count summary: errcode and errmsg plus one DataBean of four int counts (instock, onsale,
 * sold and total), each set and read on its own.
 */
package com.smart.mdcardealer.data;

public class GarageNumberData {

    private DataBean data;
    private int errcode;
    private String errmsg;

    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public static class DataBean {

        private int instock;
        private int onsale;
        private int sold;
        /**
         * total is stored, not computed, and nothing checks it against the other counts. For
         * example, instock 3, onsale 2 and sold 5 with a total of 12 are kept as given.
         */
        private int total;

        public int getInstock() {
            return instock;
        }

        public int getOnsale() {
            return onsale;
        }

        public int getSold() {
            return sold;
        }

        public int getTotal() {
            return total;
        }

        public void setInstock(int instock) {
            this.instock = instock;
        }

        public void setOnsale(int onsale) {
            this.onsale = onsale;
        }

        public void setSold(int sold) {
            this.sold = sold;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
