/*
 * Runs as a foreground Android service that plays a queue of audio items through one MediaPlayer
 * and keeps a notification with play, pause and stop buttons. Callers reach it through the static
 * getInstance(Context), which starts the service by intent, or by binding through mConnection,
 * which stores the bound object in mService. The queue, the current index and the playback flags
 * are static, so every path sees the same state. StartPlayingQueue sets the index to 0 and calls
 * StartPlaying, which prepares asynchronously; the prepared listener starts playback, and the
 * completion listener advances through the queue, using a local path when there is one and
 * otherwise streaming only on Wi-Fi. Notification buttons come back as intents to onStartCommand,
 * and closeService stops playback, takes the service down and reports to the registered callbacks.
 */
package org.velvovia.himnarioutilities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velvovia.advenzutils.Utilities;
import com.crashlytics.android.Crashlytics;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class AudioPlayer extends Service {

    /**
     * Singleton that every playback method works through: they touch instance.mediaPlayer, not
     * this.mediaPlayer. It is set by getInstance(Context) and cleared at the end of closeService,
     * so the next getInstance(Context) after a close builds a new object and starts the service
     * again.
     */
    private static AudioPlayer instance = null;
    /**
     * Shared queue. SetAudiosQueue replaces it with a copy and AddAudioToQueue appends to it;
     * currentlyPlayingIdx indexes into it.
     */
    public static ArrayList<Audio> AudiosInQueue = new ArrayList<>();
    /**
     * -1 means no current item, and GetPlayingAudio then returns null. StartPlayingQueue sets it
     * to 0, each completion in queue mode adds 1, and onStop and the end of the queue put it back
     * to -1.
     */
    public static int currentlyPlayingIdx = -1;
    /**
     * In this class these two flags are only cleared, in onStop, the error listener and onDestroy.
     */
    public static boolean isRandomPlaying = false;
    public static boolean isSeqPlaying = false;
    /**
     * Chooses what the completion listener does: true moves on to the next queued item, false
     * closes the service.
     */
    public static boolean playingQueue = false;

    public static String QUALITY_PREF = "";
    public static String STORAGE_PREF = "";
    /**
     * Single listener set by setOnServiceReady. It receives string events ("AudioReady",
     * "AudioFinish", "AudioError", "AudioInternetNeeded", "FailedQueue", "UNBIND") and supplies
     * the context that getActiveContext prefers. While it is null, events are dropped and errors
     * fall back to dismissable notifications.
     */
    private static IAudioCallbacks callbacks = null;
    /**
     * Null until InitMediaPlayer runs, and set back to null after release in onStop, the error
     * listener and onDestroy, so every user checks for null first.
     */
    public MediaPlayer mediaPlayer;
    //Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set only by mConnection when a bind succeeds; closeService calls stopForeground and stopSelf
     * on it.
     */
    public static AudioPlayer mService;
    public static boolean isBounded = false;
    /**
     * True once a prepared player starts or onPlay runs, false after completion, stop, error or
     * destroy. Pausing leaves it true, so it means a track is loaded, not that sound is playing.
     * onStartCommand ignores the play and pause buttons while it is false.
     */
    public static boolean isPlaying = false;
    /**
     * When true, a successful bind also fires OnAudioServiceReady on the callbacks.
     */
    public static boolean callServiceReady = false;
    /**
     * When true, closeService also sends "UNBIND" after "AudioFinish".
     */
    public static boolean shouldUnbind = false;
    /**
     * Title used on every notification this class builds.
     */
    public static String appName = "Sample Audio";

    /**
     * Returns the current singleton without creating one: null before the first
     * getInstance(Context) call and again after closeService.
     */
    public static AudioPlayer getInstance()
    {
        return instance;
    }

    /**
     * Creates the singleton on first use; creating it records the package name that the Open
     * action and MainActivity lookup rely on, and asks Android to start the service. Later calls
     * return the same object and do not start the service again.
     */
    public static AudioPlayer getInstance(Context ctx)
    {
        if (instance == null) {
            try {
                packageName = ctx.getPackageName();
            }catch (Exception ignored){}
            instance = new AudioPlayer(ctx);
        }
        return instance;
    }

    /**
     * Explicit intent for this service class, used to start it here and to stop it as a last
     * resort in closeService.
     */
    public static Intent createIntent(Context ctx)
    {
        return new Intent(ctx, AudioPlayer.class);
    }

    /**
     * Android creates services through a public no-argument constructor, so this one has to stay.
     */
    public AudioPlayer() {
    }

    /**
     * Only asks Android to start the service. The object built here is kept in instance as the
     * shared holder; the object Android creates comes from the no-argument constructor.
     */
    public AudioPlayer(Context ctx)
    {
            ctx.startService(createIntent(ctx));
    }

    /**
     * Binder handed to bound clients, giving them direct access to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Hands bound clients the running service object this binder belongs to.
         */
        AudioPlayer getService() {
            // Return this instance so clients can call public methods
            return AudioPlayer.this;
        }
    }



    /**
     * Clients in the same process cast the result to LocalBinder, as mConnection does, to get the
     * service object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return  mBinder;
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Goes foreground straight away and then sets up the player. Any exception is logged, a toast
     * is shown and notifyDismissable posts an error notice, which also calls closeService and so
     * stops the service again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Notification notification = getNotification(getActiveContext().getString(R.string.playing_audio), false);
            // If getNotification returned null, a bare notification on the service channel is
            // posted on Android O and later, so startForeground is still called; below O nothing
            // is posted.
            if (notification != null)
                this.startForeground(NOTIFICATION_ID, notification);
            else {
                //In case failure shows this, though maybe try to adjust the getNotification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (this.getActiveContext() != null) {
                        NotificationManager notificationsManager = (NotificationManager) this.getActiveContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        createNotificationChannel(notificationsManager);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getActiveContext(), CHANNEL_ID_AUDIO_SERVICE);
                        notificationBuilder.setVibrate(new long[]{0}).setSound(null).setAutoCancel(false);
                        this.startForeground(NOTIFICATION_ID, notificationBuilder.build());
                    }
                }
            }
            // InitMediaPlayer only acts when instance is set, and then it installs its listeners
            // on the player held by instance.
            InitMediaPlayer();
        }catch (Exception e)
        {

            e.printStackTrace();

            Crashlytics.setString("FAILED_MAIN_SERVICE", e.getLocalizedMessage());
            Crashlytics.logException(e);
            if (getActiveContext() != null)
                Utilities.showToast(getActiveContext(), getActiveContext().getString(R.string.error_background_play_str), Toast.LENGTH_LONG);

            notifyDismissable(getString(R.string.error_playing_notification));
        }
    }

    /**
     * Handles the intents sent by the notification buttons. A null intent or action does nothing,
     * and every action is ignored while instance is null. Returning START_STICKY_COMPATIBILITY
     * lets Android recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (instance != null) {
                    switch (action) {
                        // Stop releases the player only while a track is loaded, then closes the
                        // service in either case.
                        case ACTION_STOP:
                            if (isPlaying)
                                onStop();
                            closeService();
                            break;
                        // Pause and play act only while a track is loaded, then check the player's
                        // real state, so a repeated tap shows a toast instead of calling the
                        // player again.
                        case ACTION_PAUSE:
                            if (isPlaying) {
                                if (instance.mediaPlayer.isPlaying())
                                    onPause();
                                else if (getActiveContext() != null)
                                    Utilities.showToast(getActiveContext(), getActiveContext().getString(R.string.already_paused_str), Toast.LENGTH_SHORT);
                            }
                            break;
                        case ACTION_PLAY:
                            if (isPlaying) {
                                if (!instance.mediaPlayer.isPlaying())
                                    onPlay();
                                else if (getActiveContext() != null)
                                    Utilities.showToast(getActiveContext(), getActiveContext().getString(R.string.already_playing_str), Toast.LENGTH_SHORT);
                            }
                            break;
                        // Open is the button offered in place of Play when MainActivity could not
                        // be resolved; it starts the app's launch activity by package name,
                        // filling the name from the active context if it is still empty.
                        case ACTION_OPEN:
                            //Launch the host app
                            if (packageName.equals("") && getActiveContext() != null)
                                packageName = getActiveContext().getPackageName();
                            if (!packageName.equals(""))
                                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                            break;
                        default:
                            break;
                    }
                } else if (getActiveContext() != null) {
                    // Without a singleton nothing can play, so the user is told to restart, the
                    // service closes, and the ongoing notification is replaced by a dismissable
                    // one under the same id.
                    Utilities.showToast(getActiveContext(), getActiveContext().getString(R.string.error_please_restart), Toast.LENGTH_SHORT);
                    closeService();
                    updateNotification(getString(R.string.error_playing_notification), true);
                }
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Returns the playback position in milliseconds, or 0 when there is no player. If the player
     * throws, the queue is written to the crash log and 0 is returned.
     */
    public int getCurrentPosition()
    {
        int pos = 0;
        try {
        if (instance != null && instance.mediaPlayer != null)
         pos = instance.mediaPlayer.getCurrentPosition();
        }catch (Exception e)
        {
            // The log text starts as the first item's title and is then replaced by the whole
            // queue as JSON. If Gson fails, the title stays; with an empty queue the text stays
            // "Empty".
            String json="Empty";
        if (AudiosInQueue.size() > 0)
                    json = AudiosInQueue.get(0).getAudioTitle();
            try {
            Gson gson = new Gson();
            json = gson.toJson(AudiosInQueue);
            }catch (Exception ignored)
            {
                Crashlytics.setString("FAILED_JSON", "failed conversint the queue to json");
            }
            Crashlytics.setString("POS", "Failed getting position for idx:" + currentlyPlayingIdx + " - queue:" + json);
            Crashlytics.logException(e);
            return 0;
        }
        return pos;
    }

    /**
     * Does nothing when no player exists. Otherwise it saves the current item's cached download,
     * stops, releases and drops the player, and clears the index and every playback flag.
     */
    public void onStop() {
        if (instance != null && instance.mediaPlayer != null) {
            // Has to run before the index is reset, because GetPlayingAudio returns null once
            // currentlyPlayingIdx is -1 and nothing would be saved.
            saveCachedFile(GetPlayingAudio());
            currentlyPlayingIdx = -1;
            instance.mediaPlayer.stop();
            instance.mediaPlayer.release();
            isRandomPlaying = false;
            isSeqPlaying = false;
            isPlaying = false;
            playingQueue = false;
            instance.mediaPlayer = null;
        }
    }

    /**
     * Position is in milliseconds; does nothing without a player.
     */
    public void seekTo(int msec) {
        if (instance != null && instance.mediaPlayer != null)
            instance.mediaPlayer.seekTo(msec);
    }

    /**
     * Leaves isPlaying true, so the notification's Play button can resume the same track.
     */
    public void onPause() {
        if (instance != null && instance.mediaPlayer != null)
            instance.mediaPlayer.pause();
    }

    /**
     * Resumes a paused player and sets isPlaying so onStartCommand accepts the next pause.
     */
    public void onPlay() {
        if (instance != null && instance.mediaPlayer != null) {
            isPlaying = true;
            instance.mediaPlayer.start();
        }
    }

    /**
     * Loads a new source. A missing player is created along with its listeners; an existing one is
     * stopped and reset to the idle state, which setDataSource requires. Any exception, such as a
     * bad path, is sent to the callbacks as "AudioError", or without callbacks turned into a
     * dismissable notice that also closes the service.
     */
    public void StartPlaying(String url)
    {
        try {
            if (instance.mediaPlayer == null) {
                InitMediaPlayer();
            } else {
                instance.mediaPlayer.stop();
                instance.mediaPlayer.reset();
            }
            instance.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (url.contains("http://")) {
                HttpProxyCacheServer proxy = getProxy();

                String proxyUrl = proxy.getProxyUrl(url);
                instance.mediaPlayer.setDataSource(proxyUrl);
            }else
                instance.mediaPlayer.setDataSource(url);

            // Returns at once; playback starts later in the prepared listener set by
            // InitMediaPlayer.
            instance.mediaPlayer.prepareAsync();
        }catch (Exception e)
        {
            if (callbacks != null)
                callbacks.OnAudioBroadcast("AudioError");
            else
                notifyDismissable(getActiveContext() != null ? getActiveContext().getString(R.string.error_background_str) : "Error Occurred");
        }
    }

    /**
     * Starts the queue at index 0. It uses the item's local path when that is non-empty, and
     * otherwise streams the remote URL only when Wi-Fi is connected. Without Wi-Fi it sends
     * "AudioInternetNeeded", leaves queue mode off and posts a notice that closes the service. An
     * empty queue sends "FailedQueue". The index is set to 0 even when nothing starts.
     */
    public void StartPlayingQueue()
    {
        if (AudiosInQueue.size() > 0) {
            currentlyPlayingIdx = 0;
            String localUrl = AudiosInQueue.get(0).getLocaPath();
            if (localUrl != null && !localUrl.equals("")) {
                StartPlaying(localUrl);
                // Set after StartPlaying returns; preparation is asynchronous, so the flag is
                // already true by the time the completion listener reads it.
                playingQueue = true;
            }else
            {
                if (Utilities.getInstance(getActiveContext()).IsWifiConnected()) {
                    StartPlaying(AudiosInQueue.get(currentlyPlayingIdx).getRemoteUrl());
                    playingQueue = true;
                }
                else {
                    if (callbacks != null)
                        callbacks.OnAudioBroadcast("AudioInternetNeeded");
                    playingQueue = false;

                    notifyDismissable(getActiveContext() != null ? getActiveContext().getString(R.string.cannot_continue_playing_wifi_msg) + " " + getActiveContext().getString(R.string.continuos_play_need_wifi_msg)  : "Wifi needed to continue");
                }
            }
        }else
        {
            if (callbacks != null)
                callbacks.OnAudioBroadcast("FailedQueue");
            playingQueue = false;
        }
    }

    /**
     * Does nothing while instance is null. Otherwise it creates the player if needed and installs
     * the prepared and error listeners; the completion listener is added later, inside onPrepared,
     * each time a source has been prepared.
     */
    private void InitMediaPlayer()
    {
        if (instance != null) {
            if (instance.mediaPlayer == null)
                instance.mediaPlayer = new MediaPlayer();
            instance.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isPlaying = true;
                    if (instance != null && instance.mediaPlayer != null) {
                        instance.mediaPlayer.start();
                        // Installed again on every prepare, replacing the previous listener.
                        instance.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                isPlaying = false;
                                // Stopped, not reset: stop() is valid from here, so StartPlaying
                                // and onStop can stop the player again without throwing.
                                instance.mediaPlayer.stop();
                                // In queue mode the index moves forward and the next item is
                                // chosen by the same rule as in StartPlayingQueue: local path
                                // first, then the remote URL only on Wi-Fi. "AudioFinish" for the
                                // finished item is sent after the next one starts loading. For
                                // example, when index 2 of a three-item queue finishes, the index
                                // becomes 3, which is not below 3, so the else branch ends queue
                                // mode.
                                if (playingQueue) {
                                    currentlyPlayingIdx++;
                                    if (currentlyPlayingIdx < AudiosInQueue.size()) {
                                        String localUrl = AudiosInQueue.get(currentlyPlayingIdx).getLocaPath();
                                        if (localUrl != null && !localUrl.equals("")) {
                                            StartPlaying(localUrl);
                                            if (callbacks != null)
                                                callbacks.OnAudioBroadcast("AudioFinish");
                                        } else {
                                            if (Utilities.getInstance(getActiveContext()).IsWifiConnected()) {
                                                String remoteUrl = AudiosInQueue.get(currentlyPlayingIdx).getRemoteUrl();
                                                StartPlaying(remoteUrl);
                                                if (callbacks != null)
                                                    callbacks.OnAudioBroadcast("AudioFinish");
                                            }else
                                            {
                                                // Without Wi-Fi the queue stops on the item that
                                                // needed streaming, and the index stays on it.
                                                // notifyDismissable then closes the service.
                                                if (callbacks != null)
                                                    callbacks.OnAudioBroadcast("AudioInternetNeeded");
                                                playingQueue = false;
                                                if (callbacks != null)
                                                    callbacks.OnAudioBroadcast("AudioFinish");

                                                String message = getActiveContext() != null ? getActiveContext().getString(R.string.cannot_continue_playing_wifi_msg) + " " + getActiveContext().getString(R.string.continuos_play_need_wifi_msg) : "Wifi needed to continue";
                                                notifyDismissable(message);
                                            }
                                        }
                                    } else {
                                        // Past the last item, queue mode ends, the index goes back
                                        // to -1 and the service closes.
                                        playingQueue = false;
                                        currentlyPlayingIdx = -1;
                                        closeService();
                                    }
                                } else {
                                    // A track played outside queue mode closes the service when it
                                    // finishes.
                                    closeService();
                                }
                            }
                        });
                        //Report the duration of the queued audio once it is ready
                        if (currentlyPlayingIdx > -1 && currentlyPlayingIdx < AudiosInQueue.size()) {
                            // The duration is stored on the item, and "AudioReady" is sent, only
                            // when a callbacks listener is set and the index is inside the queue.
                            if (callbacks != null) {
                                if (GetPlayingAudio() != null)
                                    GetPlayingAudio().setDuration(instance.mediaPlayer.getDuration());

                                callbacks.OnAudioBroadcast("AudioReady");
                            }
                        }
                    }

                    // The ongoing notification shows "#identifier - title" for the current item.
                    // When the index is outside the queue, for example -1 because StartPlaying was
                    // called directly, the service closes and a "#Invalid - Restart" notice is
                    // posted, so playback needs a valid currentlyPlayingIdx.
                    if (GetPlayingAudio() != null)
                        updateNotification(getActiveContext().getString(R.string.playing_audio) + " #" + GetPlayingAudio().getIndentifier() + " - " + GetPlayingAudio().getAudioTitle(), false);
                    else
                    {
                        closeService();
                        updateNotification("#Invalid - Restart", true);
                    }
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. The player is released and dropped, and the next StartPlaying
            // creates a new one.
            instance.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // The flags are cleared first so that onStartCommand ignores Play and Pause
                    // until a new track has been prepared.
                    isRandomPlaying = false;
                    isSeqPlaying = false;
                    isPlaying = false;
                    if (instance != null && instance.mediaPlayer != null) {
                        instance.mediaPlayer.release();
                        instance.mediaPlayer = null;
                    }
                    if (callbacks != null)
                        callbacks.OnAudioBroadcast("AudioError");
                    else {
                        String message = getActiveContext() != null ? getActiveContext().getString(R.string.error_background_str) : "Error Occurred";
                        notifyDismissable(message);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Releases the player held by instance and clears the playback flags. The queue,
     * currentlyPlayingIdx and playingQueue keep their values.
     */
    @Override
    public void onDestroy() {
        isBounded = false;
        if (instance != null && instance.mediaPlayer != null) {
            instance.mediaPlayer.stop();
            instance.mediaPlayer.release();
            instance.mediaPlayer = null;
        }
        isRandomPlaying = false;
        isSeqPlaying = false;
        isPlaying = false;
    }

    /**
     * Appends to the shared queue. In queue mode a later completion reaches the new item as long
     * as the index has not passed the end yet.
     */
    public void AddAudioToQueue(Audio audio)
    {
        AudiosInQueue.add(audio);
    }

    /**
     * Replaces the queue with a copy of the given list, so later changes to the caller's list do
     * not reach it; a null list throws. The current index is not reset.
     */
    public void SetAudiosQueue(ArrayList<Audio> audios)
    {
        AudiosInQueue = new ArrayList<>(audios);
    }

    /**
     * Returns null for an empty queue or an index of -1 or past the queue's end.
     */
    public Audio GetPlayingAudio()
    {
        if (AudiosInQueue != null && AudiosInQueue.size() > 0 && currentlyPlayingIdx > -1 && currentlyPlayingIdx < AudiosInQueue.size())
            return AudiosInQueue.get(currentlyPlayingIdx);
        else
            return null;
    }

    /**
     * Keeps only one listener, replacing any earlier one; this also changes the context that
     * getActiveContext returns.
     */
    public void setOnServiceReady(IAudioCallbacks serviceReady)
    {
        callbacks = serviceReady;
    }

    /**
     * Stops playback (saving the cached file first), then leaves the foreground and stops through
     * mService. Each step is wrapped so that one failing, for example because mService is still
     * null when nothing ever bound, is logged and the next step still runs. Then it sends
     * "AudioFinish", plus "UNBIND" when shouldUnbind is set, and clears instance.
     */
    public void closeService()
    {
            try {
                onStop();
            }catch (Exception e) {
                Crashlytics.logException(e);
            }

            boolean failedForeground = true;
            try {
                // stopForeground(true) also removes the ongoing notification with NOTIFICATION_ID.
                mService.stopForeground(true);
                failedForeground = false;
            }catch (Exception e) {
                Crashlytics.logException(e);
            }


            boolean failedSelf = true;
            try {
                mService.stopSelf();
                failedSelf = false;
            }catch (Exception e) {
                Crashlytics.logException(e);
            }

            //Fall back to stopping through an intent only when both attempts failed
            if (failedSelf && failedForeground) {
                try {
                    stopService(createIntent(getActiveContext()));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            // Both events go through the same try, so an exception in the first listener call
            // skips "UNBIND".
            try {
                if (callbacks != null)
                callbacks.OnAudioBroadcast("AudioFinish");
                if (shouldUnbind)
                    if (callbacks != null)
                        callbacks.OnAudioBroadcast("UNBIND");
            }catch (Exception e) {
                Crashlytics.logException(e);
            }

            // Cleared last because onStop above still works through instance.
            instance = null;
    }

    /**
     * Fixed id, so updateNotification replaces the foreground notification instead of adding a
     * second one. notifyDismissable posts under a different id.
     */
    public static final int NOTIFICATION_ID = 7;
    /**
     * One channel carries the silent ongoing playback notification and the other carries the error
     * notices.
     */
    public static final String CHANNEL_ID_AUDIO_SERVICE = "audio_service_channel";
    public static final String CHANNEL_ID_AUDIO_ERROR = "audio_error_channel";
    /**
     * Actions carried by the notification button intents back into onStartCommand.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_OPEN = "ACTION_OPEN";

    /**
     * Used to build the class name "<package>.MainActivity" and the launch intent. While it is
     * empty, the active context's package name is used instead.
     */
    private static String packageName = "";

    /**
     * Builds the playback notification, or returns null on any failure, which onCreate handles by
     * posting a bare one. Tapping it opens MainActivity when that class can be loaded; otherwise
     * an Open button takes the place of Play. autoCancellable chooses a swipe-away notification
     * over an ongoing one.
     */
    @SuppressLint({"RestrictedApi", "NewApi"})
    private Notification getNotification(String message, boolean autoCancellable) {
        PendingIntent contentIntent;
        Context ctx = getActiveContext();
        String packName = "";
        if (packageName.equals(""))
        {
            if (getActiveContext() != null)
                packName = getActiveContext().getPackageName();
        }else
            packName = packageName;
        boolean failedMainActivity = false;

        try {
            // For package "com.example.app" this loads "com.example.app.MainActivity". If the
            // class cannot be loaded, the catch marks failedMainActivity and the tap action is
            // left out.
            Intent mainIntent = new Intent(ctx, Class.forName(packName + ".MainActivity"));
            // All PendingIntents here use request code 0. The service intents still stay separate
            // because their actions differ, and intent matching compares actions.
            contentIntent = PendingIntent.getActivity(ctx, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }catch (Exception e)
        {
            contentIntent = null;
            failedMainActivity = true;
            String name = "Error getting context name";
            try
            {
                name = ctx.getClass().getName();
            }catch (Exception ignored) {}
            Crashlytics.setString("FAIL_GET_MAINACT", "Activity not found for ctx, trying button:" + name + " - " + packName);
            Crashlytics.logException(e);
        }

        //Build the notification or retun null
        try {
            Notification notification = null;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationsManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                createNotificationChannel(notificationsManager);



                Intent intentPlay = new Intent(ctx, AudioPlayer.class);
                intentPlay.setAction(ACTION_PLAY);
                PendingIntent pendingIntentPlay = PendingIntent.getService(ctx, 0, intentPlay, 0);
                NotificationCompat.Action actionPlay = new NotificationCompat.Action(android.R.drawable.ic_media_play, ctx.getString(R.string.media_play_str), pendingIntentPlay);


                Intent intentPause = new Intent(ctx, AudioPlayer.class);
                intentPause.setAction(ACTION_PAUSE);
                PendingIntent pendingIntentPause = PendingIntent.getService(ctx, 0, intentPause, 0);
                NotificationCompat.Action actionPause = new NotificationCompat.Action(android.R.drawable.ic_media_pause, ctx.getString(R.string.media_pause_str), pendingIntentPause);

                Intent intentStop = new Intent(ctx, AudioPlayer.class);
                intentStop.setAction(ACTION_STOP);
                PendingIntent pendingIntentStop = PendingIntent.getService(ctx, 0, intentStop, 0);
                NotificationCompat.Action actionStop = new NotificationCompat.Action(R.drawable.ic_media_stop, ctx.getString(R.string.media_stop_str), pendingIntentStop);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, CHANNEL_ID_AUDIO_SERVICE)
                        .setSmallIcon(R.drawable.iasd_logo)
                        .setContentTitle(appName)
                        .setVibrate(new long[]{0})
                        .setContentText(message);

                // A failure while setting the sound returns null straight away, with the same
                // result as the outer catch.
                try {
                    notificationBuilder.setSound(null);
                }catch (Exception e)
                {
                    Crashlytics.setString("FAILED_GET_NOTIFICATION", e.getLocalizedMessage());
                    Crashlytics.logException(e);
                    return null;
                }

                // The ongoing form cannot be swiped away while a track plays; the auto-cancel form
                // goes away when tapped.
                if (autoCancellable)
                {
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setOngoing(false);
                }else
                {
                    notificationBuilder.setAutoCancel(false);
                    notificationBuilder.setOngoing(true);
                }

                //Obtain and show the large Icon
                Bitmap largeIcon = getLargeIconToShow(ctx, packName);
                //If the app_icon is not null, set it
                if (largeIcon != null)
                    notificationBuilder.setLargeIcon(largeIcon);

                //Open the main activity when the notification is tapped
                if (contentIntent != null)
                    notificationBuilder.setContentIntent(contentIntent).setWhen(System.currentTimeMillis());

                // On O and later the buttons are Open, Pause, Stop when MainActivity failed, and
                // Play, Pause, Stop otherwise.
                if (failedMainActivity)
                {
                    Intent intentOpen = new Intent(ctx, AudioPlayer.class);
                    intentOpen.setAction(ACTION_OPEN);
                    PendingIntent pendingIntentOpen = PendingIntent.getService(ctx, 0, intentOpen, 0);
                    NotificationCompat.Action actionOpen = new NotificationCompat.Action(android.R.drawable.ic_menu_view, ctx.getString(R.string.str_open), pendingIntentOpen);
                    notificationBuilder.addAction(actionOpen).addAction(actionPause).addAction(actionStop);
                }else
                    notificationBuilder.addAction(actionPlay).addAction(actionPause).addAction(actionStop);

                notification = notificationBuilder.build();
                return notification;
            }

            //If not oreo, show the normal notification
            NotificationCompat.Builder notificatinBuilder = new NotificationCompat.Builder(ctx);
            notificatinBuilder.setContentTitle(appName);
            // Below O the text is the "playing audio" string, a space, and then the message.
            notificatinBuilder.setContentText(ctx.getString(R.string.playing_audio) + " " + message);
            notificatinBuilder.setWhen(System.currentTimeMillis());
            notificatinBuilder.setSmallIcon(R.drawable.iasd_logo);
            Bitmap largeIcon = getLargeIconToShow(ctx, packName);
            if (largeIcon != null)
                notificatinBuilder.setLargeIcon(largeIcon);
            notificatinBuilder.setPriority(Notification.PRIORITY_DEFAULT);

            if (contentIntent != null)
                notificatinBuilder.setContentIntent(contentIntent);
            notificatinBuilder.setSound(null);

            if (autoCancellable) {
                notificatinBuilder.setAutoCancel(true);
                notificatinBuilder.setOngoing(false);
            }else
            {
                notificatinBuilder.setAutoCancel(false);
                notificatinBuilder.setOngoing(true);
            }

            // Below O the same buttons are added: Open or Play first, then Pause and Stop.
            if (failedMainActivity) {
                Intent intentOpen = new Intent(ctx, AudioPlayer.class);
                intentOpen.setAction(ACTION_OPEN);
                PendingIntent pendingIntentOpen = PendingIntent.getService(ctx, 0, intentOpen, 0);
                NotificationCompat.Action actionOpen = new NotificationCompat.Action(android.R.drawable.ic_menu_view, ctx.getString(R.string.str_open), pendingIntentOpen);
                notificatinBuilder.addAction(actionOpen);
            }
            else {
                    Intent intentPlay = new Intent(ctx, AudioPlayer.class);
                    intentPlay.setAction(ACTION_PLAY);
                    PendingIntent pendingIntentPlay = PendingIntent.getService(ctx, 0, intentPlay, 0);
                    NotificationCompat.Action actionPlay = new NotificationCompat.Action(android.R.drawable.ic_media_play, ctx.getString(R.string.media_play_str), pendingIntentPlay);
                    notificatinBuilder.addAction(actionPlay);
            }

            Intent intentPause = new Intent(ctx, AudioPlayer.class);
            intentPause.setAction(ACTION_PAUSE);
            PendingIntent pendingIntentPause = PendingIntent.getService(ctx, 0, intentPause, 0);
            NotificationCompat.Action actionPause = new NotificationCompat.Action(android.R.drawable.ic_media_pause, ctx.getString(R.string.media_pause_str), pendingIntentPause);
            notificatinBuilder.addAction(actionPause);

            Intent intentStop = new Intent(ctx, AudioPlayer.class);
            intentStop.setAction(ACTION_STOP);
            PendingIntent pendingIntentStop = PendingIntent.getService(ctx, 0, intentStop, 0);
            NotificationCompat.Action actionStop = new NotificationCompat.Action(R.drawable.ic_media_stop, ctx.getString(R.string.media_stop_str), pendingIntentStop);
            notificatinBuilder.addAction(actionStop);


            notification = notificatinBuilder.build();
            return notification;

        }catch (Exception e)
        {
            Crashlytics.setString("FAILED_GET_NOTIFICATION", e.getLocalizedMessage());
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Rebuilds the notification and posts it under NOTIFICATION_ID, replacing the foreground one.
     * A null notification is skipped without a message; an exception shows a toast and is logged.
     */
    @SuppressLint({"RestrictedApi", "NewApi"})
    private void updateNotification(String message, boolean autoCancellable) {
        Notification notification;

        try {

         notification = getNotification(message, autoCancellable);
            if (notification != null) {
                if (getActiveContext() != null) {
                    NotificationManager notificationManager =
                            (NotificationManager) getActiveContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Creating a channel that already exists only updates it, so calling this on
                    // every update is harmless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        createNotificationChannel(notificationManager);

                    notificationManager.notify(NOTIFICATION_ID, notification);

                }
            }

        }catch (Exception e)
        {

            try {
                Utilities.showToast(getActiveContext(), getActiveContext().getString(R.string.error_show_background_not), Toast.LENGTH_LONG);
                Crashlytics.setString("SUCEDED SETTING AUDIOPLAYER", e.getLocalizedMessage());
            }catch (Exception ignored){}
            Crashlytics.setString("FAILING_UPDATE_NOTIFICATION", e.getLocalizedMessage());
            Crashlytics.logException(e);
        }

    }

    /**
     * Posts a swipe-away notice on the error channel, whose tap opens MainActivity when it can be
     * resolved, and then calls closeService, so every caller also ends the service. It uses a
     * different id from NOTIFICATION_ID, so the stopForeground(true) inside closeService does not
     * remove it.
     */
    public void notifyDismissable(String message)
    {
        try {

            Notification notification;
            Context ctx = getActiveContext();
            String pack = "";
            if (packageName.equals(""))
            {
                if (getActiveContext() != null)
                    pack = getActiveContext().getPackageName();
            }else
                pack = packageName;


            PendingIntent pendingIntent;
            try {
                Intent notificationIntent = new Intent(ctx, Class.forName(pack + ".MainActivity"));
                pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }catch (Exception e)
            {
                pendingIntent = null;
                Crashlytics.setString("FAIL_GET_MAINACT_notfyint", "Activity not found for ctx, trying button");
                Crashlytics.logException(e);
            }

            // On O and later the error channel is registered before posting; creating it again
            // only updates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelDescription = ctx.getString(R.string.audio_player_service);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_AUDIO_ERROR, ctx.getString(R.string.errrors_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setShowBadge(true);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL_ID_AUDIO_ERROR)
                        .setSmallIcon(R.drawable.iasd_logo)
                        .setContentTitle(appName)
                        .setVibrate(new long[]{0})
                        .setOngoing(false)
                        .setContentText(message)
                        .setSound(null)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis());


                Bitmap largeIcon = getLargeIconToShow(ctx, pack);
                //If the app_icon is not null, set it
                if (largeIcon != null)
                    b.setLargeIcon(largeIcon);

                notification = b.build();
                notificationManager.notify(15, notification);
            } else {
                NotificationCompat.Builder b = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.iasd_logo)
                        .setContentTitle(appName)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setOngoing(false)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent);

                Bitmap largeIcon = getLargeIconToShow(ctx, pack);
                //If the app_icon is not null, set it
                if (largeIcon != null)
                    b.setLargeIcon(largeIcon);

                notification = b.build();
                NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(15, notification);
            }
                // Runs after posting, so the notice stays when the foreground notification is
                // removed. If building the notice throws, the catch below skips closeService and
                // the service keeps running.
                closeService();


        }catch (Exception e)
        {
            Crashlytics.setString("FAILING_NOTIFICATION_DISMISSABLE", e.getLocalizedMessage());
            Crashlytics.logException(e);
        }
    }


    /**
     * Prefers the context supplied by the callbacks listener and falls back to the object it is
     * called on, so it never returns null.
     */
    private Context getActiveContext()
    {
        Context ctx = null;

        if (callbacks != null)
            ctx = callbacks.getCurrentContext();

        return ctx == null ? this :ctx;
    }

    /**
     * Registers the silent playback channel. NotificationChannel needs Android O, so callers check
     * the SDK version first.
     */
    private void createNotificationChannel(NotificationManager notificationManager)
    {
        String channelDescription = getActiveContext().getString(R.string.audio_player_service);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_AUDIO_SERVICE, "Audios", importance);

            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);

    }

    /**
     * Get the corresponding bitmap to show for the notification
     */
    private Bitmap getLargeIconToShow(Context ctx, String packageName)
    {
        Bitmap largeIcon = null;
        try {
            // Looks up the mipmap "ic_launcher" by name in the given package. The logo is tried
            // only when this throws, and the result can still be null, which every caller checks
            // before setting the icon.
            largeIcon = BitmapFactory.decodeResource(ctx.getResources(), ctx.getResources().getIdentifier("ic_launcher", "mipmap", packageName));
        }catch (Exception e)
        {
            try {
                largeIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.iasd_logo);
            }catch (Exception ignored){}
        }

       return largeIcon;
    }

    private HttpProxyCacheServer getProxy() {
        return ProxyFactory.getProxy(getActiveContext());
    }

    /**
     * When the proxy holds the whole remote file, it copies the cache file to the audio's expected
     * local path and deletes the cache file. Nothing happens for a null audio, a missing cache
     * file, or a local file that already exists.
     */
    private void saveCachedFile(Audio audio)
    {
        if (audio != null)
        try{
            HttpProxyCacheServer proxy = getProxy();
            File cachedFileLocation;
            if (proxy.isCached(audio.getRemoteUrl())) {
                //Cache is ready
                String pathToExamine = proxy.getProxyUrl(audio.getRemoteUrl(), true).replace("file:", "");

                // getProxyUrl with true returns a "file:" URI for a cached item; removing the
                // prefix leaves a plain path, for example "file:/cache/a" becomes "/cache/a".
                cachedFileLocation = new File(pathToExamine);

                File localFile = new File(audio.getExpectedLocalPath());
                if (cachedFileLocation.exists() && !localFile.exists())
                {
                    Utilities.copyFileOrDirectory(cachedFileLocation.getAbsolutePath(), audio.getExpectedLocalPath());

                    cachedFileLocation.delete();
                }
            }
        }catch (Exception e)
        {

            Crashlytics.setString("FailedSavingCahce", "This failed to save cache:" + audio.getAudioTitle());
            Crashlytics.logException(e);
        }
    }

    /**
     * Same save as saveCachedFile for callers that have only the two paths, not a queued Audio,
     * and no running service; it gets the proxy from the given context.
     */
    public static void attempToSaveCachedAudio(String remoteUrl, String expectedLocalUrl, Context ctx)
    {
        try{
            HttpProxyCacheServer proxy = ProxyFactory.getProxy(ctx);
            File cachedFileLocation;
            if (proxy.isCached(remoteUrl)) {
                //Cache is ready
                String pathToExamine = proxy.getProxyUrl(remoteUrl, true).replace("file:", "");

                cachedFileLocation = new File(pathToExamine);

                File localFile = new File(expectedLocalUrl);
                if (cachedFileLocation.exists() && !localFile.exists())
                {
                    Utilities.copyFileOrDirectory(cachedFileLocation.getAbsolutePath(), expectedLocalUrl);

                    cachedFileLocation.delete();
                }
            }
        }catch (Exception e)
        {

            Crashlytics.setString("FailedSavingCahce", "This failed to save cache:" + expectedLocalUrl);
            Crashlytics.logException(e);
        }
    }

    /**
     * When a bind succeeds it stores the service in mService, which closeService needs, and sets
     * isBounded. If the binder is not a LocalBinder the cast fails and isBounded stays false.
     * OnAudioServiceReady fires only when callServiceReady is set and a listener exists.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the service, keep a reference to it
            try {
                LocalBinder binder = (LocalBinder) service;
                mService = binder.getService();
                isBounded = true;
                if (callServiceReady) {
                    if (callbacks != null)
                        callbacks.OnAudioServiceReady();
                }

            } catch (Exception e) {
                isBounded = false;
            }
        }

        // Only clears the flag; mService still points at the old service object.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            isBounded = false;
        }
    };


}
