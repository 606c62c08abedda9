package com.belbefen.me.listener;

/** Row actions of the feed list. */
public interface MyFeedsListener {

    /**
     * Same shape as BlogListener, but a separate type for the feed list.
     */
    void onClosetClick(int position);

    void onLikeClick(int position);
}
