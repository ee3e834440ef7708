/*
 * Holds a version-check response: errcode and errmsg give the outcome, and DataBean describes the
 * offered release with its code and name, its text, its download address and whether the update is
 * forced.
 */
package com.smart.mdcardealer.data;

public class VersionData {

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

        /**
         * Kept as text, so comparing it with the int from GetVersionUtils.getVersionCode needs a
         * parse first.
         */
        private String version_code;
        private String version_name;
        private String description;
        private String download_url;
        private boolean force_update;

        public String getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getDescription() {
            return description;
        }

        public String getDownload_url() {
            return download_url;
        }

        public boolean isForce_update() {
            return force_update;
        }
    }
}
