/*
 * Base class for Robolectric tests that start the app. Before each test it clears the statics the
 * app and its libraries keep across tests in one JVM, starts AppServer and points both online
 * server URLs at it. After each test it drains background work and then stops the server.
 * Subclasses use launch() to go from SplashActivity to MainActivity, layout() to give a view real
 * children, and idle() or waitBackground() to run queued work.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.services.BaseFileServiceUIGuard;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.squareup.picasso.Picasso;
import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;
import org.velvovia.himnarioutilities.ProxyFactory;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AppServer;

/**
 * The host's part of a start: a new process (Robolectric keeps the app's statics from test to
 * test), a device with its external storage mounted, the server stand-in, and SplashActivity
 * followed to MainActivity.
 */
public abstract class AppStart {
    protected AppServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lets an earlier test's AsyncTasks finish before the statics they use are cleared below
        // them.
        waitBackground();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nulling each singleton's ourInstance makes the next getInstance call build a new object
        // with this test's Application.
        for (Class<?> singleton : new Class<?>[]{AppSettings.class, UtilitiesSettings.class, CommonHimnarioSettings.class})
            ReflectionHelpers.setStaticField(singleton, "ourInstance", null);
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
        ReflectionHelpers.setStaticField(ProxyFactory.class, "sharedProxy", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(AdsProvider.class, "mInterstitialAd", null);
        AudioPlayer.isPlaying = false;
        AudioPlayer.isRandomPlaying = false;
        AudioPlayer.isSeqPlaying = false;
        AudioPlayer.playingQueue = false;
        AudioPlayer.shouldUnbind = false;
        GlobalVars.picassoInitialized = false;
        GlobalVars.isAppJustOpened = true;
        GlobalVars.goBackToViewer = false;
        GlobalVars.backPressed = false;
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";
        GlobalVars.searchText = "";
        GlobalVars.lastClickedPosition = 0;
        UtilitiesSettings.setIsBannerClicked(false);
        AdsProvider.interstitialCount = 2;
        AdsProvider.loadingAd = false;
        AdsProvider.isAdClosed = false;
        GlobalUtilitiesVars.googleDate = null;
        if (FileDownloadHelper.getAppContext() != null) {
            // FileDownloader keeps the connection to the previous test's service.
            Object downloads = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
            // Clearing the guard's service and its bindContexts makes the download proxy bind
            // again, this time against this test's application.
            ReflectionHelpers.setField(BaseFileServiceUIGuard.class, downloads, "service", null);
            ((List<?>) ReflectionHelpers.getField(downloads, "bindContexts")).clear();
        }
        server = AppServer.start();
        // Both API and file requests go to the local server, and each request it gets is recorded.
        GlobalUtilitiesVars.onlineApiServer = server.url();
        GlobalUtilitiesVars.onlineFileServer = server.url();
        // Cleared so that servers recorded during an earlier test do not carry into this one.
        GlobalUtilitiesVars.serversTried.clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Waits first, because a task still running could call the server after it stops.
        waitBackground();
        server.stop();
    }

    /** Launches SplashActivity with the given extras and starts the MainActivity it asks for. */
    protected ActivityController<MainActivity> launch(Intent extras) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, extras).setup().get();
        // Robolectric records the intent SplashActivity started but does not launch it, so
        // MainActivity is built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs what MainActivity posted to the main looper during setup, such as loading the list,
        // before the test reads any views.
        idle();
        return main;
    }

    protected ActivityController<MainActivity> launch() {
        return launch(new Intent());
    }

    /** Lays a view out as on a screen 1080 px wide and tall enough for every row. */
    protected static void layout(View v) {
        // RecyclerView creates its rows only in a measure and layout pass, so getChildAt returns
        // null until this runs.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    protected static void idle() {
        // Runs every main-looper task that is due now; the clock does not move forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the AsyncTasks started so far have run, then runs what they posted. */
    protected static void waitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submit order, so this countdown runs only
        // after every task queued before it. The 20-second limit turns a hang into a failed test.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("background tasks still running");
        idle();
    }
}
