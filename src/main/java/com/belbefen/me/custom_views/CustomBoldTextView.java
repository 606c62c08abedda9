/*
 * A text view that makes its current typeface bold in each of its three constructors, so layouts
 * and code that create it get the same weight.
 */
package com.belbefen.me.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's bold text view.
 */
public class CustomBoldTextView extends AppCompatTextView {

    public CustomBoldTextView(Context context) {
        super(context);
        init();
    }

    public CustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps the family set by XML or style; if getTypeface() returns null, Android uses its
        // default typeface in bold.
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
