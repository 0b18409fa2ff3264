package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velvovia.himnarioutilities.AudioPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest extends AudioHost {

    @Test
    public void viewerPlays() throws Exception {
        MainActivity main = launch().get();
        TextSlideViewActivity viewer = openViewer(main, 2);
        wifi();
        clickBinding(viewer.findViewById(R.id.btnPlayPause));
        System.out.println("src=" + shadowOf(player()).getDataSource() + " state=" + shadowOf(player()).getState());
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("title=" + ((TextView) viewer.findViewById(R.id.txtExtrofa)).getText());
        System.out.println("queue=" + AudioPlayer.AudiosInQueue.size() + " " + AudioPlayer.getInstance().GetPlayingAudio().getRemoteUrl() + "|" + AudioPlayer.getInstance().GetPlayingAudio().getLocaPath() + "|" + AudioPlayer.getInstance().GetPlayingAudio().getExpectedLocalPath());
        System.out.println("fg=" + shadowOf(service).getLastForegroundNotification());
        System.out.println("icon=" + icon(viewer.findViewById(R.id.btnPlayPause)) + " pause=" + android.R.drawable.ic_media_pause);
        Thread.sleep(500);
        System.out.println("req=" + server.requests);
    }
}
