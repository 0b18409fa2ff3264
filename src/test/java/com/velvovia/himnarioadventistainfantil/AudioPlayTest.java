/*
 * End-to-end audio tests through the real screens: the viewer's controls and play-mode button, the
 * main screen's floating menu, and the service's notification actions. Each test launches from
 * SplashActivity and sets the network type. It uses clickBinding for the tap that first starts the
 * service and click for later taps. Checks read AudioPlayer's static queue and instance and the
 * shadow MediaPlayer's data source. playing(n) means hymn n is streaming from its server URL and
 * the player is running.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.ProxyFactory;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 6 and 7 (issue 9): the viewer's player and play modes, the main screen's queues, the AudioPlayer service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest extends AudioHost {

    private static String shown(TextSlideViewActivity viewer) {
        // txtExtrofa shows the displayed hymn as "number | title".
        return ((TextView) viewer.findViewById(R.id.txtExtrofa)).getText().toString();
    }

    private static List<String> queue() {
        List<String> numbers = new ArrayList<>();
        for (org.velvovia.himnarioutilities.Audio audio : AudioPlayer.AudiosInQueue) numbers.add(audio.getIndentifier());
        return numbers;
    }

    private static List<String> sorted(List<String> numbers) {
        List<String> copy = new ArrayList<>(numbers);
        Collections.sort(copy);
        return copy;
    }

    private void playing(int hymn) {
        assertEquals(DataSource.toDataSource(url(hymn)), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    @Test
    public void viewerPlaysPausesSeeksSkipsAndStops() throws Exception {
        TextSlideViewActivity viewer = openViewer(launch().get(), 2);
        network(ConnectivityManager.TYPE_WIFI);
        View play = viewer.findViewById(R.id.btnPlayPause);
        clickBinding(play);
        playing(2);
        assertEquals(android.R.drawable.ic_media_pause, icon(play));
        // Read while hymn 2 plays, so the test can later register this path and watch the player
        // choose the downloaded file.
        String downloaded = AudioPlayer.getInstance().GetPlayingAudio().getExpectedLocalPath();
        // isCached turns true once the proxy holds the whole file, and the server logs the request
        // line.
        waitFor(() -> ProxyFactory.getProxy(app).isCached(url(2)));
        assertTrue(server.requests.contains("GET /MickecastApi/AppsResources/HAI/es/Cantado/HQ/002.mp3"));

        click(play);
        assertFalse(player().isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(play));
        click(play);
        assertTrue(player().isPlaying());

        // Advancing the clock 2.5 s moves playback to 2500 ms, which the label shows as whole
        // seconds, 00:02. The bar's max is the 60000 ms duration from media().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        SeekBar bar = viewer.findViewById(R.id.audioProgress);
        assertEquals(60000, bar.getMax());
        assertEquals("00:02", ((TextView) viewer.findViewById(R.id.txtTimeProgress)).getText().toString());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, setProgress and stop are called in the order a real drag fires them, so the seek
        // happens on release.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        idle();
        assertEquals(30000, player().getCurrentPosition());
        // The bar keeps moving with the hymn; the player still hides ten seconds after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, viewer.findViewById(R.id.audioPlayHolder).getVisibility());

        View previous = viewer.findViewById(R.id.btnPlayPrevious);
        // After the seek and 11 more seconds playback is past 0. The first Previous returns to 0,
        // and the second, now at 0, moves to hymn 1.
        click(previous);
        assertEquals(0, player().getCurrentPosition());
        click(previous);
        playing(1);
        assertEquals("1 | Buenos días, Señor", shown(viewer));
        // Registered before Next, so hymn 2 can be set from its downloaded file, which the next
        // assert expects instead of the URL.
        media(downloaded);
        click(viewer.findViewById(R.id.btnPlayNext));
        assertEquals(DataSource.toDataSource(downloaded), shadowOf(player()).getDataSource());
        assertEquals("2 | Las estrellitas", shown(viewer));

        click(viewer.findViewById(R.id.btnStop));
        // Stop leaves no instance, and the service has stopped itself.
        assertNull(AudioPlayer.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(android.R.drawable.ic_media_play, icon(play));
    }

    @Test
    public void playModesQueueAndFollowTheHymnPlaying() throws Exception {
        TextSlideViewActivity viewer = openViewer(launch().get(), 7);
        network(ConnectivityManager.TYPE_WIFI);
        View mode = viewer.findViewById(R.id.bttPlayMode);
        View play = viewer.findViewById(R.id.btnPlayPause);

        // Two taps move the saved mode from a fresh AppSettings' default to Sequential.
        click(mode);
        click(mode);
        assertEquals("Sequential", AppSettings.getInstance(viewer).getDefaultPlayMode());
        assertEquals(R.drawable.seq_play_icon, icon(mode));
        clickBinding(play);
        // Sequential from hymn 7 queues hymns 7 and 8, from the opened hymn to the end of the
        // list.
        assertEquals(List.of("7", "8"), queue());
        playing(7);
        // invokeCompletionListener acts as the end of the track, and idle() runs what the service
        // posts in reply.
        shadowOf(player()).invokeCompletionListener();
        idle();
        playing(8);
        assertEquals("8 | Gracias por el pan", shown(viewer));
        String downloaded = AudioPlayer.getInstance().GetPlayingAudio().getExpectedLocalPath();
        shadowOf(player()).invokeCompletionListener();
        idle();
        // Once the last queued hymn ends, the service stops and the instance is cleared.
        assertNull(AudioPlayer.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());

        click(mode);
        click(mode);
        assertEquals("Random", AppSettings.getInstance(viewer).getDefaultPlayMode());
        // Hymn 8 must be cached before play; registering its local path lets the shadow open the
        // file the player picks.
        waitFor(() -> ProxyFactory.getProxy(app).isCached(url(8)));
        media(downloaded);
        clickBinding(play);
        List<String> shuffled = queue();
        // The random queue starts with the hymn on screen, then all eight shuffled, so hymn 8
        // appears twice in nine entries.
        assertEquals("8", shuffled.remove(0));
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), sorted(shuffled));
        assertTrue(player().isPlaying());
        shadowOf(player()).invokeCompletionListener();
        idle();
        // The next completion plays the first shuffled hymn, and the viewer's text moves to it.
        assertEquals(shuffled.get(0), AudioPlayer.getInstance().GetPlayingAudio().getIndentifier());
        assertTrue(player().isPlaying());
        assertTrue(shown(viewer).startsWith(shuffled.get(0) + " | "));
    }

    @Test
    public void mainScreenQueuesTheListPausesGoesToViewerAndStops() throws Exception {
        MainActivity main = launch().get();
        network(ConnectivityManager.TYPE_WIFI);
        ((FloatingActionMenu) main.findViewById(R.id.menu_yellow)).open(false);
        View sequential = main.findViewById(R.id.bttSequentialSearchPlay);
        View random = main.findViewById(R.id.bttRandomSearchPlay);
        View stop = main.findViewById(R.id.bttStopAudio);
        View toViewer = main.findViewById(R.id.bttGoToViewer);

        clickBinding(sequential);
        playing(1);
        // From the main screen, sequential play queues every listed hymn, 1 to 8.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), queue());
        assertEquals(android.R.drawable.ic_media_pause, icon(sequential));
        assertEquals(View.VISIBLE, stop.getVisibility());

        // Random while sequential plays replaces the queue with a shuffle, starts its first hymn
        // and returns Sequential's icon to seq_play_icon.
        click(random);
        List<String> shuffled = queue();
        assertTrue(shuffled.containsAll(List.of("1", "2", "3", "4", "5", "6", "7", "8")));
        playing(Integer.parseInt(shuffled.get(0)));
        assertEquals(android.R.drawable.ic_media_pause, icon(random));
        assertEquals(R.drawable.seq_play_icon, icon(sequential));
        // Further taps on the active Random button pause and then resume it.
        click(random);
        assertFalse(player().isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(random));
        click(random);
        assertTrue(player().isPlaying());

        click(toViewer);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(TextSlideViewActivity.class.getName(), viewer.getComponent().getClassName());
        // objPassed carries the app's Audio for the hymn now playing.
        assertEquals(shuffled.get(0), ((Audio) viewer.getSerializableExtra("objPassed")).getNumero());

        click(stop);
        assertNull(AudioPlayer.getInstance());
        assertEquals(R.drawable.random_play_icon, icon(random));
        assertEquals(View.GONE, stop.getVisibility());
        click(toViewer);
        // With no player, Go to viewer shows this toast instead of opening a screen.
        assertEquals("Primero reproduce un canto", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenFollowsThePlayerAgainAfterTheViewer() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        network(ConnectivityManager.TYPE_WIFI);
        ((FloatingActionMenu) main.findViewById(R.id.menu_yellow)).open(false);
        View sequential = main.findViewById(R.id.bttSequentialSearchPlay);
        clickBinding(sequential);
        click(main.findViewById(R.id.bttGoToViewer));
        // Main is paused and stopped as if the viewer had covered it; the viewer is built from the
        // intent main started.
        controller.pause().stop();
        ActivityController<TextSlideViewActivity> viewer = Robolectric.buildActivity(TextSlideViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        // Main is brought back after the viewer closes, so the rest of the queue plays while main
        // is in front again.
        controller.restart().resume();
        idle();
        // At most eight completions for the eight queued hymns; the loop stops early once the
        // service is gone.
        for (int i = 0; i < 8 && AudioPlayer.getInstance() != null; i++) {
            shadowOf(player()).invokeCompletionListener();
            idle();
        }
        assertNull(AudioPlayer.getInstance());
        // The reset icon and hidden Stop button show that main saw the queue end after returning.
        assertEquals(R.drawable.seq_play_icon, icon(sequential));
        assertEquals(View.GONE, main.findViewById(R.id.bttStopAudio).getVisibility());
    }

    @Test
    public void serviceNotifiesActsOnActionsAndKeepsTheCachedHymn() throws Exception {
        MainActivity main = launch().get();
        TextSlideViewActivity viewer = openViewer(main, 3);
        network(ConnectivityManager.TYPE_WIFI);
        View play = viewer.findViewById(R.id.btnPlayPause);
        clickBinding(play);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(AudioPlayer.NOTIFICATION_ID);
        assertEquals("Himnario Infantil", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Reproduciendo canto #3 - Mis manitas", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The service placed itself in the foreground with a notification.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        action(shown, AudioPlayer.ACTION_PAUSE);
        assertFalse(player().isPlaying());
        action(shown, AudioPlayer.ACTION_PLAY);
        assertTrue(player().isPlaying());

        String local = AudioPlayer.getInstance().GetPlayingAudio().getExpectedLocalPath();
        waitFor(() -> ProxyFactory.getProxy(app).isCached(url(3)));
        action(shown, AudioPlayer.ACTION_STOP);
        assertNull(AudioPlayer.getInstance());
        // Stopping the service leaves the cached file on disk.
        assertTrue(new File(local).isFile());

        media(local);
        clickBinding(play);
        // The second play of hymn 3 opens the cached file, not the URL.
        assertEquals(DataSource.toDataSource(local), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        click(viewer.findViewById(R.id.btnStop));

        // On a mobile connection, sequential play does not start. It shows a dialog and posts a
        // notification under id 15, and no player stays alive.
        network(ConnectivityManager.TYPE_MOBILE);
        clickBinding(main.findViewById(R.id.bttSequentialSearchPlay));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("La reproducción continua necesita conexión Wi-Fi.", message.getText().toString());
        assertEquals("No se puede continuar la reproducción. La reproducción continua necesita conexión Wi-Fi.",
                shadowOf(notifications).getNotification(15).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(AudioPlayer.getInstance());
    }

    private void action(Notification notification, String action) {
        // Robolectric does not fire PendingIntents, so each button's saved intent is matched by
        // action and given to onStartCommand. If no button matches, nothing is sent.
        for (Notification.Action button : notification.actions) {
            Intent intent = shadowOf(button.actionIntent).getSavedIntent();
            if (action.equals(intent.getAction())) service.onStartCommand(intent, 0, 1);
        }
        idle();
    }
}
