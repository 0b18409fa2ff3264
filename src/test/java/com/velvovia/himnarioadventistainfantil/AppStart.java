package com.velvovia.himnarioadventistainfantil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velvovia.advenzutils.GlobalUtilitiesVars;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AppServer;

/** The host's part of a start: the server stand-in, and SplashActivity followed to MainActivity. */
public abstract class AppStart {
    protected AppServer server;

    @Before
    public void startServer() {
        server = AppServer.start();
        GlobalUtilitiesVars.onlineApiServer = server.url();
        GlobalUtilitiesVars.onlineFileServer = server.url();
        GlobalUtilitiesVars.serversTried.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches SplashActivity with the given extras and starts the MainActivity it asks for. */
    protected ActivityController<MainActivity> launch(Intent extras) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, extras).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    protected ActivityController<MainActivity> launch() {
        return launch(new Intent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
