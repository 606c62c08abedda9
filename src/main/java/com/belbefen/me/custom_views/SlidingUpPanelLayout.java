package com.belbefen.me.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose first child is the main content and whose later children form the panel:
 * EXPANDED, ANCHORED and DRAGGING show the panel, COLLAPSED and HIDDEN hide it.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPanelState(PanelState state) {
        // Null is ignored and the children keep their visibility.
        if (state == null) {
            return;
        }
        boolean show = state == PanelState.EXPANDED || state == PanelState.ANCHORED || state == PanelState.DRAGGING;
        // Starts at 1 so the main content is never hidden. GONE frees the panel's space, and there
        // is no animation between states.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
