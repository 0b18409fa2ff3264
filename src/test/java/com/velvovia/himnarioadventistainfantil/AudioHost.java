/*
 * Base class for tests that play audio. Before each test it gives the shadow MediaPlayer a
 * 60-second entry for each remote hymn URL from 1 to 8. After each test it closes any live
 * AudioPlayer and resets the playback flags. binding() hands the service's binder to the shadow
 * before the client code runs, so a bindService from a click or a direct call connects. network()
 * chooses Wi-Fi or mobile, and waitFor() polls while running main-looper tasks.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.advenzutils.UtilitiesSettings;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;
import org.velvovia.himnarioutilities.ProxyFactory;

/** The host's part of playing audio (network, storage, the bound AudioPlayer service, media info), from a fresh process. */
public abstract class AudioHost extends AppStart {
    /**
     * The AudioPlayer service object created by the last binding() call; tests ask its shadow
     * whether it stopped itself.
     */
    protected AudioPlayer service;

    @Before
    public void host() {
        // ShadowMediaPlayer needs MediaInfo for each data source, and setting a source it doesn't
        // know fails.
        for (int i = 1; i <= 8; i++) media(url(i));
    }

    @After
    public void endPlayback() {
        if (AudioPlayer.getInstance() != null) AudioPlayer.getInstance().closeService();
        AudioPlayer.isPlaying = false;
        AudioPlayer.shouldUnbind = false;
        GlobalVars.goBackToViewer = false;
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";
    }

    protected String url(int hymn) {
        // For hymn 2 the path ends in HQ/002.mp3, the request AudioPlayTest expects. Only one to
        // nine fit this three-digit form, since 10 would give 0010.
        return server.url() + "/MickecastApi/AppsResources/HAI/es/Cantado/HQ/00" + hymn + ".mp3";
    }

    protected static void media(String source) {
        // MediaInfo(60000, 0) means a 60 000 ms duration and no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A client that starts and binds the service: the host creates it and connects its binder. */
    protected void binding(Runnable client) {
        ServiceController<AudioPlayer> controller = Robolectric.buildService(AudioPlayer.class);
        // The binder comes from the service object before onCreate, so it is ready when the client
        // binds. The create() call runs onCreate only afterwards.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayer.class), controller.get().onBind(null));
        client.run();
        service = controller.create().get();
        // Delivers the queued onServiceConnected and whatever the client posted.
        idle();
    }

    protected void clickBinding(View button) {
        binding(button::performClick);
    }

    protected static void click(View button) {
        button.performClick();
        idle();
    }

    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type changes between calls; the state is always CONNECTED and
        // available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, running looper tasks each round. The
        // final assert turns a timeout into a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static MediaPlayer player() {
        return AudioPlayer.getInstance().mediaPlayer;
    }

    protected static int icon(View button) {
        // Clans FloatingActionButton does not expose its icon as an ImageView drawable, so
        // getIconDrawable is called by reflection. Any other button must be an ImageView or the
        // cast fails.
        Drawable d = button instanceof com.github.clans.fab.FloatingActionButton
                ? ReflectionHelpers.callInstanceMethod(button, "getIconDrawable") : ((ImageView) button).getDrawable();
        // Gives the resource id the drawable was loaded from, so tests compare it with R.drawable
        // or android.R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Opens hymn n from the main list, as a tap on its row does. */
    protected TextSlideViewActivity openViewer(MainActivity main, int hymn) {
        RecyclerView list = main.findViewById(R.id.listaCantos);
        layout(list);
        // Row index is the hymn number minus one, which assumes the list shows hymns from 1 in
        // order.
        list.getChildAt(hymn - 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TextSlideViewActivity> viewer = Robolectric.buildActivity(TextSlideViewActivity.class, intent).setup();
        idle();
        return viewer.get();
    }
}
