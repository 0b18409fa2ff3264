/*
 * Advances an image slider automatically from a list of per-slide times, paced either by the wall
 * clock or by the shared AudioPlayer's playback position. doAutomaticProgress starts a
 * java.util.Timer task that fires every millisecond, computes the elapsed milliseconds, and
 * compares them with slidesTimes to decide when to swipe forward, swipe back after a seek, or stop
 * at finalTime. Swipes are requested through SwipeTimmer and run on the UI thread. The slider,
 * slide times, final time and stop button must be set before doAutomaticProgress is called, and
 * the seek methods pause real-time updates until stopSeekAutomaticProgress.
 */
package org.velvovia.himnarioutilities;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velvovia.advenzutils.Utilities;
import com.crashlytics.android.Crashlytics;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutomaticImageViewerUtils {

    private Activity viewerActivity;
    /**
     * currentAutomatedSlide is both the index into slidesTimes and the slider position expected
     * before the next automatic swipe.
     */
    private int currentAutomatedSlide = 0, maxSlides = 0;
    private String elementNum = "";
    /**
     * Shared between the timer thread and the UI thread; elapsed and final times are in
     * milliseconds, measured from initialTime.
     */
    private volatile double finalTime = 0, currentAutomatedElapsedTime = 0, initialTime = 0;
    /**
     * Set by seekAutomaticProgressTo when a drag moves back more than 400 ms, so ticks step slides
     * backwards instead of forwards.
     */
    private volatile boolean isBackwardsEnabled = false;
    /**
     * While true, ticks hold the elapsed time at the last seek value instead of reading the clock
     * or the audio position.
     */
    private volatile boolean ignoreRealTimeElapse = false;
    private volatile boolean isJumpSeek = false;
    /**
     * Exposed through isAutomaticSliding() and true while a programmatic move is in progress.
     */
    private boolean isAutomaticSliding = false;
    boolean continueRendering = true;
    /**
     * Slide times in seconds; each tick multiplies them by 1000 to compare with the elapsed
     * milliseconds.
     */
    private ArrayList<Double> slidesTimes;

    private Timer automaticProgressTimer = new Timer();
    private CountDownTimer scrollTimer = null;
    private IViewerCallbacks callbackListener;
    private ImageButton aloneAutomaticStop;
    private SliderLayout imageSlider;


    public AutomaticImageViewerUtils(Activity context) {
        this.viewerActivity = context;
    }

    /**
     * Swipes only if the slider still shows the expected slide, so a slide the user has already
     * moved away from is not moved again. If reading the position throws, pos stays 0 and the
     * failure is logged.
     */
    private void SwipeTimmer() {
        int pos = 0;
        try {
            pos = imageSlider.getCurrentPosition();
        } catch (Exception ex) {
            Crashlytics.setString("AUTO_SWIPE_FAIL", "This is failing pos:" + elementNum);
            Crashlytics.logException(ex);
        }

        if (currentAutomatedSlide == pos) {
            isAutomaticSliding = true;
            viewerActivity.runOnUiThread(runSwipeInUiThread);
        }
    }

    private Runnable runSwipeInUiThread = new Runnable() {
        @Override
        public void run() {
            if (!isBackwardsEnabled) {
                doLeftSwipe();
            } else {
                doRightSwipe();
            }
        }
    };

    private void doLeftSwipe() {
        imageSlider.moveNextPosition(true);
        isAutomaticSliding = false;
    }

    private void doRightSwipe() {
        imageSlider.movePrevPosition(true);
        isAutomaticSliding = false;
    }

    public void doAutomaticProgress(final boolean isRunningWithAudio) {
        automaticProgressTimer = new Timer();
        currentAutomatedSlide = 0;
        // Without audio the clock is pre-shifted by the first slide time, e.g. a first time of 5 s
        // makes elapsed start at 5000 ms. With audio, elapsed comes from the player position, so
        // it starts near 0.
        initialTime = (isRunningWithAudio) ? SystemClock.elapsedRealtime() : SystemClock.elapsedRealtime() - (slidesTimes.get(0) * 1000);
        continueRendering = true;
        automaticProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Without slide times nothing can be scheduled, so the tick shows a toast and
                    // cancels this task.
                    if (slidesTimes == null) {
                        Crashlytics.setString("AUTO_RUN_NULL_IMG_TIME", "Null image times");
                        Crashlytics.log("Times were null for:" + elementNum);
                        Crashlytics.logException(null);
                        viewerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utilities.showToast(viewerActivity, viewerActivity.getString(R.string.null_times), Toast.LENGTH_LONG);
                            }
                        });
                        cancelThisTimerRunningIfPossible(this);
                        return;
                    }
                    // The task is cancelled once no audio is playing, but the rest of this tick
                    // still runs.
                    if (isRunningWithAudio && AudioPlayer.currentlyPlayingIdx == -1) {
                        cancelThisTimerRunningIfPossible(this);
                    }
                    // During a seek the anchor is moved to now minus the held value, so elapsed
                    // stays at the seek position and the clock resumes from it once the seek ends.
                    if (!ignoreRealTimeElapse) {
                        // With audio, elapsed is only updated while playing, so pausing holds the
                        // last position.
                        if (isRunningWithAudio && AudioPlayer.getInstance() != null && AudioPlayer.isPlaying) {
                            currentAutomatedElapsedTime = AudioPlayer.getInstance().getCurrentPosition();
                        } else if (!isRunningWithAudio) {
                            currentAutomatedElapsedTime = SystemClock.elapsedRealtime() - initialTime;
                        }
                    } else {
                        initialTime = (SystemClock.elapsedRealtime());
                        initialTime = initialTime - currentAutomatedElapsedTime;
                        currentAutomatedElapsedTime = SystemClock.elapsedRealtime() - initialTime;
                    }
                    // The first swipe happens 2 s before the first time, e.g. 3000 ms for a time
                    // of 5 s, and only when the automatic-slide setting is on. While the slide
                    // index is 0 this branch always matches, so with the setting off no later
                    // branch runs either.
                    if (!isBackwardsEnabled && continueRendering && currentAutomatedSlide == 0) {
                        if ((currentAutomatedElapsedTime) >= ((slidesTimes.get(0) - 2) * 1000) && CommonHimnarioSettings.getInstance(viewerActivity.getApplicationContext()).isAutomaticSlideOn()) {
                            SwipeTimmer();
                            Log.d("asd", "slide Position:" + imageSlider.getCurrentPosition());
                            Log.d("asd", "Start sliding:" + currentAutomatedSlide);
                            currentAutomatedSlide++;
                        }
                    } else if (!isBackwardsEnabled && continueRendering && currentAutomatedElapsedTime >= (slidesTimes.get(currentAutomatedSlide) * 1000)) {
                        if ((currentAutomatedSlide + 1 < slidesTimes.size())) {
                            SwipeTimmer();
                            Log.d("asd", "slide Position:" + imageSlider.getCurrentPosition());
                            Log.d("asd", "Sliding normal:" + currentAutomatedSlide);
                            currentAutomatedSlide++;
                        }
                        // Stopping resets the index to 0 before calling SwipeTimmer, so that swipe
                        // happens only if the slider is at position 0. Without audio the stop
                        // button is clicked on the UI thread to end playback.
                        if (currentAutomatedElapsedTime >= getFinalTime()) {
                            Log.d("asd", "Stopping sliding:" + currentAutomatedSlide);
                            currentAutomatedSlide = 0;
                            continueRendering = false;
                            Log.d("asd", "slide Position:" + imageSlider.getCurrentPosition());
                            SwipeTimmer();
                            Log.d("asd", "slide Position:" + imageSlider.getCurrentPosition());
                            if (!isRunningWithAudio) {
                                viewerActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        aloneAutomaticStop.callOnClick();
                                    }
                                });
                            }
                        }
                    } else if (isBackwardsEnabled && continueRendering && currentAutomatedSlide > 0 && currentAutomatedElapsedTime < (slidesTimes.get(currentAutomatedSlide - 1) * 1000)) {
                        SwipeTimmer();
                        Log.d("asd", "slide Position:" + imageSlider.getCurrentPosition());
                        Log.d("asd", "Sliding backwards:" + currentAutomatedSlide);
                        currentAutomatedSlide--;
                    }
                } catch (Exception ex) {
                    Crashlytics.setString("AUTOIMG_RUN_FAIL", "HimnoFailed:" + elementNum);
                    Crashlytics.setString("CURRENT_VALUES", "CurrentAutoSlide:(" + currentAutomatedSlide + ") - AudioValidation:" + isRunningWithAudio);
                    Crashlytics.logException(ex);
                    continueRendering = false;
                    cancelThisTimerRunningIfPossible(this);
                    if (!isRunningWithAudio) {
                        viewerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aloneAutomaticStop.callOnClick();
                            }
                        });
                    }
                }
            }
        }, 0, 1);
    }

    /**
     * Only acts when progress has started and audio is paused. It moves the clock to the previous
     * slide's start time, e.g. slide 2 with times [5, 20, 35] sets elapsed to 20000, so the next
     * forward swipe waits for 35 s.
     */
    public void refreshSlidePosition(int currentAutomatedSlide) {
        if (currentAutomatedElapsedTime > 0 && !AudioPlayer.isPlaying) {
            continueRendering = false;
            int position = (currentAutomatedSlide > 0) ? currentAutomatedSlide - 1 : 0;
            initialTime = (SystemClock.elapsedRealtime());
            initialTime = initialTime - (slidesTimes.get(position) * 1000);
            currentAutomatedElapsedTime = SystemClock.elapsedRealtime() - initialTime;
            this.currentAutomatedSlide = currentAutomatedSlide;
            continueRendering = true;
        }
    }

    /**
     * Moves only forward, one step per loop, until the slider reports the target position, so the
     * target must be reachable that way.
     */
    public void slideTo(int element) {
        isAutomaticSliding = true;
        while (imageSlider.getCurrentPosition() != element) {
            imageSlider.moveNextPosition(true);
        }
        isAutomaticSliding = false;
    }

    /**
     * A second call finds the timer already null; the resulting exception is swallowed, and
     * scrollTimer is then not cleared.
     */
    public void stopTimers() {
        try {
            automaticProgressTimer.cancel();
            automaticProgressTimer.purge();
            automaticProgressTimer = null;
            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Called from inside the task itself; a failure to cancel is only logged.
     */
    private void cancelThisTimerRunningIfPossible(TimerTask task) {
        try {
            task.cancel();
        } catch (Exception ex) {
            Crashlytics.setString("AUTO_IMG_CANCEL_FAIL", "Timer already cancelled");
            Crashlytics.logException(ex);
        }
    }

    /**
     * Always restarts in audio mode, from slide 0 with real-time tracking re-enabled.
     */
    public void restartAutomaticMovement() {
        stopTimers();
        currentAutomatedSlide = 0;
        currentAutomatedElapsedTime = 0;
        ignoreRealTimeElapse = false;
        doAutomaticProgress(true);
    }

    /**
     * Resets the index and elapsed time but leaves the seek and backward flags as they are.
     */
    public void finishAutomaticProgress() {
        stopTimers();
        currentAutomatedSlide = 0;
        currentAutomatedElapsedTime = 0;
    }

    public void init() {

    }

    /**
     * progress is in milliseconds. Only a non-jump move back of more than 400 ms enables backward
     * stepping, e.g. 30000 to 25000. Forward moves and jumps leave the direction unchanged.
     */
    public void seekAutomaticProgressTo(double progress, boolean isJump) {
        ignoreRealTimeElapse = true;
        if (!isJump && currentAutomatedElapsedTime - progress > 400) {
            isBackwardsEnabled = true;
        }
        currentAutomatedElapsedTime = progress;
        isJumpSeek = isJump;
    }

    /**
     * Real-time tracking resumes from the held value, because ticks during the seek kept
     * initialTime anchored to it.
     */
    public void stopSeekAutomaticProgress() {
        ignoreRealTimeElapse = false;
        isBackwardsEnabled = false;
    }

    /**
     * Returns the same value as getCurrentAutomatedElapsedTime.
     */
    public double getAutomaticProgress() {
        return currentAutomatedElapsedTime;
    }

    public ArrayList<Double> getSlidesTimes() {
        return slidesTimes;
    }

    public void setSlidesTimes(ArrayList<Double> slidesTimes) {
        this.slidesTimes = slidesTimes;
    }

    public IViewerCallbacks getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(IViewerCallbacks callbackListener) {
        this.callbackListener = callbackListener;
    }

    public int getCurrentAutomatedSlide() {
        return currentAutomatedSlide;
    }

    /**
     * The value must match the slider's position, or SwipeTimmer skips the next automatic swipe.
     */
    public void setCurrentAutomatedSlide(int currentAutomatedSlide) {
        this.currentAutomatedSlide = currentAutomatedSlide;
    }

    public double getCurrentAutomatedElapsedTime() {
        return currentAutomatedElapsedTime;
    }

    public void setCurrentAutomatedElapsedTime(double currentAutomatedElapsedTime) {
        this.currentAutomatedElapsedTime = currentAutomatedElapsedTime;
    }

    public ImageButton getAloneAutomaticStop() {
        return aloneAutomaticStop;
    }

    public void setAloneAutomaticStop(ImageButton aloneAutomaticStop) {
        this.aloneAutomaticStop = aloneAutomaticStop;
    }

    public SliderLayout getImageSlider() {
        return imageSlider;
    }

    public void setImageSlider(SliderLayout imageSlider) {
        this.imageSlider = imageSlider;
    }

    public double getFinalTime() {
        return finalTime;
    }

    /**
     * In milliseconds, the same unit as the elapsed time it is compared with.
     */
    public void setFinalTime(double finalTime) {
        this.finalTime = finalTime;
    }

    public boolean isAutomaticSliding() {
        return isAutomaticSliding;
    }

    public void setAutomaticSliding(boolean automaticSliding) {
        isAutomaticSliding = automaticSliding;
    }

    public boolean isContinueRendering() {
        return continueRendering;
    }

    public void setContinueRendering(boolean continueRendering) {
        this.continueRendering = continueRendering;
    }

    public String getElementNum() {
        return elementNum;
    }

    /**
     * Used only as context in crash logs.
     */
    public void setElementNum(String elementNum) {
        this.elementNum = elementNum;
    }
}
