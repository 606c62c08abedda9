package com.belbefen.me.ws;

/**
 * Asks the host of a paged list for the next page.
 */
public interface OnLoadMore {

    /**
     * Takes no page number, so the host has to track which page comes next.
     */
    void onLoadMore();
}
