/*
 * Pairs the account amounts with the list of bound cards, all at the top level of the response.
 * Every field stays null when its key is missing. Callers read them through getters only.
 */
package com.smart.mdcardealer.data;

import java.util.List;

/**
 * Bound bank cards plus the account balance, both amounts kept as text (e.g. "12.50")
 * because they are only displayed.
 */
public class BankCarData {

    private String balance;
    /**
     * The frozen part of the balance, as text in the same form as balance.
     */
    private String frozen_amount;
    private List<DataBean> data;

    public String getBalance() {
        return balance;
    }

    public String getFrozen_amount() {
        return frozen_amount;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String card_type;
        private String card_alias;
        /**
         * Kept exactly as sent; nothing here masks or formats it.
         */
        private String card_no;
        private String card_logo_url;

        public String getCard_type() {
            return card_type;
        }

        public String getCard_alias() {
            return card_alias;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCard_logo_url() {
            return card_logo_url;
        }
    }
}
