/*
 * Wraps the data list of bindable banks. The list is null when the key is missing, and each entry
 * carries a name and a logo link.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Banks that can be bound, one entry per bank.
 */
public class BankListData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String card_alias;
        private String card_logo_url;

        public String getCard_alias() {
            return card_alias;
        }

        public String getCard_logo_url() {
            return card_logo_url;
        }
    }
}
