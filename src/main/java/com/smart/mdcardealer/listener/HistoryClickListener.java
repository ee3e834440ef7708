/*
 * Callback that hands back the clicked history entry string.
 */
package com.smart.mdcardealer.listener;

public interface HistoryClickListener {

    void onHistoryClick(String history);
}
