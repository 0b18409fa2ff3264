package com.velvovia.himnarioadventistainfantil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/** Viewer and settings tests: the clicks that reach the viewer. */
public abstract class ViewerStart extends AppStart {

    /** Clicks the list row at position and starts the viewer it asks for. */
    static ActivityController<TextSlideViewActivity> open(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.listaCantos);
        layout(list);
        list.getChildAt(position).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    static ActivityController<TextSlideViewActivity> start(Intent intent) {
        ActivityController<TextSlideViewActivity> viewer = Robolectric.buildActivity(TextSlideViewActivity.class, intent).setup();
        idle();
        return viewer;
    }

    /** A finger down at fromX and up at toX, 50 ms later. */
    static void touch(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 500, 0));
        idle();
    }

    /** The frames of a drawer's slide, which Robolectric does not draw. */
    static void slide(View drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** A tap on an item of a menu (toolbar or drawer). */
    static void choose(Menu menu, int id) {
        menu.performIdentifierAction(id, 0);
        idle();
    }

    static Menu options(TextSlideViewActivity viewer) {
        return ((Toolbar) viewer.findViewById(R.id.cantostoolbar)).getMenu();
    }

    static Menu sideMenu(TextSlideViewActivity viewer) {
        return ((NavigationView) viewer.findViewById(R.id.right_drawer)).getMenu();
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Waits, a few seconds at most, for Picasso (its batches are timed on the paused clock) to fill the view. */
    static boolean imageLoaded(ImageView view) {
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return view.getDrawable() instanceof BitmapDrawable;
    }

    static void drawer(MainActivity main, int id) {
        choose(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), id);
    }

    /** In the open colour picker: the top right of the saturation/value square (full colour), then OK. */
    static void pickFullColour() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long t = SystemClock.uptimeMillis();
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
