// Stand-in for Huawei Mobile Services (HMS Core SDK), which no registry serves: the checked exception
// HMS calls throw. Written from the app's calls only.
package com.huawei.hms.common;

/**
 * Unlike the HMS ApiException, there is no getStatusCode().
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + statusCode + ": " + getMessage();
    }
}
