/*
 * Drives AutomaticImageViewerUtils over a SliderLayout of four CustomSlider slides, and checks
 * HackyFrameLayout's tap detection. The setup gives slide times 5, 7, 9 and 11, a final time of
 * 12000, and a stop button that counts its clicks. The timer reads the main looper's clock and
 * posts slide moves that run only when that looper idles. For this reason, each step moves the
 * clock with advance and then polls with await until the expected slide shows.
 */
package org.velvovia.himnarioutilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Picasso;
import com.velvovia.himnarioadventistainfantil.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The image-viewer helpers as a calling app drives them: a slider of CustomSlider slides, HackyFrameLayout. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    private Activity caller;
    private SliderLayout slider;
    private AutomaticImageViewerUtils utils;
    private int stops;

    @Before
    public void caller() throws Exception {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        slider = new SliderLayout(caller);
        // Auto-cycling is stopped so that only the utilities move the slider.
        slider.stopAutoCycle();
        Picasso picasso = new Picasso.Builder(caller).build();
        for (int i = 1; i <= 4; i++) {
            CustomSlider slide = new CustomSlider(caller);
            // Each slide loads one of the drawables bk_viewer_default1 to bk_viewer_default4,
            // found by name, through a Picasso built for the activity.
            slide.image(caller.getResources().getIdentifier("bk_viewer_default" + i, "drawable", caller.getPackageName()));
            slide.setPicasso(picasso);
            slider.addSlider(slide);
        }
        caller.setContentView(slider);
        ImageButton stop = new ImageButton(caller);
        stop.setOnClickListener(v -> stops++);
        utils = new AutomaticImageViewerUtils(caller);
        utils.setImageSlider(slider);
        // The gaps of 2 between slide times match the 2000 ms the tests advance between one slide
        // and the next.
        utils.setSlidesTimes(new ArrayList<>(Arrays.asList(5.0, 7.0, 9.0, 11.0)));
        utils.setFinalTime(12000);
        // stops counts clicks on this button, which is how the tests see standalone progress end.
        utils.setAloneAutomaticStop(stop);
    }

    @Test
    public void automaticProgressMovesEachSlideAtItsTime() throws Exception {
        // Slide 1 shows without advancing. It still shows 1900 ms later, and 100 ms more, 2000 ms
        // in all, moves the slider to 2. After a further 3000 ms the stop button has been clicked
        // once and the slider stays at 3, the last of positions 0 to 3.
        utils.doAutomaticProgress(false);
        awaitSlide(1);
        advance(1900);
        awaitSlide(1);
        advance(100);
        awaitSlide(2);
        advance(2000);
        awaitSlide(3);
        advance(3000);
        await(() -> stops == 1);
        assertEquals(3, slider.getCurrentPosition());
        utils.stopTimers();
    }

    @Test
    public void seekStopRestartAndFinish() throws Exception {
        utils.doAutomaticProgress(false);
        awaitSlide(1);
        advance(2000);
        awaitSlide(2);
        utils.seekAutomaticProgressTo(6000, false);
        // The timer walks back to the first slide before the slide moves it posted run.
        for (int i = 0; i < 250 && utils.getCurrentAutomatedSlide() != 0; i++) {
            Thread.sleep(20);
        }
        awaitSlide(1);
        // Seeking to 6000 ms places the clock between the first two times of 5 and 7 seconds.
        // After the seek ends, 1000 ms more reaches 7000 and moves the slider to 2.
        utils.stopSeekAutomaticProgress();
        advance(1000);
        awaitSlide(2);

        // After stopTimers the slider stays at 2, even with 2000 ms advanced.
        utils.stopTimers();
        advance(2000);
        awaitSlide(2);

        // restartAutomaticMovement resets the counter to 0 at once. The slider still reads 2 after
        // 5000 ms.
        utils.restartAutomaticMovement();
        assertEquals(0, utils.getCurrentAutomatedSlide());
        advance(5000);
        awaitSlide(2);

        // finishAutomaticProgress zeroes both the counter and the progress without clicking the
        // stop button, so stops is still 0.
        utils.finishAutomaticProgress();
        assertEquals(0, utils.getCurrentAutomatedSlide());
        assertEquals(0.0, utils.getAutomaticProgress(), 0);
        assertEquals(0, stops);
    }

    @Test
    public void withoutSlideTimesTheAudioProgressWarnsOnceAndStops() throws Exception {
        // With no slide times in audio mode, exactly one null_times toast shows. The sleep gives
        // the timer time to post it before the looper idles.
        utils.setSlidesTimes(null);
        utils.doAutomaticProgress(true);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(caller.getString(R.string.null_times), ShadowToast.getTextOfLatestToast());
        utils.stopTimers();
    }

    @Test
    public void hackyFrameLayoutReportsTapsNotDrags() {
        HackyFrameLayout frame = new HackyFrameLayout(caller);
        // The tap count sits in a one-element array because the lambda cannot assign a local int.
        int[] taps = {0};
        frame.setViewerCallbacks(() -> taps[0]++);
        caller.setContentView(frame);
        // A move of 3 by 4 pixels counts as a tap. A 60-pixel horizontal or 6-pixel vertical move
        // does not add to the count.
        touch(frame, 100, 100, 103, 104);
        assertEquals(1, taps[0]);
        touch(frame, 100, 100, 160, 100);
        touch(frame, 100, 100, 100, 106);
        assertEquals(1, taps[0]);
    }

    private static void touch(HackyFrameLayout frame, float x1, float y1, float x2, float y2) {
        // Sends a down, a move to the midpoint 50 ms later and an up at 100 ms, all with the same
        // down time t.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Moves the clock the timer reads; the slide moves it posts run when the main looper idles. */
    private static void advance(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The sleep after idling gives the timer's thread time to see the new clock before the
        // test polls.
        Thread.sleep(100);
    }

    private void awaitSlide(int position) throws InterruptedException {
        await(() -> slider.getCurrentPosition() == position);
        // The assertion after waiting reports a timeout as a failure, since await itself returns
        // silently.
        assertEquals(position, slider.getCurrentPosition());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about 5 seconds), idling the looper each time so
        // posted slide moves run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
