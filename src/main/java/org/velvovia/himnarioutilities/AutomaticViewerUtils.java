/*
 * Highlights lyrics word by word in time with per-word start times, either one stanza at a time in
 * a swipeable text view or as the whole text in an auto-scrolling view. init installs touch
 * handling for manual swipes, taps and pinch zoom. doAutomaticProgress starts a 1 ms Timer task
 * that reads elapsed time from the audio player or the system clock, highlights each word as it
 * falls due and triggers stanza slides. For the full-text view it also starts a CountDownTimer
 * that scrolls. UI-thread calls such as seekAutomaticProgressTo, nextWord and previousWord only
 * set shared flags, which the timer task reads on its next tick. The views, texts and timings must
 * be supplied through the setters before init or doAutomaticProgress runs.
 */
package org.velvovia.himnarioutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.GravityCompat;

import com.velvovia.advenzutils.AutoResizeTextView;
import com.velvovia.advenzutils.CustomDrawerLayout;
import com.velvovia.advenzutils.CustomScrollView;
import com.velvovia.advenzutils.Utilities;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every view and control it touches is handed in through setters. The pair
 * currentEstrofa/currentAutomatedEstrofa is the state that touch handling and the timer task
 * share.
 */
public class AutomaticViewerUtils {
    //region Attributes
    private CustomDrawerLayout drawerLayout;
    /**
     * Stanza texts in display order. Index -1 in the stanza counters stands for the title rather
     * than a stanza. The list must hold at least one entry before doAutomaticProgress, because the
     * timer task reads entry 0 while it is being built.
     */
    private ArrayList<String> estrofas;
    /**
     * textoCompleto is the whole text shown in full-text mode; titulo is shown whenever no stanza
     * is selected. The vertical counters start past titulo's words and characters inside
     * textoCompleto.
     */
    private String textoCompleto,titulo;
    //Swipe
    private Date startDrag;
    /**
     * x1 and x2 are the touch-down and touch-up coordinates on the swipe axis (X when
     * horizontalSwipe, else Y). dragx is the touch-down coordinate, subtracted from the raw
     * position while dragging. Automatic slides also write x1/x2, to tell the slide-in animation
     * which side to enter from.
     */
    private float x1 ,x2,dragx = 0;
    /**
     * Minimum travel in pixels along the swipe axis for a release to count as a swipe. Travel
     * above 10 pixels but not above this only snaps the text back.
     */
    static final int MIN_DISTANCE = 70;
    /**
     * horizontalReadMode selects one-stanza display in txtEstrofa over full-text display in
     * txtVerticalEstrofa. horizontalSwipe makes X the swipe and slide axis; otherwise Y is used.
     */
    private boolean horizontalReadMode,horizontalSwipe;
    private AutoResizeTextView txtEstrofa;
    private TextView txtVerticalEstrofa;
    private Activity viewerActivity;
    private IViewerCallbacks callbackListener;
    /**
     * currentEstrofa is the stanza on screen; manual swipes move it as well as the timer.
     * currentAutomatedEstrofa is the stanza the timer task is walking. Highlights and automatic
     * slides apply only while the two are equal, so swiping away by hand stops them reaching the
     * screen. -1 means the title. currentWordIndexWhileScrolling mirrors the vertical token index.
     */
    private int currentEstrofa = -1,currentAutomatedEstrofa = -1,currentWordIndexWhileScrolling = 0;
    /**
     * Flags written on the UI thread and read by the timer task. isBackwardsEnabled makes it walk
     * words backwards. resetHorizontalView rewinds its counters. ignoreRealTimeElapse holds its
     * clock at currentAutomatedElapsedTime. incrementWord and decrementWord each request one word
     * step. animateEstrofa chooses animated or instant stanza changes. reCalculateTextPosition
     * asks the scroll timer to jump to the estimated word position. isRecentlyBackwarded marks a
     * stanza boundary crossed while stepping back.
     */
    private boolean   isBackwardsEnabled = false, resetHorizontalView = false,
                      ignoreRealTimeElapse = false,
                      incrementWord = false,
                      decrementWord = false,animateEstrofa = true,
                      reCalculateTextPosition = false,
                      isJumpSeek = false,isRecentlyBackwarded = false;
    /**
     * Cleared when the walk reaches the end or the start of the text. After that the timer task
     * highlights nothing more until doAutomaticProgress or a reset sets it again.
     */
    boolean continueRendering = true;
    /**
     * The timer task clicks this control programmatically when a walk without audio finishes or
     * fails.
     */
    private ImageButton aloneAutomaticStop;
    /**
     * Current position of the walk in milliseconds, on the same scale as a textTimes entry
     * multiplied by 1000.
     */
    private double currentAutomatedElapsedTime = 0;
    /**
     * Replaced by a new Timer on every doAutomaticProgress call and set to null by stopTimers.
     */
    private Timer automaticProgressTimer = new Timer();
    private CustomScrollView mainScroller;
    /**
     * Start time in seconds of each word token, in text order across all stanzas. The code
     * multiplies each entry by 1000 to compare it with millisecond clocks. The last entry also
     * fixes the duration of the vertical scroll.
     */
    private ArrayList<Double> textTimes;
    /**
     * Non-null while a vertical auto-scroll is running. doAutomaticProgress starts a new scroll
     * only when this is null, so stopTimers must clear it before a restart.
     */
    private CountDownTimer scrollTimer = null;
    //endregion

    public AutomaticViewerUtils(Activity viewerActivity){
        // Keeps the activity, which is used for UI-thread posts, resources and settings; views and
        // texts arrive later through the setters.
        this.viewerActivity = viewerActivity;
    }

    /**
     * Must run after setDrawerLayout, setMainScroller and setCallbackListener. It installs touch
     * listeners on the drawer and the scroller, and its tap handling calls the callback listener.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void init() {
        // Detect touched area
        final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(viewerActivity, new MyPinchListener());
        // Only this detector's double-tap listener does any work: it reports confirmed single taps
        // on the scroller. The plain SimpleOnGestureListener handles nothing.
        final GestureDetectorCompat mDetector = new GestureDetectorCompat(viewerActivity,new GestureDetector.SimpleOnGestureListener());
        mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                callbackListener.OnSingleTap();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });
        // Drawer touches implement drag-to-swipe in one-stanza mode. The text follows the finger,
        // and the release decides between a stanza change, a snap back or a tap.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every path, including the exception handlers, returns false, so the drawer still
                // receives the event after this handling.
                try {
                    v.performClick();
                    Date actualDate;
                    // The scale detector sees every drawer event before the swipe logic does.
                    mScaleDetector.onTouchEvent(event);
                    // Swipe handling applies only in one-stanza mode with the end drawer closed.
                    // Otherwise the text view is pinned back at 0,0 and, in full-text mode,
                    // hidden.
                    if (!drawerLayout.isDrawerVisible(GravityCompat.END) && horizontalReadMode) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if(horizontalSwipe){
                                    x2 = event.getX();
                                }
                                else {
                                    x2 = event.getY();
                                }
                                // Example: down at 100 and up at 250 on the swipe axis give deltaX
                                // 150. Released within 300 ms, that is a swipe, and because x2 >
                                // x1 it goes to the previous stanza.
                                float deltaX = x2 - x1;
                                actualDate = Calendar.getInstance().getTime();
                                // An up event with no recorded down gets a start time of now, so
                                // millis is about zero.
                                if (startDrag == null)
                                    startDrag = Calendar.getInstance().getTime();
                                long millis = actualDate.getTime() - startDrag.getTime();
                                // Swipe detection
                                if (Math.abs(deltaX) > MIN_DISTANCE) {
                                    // A fast release past MIN_DISTANCE changes the stanza; a
                                    // slower one only snaps the text back to its rest position.
                                    if (millis <= 300) {
                                        Crashlytics.setString("AUTO_SWIPE","Manual Swipe:" + currentEstrofa + " -  (" + x1 + "~" + x2 + ")");
                                        // Movement toward larger coordinates (right or down) shows
                                        // the previous stanza; movement the other way shows the
                                        // next.
                                        if (x2 > x1) {
                                            doRightSwipe(true);
                                        } else {
                                            doLeftSwipe(true);
                                        }
                                    } else {
                                        if(horizontalSwipe)
                                            txtEstrofa.setX(0);
                                        else
                                            txtEstrofa.setY(0);
                                    }
                                } else if (Math.abs(deltaX) > 10) {
                                    if(horizontalSwipe)
                                        txtEstrofa.setX(0);
                                    else
                                        txtEstrofa.setY(0);
                                } else {
                                    // Travel of 10 pixels or less counts as a tap.
                                    callbackListener.OnSingleTap();
                                }
                                break;
                            case MotionEvent.ACTION_DOWN:
                                if(horizontalSwipe) {
                                    x1 = event.getX();
                                    // dragx equals x1 here, so during moves the view is offset by
                                    // the raw position minus the down coordinate.
                                    dragx = event.getX();
                                }
                                else{
                                    x1 = event.getY();
                                    dragx = event.getY();
                                }
                                startDrag = Calendar.getInstance().getTime();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (horizontalSwipe){
                                    // The text view follows the finger; the release then either
                                    // animates it away or resets it to 0.
                                    txtEstrofa.setX(event.getRawX() - dragx);
                                }
                                else {
                                    txtEstrofa.setY(event.getRawY() - dragx);
                                }
                                break;
                        }
                    } else {
                        txtEstrofa.setX(0);
                        txtEstrofa.setY(0);
                        if(!horizontalReadMode)
                            txtEstrofa.setVisibility(View.GONE);
                    }
                    return false;
                } catch (IllegalArgumentException ex) {
                    Crashlytics.setString("displayed","Error touch catched in drawer illegal");
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    return false;
                } catch (Exception ex) {
                    Crashlytics.setString("displayed","Error touch catched in drawer");
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    return false;
                }
            }
        });

        // Scroller touches only feed tap and pinch detection. Because false is returned, scrolling
        // itself is left to the scroller.
        mainScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    mDetector.onTouchEvent(event);
                    mScaleDetector.onTouchEvent(event);
                    v.performClick();
                    return false;
                } catch (IllegalArgumentException ex) {
                    Crashlytics.setString("displayed","Error touch catched in main scrolled illegal");
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    return false;
                } catch (Exception ex) {
                    Crashlytics.setString("displayed", "Error touch catched in main scrolled");
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    return false;
                }
            }
        });
    }

    //region Swipe Gesture
    private void SwipeTimmer() {
        // Slides only when the viewer still shows the timer's stanza; if the user swiped
        // elsewhere, the timer's stanza change is not animated. The swipe is posted to the UI
        // thread because the timer task calls this from its own thread.
        if (currentEstrofa == currentAutomatedEstrofa) {
            viewerActivity.runOnUiThread(runSwipeInUiThread);
        }
    }

    private void EditEstrofaTimer(Spannable span) {
        // Span edits built on the timer thread are applied to the visible text view on the UI
        // thread.
        viewerActivity.runOnUiThread(addHighlightInUiThread(span));
    }

    private Runnable addHighlightInUiThread(final Spannable span) {
        return new Runnable() {
            public void run() {
                // The target view is chosen by the read mode at the moment the runnable runs.
                if (horizontalReadMode)
                    txtEstrofa.setText(span);
                else
                    txtVerticalEstrofa.setText(span);
            }
        };
    }

    /**
     * Automatic slide. The caller has already moved the stanza counters, so the swipe is called
     * with false. x1/x2 are set only to steer onAnimationEnd: x1 > x2 makes the new stanza enter
     * from the positive side, and x2 > x1 from the negative side.
     */
    private Runnable runSwipeInUiThread = new Runnable() {
        @Override
        public void run() {
            if (!isBackwardsEnabled) {
                x1 = 1;
                x2 = 0;
                doLeftSwipe(false);
            } else {
                x1 = 0;
                x2 = 1;
                doRightSwipe(false);
            }
        }
    };
    //endregion

    //region Animations Swipe
    private void doLeftSwipe(boolean hasToChangeEstrofa) {
        // Moves to the next item
        if (hasToChangeEstrofa)
            currentEstrofa++;
        // With animation, the text slides out toward negative X (or Y) over 350 ms from its
        // current dragged offset, and the listener then swaps the text and slides it in. Without
        // animation the swap happens at once. An index past the last stanza is not clamped here;
        // endAnimationWithoutAnimating shows the title for it instead.
        if (animateEstrofa) {
            AnimationSet animationSet = new AnimationSet(false);
            TranslateAnimation animation;
            if(horizontalSwipe)
                animation = new TranslateAnimation(Animation.ABSOLUTE,txtEstrofa.getX(),Animation.ABSOLUTE, -txtEstrofa.getWidth(), 0, 0, 0, 0);
            else
                animation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE, 0, 0, txtEstrofa.getY(), 0, -txtEstrofa.getHeight());
            animation.setDuration(350);
            animationSet.addAnimation(animation);
            animationSet.setAnimationListener(getSlideAnimationListener());
            txtEstrofa.startAnimation(animationSet);
        }
        else{
            endAnimationWithoutAnimating();
        }
    }

    /**
     * Steps back one stanza when called from a manual swipe. From stanza 0 the index becomes -1,
     * the title. From the title it becomes -2 and wraps to the last stanza. The slide-out goes
     * toward positive X or Y.
     */
    private void doRightSwipe(boolean hasToChangeEstrofa) {
        // Moves to the previous item
        if (hasToChangeEstrofa)
            currentEstrofa--;
        // Example: with 4 stanzas, the title's -1 becomes -2, which wraps to 3.
        if ((currentEstrofa) <= -2)
            currentEstrofa = estrofas.size() - 1;

        if (animateEstrofa) {
            AnimationSet animationSet = new AnimationSet(false);
            TranslateAnimation animation;
            if(horizontalSwipe)
                animation = new TranslateAnimation(Animation.ABSOLUTE,txtEstrofa.getX(), Animation.ABSOLUTE, txtEstrofa.getWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            else
                animation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE, 0,Animation.ABSOLUTE, txtEstrofa.getY(),Animation.ABSOLUTE, txtEstrofa.getHeight());
            animation.setDuration(350);
            animationSet.addAnimation(animation);
            animationSet.setAnimationListener(getSlideAnimationListener());
            txtEstrofa.startAnimation(animationSet);
        }
        else{
            endAnimationWithoutAnimating();
        }
    }

    /**
     * A fresh listener is built for each swipe. When the slide-out ends, the new text is set and a
     * 200 ms slide-in starts from the side opposite the one the old text left by. Comparing x2
     * with x1 decides the side.
     */
    private Animation.AnimationListener getSlideAnimationListener(){
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animSet = new AnimationSet(false);
                TranslateAnimation translateAnimation;
                if (x2 > x1) {
                    if(horizontalSwipe)
                        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -txtEstrofa.getWidth(), Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    else
                        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -txtEstrofa.getHeight(), Animation.ABSOLUTE, 0);
                } else {
                    if(horizontalSwipe)
                        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, txtEstrofa.getWidth(), Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    else
                        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, txtEstrofa.getHeight(), Animation.ABSOLUTE, 0);
                }
                translateAnimation.setDuration(200);
                animSet.addAnimation(translateAnimation);
                // The text swap runs before the slide-in starts, so the entering animation already
                // shows the new stanza.
                endAnimationWithoutAnimating();
                txtEstrofa.startAnimation(animSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Swaps in the text for currentEstrofa without animation. It hides the view off to one side,
     * restores the saved default text size, sets the stanza text, then shows the view at offset 0.
     * An index outside 0..size-1, or a null stanza list, resets both counters to -1 and shows the
     * title.
     */
    public void endAnimationWithoutAnimating(){
        if(horizontalSwipe) {
            txtEstrofa.setX(txtEstrofa.getWidth());
        }
        else {
            txtEstrofa.setY(txtEstrofa.getHeight());
        }
        txtEstrofa.setVisibility(View.GONE);
        // The size is reset and then set from the saved default, so each stanza starts from the
        // same size, including after a pinch.
        txtEstrofa.resetTextSize();
        txtEstrofa.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultTextSize());
        if (estrofas != null && currentEstrofa < estrofas.size() && currentEstrofa > -1) {
            txtEstrofa.setText(estrofas.get(currentEstrofa));
        } else {
            currentEstrofa = -1;
            currentAutomatedEstrofa = -1;
            txtEstrofa.setText(titulo);
        }
        txtEstrofa.setVisibility(View.VISIBLE);
        if(horizontalSwipe)
            txtEstrofa.setX(0);
        else
            txtEstrofa.setY(0);
    }
    //endregion

    public void doAutomaticProgress(final boolean musicValidation) {
        // Starts a walk. With musicValidation true the clock is the audio player's position; with
        // false it is SystemClock measured from the start. The Timer is replaced here, so a
        // previous walk has to be stopped through stopTimers first, as restartAutomaticMovement
        // does.
        continueRendering = true;
        automaticProgressTimer = new Timer();
        // When resetHorizontalView is set, index setup is left to the timer task's first tick.
        // Otherwise an audio walk starts on the title and a clock walk starts on stanza 0.
        if (!resetHorizontalView) {
            if (musicValidation) {
                currentEstrofa = -1;
                currentAutomatedEstrofa = -1;
                txtEstrofa.setText(titulo);
            } else {
                currentAutomatedEstrofa = 0;
                currentEstrofa = 0;
            }
            currentWordIndexWhileScrolling = 0;
        }

        // Vertical auto-scroll is set up only when the full text is taller than the screen and
        // timings exist.
        if(!horizontalReadMode && textTimes != null && txtVerticalEstrofa.getHeight() > Resources.getSystem().getDisplayMetrics().heightPixels){
            mainScroller.scrollTo(0,0);
            // Example: a last word at 120 s and a first word at 10 s give totalScrollTime 120000
            // ms and timeToStartScrolling 8000 ms, so scrolling begins two seconds before the
            // first word.
            final long totalScrollTime = new Double(textTimes.get(textTimes.size() - 1) * 1000).longValue();
            final int timeToStartScrolling = (int)((textTimes.get(0) - 2) * 1000);
            int thirdOfScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels/3;
            //region Approximate Word Number Scroll Detection
            int wordScrollNumber = 0;
            // Finds the word whose start time is nearest the current position, keeping the earlier
            // word on ties, so a restart or seek resumes mid-text.
            double dbTime = textTimes.get(0) * 1000;
            double nearestTime = Math.abs(dbTime - currentAutomatedElapsedTime);
            for(int e=1;e < textTimes.size() ;e++)
            {
                dbTime = textTimes.get(e) * 1000;
                double tempDif = Math.abs(dbTime - currentAutomatedElapsedTime);
                if(tempDif < nearestTime){
                    wordScrollNumber = e;
                    nearestTime = tempDif;
                }
            }
            // The estimated offset is the text height times the fraction of tokens before that
            // word. Example: height 3000 and word 50 of 200 tokens give 750, which is scrolled to
            // ceil(750 * 0.8) = 600.
            int scrollToBasedOnWordPosition = txtVerticalEstrofa.getHeight() * wordScrollNumber / textoCompleto.replace("\n"," ").split(" ").length;
            //endregion
            final int millisPerScrollPixel = (int) ((totalScrollTime - (timeToStartScrolling) ) / (txtVerticalEstrofa.getHeight() - thirdOfScreenHeight));
            mainScroller.scrollTo(0, (int) Math.ceil(scrollToBasedOnWordPosition * 0.8F));
            if(scrollTimer == null) {
                // The CountDownTimer is built inside a post, so it is created on the UI thread,
                // where its ticks also run and touch the scroller.
                mainScroller.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTimer = new CountDownTimer(totalScrollTime, millisPerScrollPixel) {
                            boolean ignoreTimeToStart = false;

                            @Override
                            public void onTick(long l) {
                                // Elapsed time here counts from this timer's own start, not from
                                // the audio. Once the start delay has passed, ignoreTimeToStart
                                // keeps scrolling one pixel per tick. A pending
                                // reCalculateTextPosition instead jumps to the word estimate and
                                // clears the flag.
                                if (!horizontalReadMode && (ignoreTimeToStart || reCalculateTextPosition ||
                                        totalScrollTime - l > (long) timeToStartScrolling)) {
                                    ignoreTimeToStart = true;
                                    if(!reCalculateTextPosition) {
                                        mainScroller.scrollBy(0, 1);
                                    }
                                    else {
                                        double scrollToBasedOnWordPosition = getScrollToBasedOnApproximateWordPosition();
                                        mainScroller.scrollTo(0, (int) Math.ceil(scrollToBasedOnWordPosition * 0.8F));
                                        reCalculateTextPosition = false;
                                    }
                                }
                                // While one-stanza mode is active the scroller is held at the top.
                                // The flag set here makes it jump back to the word position once
                                // full-text mode returns.
                                if(horizontalReadMode) {
                                    if(!reCalculateTextPosition) {
                                        mainScroller.scrollTo(0, 0);
                                        reCalculateTextPosition = true;
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        scrollTimer.start();
                    }
                });
            }
        }

        // Runs every millisecond on the Timer's thread, starting at once. Its fields hold the walk
        // state: time indexes into textTimes, word indexes into the split texts, and the character
        // offset of the current word in the text being highlighted.
        automaticProgressTimer.schedule(new TimerTask() {
            // The vertical counters start past the title: its word count plus one token, and its
            // length plus two characters into textoCompleto.
            int timeWordIndex = 0, timeWordIndexVertical = 0, estrofaWordIndex = 0, estrofaWordIndexVertical = titulo.split(" ").length + 1;
            // Newlines become spaces and the text is split on single spaces, which leaves an empty
            // token wherever two separators meet. For example, "a\n\nb" gives "a", "" and "b". The
            // loops below skip such tokens when highlighting.
            String[] wordsInEstrofa = estrofas.get(0).replace("\n", " ").split(" "), wordsInEstrofaVertical = textoCompleto.replace("\n", " ").split(" ");
            // A timeToSlide of 10000000.0 ms means no stanza slide is pending.
            double currenTimerTime = 0, timeToSlide = 10000000.0;
            // A clock walk with timings starts as if the first word's time had already passed, so
            // that word is due at once. For example, a first word at 4.5 s puts the start 4500 ms
            // in the past.
            double startTimeRender = musicValidation || textTimes == null ? SystemClock.elapsedRealtime() : SystemClock.elapsedRealtime() - ((textTimes.get(0) * 1000));
            int spanIndex = 0, spanIndexVertical = titulo.length() + 2;
            String estrofaToEdit = estrofas.get(0), estrofaToEditVertical = textoCompleto;
            // Running total of tokens through the current stanza; timeWordIndex reaching it means
            // the stanza's words are used up. For example, stanzas of 5 and 7 tokens give 5, then
            // 12.
            int lastWordIdx = wordsInEstrofa.length;

            @Override
            public void run() {
                try {
                    // Without timings the walk cannot run, so the user gets a toast and the task
                    // cancels itself.
                    if (textTimes == null) {
                        Crashlytics.setString("AUTO_NULL_TIMES","Null times");
                        Crashlytics.log("Times were null for:"+titulo);
                        Crashlytics.logException(null);
                        viewerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(viewerActivity,viewerActivity.getString(R.string.null_times), Toast.LENGTH_LONG);
                            }
                        });
                        cancelThisTimerRunningIfPossible(this);
                        return;
                    }
                    // An audio seek during playback restarts the walk at the first stanza. A reset
                    // without playing audio rewinds the word counters but keeps the stanza
                    // numbers. The vertical counters go back to just after the title.
                    if (resetHorizontalView && musicValidation &&
                            AudioPlayer.getInstance() != null
                            && AudioPlayer.isPlaying) {
                        timeWordIndex = timeWordIndexVertical = estrofaWordIndex = spanIndex = 0;
                        estrofaWordIndexVertical = titulo.split(" ").length + 1;
                        spanIndexVertical = titulo.length() + 2;
                        currentAutomatedEstrofa = currentEstrofa = 0;
                        wordsInEstrofa = estrofas.get(0).replace("\n", " ").split(" ");
                        estrofaToEdit = estrofas.get(0);
                        lastWordIdx = wordsInEstrofa.length;
                        continueRendering = true;
                        resetHorizontalView = false;
                    } else if (resetHorizontalView) {
                        timeWordIndex = timeWordIndexVertical = estrofaWordIndex = spanIndex = 0;
                        estrofaWordIndexVertical = titulo.split(" ").length + 1;
                        spanIndexVertical = titulo.length() + 2;
                        wordsInEstrofa = estrofas.get(0).replace("\n", " ").split(" ");
                        estrofaToEdit = estrofas.get(0);
                        lastWordIdx = wordsInEstrofa.length;
                        continueRendering = true;
                        resetHorizontalView = false;
                    }
                    // An audio walk cancels itself once nothing is playing. Cancelling lets this
                    // tick run to its end.
                    if (musicValidation && AudioPlayer.currentlyPlayingIdx == -1) {
                        cancelThisTimerRunningIfPossible(this);
                    }
                    // Clock selection. A pending word step overrides everything else. Otherwise
                    // the audio position or the system clock is used, unless a seek has frozen the
                    // time. An audio walk whose audio is not playing keeps its last time.
                    if (!decrementWord && !incrementWord) {
                        if (!ignoreRealTimeElapse) {
                            if (musicValidation && AudioPlayer.getInstance() != null && AudioPlayer.isPlaying) {
                                currenTimerTime = AudioPlayer.getInstance().getCurrentPosition();
                                currentAutomatedElapsedTime = currenTimerTime;
                            } else if (!musicValidation) {
                                currenTimerTime = SystemClock.elapsedRealtime() - startTimeRender;
                                currentAutomatedElapsedTime = currenTimerTime;
                            }
                        } else {
                            // Keep the render clock aligned with the manually set time
                            startTimeRender = SystemClock.elapsedRealtime() - currentAutomatedElapsedTime;
                            currenTimerTime = SystemClock.elapsedRealtime() - startTimeRender;
                        }
                    } else {
                        if (incrementWord) {
                            // Jumps the time to the next word not yet highlighted, so this same
                            // tick highlights it.
                            currentAutomatedElapsedTime = textTimes.get(horizontalReadMode ? timeWordIndex : timeWordIndexVertical) * 1000;
                            ignoreRealTimeElapse = false;
                            incrementWord = false;
                        }
                        if (decrementWord) {
                            // Two steps back from the word due next land on the word before the
                            // last one highlighted, and this tick then highlights it. Example:
                            // after words 0..4 have been highlighted the index is 5, and it moves
                            // to 3.
                            if (horizontalReadMode) {
                                timeWordIndex--;
                                if (--estrofaWordIndex >= 0)
                                    spanIndex -= (wordsInEstrofa[estrofaWordIndex].length() + 1);

                                timeWordIndex--;
                                if (--estrofaWordIndex >= 0)
                                    spanIndex -= (wordsInEstrofa[estrofaWordIndex].length() + 1);
                                isRecentlyBackwarded = false;
                                // Crossing the start of a stanza loads the previous stanza with
                                // its last token as current, moves both stanza indexes back and
                                // sets isRecentlyBackwarded. At stanza 0 the counters clamp to its
                                // first word instead.
                                if (estrofaWordIndex < 0) {
                                    if (currentAutomatedEstrofa - 1 >= 0) {
                                        lastWordIdx -= wordsInEstrofa.length;
                                        wordsInEstrofa = estrofas.get(currentAutomatedEstrofa - 1).replace("\n", " ").split(" ");
                                        estrofaToEdit = estrofas.get(currentAutomatedEstrofa - 1);
                                        estrofaWordIndex = wordsInEstrofa.length - 1;
                                        // The character offset of the last token is the stanza
                                        // length minus that token's length.
                                        spanIndex = estrofas.get(currentAutomatedEstrofa - 1).length() - wordsInEstrofa[estrofaWordIndex].length();
                                        currentAutomatedEstrofa--;
                                        currentEstrofa--;
                                        isRecentlyBackwarded = true;
                                        timeToSlide = 0;
                                    } else {
                                        timeWordIndex = 0;
                                        estrofaWordIndex = 0;
                                        spanIndex = 0;
                                    }
                                }
                                if (timeWordIndex < 0) {
                                    timeWordIndex = 0;
                                    estrofaWordIndex = 0;
                                    spanIndex = 0;
                                }
                                currentAutomatedElapsedTime = textTimes.get(timeWordIndex) * 1000;
                                isBackwardsEnabled = false;
                                ignoreRealTimeElapse = false;
                                decrementWord = false;
                            } else {
                                timeWordIndexVertical--;
                                if (--estrofaWordIndexVertical >= 0)
                                    spanIndexVertical -= (wordsInEstrofaVertical[estrofaWordIndexVertical].length() + 1);

                                timeWordIndexVertical--;
                                if (--estrofaWordIndexVertical >= 0)
                                    spanIndexVertical -= (wordsInEstrofaVertical[estrofaWordIndexVertical].length() + 1);

                                // Reaching an empty token while stepping back costs one more step,
                                // so the highlight lands on a real word.
                                if (wordsInEstrofaVertical[estrofaWordIndexVertical].equals("") || wordsInEstrofaVertical[estrofaWordIndexVertical].equals("\n") || wordsInEstrofaVertical[estrofaWordIndexVertical].equals(" "))
                                    spanIndexVertical -= (wordsInEstrofaVertical[--estrofaWordIndexVertical].length() + 1);


                                if (timeWordIndexVertical < 0) {
                                    timeWordIndexVertical = 0;
                                    estrofaWordIndexVertical = titulo.split(" ").length + 1;
                                    spanIndexVertical = titulo.length() + 2;
                                }
                                currentAutomatedElapsedTime = textTimes.get(timeWordIndexVertical) * 1000;
                                isBackwardsEnabled = false;
                                ignoreRealTimeElapse = false;
                                decrementWord = false;
                            }
                        }
                        // Realigns the clock base so that real-time counting resumes from the
                        // stepped-to time.
                        if (continueRendering) {
                            startTimeRender = SystemClock.elapsedRealtime() - currentAutomatedElapsedTime;
                            currenTimerTime = currentAutomatedElapsedTime;
                        }
                    }
                    if (horizontalReadMode) {
                        // On the title: once the time reaches two seconds before the first word
                        // and automatic slides are on, the walk moves to stanza 0 and slides.
                        // currentEstrofa follows only if the viewer was also showing the title.
                        // Example: a first word at 10 s slides at 8000 ms.
                        if (continueRendering && currentAutomatedEstrofa == -1) {
                            if (currenTimerTime >= ((textTimes.get(0) - 2) * 1000) &&
                                    CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isAutomaticSlideOn()) {
                                if (currentAutomatedEstrofa == currentEstrofa) {
                                    currentEstrofa++;
                                }
                                currentAutomatedEstrofa++;
                                SwipeTimmer();
                            }
                        } else {
                            // The clamp keeps the lookup inside textTimes when the token count
                            // outruns the timings.
                            if (timeWordIndex >= textTimes.size())
                                timeWordIndex = textTimes.size() - 1;
                            // Forward step: once the time reaches the current word's start, that
                            // word is highlighted and the counters move on to the next token.
                            if (!isBackwardsEnabled && continueRendering && currenTimerTime >= (textTimes.get(timeWordIndex) * 1000 )) {
                                double lastTime = textTimes.get(timeWordIndex) * 1000;
                                // After a backward crossing, reaching the stanza's end loads the
                                // next stanza without highlighting anything and schedules an
                                // immediate slide (timeToSlide 0).
                                if(isRecentlyBackwarded && timeWordIndex >= lastWordIdx) {
                                    if((currentAutomatedEstrofa + 1) < estrofas.size()) {
                                        wordsInEstrofa = estrofas.get(currentAutomatedEstrofa + 1).replace("\n", " ").split(" ");
                                        estrofaToEdit = estrofas.get(currentAutomatedEstrofa + 1);
                                        lastWordIdx += wordsInEstrofa.length;
                                        spanIndex = 0;
                                        estrofaWordIndex = 0;
                                        timeToSlide = 0;
                                    }
                                    else{
                                        timeWordIndex = estrofaWordIndex = lastWordIdx = spanIndex = 0;
                                        timeToSlide = textTimes.get(textTimes.size() - 1) * 1000 +  1000;
                                        continueRendering = false;
                                    }
                                }
                                else {
                                    // Highlights only while the viewer shows the timer's stanza,
                                    // and never the chorus labels; those labels still use up a
                                    // time entry.
                                    if (currentEstrofa == currentAutomatedEstrofa && !wordsInEstrofa[estrofaWordIndex].equals("Coro:") && !wordsInEstrofa[estrofaWordIndex].equals("C\u00f4ro:")) {
                                        // Each highlight builds a fresh span from the plain stanza
                                        // text, so only the current word is marked.
                                        Spannable span = new SpannableString(estrofaToEdit);
                                        // Skipping empty tokens moves the character offset by one
                                        // per token, which matches the single separator each one
                                        // stands for.
                                        while (wordsInEstrofa[estrofaWordIndex].equals("\n") ||
                                                wordsInEstrofa[estrofaWordIndex].equals("") ||
                                                wordsInEstrofa[estrofaWordIndex].equals(" ")) {
                                            estrofaWordIndex++;
                                            spanIndex++;
                                        }
                                        // The word is marked only if it fits inside the stanza
                                        // text; the span is posted either way.
                                        if (spanIndex + wordsInEstrofa[estrofaWordIndex].length() <= span.length()) {

                                            // When isActiveTextShadow is true, the word gets a
                                            // color span: the karaoke color if karaoke is on,
                                            // otherwise the default text color. Otherwise it gets
                                            // a ShadowSpan in the karaoke color.
                                            if (CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isActiveTextShadow()) {
                                                span.setSpan(new ForegroundColorSpan(CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isKareokeOn() ?
                                                        CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor() :
                                                        CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultTextColor()), spanIndex, spanIndex + wordsInEstrofa[estrofaWordIndex].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else {
                                                span.setSpan(new ShadowSpan(8.0f, 5.0f, 5.0f, CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor()), spanIndex, spanIndex + wordsInEstrofa[estrofaWordIndex].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            }
                                        }
                                        EditEstrofaTimer(span);
                                    }
                                    // Moves past the word and the space after it. For example,
                                    // after "Santo" at offset 0 the next offset is 6.
                                    spanIndex += (wordsInEstrofa[estrofaWordIndex].length() + 1);
                                    timeWordIndex++;
                                    estrofaWordIndex++;
                                    // End of stanza: the next stanza's tokens are loaded now, and
                                    // its slide is scheduled a third of the way from the last word
                                    // to the next one. Example: a last word at 20.0 s and a next
                                    // word at 23.0 s give a slide at 21000 ms.
                                    if (timeWordIndex >= lastWordIdx && !isRecentlyBackwarded) {
                                        if((currentAutomatedEstrofa + 1) < estrofas.size()) {
                                            wordsInEstrofa = estrofas.get(currentAutomatedEstrofa + 1).replace("\n", " ").split(" ");
                                            estrofaToEdit = estrofas.get(currentAutomatedEstrofa + 1);
                                            lastWordIdx += wordsInEstrofa.length;
                                            spanIndex = 0;
                                            estrofaWordIndex = 0;
                                            timeToSlide = timeWordIndex < textTimes.size() ? lastTime + (((textTimes.get(timeWordIndex) * 1000) - lastTime) / 3) : 0;
                                        }
                                        else{
                                            // After the last stanza the counters reset and
                                            // rendering stops. One final slide is set for one
                                            // second after the last word; it moves the index past
                                            // the end, so the title is shown.
                                            timeWordIndex = estrofaWordIndex = lastWordIdx = spanIndex = 0;
                                            timeToSlide = textTimes.get(textTimes.size() - 1) * 1000 +  1000;
                                            continueRendering = false;
                                        }
                                    }
                                }
                            } else if (isBackwardsEnabled && continueRendering && currenTimerTime <= (textTimes.get(timeWordIndex) * 1000)) {
                                if (currentEstrofa == currentAutomatedEstrofa) {
                                    Spannable span = new SpannableString(estrofaToEdit);
                                    // Empty tokens are skipped backward before highlighting. In
                                    // the color-span branch the offset drops by one per token. In
                                    // the shadow branch it drops by the length plus one of each
                                    // token stepped onto.
                                    if(CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isActiveTextShadow()) {
                                        while (wordsInEstrofa[estrofaWordIndex].equals("\n") ||
                                                wordsInEstrofa[estrofaWordIndex].equals("") ||
                                                wordsInEstrofa[estrofaWordIndex].equals(" ")) {
                                            estrofaWordIndex--;
                                            spanIndex--;
                                        }
                                        if (spanIndex + wordsInEstrofa[estrofaWordIndex].length() <= span.length()) {
                                            span.setSpan(new ForegroundColorSpan(CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isKareokeOn() ?
                                                    CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor() :
                                                    CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultTextColor()), spanIndex, spanIndex + wordsInEstrofa[estrofaWordIndex].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    } else {
                                        while (wordsInEstrofa[estrofaWordIndex].equals("\n") ||
                                                wordsInEstrofa[estrofaWordIndex].equals("") ||
                                                wordsInEstrofa[estrofaWordIndex].equals(" ")) {
                                            if (--estrofaWordIndex >= 0)
                                                spanIndex -= (wordsInEstrofa[estrofaWordIndex].length() + 1);
                                        }
                                        if (spanIndex + wordsInEstrofa[estrofaWordIndex].length() <= span.length()) {
                                            span.setSpan(new ShadowSpan(8.0f, 5.0f, 5.0f, CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor()), spanIndex, spanIndex + wordsInEstrofa[estrofaWordIndex].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        }

                                    }
                                    EditEstrofaTimer(span);
                                }
                                timeWordIndex--;
                                if (--estrofaWordIndex >= 0)
                                    spanIndex -= (wordsInEstrofa[estrofaWordIndex].length() + 1);

                                // Stepping off the start of a stanza loads the previous stanza.
                                // Stepping off stanza 0 ends the backward walk and flags a reset;
                                // a clock walk also slides back, stops and restarts itself.
                                if (estrofaWordIndex < 0) {
                                    if (currentAutomatedEstrofa - 1 >= 0) {
                                        lastWordIdx -= wordsInEstrofa.length;
                                        wordsInEstrofa = estrofas.get(currentAutomatedEstrofa - 1).replace("\n", " ").split(" ");
                                        estrofaToEdit = estrofas.get(currentAutomatedEstrofa - 1);
                                        estrofaWordIndex = wordsInEstrofa.length - 1;
                                        spanIndex = estrofas.get(currentAutomatedEstrofa - 1).length() - wordsInEstrofa[estrofaWordIndex].length();
                                        timeToSlide = 0;
                                    } else {
                                        timeWordIndex = 0;
                                        estrofaWordIndex = 0;
                                        spanIndex = 0;
                                        timeToSlide = 0;
                                        continueRendering = false;
                                        resetHorizontalView = true;
                                        if (!musicValidation) {
                                            if (lastWordIdx != 0) {
                                                currentEstrofa--;
                                                currentAutomatedEstrofa--;
                                                SwipeTimmer();
                                            }
                                            cancelThisTimerRunningIfPossible(this);
                                            stopTimers();
                                            // The restart runs on the Timer thread. Because
                                            // resetHorizontalView is set, the new walk keeps the
                                            // stanza indexes and lets its first tick rewind the
                                            // counters.
                                            doAutomaticProgress(false);
                                        }
                                        lastWordIdx = 0;
                                    }
                                }
                            }
                            if(decrementWord){
                                ignoreRealTimeElapse = false;
                                decrementWord = false;
                                isBackwardsEnabled = false;
                            }
                            // After a backward crossing, a pending immediate slide is replaced by
                            // one a third of the way from the current word to the next.
                            if(isRecentlyBackwarded && timeToSlide == 0){
                                double lastTime = textTimes.get(timeWordIndex) * 1000;
                                timeToSlide = timeWordIndex + 1 < textTimes.size() ? lastTime + (((textTimes.get(timeWordIndex + 1) * 1000) - lastTime) / 3) : 0;
                            }
                            // Slides when the time is due, automatic slides are on, a stanza is
                            // shown and the viewer follows the timer. In backward mode it moves
                            // back a stanza instead. After a backward crossing the indexes move
                            // without a swipe, and the flag is cleared.
                            if(!resetHorizontalView && currenTimerTime >= timeToSlide && CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isAutomaticSlideOn()
                                && currentEstrofa >= 0 && currentEstrofa == currentAutomatedEstrofa) {
                                if(!isBackwardsEnabled) {
                                    currentEstrofa++;
                                    currentAutomatedEstrofa++;
                                }
                                else{
                                    currentEstrofa--;
                                    currentAutomatedEstrofa--;
                                }
                                if(!isRecentlyBackwarded)
                                    SwipeTimmer();
                                else
                                    isRecentlyBackwarded = false;

                                // A clock walk that has finished presses the stop control on the
                                // UI thread.
                                if(!continueRendering && !musicValidation)
                                    viewerActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            aloneAutomaticStop.callOnClick();
                                        }
                                    });
                                // Returns to the no-slide sentinel until the next stanza end sets
                                // a time.
                                timeToSlide = 10000000.0;
                            }

                        }
                    } else {
                        // Full-text mode: both indexes are clamped to their arrays, and the whole
                        // text is then walked word by word under the same clock rules.
                        if (timeWordIndexVertical >= textTimes.size())
                            timeWordIndexVertical = textTimes.size() - 1;
                        if (estrofaWordIndexVertical >= wordsInEstrofaVertical.length) {
                            estrofaWordIndexVertical = wordsInEstrofaVertical.length - 1;
                        }

                        if (!isBackwardsEnabled && continueRendering && currenTimerTime >= (textTimes.get(timeWordIndexVertical) * 1000)) {

                            // An empty token costs a whole tick: the offset moves one character
                            // and the method returns, so the next tick handles the next token.
                            if (wordsInEstrofaVertical[estrofaWordIndexVertical].equals("") || wordsInEstrofaVertical[estrofaWordIndexVertical].equals("\n") ||
                                    wordsInEstrofaVertical[estrofaWordIndexVertical].equals(" ")) {
                                currentWordIndexWhileScrolling = ++estrofaWordIndexVertical;
                                spanIndexVertical++;
                                return;
                            }

                            if (!wordsInEstrofaVertical[estrofaWordIndexVertical].equals("Coro:") && !wordsInEstrofaVertical[estrofaWordIndexVertical].equals("C\u00f4ro:")) {
                                Spannable span = new SpannableString(estrofaToEditVertical);
                                if(spanIndexVertical + wordsInEstrofaVertical[estrofaWordIndexVertical].length() <= span.length()) {
                                    if (CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isActiveTextShadow()) {
                                        span.setSpan(new ForegroundColorSpan(CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isKareokeOn() ?
                                                CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor() :
                                                CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultTextColor()), spanIndexVertical, spanIndexVertical + wordsInEstrofaVertical[estrofaWordIndexVertical].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        span.setSpan(new ShadowSpan(8.0f, 5.0f, 5.0f, CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor()), spanIndexVertical, spanIndexVertical + wordsInEstrofaVertical[estrofaWordIndexVertical].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                                EditEstrofaTimer(span);
                            }

                            spanIndexVertical += (wordsInEstrofaVertical[estrofaWordIndexVertical].length() + 1);
                            timeWordIndexVertical++;
                            // currentWordIndexWhileScrolling follows the token index.
                            currentWordIndexWhileScrolling = ++estrofaWordIndexVertical;
                            // Past the last token the walk ends: the counters reset, the task
                            // cancels itself, and a clock walk presses stop.
                            if (estrofaWordIndexVertical >= wordsInEstrofaVertical.length) {
                                timeWordIndexVertical = 0;
                                estrofaWordIndexVertical = 0;
                                spanIndexVertical = 0;
                                currentWordIndexWhileScrolling = 0;
                                continueRendering = false;
                                cancelThisTimerRunningIfPossible(this);
                                if(!musicValidation)
                                    viewerActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            aloneAutomaticStop.callOnClick();
                                        }
                                    });
                            }
                        } else if (isBackwardsEnabled && continueRendering && currenTimerTime <= (textTimes.get(timeWordIndexVertical) * 1000)) {

                            // Going backward, an empty token is skipped in one tick, and the
                            // offset drops by the length plus one of the token before it.
                            if (wordsInEstrofaVertical[estrofaWordIndexVertical].equals("") || wordsInEstrofaVertical[estrofaWordIndexVertical].equals("\n") ||
                                    wordsInEstrofaVertical[estrofaWordIndexVertical].equals(" ")) {
                                currentWordIndexWhileScrolling = --estrofaWordIndexVertical;
                                spanIndexVertical -= (wordsInEstrofaVertical[estrofaWordIndexVertical].length() + 1);
                                return;
                            }
                            Spannable span = new SpannableString(estrofaToEditVertical);
                            if(spanIndexVertical + wordsInEstrofaVertical[estrofaWordIndexVertical].length() <= span.length()) {
                                if(CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isActiveTextShadow()) {
                                    span.setSpan(new ForegroundColorSpan(CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isKareokeOn() ?
                                            CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor() :
                                            CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultTextColor()), spanIndexVertical, spanIndexVertical + wordsInEstrofaVertical[estrofaWordIndexVertical].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    span.setSpan(new ShadowSpan(8.0f, 5.0f, 5.0f, CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).getDefaultKaraokeColor()), spanIndexVertical, spanIndexVertical + wordsInEstrofaVertical[estrofaWordIndexVertical].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            }
                            EditEstrofaTimer(span);
                            timeWordIndexVertical--;
                            // The offset moves only while both indexes stay in range.
                            if (--estrofaWordIndexVertical >= 0 && timeWordIndexVertical >= 0)
                                spanIndexVertical -= (wordsInEstrofaVertical[estrofaWordIndexVertical].length() + 1);

                            currentWordIndexWhileScrolling = estrofaWordIndexVertical;
                            // Stepping before the first word returns the counters to just after
                            // the title. A clock walk also stops and restarts itself 500 ms later
                            // through a Handler on the UI thread.
                            if (timeWordIndexVertical < 0) {
                                timeWordIndexVertical = 0;
                                estrofaWordIndexVertical = titulo.split(" ").length + 1;
                                spanIndexVertical = titulo.length() + 2;
                                currentWordIndexWhileScrolling = 0;
                                if (!musicValidation) {
                                    continueRendering = false;
                                    reCalculateTextPosition = false;
                                    cancelThisTimerRunningIfPossible(this);
                                    stopTimers();
                                    viewerActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new  Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    doAutomaticProgress(false);
                                                }
                                                },500);
                                            }
                                    });
                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    // Any failure during a tick logs the counters, resets them, stops rendering
                    // and cancels the task; a clock walk also presses stop.
                    Crashlytics.setString("AUTO_RUN_FAIL_MAIN","HimnoFailed:"+titulo);
                    Crashlytics.setString("CURRENT_VALUES","TimeWordIdxs:("
                            +timeWordIndex+"~"+timeWordIndexVertical+") - " +
                            "WordIdxs:("+estrofaWordIndex+"~"+estrofaWordIndexVertical
                            +") - SpanIdxs:("+spanIndex+"~"+spanIndexVertical+")" +
                                    " EstrofasIdxs:("+currentEstrofa+"~"+currentAutomatedEstrofa+") - AudioValidation:"+musicValidation);
                    Crashlytics.logException(ex);
                    timeWordIndex = timeWordIndexVertical = estrofaWordIndexVertical = estrofaWordIndex = spanIndexVertical = spanIndex = 0;
                    currentWordIndexWhileScrolling = 0;
                    continueRendering = false;
                    cancelThisTimerRunningIfPossible(this);
                    if(!musicValidation)
                        viewerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aloneAutomaticStop.callOnClick();
                            }
                        });
                }
            }
        }, 0, 1);

    }

    /**
     * TimerTask.cancel stops later runs but lets the current run finish, so each caller returns or
     * carries on by its own logic. The Timer itself stays alive until stopTimers.
     */
    private void cancelThisTimerRunningIfPossible(TimerTask currentTimer) {
        try{
            currentTimer.cancel();
        }catch (Exception exx)
        {
            Crashlytics.setString("AUTO_CANCEL_FAILED","Timer already cancelled");
            Crashlytics.logException(exx);
        }
    }

    /**
     * Pinch zoom multiplies the current size in sp by the scale factor, applies the result only if
     * it stays within 20..150 sp, and saves it as the default. Example: 30 sp at a factor of 1.1
     * becomes 33 sp.
     */
    private class MyPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (horizontalReadMode && (pixelsToSp(txtEstrofa.getTextSize()) * scaleFactor) <= 150.0f && (pixelsToSp(txtEstrofa.getTextSize()) * scaleFactor) >= 20.0f) {
                txtEstrofa.resetTextSize();
                txtEstrofa.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(txtEstrofa.getTextSize()) * scaleFactor);
                CharSequence tempText = txtEstrofa.getText();
                // The current text, spans included, is taken before resetText and set again
                // afterwards.
                txtEstrofa.resetText();
                txtEstrofa.setText(tempText);
                CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).setDefaultTextSize(Math.round(pixelsToSp(txtEstrofa.getTextSize())));
            }
            else if(!horizontalReadMode && (pixelsToSp(txtVerticalEstrofa.getTextSize() ) * scaleFactor) <= 150.0f && (pixelsToSp(txtVerticalEstrofa.getTextSize()) * scaleFactor) >= 20.0f){
                txtVerticalEstrofa.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelsToSp(txtVerticalEstrofa.getTextSize()) * scaleFactor);
                CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).setDefaultTextSize(Math.round(pixelsToSp(txtVerticalEstrofa.getTextSize())));
            }
            return true;
        }

    }

    /**
     * getTextSize returns pixels, and dividing by scaledDensity gives sp. Example: 48 px at 2.0
     * gives 24 sp.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = viewerActivity.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Uses the same nearest-word search as doAutomaticProgress, but adds the stanza count and the
     * title's word count to the word index before taking the fraction of the text height. Example:
     * height 3000, 4 stanzas, a 3-word title, word 40 and 200 tokens give 3000 * 47 / 200 = 705.
     */
    public double getScrollToBasedOnApproximateWordPosition(){
        int wordScrollNumber = 0;
        double dbTime = textTimes.get(0) * 1000;
        double nearestTime = Math.abs(dbTime - currentAutomatedElapsedTime);
        for(int e=1;e < textTimes.size() ;e++)
        {
            dbTime = textTimes.get(e) * 1000;
            double tempDif = Math.abs(dbTime - currentAutomatedElapsedTime);
            if(tempDif < nearestTime){
                wordScrollNumber = e;
                nearestTime = tempDif;
            }
        }
        double textHeight = txtVerticalEstrofa.getHeight();
        double wordNumberDivision = estrofas.size() + titulo.split(" ").length + wordScrollNumber;
        double wordsInText = textoCompleto.replace("\n"," ").split(" ").length;
        return textHeight * wordNumberDivision / wordsInText;

    }

    /**
     * Cancels both timers and sets them to null so doAutomaticProgress can create fresh ones. If
     * this fails, for instance because the progress timer is already null, both fields still end
     * up null.
     */
    public void stopTimers(){
        try {
            if(scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }
            automaticProgressTimer.cancel();
            automaticProgressTimer.purge();
            automaticProgressTimer = null;
        }catch(Exception ex){
            automaticProgressTimer = null;
            scrollTimer = null;
        }
    }

    /**
     * Restarts an audio walk from time 0 at stanza 0. resetHorizontalView stops
     * doAutomaticProgress from choosing the indexes itself and makes the first tick rewind the
     * counters.
     */
    public void restartAutomaticMovement(){
        stopTimers();
        currentEstrofa = 0;
        currentAutomatedEstrofa = 0;
        currentAutomatedElapsedTime = 0.0;
        ignoreRealTimeElapse = false;
        resetHorizontalView = true;
        doAutomaticProgress(true);
    }

    /**
     * Stops both timers and returns the indexes to the title without changing the displayed text.
     */
    public void finishAutomaticProgress(){
        stopTimers();
        currentEstrofa = -1;
        currentAutomatedEstrofa = -1;
        currentAutomatedElapsedTime = 0.0;
    }

    /**
     * Setting the plain string drops every highlight span from the current view.
     */
    public void clearTextFormatting(){
        if(horizontalReadMode)
            txtEstrofa.setText(txtEstrofa.getText().toString());
        else
            txtVerticalEstrofa.setText(txtVerticalEstrofa.getText().toString());
    }

    /**
     * Seeks to a time in ms. The clock freezes there until stopSeekAutomaticProgress, stanza
     * changes become instant, and the scroller re-estimates its position. A main audio seek while
     * audio plays in one-stanza mode rewinds the horizontal walk. Any other seek more than 400 ms
     * back switches to the backward walk; for example, going from 12000 to 11500 is 500 ms back.
     */
    public void seekAutomaticProgressTo(double timeInMilliseconds,boolean isMainAudioSeek){
        ignoreRealTimeElapse = true;
        animateEstrofa = false;
        if(horizontalReadMode && AudioPlayer.getInstance() != null && AudioPlayer.isPlaying && isMainAudioSeek){
            resetHorizontalView = true;
        }
        if(!isMainAudioSeek){
            if (currentAutomatedElapsedTime - timeInMilliseconds > 400) {
                isBackwardsEnabled = true;
            }
        }
        currentAutomatedElapsedTime = timeInMilliseconds;
        isJumpSeek = isMainAudioSeek;
        reCalculateTextPosition = true;
    }

    /**
     * Ends a seek: real time resumes from the seeked point, the walk goes forward again, and
     * animations return.
     */
    public void stopSeekAutomaticProgress(){
        ignoreRealTimeElapse = false;
        isBackwardsEnabled = false;
        animateEstrofa = true;
    }

    public double getAutomaticProgress(){
        return currentAutomatedElapsedTime;
    }

    /**
     * Requests one word forward; the timer task applies it and clears the flag on its next tick.
     */
    public void nextWord(){
        Crashlytics.setString("AUTO_NEXTING_WORD","Next Word");
        ignoreRealTimeElapse = true;
        incrementWord = true;
        decrementWord = false;
    }
    /**
     * Requests one word back; the next tick handles it as a two-token step back.
     */
    public void previousWord(){
        Crashlytics.setString("AUTO_PREVING_WORD","Previous Word");
        ignoreRealTimeElapse = true;
        decrementWord  = true;
        incrementWord = false;
    }

    //region Get/Set
    public AutoResizeTextView getTxtEstrofa() {
        return txtEstrofa;
    }

    /**
     * Must be set before init and before any swipe or one-stanza walk.
     */
    public void setTxtEstrofa(AutoResizeTextView txtEstrofa) {
        this.txtEstrofa = txtEstrofa;
    }

    public TextView getTxtVerticalEstrofa() {
        return txtVerticalEstrofa;
    }

    public void setTxtVerticalEstrofa(TextView txtVerticalEstrofa) {
        this.txtVerticalEstrofa = txtVerticalEstrofa;
    }

    public boolean isHorizontalReadMode() {
        return horizontalReadMode;
    }

    public void setHorizontalReadMode(boolean horizontalReadMode) {
        this.horizontalReadMode = horizontalReadMode;
    }

    public boolean isHorizontalSwipe() {
        return horizontalSwipe;
    }

    public void setHorizontalSwipe(boolean horizontalSwipe) {
        this.horizontalSwipe = horizontalSwipe;
    }

    public int getCurrentEstrofa() {
        return currentEstrofa;
    }

    /**
     * Changing this alone makes it differ from currentAutomatedEstrofa, which holds off highlights
     * and slides until the two match again.
     */
    public void setCurrentEstrofa(int currentEstrofa) {
        this.currentEstrofa = currentEstrofa;
    }

    public ArrayList<String> getEstrofas() {
        return estrofas;
    }

    /**
     * Must be set before doAutomaticProgress; an empty list makes building the timer task fail.
     */
    public void setEstrofas(ArrayList<String> estrofas) {
        this.estrofas = estrofas;
    }

    public String getTextoCompleto() {
        return textoCompleto;
    }

    public void setTextoCompleto(String textoCompleto) {
        this.textoCompleto = textoCompleto;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public ArrayList<Double> getTextTimes() {
        return textTimes;
    }

    public void setTextTimes(ArrayList<Double> textTimes) {
        this.textTimes = textTimes;
    }

    public CustomScrollView getMainScroller() {
        return mainScroller;
    }

    public void setMainScroller(CustomScrollView mainScroller) {
        this.mainScroller = mainScroller;
    }

    public IViewerCallbacks getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(IViewerCallbacks callbackListener) {
        this.callbackListener = callbackListener;
    }

    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setDrawerLayout(CustomDrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public boolean isAnimateEstrofa() {
        return animateEstrofa;
    }

    /**
     * seekAutomaticProgressTo and stopSeekAutomaticProgress also change this.
     */
    public void setAnimateEstrofa(boolean animateEstrofa) {
        this.animateEstrofa = animateEstrofa;
    }

    public int getCurrentAutomatedEstrofa() {
        return currentAutomatedEstrofa;
    }

    public void setCurrentAutomatedEstrofa(int currentAutomatedEstrofa) {
        this.currentAutomatedEstrofa = currentAutomatedEstrofa;
    }

    public double getCurrentAutomatedElapsedTime() {
        return currentAutomatedElapsedTime;
    }

    /**
     * While ignoreRealTimeElapse is set, the timer task takes this value as the current time.
     */
    public void setCurrentAutomatedElapsedTime(double currentAutomatedElapsedTime) {
        this.currentAutomatedElapsedTime = currentAutomatedElapsedTime;
    }

    public ImageButton getAloneAutomaticStop() {
        return aloneAutomaticStop;
    }

    /**
     * The timer task clicks this button when a clock walk ends or fails, so it must be set before
     * such a walk.
     */
    public void setAloneAutomaticStop(ImageButton aloneAutomaticStop) {
        this.aloneAutomaticStop = aloneAutomaticStop;
    }

    public boolean isContinueRendering() {
        return continueRendering;
    }

    /**
     * Setting this to false stops highlighting and word advance in the running task without
     * cancelling the task.
     */
    public void setContinueRendering(boolean continueRendering) {
        this.continueRendering = continueRendering;
    }
    //endregion
}
