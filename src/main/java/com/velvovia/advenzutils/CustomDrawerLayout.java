package com.velvovia.advenzutils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Makes performClick return true whatever the superclass returns, so callers always see the click
 * as handled after listeners run.
 */
public class CustomDrawerLayout extends DrawerLayout {


    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    /**
     * Overridden to always report the click as handled; the superclass still fires accessibility
     * events and any click listener.
     */
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }

}
