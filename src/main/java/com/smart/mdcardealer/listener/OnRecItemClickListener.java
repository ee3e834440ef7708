/*
 * Declares the row-tap callback that a RecyclerView adapter forwards to its page.
 */
package com.smart.mdcardealer.listener;

/**
 * Callback for a tap on the RecyclerView row at position.
 */
public interface OnRecItemClickListener {

    void onItemClick(int position);
}
