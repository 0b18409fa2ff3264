/*
 * Drives AudioPlayer directly, without screens. bound() gets the client instance, registers
 * callbacks that record each broadcast string, and binds it through AudioHost.binding. Tests build
 * queues of Audio objects with a local path and a remote URL. They then check which source plays,
 * the order of broadcasts and the state left once a queue ends.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.velvovia.himnarioutilities.Audio;
import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.IAudioCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** AudioPlayer's rules (issue 9): the queue's start, the completion listener, GetPlayingAudio at -1. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerRulesTest extends AudioHost {
    /**
     * JUnit makes a new test object per method, so this list starts empty in each test.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private AudioPlayer bound() {
        binding(() -> {
            AudioPlayer client = AudioPlayer.getInstance(app);
            client.setOnServiceReady(new IAudioCallbacks() {
                public void OnAudioServiceReady() {
                }

                public void OnAudioBroadcast(String message) {
                    broadcasts.add(message);
                }

                public Context getCurrentContext() {
                    return app;
                }
            });
            // The client's mConnection receives the binder that binding() registered.
            app.bindService(AudioPlayer.createIntent(app), client.mConnection, Context.BIND_AUTO_CREATE);
        });
        return AudioPlayer.getInstance();
    }

    private static Audio audio(String identifier, String local, String remote) {
        Audio audio = new Audio();
        audio.setIndentifier(identifier);
        audio.setLocaPath(local);
        audio.setRemoteUrl(remote);
        return audio;
    }

    private String local() {
        String path = new File(app.getFilesDir(), "001.mp3").getPath();
        // Only media info is registered for this path; the test does not create the file.
        media(path);
        return path;
    }

    @Test
    public void queueStartsFromTheLocalFileWithoutWifiAndAnEmptyQueueFails() {
        network(ConnectivityManager.TYPE_MOBILE);
        AudioPlayer player = bound();
        String local = local();
        // On mobile data the first item plays from its local path. The second has an empty local
        // path and only a URL.
        player.SetAudiosQueue(new ArrayList<>(Arrays.asList(audio("1", local, url(1)), audio("2", "", url(2)))));
        player.StartPlayingQueue();
        idle();
        assertEquals(DataSource.toDataSource(local), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertTrue(AudioPlayer.playingQueue);

        player.SetAudiosQueue(new ArrayList<>());
        player.StartPlayingQueue();
        // An empty queue broadcasts FailedQueue last and clears playingQueue.
        assertEquals("FailedQueue", broadcasts.get(broadcasts.size() - 1));
        assertFalse(AudioPlayer.playingQueue);
    }

    @Test
    public void completionAdvancesThenEndsTheQueueWithNoPlayingAudio() {
        network(ConnectivityManager.TYPE_WIFI);
        AudioPlayer player = bound();
        player.SetAudiosQueue(new ArrayList<>(Arrays.asList(audio("1", local(), url(1)), audio("2", "", url(2)))));
        player.StartPlayingQueue();
        idle();
        broadcasts.clear();
        // As on a device, a call the player's state does not allow throws.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        shadowOf(player()).invokeCompletionListener();
        idle();
        // The first completion broadcasts AudioFinish and then AudioReady, and moves to hymn 2.
        // Hymn 2 has no local path and Wi-Fi is on, so it streams from its URL.
        assertEquals(Arrays.asList("AudioFinish", "AudioReady"), broadcasts);
        assertEquals("2", player.GetPlayingAudio().getIndentifier());
        assertEquals(DataSource.toDataSource(url(2)), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());

        shadowOf(player()).invokeCompletionListener();
        idle();
        assertEquals("AudioFinish", broadcasts.get(broadcasts.size() - 1));
        assertFalse(AudioPlayer.playingQueue);
        // After the last hymn the service stops itself and currentlyPlayingIdx is -1. The queue
        // still holds both items, yet GetPlayingAudio returns null at -1.
        assertNull(AudioPlayer.getInstance());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(-1, AudioPlayer.currentlyPlayingIdx);
        assertEquals(2, AudioPlayer.AudiosInQueue.size());
        assertNull(service.GetPlayingAudio());
    }
}
