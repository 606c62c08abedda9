package com.belbefen.me.listener;

/** Number of rows left after a search filter. */
public interface FilterList {

    /**
     * size is the row count after filtering. Zero means nothing matched.
     */
    void onTotalData(int size);
}
