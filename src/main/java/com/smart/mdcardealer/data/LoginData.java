/*
 * Holds a login response: the session token at the top level, and the logged-in customer's id and
 * mobile in CustBean. Read-only.
 */
package com.smart.mdcardealer.data;

public class LoginData {

    private String token;
    private CustBean cust;

    public String getToken() {
        return token;
    }

    public CustBean getCust() {
        return cust;
    }

    public static class CustBean {

        private int id;
        private String mobile;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
