package com.belbefen.me.listener;

import android.view.View;

/** A category picked in the category popup. */
public interface CatagoriesPopupListener {

    /**
     * Called with the picked item's position and the view that was tapped.
     */
    void onPopupItemClick(int position, View view);
}
