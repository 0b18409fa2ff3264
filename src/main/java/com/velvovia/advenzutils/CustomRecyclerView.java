/*
 * Extends RecyclerView so that each touch first dismisses the soft keyboard, closes a floating
 * action menu found by resource name, and reports a click, before normal RecyclerView touch
 * handling runs.
 */
package com.velvovia.advenzutils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every touch event, not only on a tap, so the keyboard, menu and click steps repeat
     * for down, move and up events alike; if the general catch runs, performClick and
     * super.onTouchEvent can run twice for one event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            hideKeyboard();
            hideFloatingButton();
            performClick();
            return super.onTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            // RecyclerView's own handling failed; the click was reported already.
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            performClick();
            return super.onTouchEvent(e);
        }
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();
        return true;
    }

    /**
     * Acts only when the context is an Activity with a focused view, since that view supplies the
     * window token; otherwise nothing is done.
     */
    private void hideKeyboard()
    {
        View view = null;
        if (getContext() instanceof Activity)
        {
            view = ((Activity) getContext()).getCurrentFocus();
        }
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Resolves the id from the name menu_yellow at run time; the null check lets this view sit in
     * layouts without that menu.
     */
    private void hideFloatingButton() {
        if (getContext() instanceof Activity) {
            Activity act = (Activity) getContext();
            FloatingActionMenu buttons = act.findViewById(act.getResources().getIdentifier("menu_yellow", "id", act.getPackageName()));
            if (buttons != null)
                buttons.close(true);
        }
    }
}
