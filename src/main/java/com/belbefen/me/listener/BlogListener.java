package com.belbefen.me.listener;

/** Row actions of a blog list. */
public interface BlogListener {

    /**
     * ViewAllCommentFragment implements both methods as no-ops for its reply adapter.
     */
    void onClosetClick(int position);

    void onLikeClick(int position);
}
