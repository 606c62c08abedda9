package com.belbefen.me.listener;

/** Delete chosen from a row's menu. */
public interface DeleteBlogListener {

    /**
     * blogId identifies the item to delete, and position is its row.
     */
    void onDelete(String blogId, int position);
}
