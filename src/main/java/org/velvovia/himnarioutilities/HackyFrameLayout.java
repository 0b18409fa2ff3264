/*
 * A FrameLayout that reports single taps. It records where a finger went down while deciding
 * whether to intercept, and on the matching lift calls viewerCallbacks.OnSingleTap if the finger
 * moved under 5 pixels on both axes. Touch events still reach children as usual. Exceptions thrown
 * while dispatching or handling touches are logged to Crashlytics, and the event is reported as
 * unhandled.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.Date;

public class HackyFrameLayout extends FrameLayout
{
    /**
     * Raw screen coordinates: x1 and y1 come from the last ACTION_DOWN, and x2 and y2 from the
     * last ACTION_UP.
     */
    private float x1, y1, x2, y2;
    private Date startDrag;

    static final int MAX_DURATION=400;
    int clickCount = 0;
    long startTime = 0;

    /**
     * Must be set with setViewerCallbacks before the first tap, since dispatchTouchEvent calls it
     * without a null check.
     */
    IViewerCallbacks viewerCallbacks;

    public HackyFrameLayout(Context context)
    {
        super(context);
    }

    public HackyFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HackyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try
        {
            if (event.getActionMasked() == MotionEvent.ACTION_UP)
            {
                x2 = event.getRawX();
                y2 = event.getRawY();

                float deltaX = x2 - x1;

                float deltaY = y2 - y1;

                if (startDrag == null)
                {
                    startDrag=Calendar.getInstance().getTime();
                }

                // A down at (100, 200) and an up at (103, 198) move 3 and 2 pixels, so a tap
                // fires; an up at (100, 206) moves 6 vertically and does not.
                if(Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5)
                {
                    viewerCallbacks.OnSingleTap();
                }
            }

            // The tap callback runs before children receive the ACTION_UP, and the event is passed
            // on either way.
            return super.dispatchTouchEvent(event);
        }
        catch(IllegalArgumentException ex)
        {
            Crashlytics.setString("displayed", "Error touch catched in drawer illegal");
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return false;
        }
        catch(Exception ex)
        {
            Crashlytics.setString("displayed", "Error touch catched in drawer");
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            // ViewGroup consults onInterceptTouchEvent on each ACTION_DOWN, so calling
            // onTouchEvent here records the start point even when a child later consumes the
            // gesture.
            onTouchEvent(ev);
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }

        // After an IllegalArgumentException the layout does not intercept.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            // Only ACTION_DOWN updates the start point; other actions go straight to the default
            // handling.
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                clickCount++;

                x1 = event.getRawX();
                y1 = event.getRawY();

                startDrag = Calendar.getInstance().getTime();
            }

            return super.onTouchEvent(event);
        }
        catch(IllegalArgumentException ex)
        {
            Crashlytics.setString("displayed", "Error touch catched in drawer illegal");
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return false;
        }
        catch(Exception ex)
        {
            Crashlytics.setString("displayed", "Error touch catched in drawer");
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return false;
        }
    }

    public IViewerCallbacks getViewerCallbacks() {
        return viewerCallbacks;
    }

    public void setViewerCallbacks(IViewerCallbacks viewerCallbacks) {
        this.viewerCallbacks = viewerCallbacks;
    }
}
