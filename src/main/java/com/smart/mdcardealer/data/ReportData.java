/*
 * Holds a flat list of strings inside the errcode/errmsg envelope; the list is null, not empty,
 * when the data key is absent.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class ReportData {

    private int errcode;
    private String errmsg;
    private List<String> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<String> getData() {
        return data;
    }
}
