/*
 * A read-only parse target. id is 0 and the strings are null when their keys are missing.
 */
package com.smart.mdcardealer.data;

/**
 * Login response of the private-seller (customer) API. The fields sit at the top level,
 * with no data envelope. mobile must hold at least five characters, because callers take
 * substring(1, 5) of it as a push alias sequence.
 */
public class CLoginData {

    private String token;
    private int id;
    private String mobile;

    public String getToken() {
        return token;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }
}
