/*
 * Wraps one set of temporary credentials in a single Credentials object. Callers reach the keys
 * through getCredentials(), which is null if the response lacks that key.
 */
package com.smart.mdcardealer.data;

/**
 * STS credentials for Aliyun OSS uploads. The JSON keys are capitalised, as the STS service
 * sends them, so the field names are too. Screens only null-check AccessKeyId; the other
 * credential fields are for FileUploadUtil.
 */
public class OSSData {

    private CredentialsBean Credentials;

    public CredentialsBean getCredentials() {
        return Credentials;
    }

    public static class CredentialsBean {

        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        /**
         * Kept as raw text, so any check against the current time must parse it first.
         */
        private String Expiration;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }
    }
}
