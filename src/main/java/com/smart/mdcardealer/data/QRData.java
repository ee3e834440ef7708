/*
 * Carries one user_key string inside a data object. getData() is null when the response has no
 * data key, so check it before calling getUser_key().
 */
package com.smart.mdcardealer.data;

public class QRData {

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

        private String user_key;

        public String getUser_key() {
            return user_key;
        }
    }
}
