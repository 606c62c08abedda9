package com.belbefen.me.listener;

/** The grid item that was tapped. */
public interface GetItemPosition {

    /**
     * position is the index of the tapped grid item.
     */
    void onIteamPos(int position);
}
