/*
 * Displays one hymn's lyrics, either one block at a time in a single text view or as full
 * scrolling text, with a player bar for its audio. Stepping to another hymn, or a playing queue
 * reaching another hymn, loads that hymn's JSON asset, and LoadConfigurations rebuilds layout,
 * background and the text helper from stored settings. Playback runs through the shared
 * AudioPlayer service: the activity binds to it, processAudio queues one, shuffled or sequential
 * hymns, and audioCallbacks updates the bar from its broadcasts. A ten-second timer, restarted by
 * each interaction, hides toolbar and player through OnSingleTap.
 */
package com.velvovia.himnarioadventistainfantil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.ICallBacks;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.velvovia.himnarioadventistainfantil.databinding.VisorTextSlideBinding;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.AutomaticViewerUtils;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;
import org.velvovia.himnarioutilities.DownloaderConfig;
import org.velvovia.himnarioutilities.DownloadsViewActivity;
import org.velvovia.himnarioutilities.FileDownload;
import org.velvovia.himnarioutilities.IAudioCallbacks;
import org.velvovia.himnarioutilities.IViewerCallbacks;
import org.json.JSONArray;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Receives two kinds of callbacks: ICallBacks results from Utilities dialogs, handled in
 * OnDialogContinue, and IViewerCallbacks from AutomaticViewerUtils, of which only OnSingleTap does
 * anything. Most state lives in fields shared between lifecycle methods, click listeners and
 * audioCallbacks, so a change to one field's meaning usually touches several of these paths.
 */
public class TextSlideViewActivity extends LocalizationActivity implements ICallBacks,IViewerCallbacks {

    /**
     * Log tag; only processAudio's catch blocks write with it.
     */
    private static final String TAG = TextSlideViewActivity.class.getSimpleName();
    /**
     * View binding inflated in onCreate. Widget access goes through it except for the findViewById
     * calls on visorContainer and bttAddToPlayList.
     */
    VisorTextSlideBinding layoutBinding;
    /**
     * Hymn currently on screen. It starts as the objPassed extra and is replaced by a freshly
     * parsed record each time the user navigates or a queue moves to another hymn. Its getNumero()
     * string is the 1-based hymn number used for list positions, the CSV lists, the JSON asset
     * name and the player identifier.
     */
    private Audio audioConsulted;
    /**
     * False while the user drags the seek bar, so updateSeekBarTime stops overwriting the thumb;
     * set back to true on release.
     */
    private boolean updateProgress = true;
    /**
     * Playback position and duration in milliseconds, kept as doubles. finalTime is the seek bar's
     * maximum and also the bound that stops updateSeekBarTime from rescheduling itself.
     */
    private double timeElapsed = 0,
            finalTime = 0;
    /**
     * Clock time in milliseconds of the last restart done by the previous button. It is compared
     * against a 500 ms window to tell a restart from a jump to the previous hymn; processAudio
     * resets it to 0.
     */
    private double clickTimePrevious = 0;
    /**
     * Created on the thread running field initialisation with onCreate, and used only to schedule
     * updateSeekBarTime every 100 ms.
     */
    private Handler durationHandler = new Handler();
    /**
     * Auto-hide timer: 10 s in total with 1 s ticks, first started in onPostCreate. User actions
     * call cancel() then start() to restart the full 10 s; when it runs out it calls OnSingleTap,
     * which toggles the toolbar and player bar.
     */
    public CountDownTimer closeTimer;
    /**
     * Full hymn list from the CantosTitulosFull.json asset, loaded in onPostCreate. The navigation
     * and queue code treat position i as hymn number i+1. It stays null when that load throws.
     */
    private ArrayList<Audio> cantosAvailable;
    private float dragx=0;
    /**
     * Reset to -1 on every layout load, together with the helper's own stanza position.
     */
    private int currentEstrofa = -1;
    /**
     * Audio variant key read from AppSettings in onCreate; passed to every download check and
     * stored or online path lookup for the lifetime of the activity.
     */
    private String AudioType;
    /**
     * One of Single, Random or Sequential; selects how processAudio queues hymns.
     * onAudioChangePlayMode cycles and persists it, and refreshPlayerState overwrites it from
     * AudioPlayer's static random and sequential flags.
     */
    private String PlayMode;
    private int countToRefreshAds = 0;
    /**
     * This activity typed as ICallBacks, so anonymous listeners, where this means the listener,
     * can pass it to Utilities.
     */
    private final ICallBacks thisCallback = this;
    /**
     * Favorite toggle in the toolbar menu. It is null until onCreateOptionsMenu runs, which is why
     * validateFavorite checks it before anything else.
     */
    private MenuItem favoriteItem = null;
    /**
     * Which setting the open colour picker writes; onChangeColor sets it right before
     * openColorPicker and the dialog's onOk reads it.
     */
    String colorMode = "";

    /**
     * Slide direction handed to viewerHelper. LoadConfigurations only ever clears it, when the
     * stored slide mode isn't Horizontal; only the nav_tran_hor drawer item sets it back to true.
     */
    boolean horizontalSwipe = true;
    /**
     * True for the Horizontal read mode. Colour and shadow changes target txtExtrofa when it is
     * true and txtVerticalEstrofas when false; a read mode other than the two handled leaves it
     * unchanged.
     */
    boolean horizontalReadMode=true;
    /**
     * Drives automatic slides and karaoke highlighting. A new instance is built by
     * initViewerHelper on each LoadConfigurations, so it is null until the first layout load.
     */
    AutomaticViewerUtils viewerHelper;
    private float x1,x2;
    static final int MIN_DISTANCE = 70;
    static final int REFRESH_ADS_LIMIT = 2;
    private Date startDrag;
    /**
     * Inflates the layout, installs the toolbar, reads the hymn extra and wires the player
     * buttons; content, the hymn list and the first timer start wait for onPostCreate. The click
     * handlers below use closeTimer, which is assigned near the end of this method, but clicks can
     * only arrive after it returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutBinding = VisorTextSlideBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());
        // Moves the toolbar to the end of its parent's drawing order so sibling views don't draw
        // over it.
        layoutBinding.cantostoolbar.bringToFront();
        setSupportActionBar(layoutBinding.cantostoolbar);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // May be null when the extra is missing; onCreateOptionsMenu, onPostCreate,
        // LoadConfigurations and onResume each check this and finish the activity.
        audioConsulted = (Audio)getIntent().getSerializableExtra("objPassed");

        // The seek bar stays disabled until a track is ready: AudioReady, or refreshPlayerState
        // finding this hymn playing, enables it.
        layoutBinding.audioProgress.setEnabled(false);

        // The side drawer can't be swiped open. Only the sidemenu toolbar item opens and unlocks
        // it, and onDrawerClosed locks it again so a swipe can't reopen it.
        layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, layoutBinding.viewerDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerClosed(View drawerView) {
                layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                super.onDrawerClosed(drawerView);
            }
        };
        layoutBinding.viewerDrawerLayout.addDrawerListener(mDrawerToggle);
        setupDrawerContent(layoutBinding.rightDrawer);
        AudioType = AppSettings.getInstance(this).getDefaultAudioType();
        PlayMode = "Single";
        layoutBinding.btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap restarts the full 10 s auto-hide window.
                closeTimer.cancel();
                closeTimer.start();
                // For a hymn with no stored file, AudioPlayer is given both the online URL and the
                // path where a downloaded copy is expected, before any connectivity check.
                if(!audioConsulted.isDownloaded(getApplicationContext(),AudioType)) {
                    String audioUrl = audioConsulted.getOnlineAudioPath(UtilitiesSettings.getInstance(TextSlideViewActivity.this).getDefaultLanguage(),AudioType);
                    AudioPlayer.attempToSaveCachedAudio(audioUrl, audioConsulted.getExpectedStoredAudioPath(TextSlideViewActivity.this,AudioType), TextSlideViewActivity.this);
                }
                // A start is held back only when the hymn isn't stored, wifi is off and this hymn
                // isn't the one AudioPlayer reports as playing, so toggling the current hymn needs
                // no connection. In that case the mobile check runs with thisCallback and the
                // unavailable toast appears only if mobile data is off too; OnDialogContinue runs
                // the same start path for a MobileConnection dialog result.
                if(!audioConsulted.isDownloaded(getApplicationContext(),AudioType) && !Utilities.getInstance(TextSlideViewActivity.this ).IsWifiConnected()
                        && (AudioPlayer.getInstance() == null || !AudioPlayer.isPlaying ||
                        AudioPlayer.getInstance().GetPlayingAudio() == null ||
                        !AudioPlayer.getInstance().GetPlayingAudio().getIndentifier().equals(audioConsulted.getNumero()))) {
                    if(!Utilities.getInstance(TextSlideViewActivity.this, thisCallback).IsMobileConnected(TextSlideViewActivity.this)){
                        Utilities.showToast(view.getContext(), R.string.audio_not_available_msg, Toast.LENGTH_LONG);
                    }
                }else{
                    // With no AudioPlayer yet, one is created with audioCallbacks and the service
                    // is bound; processAudio then runs from OnAudioServiceReady instead of here.
                    // shouldUnbind records a successful bind so onPause knows to release it.
                    if(AudioPlayer.getInstance() == null) {
                        AudioPlayer.getInstance(TextSlideViewActivity.this).setOnServiceReady(audioCallbacks);
                        AudioPlayer.callServiceReady = true;
                        //Binding to the service so I can know when is ready
                        if(bindService(AudioPlayer.createIntent(TextSlideViewActivity.this), AudioPlayer.getInstance().mConnection, Context.BIND_AUTO_CREATE))
                            AudioPlayer.shouldUnbind = true;
                    }else {
                        // With a player already present, the queue is built or the current track
                        // toggled straight away.
                        processAudio();
                    }
                }
            }
        });

        layoutBinding.btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTimer.cancel();
                closeTimer.start();
                // Stop also halts the automatic slide and karaoke timers and clears highlighting,
                // even when no audio is playing and only the toast follows.
                if(CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isAutomaticSlideOn() ||
                        CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isKareokeOn()) {
                    viewerHelper.clearTextFormatting();viewerHelper.stopTimers();
                }
                // Closing the service ends playback; refreshPlayerState then resyncs the bar and
                // play mode icon with what AudioPlayer reports afterwards.
                if(AudioPlayer.getInstance() != null && AudioPlayer.isPlaying) {
                    AudioPlayer.getInstance().closeService();
                    refreshPlayerState();
                }
                else
                    Utilities.showToast(TextSlideViewActivity.this,getString(R.string.audio_not_playing_str),Toast.LENGTH_SHORT);
            }
        });
        //Previous Canto Button
        layoutBinding.btnPlayPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press while audio plays restarts the track, unless the last restart was at
                // most 500 ms ago, in which case it moves to the previous hymn. Example: a restart
                // at 10000 ms stores 10000; a press at 10300 gives 300, not over 500, so the else
                // branch navigates. With nothing playing, a press always navigates.
                if(AudioPlayer.getInstance()!=null && AudioPlayer.getInstance().mediaPlayer !=null && AudioPlayer.getInstance().mediaPlayer.isPlaying() && (Calendar.getInstance().getTime().getTime() - clickTimePrevious)>500) {
                    clickTimePrevious = Calendar.getInstance().getTime().getTime();
                    AudioPlayer.getInstance().mediaPlayer.seekTo(0);
                }else {
                    // Automatic progress is finished and highlighting cleared before the text is
                    // replaced, so the old hymn's timers don't act on the new one.
                    if ((CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isAutomaticSlideOn() ||
                            CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isKareokeOn())) {viewerHelper.finishAutomaticProgress();viewerHelper.clearTextFormatting();}
                    AdsProvider.evaluateRefreshAds();
                    // Hymn numbers are 1-based and positions 0-based, so the previous hymn sits at
                    // number minus 2. Example: hymn 5 gives position 3, which is hymn 4; hymn 2
                    // gives 0; hymn 1 wraps to the last position.
                    int idxAux = Integer.parseInt(audioConsulted.getNumero());
                    if (idxAux > 1) idxAux -= 2;
                    else idxAux = cantosAvailable.size() - 1;
                    Audio audioTemp = cantosAvailable.get(idxAux);
                    Audio response = new Audio();
                    // Loads the full record from the hymn's own asset, named language plus "/"
                    // plus the number plus ".json", for example "<language>/5.json" for hymn 5. If
                    // the object has several top-level members, the loop keeps the last one
                    // parsed.
                    JsonParser parser = new JsonParser();
                    String language = UtilitiesSettings.getInstance(TextSlideViewActivity.this).getDefaultLanguage();
                    JsonObject obj = parser.parse(Utilities.getInstance(TextSlideViewActivity.this).getJsonStringFromAsset(language + "/" + audioTemp.getNumero() + ".json")).getAsJsonObject();
                    Gson gsonParser = new Gson();
                    for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                        response = gsonParser.fromJson(entry.getValue(), Audio.class);
                    }
                    // The new hymn replaces the old one, the layout and favorite icon follow, the
                    // bar is resynced, and play is pressed; because this hymn differs from the one
                    // playing, processAudio builds a fresh queue for it in the current play mode.
                    audioConsulted = response;
                    LoadConfigurations();validateFavorite();
                    refreshPlayerState();
                    layoutBinding.btnPlayPause.callOnClick();
                    //Update the log with the sequential playing
                    Crashlytics.setString("AUTO_PREV_PLAY", "Play Previous");
                }
            }
        });

        //Next Canto Button
        layoutBinding.btnPlayNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the previous button, next has no restart check and always moves on.
                if((CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isAutomaticSlideOn() ||
                        CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isKareokeOn())) {viewerHelper.finishAutomaticProgress();viewerHelper.clearTextFormatting();}
                AdsProvider.evaluateRefreshAds();
                // Because positions are 0-based, the hymn number itself is the next hymn's
                // position. Example: hymn 5 reads position 5, which holds hymn 6; in a 20-entry
                // list hymn 20 gives 20, out of range, so it wraps to position 0.
                int idxAux = Integer.parseInt(audioConsulted.getNumero());
                if (idxAux >= cantosAvailable.size()) idxAux = 0;
                Audio audioTemp = cantosAvailable.get(idxAux);
                Audio response = new Audio();
                JsonParser parser = new JsonParser();
                String language = UtilitiesSettings.getInstance(TextSlideViewActivity.this).getDefaultLanguage();
                JsonObject obj = parser.parse(Utilities.getInstance(TextSlideViewActivity.this).getJsonStringFromAsset(language + "/" + audioTemp.getNumero() + ".json")).getAsJsonObject();
                Gson gsonParser = new Gson();
                for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                    response = gsonParser.fromJson(entry.getValue(), Audio.class);
                }
                audioConsulted = response;
                LoadConfigurations();validateFavorite();
                refreshPlayerState();
                // Starts the new hymn immediately, as the previous button does.
                layoutBinding.btnPlayPause.callOnClick();
                //Update the log with the sequential playing
                Crashlytics.setString("AUTO_NEXT_PLAY", "Play Next");
            }
        });

        // Installs the seek bar listener that defers seeking to release.
        InitMediaPlayer();
        //The idea is to close the player view if no interaction is received in some time
        //Inicializa el tiempo para cerrar el viewer
        closeTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // Ten seconds without interaction toggle the toolbar and player bar through
            // OnSingleTap, which doesn't restart the timer when it hides the bar, so the bar stays
            // hidden until the next tap.
            public void onFinish() {
                OnSingleTap();
            }
        };
        // Clears the shared navigation state so onPause records it afresh for this viewer and a
        // back press can be told apart from leaving the app.
        GlobalVars.backPressed=false;
        GlobalVars.goBackToViewer = false;
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";
        AdsProvider.getInstance(this);
    }

    /**
     * favoriteItem is captured before the null check so validateFavorite can update it on later
     * hymn changes. Returning false after finish() keeps the menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_viewers, menu);
        favoriteItem = menu.findItem(R.id.menu_add_favorite);
        if(audioConsulted == null){
            Utilities.showToast(this, getString(R.string.error_element_not_init), Toast.LENGTH_LONG);
            finish();
            return false;
        }
        validateFavorite();

        return true;
    }


    /**
     * Handles the favorite toggle, previous and next hymn without starting playback, the side
     * drawer and Up; each branch starts by restarting the auto-hide timer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        closeTimer.cancel();
        closeTimer.start();
        int id = item.getItemId();

        if (id == R.id.menu_add_favorite) {
            closeTimer.cancel();
            closeTimer.start();
            // Favorites are a CSV string with every number wrapped in commas, so contains(",3,")
            // can't match ",13,". Removing 3 from ",3,13," replaces ",3," with "," and gives
            // ",13,"; adding 5 to ",13," appends "5," and gives ",13,5,"; adding to an empty list
            // creates ",5,".
            String currentList = AppSettings.getInstance(this).getFavoriteCSVList();
            final String possibleValue = "," + audioConsulted.getNumero() + ",";
            boolean isRemoving = currentList.contains(possibleValue);
            if (isRemoving) {
                //Remove it
                String reDefinedValue = currentList.replace(possibleValue, ",");
                AppSettings.getInstance(getApplicationContext()).setFavoriteCSVList(reDefinedValue);
                Utilities.showToast(this, R.string.deleted_from_favorites_msg, Toast.LENGTH_SHORT);
                favoriteItem.setIcon(R.drawable.no_favorite_icon);
                favoriteItem.setTitle(R.string.add_to_favorites_msg);
            } else {
                String reDefinedValue = currentList;
                if (reDefinedValue.equals("")) reDefinedValue = "," + audioConsulted.getNumero() + ",";
                else reDefinedValue += audioConsulted.getNumero() + ",";
                AppSettings.getInstance(getApplicationContext()).setFavoriteCSVList(reDefinedValue);
                Utilities.showToast(getApplicationContext(), R.string.added_to_favorites_msg, Toast.LENGTH_SHORT);
                favoriteItem.setIcon(R.drawable.favorite_icon);
                favoriteItem.setTitle(R.string.delete_from_favorites);
            }
        } else if (id == R.id.action_previous_canto) {
            // Unlike the player's previous button this only changes the displayed hymn; playback
            // continues, and the bar is reattached only if the new hymn is the one playing.
            // Automatic timers are stopped only when they report elapsed time above 0.
            AdsProvider.evaluateRefreshAds();
            if((CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isAutomaticSlideOn() ||
                    CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isKareokeOn()) &&
                    viewerHelper.getCurrentAutomatedElapsedTime() > 0){
                //Cancel Pending timers
                viewerHelper.clearTextFormatting();
                //cancel all timer processing
                viewerHelper.finishAutomaticProgress();
            }
            // Same position rule as the player's previous button: number minus 2, with hymn 1
            // wrapping to the last entry.
            int idxAux = Integer.parseInt(audioConsulted.getNumero());
            if (idxAux > 1) idxAux -= 2;
            else idxAux = cantosAvailable.size() - 1;
            // The list entry is assigned first only so its number can name the asset; the parsed
            // record replaces it right after.
            audioConsulted = cantosAvailable.get(idxAux);
            Audio response = new Audio();
            JsonParser parser = new JsonParser();
            String language = UtilitiesSettings.getInstance(this).getDefaultLanguage();
            JsonObject obj = parser.parse(Utilities.getInstance(this).getJsonStringFromAsset(language + "/" + audioConsulted.getNumero() + ".json")).getAsJsonObject();
            Gson gsonParser = new Gson();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                response = gsonParser.fromJson(entry.getValue(), Audio.class);
            }
            audioConsulted = response;
            LoadConfigurations();

            // When the newly shown hymn is the one AudioPlayer is playing, the seek bar is rebound
            // to the live player: maximum from the duration, progress from the current position,
            // and updateSeekBarTime rescheduled. Otherwise the bar is reset and disabled and the
            // play icon shown, so a tap on play starts this hymn.
            if(AudioPlayer.getInstance() != null && AudioPlayer.getInstance().GetPlayingAudio() != null &&
                    audioConsulted.getNumero().equals(AudioPlayer.getInstance().GetPlayingAudio().getIndentifier())) {
                // Falls back to 0 when the player has no media player, which also makes
                // updateSeekBarTime stop after one run.
                finalTime = AudioPlayer.getInstance() !=null && AudioPlayer.getInstance().mediaPlayer !=null ? AudioPlayer.getInstance().mediaPlayer.getDuration() : 0;
                layoutBinding.audioProgress.setMax((int) finalTime);
                timeElapsed = 0;
                layoutBinding.audioProgress.setProgress(AudioPlayer.getInstance() !=null ? AudioPlayer.getInstance().getCurrentPosition() : 0);
                layoutBinding.txtTimeProgress.setText(AudioPlayer.getInstance() != null ? Utilities.convertMilisecondsToDuration(AudioPlayer.getInstance().getCurrentPosition()) : getString(R.string.time_placeholder));
                layoutBinding.txtTimeTotal.setText(Utilities.convertMilisecondsToDuration(finalTime));
                layoutBinding.audioProgress.setEnabled(true);
                durationHandler.postDelayed(updateSeekBarTime, 100);
                layoutBinding.progressBarHolder.setVisibility(View.GONE);
                if (AudioPlayer.getInstance().mediaPlayer != null && AudioPlayer.getInstance().mediaPlayer.isPlaying())
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                else
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            }else{
                durationHandler.removeCallbacks(updateSeekBarTime);
                layoutBinding.audioProgress.setProgress(0);
                layoutBinding.audioProgress.setEnabled(false);
                layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                layoutBinding.btnPlayPause.setEnabled(true);
            }
            validateFavorite();
            refreshPlayerState();
            //Update the log with the sequential playing
            Crashlytics.setString("AUTO_GO_PREV", "Go Previous");

        } else if (id == R.id.action_next_canto) {
            // Same flow as the previous item, positioned by the next-hymn rule: the number itself
            // is the next position, wrapping to 0 past the end of the list.
            AdsProvider.evaluateRefreshAds();
            if((CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isAutomaticSlideOn() ||
                    CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isKareokeOn())&& viewerHelper.getCurrentAutomatedElapsedTime() > 0) {
                //Cancel Pending timers
                viewerHelper.clearTextFormatting();
                viewerHelper.finishAutomaticProgress();
            }
            int idxAux = Integer.parseInt(audioConsulted.getNumero());
            if (idxAux >= cantosAvailable.size()) idxAux = 0;
            // Assigned first only so its number names the asset to load; the parsed record
            // replaces it below.
            audioConsulted = cantosAvailable.get(idxAux);
            Audio response = new Audio();
            JsonParser parser = new JsonParser();
            String language = UtilitiesSettings.getInstance(this).getDefaultLanguage();
            JsonObject obj = parser.parse(Utilities.getInstance(this).getJsonStringFromAsset(language + "/" + audioConsulted.getNumero() + ".json")).getAsJsonObject();
            Gson gsonParser = new Gson();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                response = gsonParser.fromJson(entry.getValue(), Audio.class);
            }
            audioConsulted = response;
            LoadConfigurations();

            if(AudioPlayer.getInstance() != null && AudioPlayer.getInstance().GetPlayingAudio() != null &&
                    audioConsulted.getNumero().equals(AudioPlayer.getInstance().GetPlayingAudio().getIndentifier())){
                finalTime = AudioPlayer.getInstance() !=null && AudioPlayer.getInstance().mediaPlayer !=null ? AudioPlayer.getInstance().mediaPlayer.getDuration() : 0;
                layoutBinding.audioProgress.setMax((int) finalTime);
                timeElapsed = 0;
                layoutBinding.audioProgress.setProgress(AudioPlayer.getInstance() !=null ? AudioPlayer.getInstance().getCurrentPosition() : 0);
                layoutBinding.txtTimeProgress.setText(AudioPlayer.getInstance() != null ? Utilities.convertMilisecondsToDuration(AudioPlayer.getInstance().getCurrentPosition()) : getString(R.string.time_placeholder));
                layoutBinding.txtTimeTotal.setText(Utilities.convertMilisecondsToDuration(finalTime));
                layoutBinding.audioProgress.setEnabled(true);
                durationHandler.postDelayed(updateSeekBarTime, 100);
                layoutBinding.progressBarHolder.setVisibility(View.GONE);
                if (AudioPlayer.getInstance().mediaPlayer != null && AudioPlayer.getInstance().mediaPlayer.isPlaying())
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                else
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            }else{
                durationHandler.removeCallbacks(updateSeekBarTime);
                layoutBinding.audioProgress.setProgress(0);
                layoutBinding.audioProgress.setEnabled(false);
                layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                layoutBinding.btnPlayPause.setEnabled(true);
            }
            validateFavorite();
            refreshPlayerState();
            //Update the log with the sequential playing
            Crashlytics.setString("AUTO_GO_NEXT", "Go Next");

        } else if (id == R.id.sidemenu) {
            // Toggles the side drawer. It opens only while getCurrentAutomatedElapsedTime returns
            // 0; otherwise a toast says the menu is disabled during autoplay. refreshSideMenu
            // syncs the check marks before the drawer is unlocked.
            if (layoutBinding.viewerDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                layoutBinding.viewerDrawerLayout.closeDrawer(GravityCompat.END);
                layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                if(viewerHelper.getCurrentAutomatedElapsedTime() == 0){
                    layoutBinding.viewerDrawerLayout.openDrawer(GravityCompat.END);
                    refreshSideMenu(layoutBinding.rightDrawer);
                    layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }else{
                    Utilities.showToast(this, getString(R.string.disabled_menu_during_autoplay),Toast.LENGTH_LONG);
                }
            }

        }else if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back; an exception from it is reported to Crashlytics instead of
            // crashing the activity.
            try {
                onBackPressed();
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops seek-bar updates and timers. viewerHelper is only assigned by initViewerHelper, so
     * when the activity finished before any layout load it is null and the empty catch absorbs the
     * failure, letting super.onDestroy still run.
     */
    @Override
    protected void onDestroy() {
        durationHandler.removeCallbacks(updateSeekBarTime);
        try {
            closeTimer.cancel();
            viewerHelper.finishAutomaticProgress();
        }catch(Exception ex){}
        super.onDestroy();
    }

    /**
     * backPressed tells onPause not to record return-to-viewer state; the other shared values are
     * cleared and the result is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        GlobalVars.backPressed=true;
        GlobalVars.goBackToViewer = false;
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    private void InitMediaPlayer() {
        // Seeking happens once, on release, to the last reported progress. onProgressChanged
        // records programmatic progress updates as well as user moves; only a user's move keeps
        // the player open.
        layoutBinding.audioProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Latest progress in milliseconds reported by onProgressChanged, applied when the drag
            // ends.
            int selectedProgress = 0;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                closeTimer.cancel();
                closeTimer.start();
                // Periodic updates resume after the thumb and the player are both moved to the
                // remembered value.
                updateProgress = true;
                layoutBinding.audioProgress.setProgress(selectedProgress);
                if(AudioPlayer.getInstance() != null) AudioPlayer.getInstance().seekTo(selectedProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                closeTimer.cancel();
                closeTimer.start();
                // Stops updateSeekBarTime from writing while the finger moves the thumb.
                updateProgress = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    closeTimer.cancel();
                    closeTimer.start();
                }
                selectedProgress = progress;
            }
        });
    }

    /**
     * Finishes setup that needs the hymn: stored play mode, layout, the auto-hide timer and the
     * hymn list. PlayMode is read before LoadConfigurations so its icon matches, and
     * refreshPlayerState runs last so a running random or sequential queue overrides the stored
     * mode.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(audioConsulted == null){
            Crashlytics.log("Himno no inicializado post create");
            Utilities.showToast(this, getString(R.string.error_element_not_init), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        PlayMode = AppSettings.getInstance(this).getDefaultPlayMode();
        LoadConfigurations();
        closeTimer.start();
        try {
            // Reads the titles asset through org.json's JSONArray, serialises it back to a string,
            // then lets Gson map it to a list of Audio. On failure cantosAvailable stays null, and
            // only a toast and a crash-report entry are produced.
            cantosAvailable = new Gson().fromJson(new JSONArray(Utilities.getInstance(getApplicationContext()).getJsonStringFromAsset(UtilitiesSettings.getInstance(this).getDefaultLanguage() + "/CantosTitulosFull.json")).toString(), new TypeToken<ArrayList<Audio>>(){}.getType());
        } catch (Exception ex) {
            Crashlytics.setString("displayed", getString(R.string.error_loading_allelements_consult));
            Crashlytics.logException(ex);
            Utilities.showToast(this, getString(R.string.error_loading_allelements_consult) + ex.getLocalizedMessage(), Toast.LENGTH_SHORT);
        }
        refreshPlayerState();
        // Applies the stored language through LocalizationActivity.
        setLanguage(UtilitiesSettings.getInstance(this).getDefaultLanguage());
    }

    /**
     * Rebuilds the viewer for audioConsulted from stored settings: read mode, background, window
     * flags, icons and a new viewerHelper. It runs on first display, on each hymn change and after
     * most drawer and colour changes, so every step sets state fully rather than adding to it;
     * each run also turns automatic slides and karaoke off through initViewerHelper.
     */
    private void LoadConfigurations(){
        if(audioConsulted == null){
            Utilities.showToast(this,getString(R.string.error_element_not_init), Toast.LENGTH_LONG);
            finish();
            return;
        }
        //Read Mode
        switch(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultReadMode()) {
            // Horizontal mode shows one block at a time in txtExtrofa, starting with the title,
            // and hides the vertical scroller.
            case "Horizontal":
                layoutBinding.verticalScroller.setVisibility(View.GONE);
                layoutBinding.txtExtrofa.setVisibility(View.VISIBLE);
                layoutBinding.txtVerticalEstrofas.setVisibility(View.GONE);
                layoutBinding.txtExtrofa.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextSize());
                layoutBinding.txtExtrofa.setText(audioConsulted.getTitulo());
                // Shadow radius 12 with a 10,10 offset in the stored border colour; a zero radius
                // removes it.
                if (AppSettings.getInstance(getApplicationContext()).isActiveTextShadow())
                    layoutBinding.txtExtrofa.setShadowLayer(12, 10, 10, CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBorderColor());
                else layoutBinding.txtExtrofa.setShadowLayer(0, 0, 0, 0);
                layoutBinding.txtExtrofa.setTextColor(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextColor());
                // Only clears horizontalSwipe; turning it back on is left to the nav_tran_hor
                // drawer item.
                if(!CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextSlideMode().equals("Horizontal")) horizontalSwipe = false;
                horizontalReadMode = true;
                break;
            // Vertical mode shows the whole text at once inside verticalScroller and hides the
            // single block view.
            case "Vertical":
                layoutBinding.verticalScroller.setVisibility(View.VISIBLE);
                layoutBinding.txtExtrofa.setVisibility(View.GONE);
                layoutBinding.txtVerticalEstrofas.setVisibility(View.VISIBLE);
                layoutBinding.txtVerticalEstrofas.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextSize());
                layoutBinding.txtVerticalEstrofas.setText(audioConsulted.getFullVerticalText(this));
                if (AppSettings.getInstance(getApplicationContext()).isActiveTextShadow())
                    layoutBinding.txtVerticalEstrofas.setShadowLayer(12, 10, 10, CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBorderColor());
                else
                    layoutBinding.txtVerticalEstrofas.setShadowLayer(0, 0, 0, 0);
                layoutBinding.txtVerticalEstrofas.setTextColor(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextColor());
                horizontalReadMode = false;
                break;
        }

        //Background Mode
        if (CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBackgroundType().equals("Image")) {
            // Image background: content sits above the ad view, the window goes full screen and
            // stays awake, and toolbar and player bar get fixed colours parsed from ARGB strings
            // over a black base.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ABOVE, R.id.adView);
            findViewById(R.id.visorContainer).setLayoutParams(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            layoutBinding.cantostoolbar.setBackgroundColor(Color.parseColor("#88000000"));
            layoutBinding.audioPlayHolder.setBackgroundColor(Color.parseColor("#95000000"));
            layoutBinding.imgBackground.setBackgroundColor(Color.BLACK);
            Random r = new Random();
            // nextInt(11) returns 0..10, so backgroundChoice falls in -11..-1, and every value
            // picks one of the eleven default backgrounds. For example, 0 gives -11, which is
            // default11, and 10 gives -1, which is default1.
            int backgroundChoice = r.nextInt(11) - 11;
            layoutBinding.imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(backgroundChoice == -1){
                // Each default drawable is copied to a named file and loaded with Picasso; when
                // the copy returns null, loading is skipped.
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default1,"defaultbkviw1.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice == -2) {
                File tempFile = Utilities.createFileFromResource(getApplicationContext(), R.drawable.bk_viewer_default2, "defaultbkviw2.jpg");
                if (tempFile != null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -3){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default3,"defaultbkviw3.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -4){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default4,"defaultbkviw4.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -5){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default5,"defaultbkviw5.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -6){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default6,"defaultbkviw6.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -7){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default7,"defaultbkviw7.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -8){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default8,"defaultbkviw8.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -9){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default9,"defaultbkviw9.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -10){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default10,"defaultbkviw10.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }else if(backgroundChoice== -11){
                File tempFile = Utilities.createFileFromResource(getApplicationContext(),R.drawable.bk_viewer_default11,"defaultbkviw11.jpg");
                if(tempFile!=null) Picasso.get().load(tempFile).into(layoutBinding.imgBackground);
            }
        } else {
            // Colour background: any image is cleared and the stored colour fills the view.
            // Vertical reading keeps the normal window, primary-coloured bars, content above the
            // player bar and screen-off allowed; horizontal reading gets the same full-screen,
            // keep-awake setup as the image case.
            layoutBinding.imgBackground.setImageResource(android.R.color.transparent);
            layoutBinding.imgBackground.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutBinding.imgBackground.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutBinding.imgBackground.setBackgroundColor(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBackgroundColor());
            if(CommonHimnarioSettings.getInstance(this).getDefaultReadMode().equals("Vertical")) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ABOVE, R.id.audioPlayHolder);
                findViewById(R.id.visorContainer).setLayoutParams(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                layoutBinding.cantostoolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                layoutBinding.audioPlayHolder.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }else{
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ABOVE, R.id.adView);
                findViewById(R.id.visorContainer).setLayoutParams(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                layoutBinding.cantostoolbar.setBackgroundColor(Color.parseColor("#88000000"));
                layoutBinding.audioPlayHolder.setBackgroundColor(Color.parseColor("#95000000"));
            }
        }
        //Single,Sequentially
        switch(PlayMode){
            // The icon follows PlayMode; an unrecognised value leaves the icon as it was.
            case "Single": layoutBinding.bttPlayMode.setImageResource(R.drawable.play_single_icon);  break;
            case "Random": layoutBinding.bttPlayMode.setImageResource(R.drawable.random_play_icon);  break;
            case "Sequential": layoutBinding.bttPlayMode.setImageResource(R.drawable.seq_play_icon);  break;
        }
        //Download Individual Icons state
        if(audioConsulted.isDownloaded(this,AudioType)) layoutBinding.bttDownloadAlone.setImageResource(R.drawable.ic_already_downloaded);
        else layoutBinding.bttDownloadAlone.setImageResource(R.drawable.ic_pending_download);

        //Inicializa el objeto helper
        initViewerHelper();
        // Stanza position restarts for the new hymn; the freshly built viewerHelper was also given
        // -1.
        currentEstrofa = -1;
        validateSingExercise();

        layoutBinding.viewerDrawerLayout.closeDrawers();//Always close the right menu
    }

    /**
     * Reattaches to a service that is still playing but not bound by this activity, so its
     * broadcasts reach audioCallbacks again. callServiceReady is set false here, whereas the play
     * path sets it true.
     */
    public void onResume() {
        GlobalVars.isAppVisible = true;
        if (audioConsulted == null) {
            Utilities.showToast(this, getString(R.string.error_element_not_init), Toast.LENGTH_LONG);
            finish();
            return;
        }
        if (AudioPlayer.getInstance() != null && !AudioPlayer.shouldUnbind && AudioPlayer.isPlaying) {
            AudioPlayer.getInstance().setOnServiceReady(audioCallbacks);
            AudioPlayer.callServiceReady = false;
            //Binding to the service so I can know when is ready
            if (bindService(AudioPlayer.createIntent(TextSlideViewActivity.this), AudioPlayer.getInstance().mConnection, Context.BIND_AUTO_CREATE))
                AudioPlayer.shouldUnbind = true;
        }
        // Back from the downloads screen (bttDownloadAlone) the overlay it showed goes.
        layoutBinding.progressBarHolder.setVisibility(View.GONE);
        // Resyncs the bar with playback that may have moved on while the activity was in the
        // background.
        refreshPlayerState();
        super.onResume();
    }

    /**
     * Unless leaving through Back, records that the app should return to this viewer: idxNavigated
     * becomes the 0-based position when not already set, so hymn 12 gives 11, and viewType is set.
     * Any bind this activity holds is then released and shouldUnbind cleared so a later bind can
     * happen in onResume or on play.
     */
    @Override
    protected void onPause() {
        GlobalVars.isAppVisible = false;

        if(!GlobalVars.backPressed) {
            GlobalVars.goBackToViewer = true;
            if (GlobalVars.idxNavigated == -1) {
                GlobalVars.idxNavigated = Integer.parseInt(audioConsulted.getNumero()) - 1;
            }
            GlobalVars.viewType = "MickecastViewer";
        }

        if(AudioPlayer.getInstance() != null && AudioPlayer.shouldUnbind){
            try {
                unbindService(AudioPlayer.getInstance().mConnection);
            }catch(Exception ex){ex.printStackTrace();}
            AudioPlayer.shouldUnbind = false;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On a configuration change delivered to the activity, AdsProvider is requested again for it
     * unless isAdClosed is set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!AdsProvider.isAdClosed) AdsProvider.getInstance(this);
    }

    //region AUDIO PLAYER
    public void onAudioChangePlayMode(View view){
        // Click handler for three player-bar buttons told apart by view id: play-mode cycling,
        // playlist toggle and single download. Each use restarts the auto-hide timer.
        closeTimer.cancel();
        closeTimer.start();
        int id = view.getId();
        switch(id) {
            case R.id.bttPlayMode:
                // Cycles Single, then Random, then Sequential, then back to Single. If audio is
                // playing, it is stopped and the bar reset first; the new mode applies the next
                // time processAudio builds a queue.
                switch(PlayMode){
                    case "Single":
                        PlayMode = "Random";
                        Utilities.showToast(this,R.string.random_playing_text,Toast.LENGTH_LONG);
                        if(AudioPlayer.getInstance() != null && AudioPlayer.isPlaying){
                            viewerHelper.finishAutomaticProgress();
                            durationHandler.removeCallbacks(updateSeekBarTime);
                            layoutBinding.audioProgress.setProgress(0);
                            layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                            layoutBinding.audioProgress.setEnabled(false);
                            layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                            layoutBinding.btnPlayPause.setEnabled(true);
                            AudioPlayer.getInstance().closeService();
                        }
                        layoutBinding.bttPlayMode.setImageResource(R.drawable.random_play_icon);
                        break;
                    case "Random":
                        PlayMode = "Sequential";
                        Utilities.showToast(this,R.string.seq_playing_text,Toast.LENGTH_SHORT);
                        if(AudioPlayer.getInstance() != null && AudioPlayer.isPlaying){
                            viewerHelper.finishAutomaticProgress();
                            durationHandler.removeCallbacks(updateSeekBarTime);
                            layoutBinding.audioProgress.setProgress(0);
                            layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                            layoutBinding.audioProgress.setEnabled(false);
                            layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                            layoutBinding.btnPlayPause.setEnabled(true);
                            AudioPlayer.getInstance().closeService();
                        }
                        layoutBinding.bttPlayMode.setImageResource(R.drawable.seq_play_icon);
                        break;
                    case "Sequential":
                        PlayMode = "Single";
                        Utilities.showToast(this,R.string.single_playing_text,Toast.LENGTH_SHORT);
                        if(AudioPlayer.getInstance() != null && AudioPlayer.isPlaying){
                            viewerHelper.finishAutomaticProgress();
                            durationHandler.removeCallbacks(updateSeekBarTime);
                            layoutBinding.audioProgress.setProgress(0);
                            layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                            layoutBinding.audioProgress.setEnabled(false);
                            layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                            layoutBinding.btnPlayPause.setEnabled(true);
                            AudioPlayer.getInstance().closeService();
                        }
                        layoutBinding.bttPlayMode.setImageResource(R.drawable.play_single_icon);
                        break;
                }
                // Persisted so onPostCreate restores it next time.
                AppSettings.getInstance(this).setDefaultPlayMode(PlayMode);
                break;
            case R.id.bttAddToPlayList:
                // Same comma-wrapped CSV scheme as favorites, kept under the playlist setting;
                // validateSingExercise shows the matching icon on each layout load.
                String currentList = AppSettings.getInstance(getApplicationContext()).getPlaylistCSV();
                final String possibleValue = "," + audioConsulted.getNumero() + ",";
                boolean isRemoving = currentList.contains(possibleValue);
                if(isRemoving){
                    //Remove it
                    String reDefinedValue = currentList.replace(possibleValue,",");
                    AppSettings.getInstance(getApplicationContext()).setPlaylistCSV(reDefinedValue);
                    Utilities.showToast(getApplicationContext(), R.string.deleted_playlist_text,Toast.LENGTH_SHORT);
                    ((ImageButton)findViewById(R.id.bttAddToPlayList)).setImageResource(R.drawable.add_playlist_icon);
                }else{
                    String reDefinedValue = currentList;
                    if(reDefinedValue.equals("")) reDefinedValue = "," + audioConsulted.getNumero() + ",";
                    else reDefinedValue += audioConsulted.getNumero() + ",";
                    AppSettings.getInstance(getApplicationContext()).setPlaylistCSV(reDefinedValue);
                    Utilities.showToast(getApplicationContext(), R.string.added_playlist_text,Toast.LENGTH_SHORT);
                    ((ImageButton)findViewById(R.id.bttAddToPlayList)).setImageResource(R.drawable.remove_playlist_icon);
                }
                break;
            // Stops any playback, shows the progress overlay and opens DownloadsViewActivity. The
            // configuration auto-downloads this hymn's id, closes when done, and lists every hymn
            // as a one-element file named by its audio file.
            case R.id.bttDownloadAlone:
                if(audioConsulted.isDownloaded(this,AudioType)){
                    Utilities.showToast(this,getString(R.string.audio_already_downloaded_txt), Toast.LENGTH_SHORT);
                }else {
                    layoutBinding.progressBarHolder.setVisibility(View.VISIBLE);
                    if(AudioPlayer.getInstance() != null && AudioPlayer.isPlaying){
                        viewerHelper.finishAutomaticProgress();
                        durationHandler.removeCallbacks(updateSeekBarTime);
                        layoutBinding.audioProgress.setProgress(0);
                        layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                        layoutBinding.audioProgress.setEnabled(false);
                        layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                        layoutBinding.btnPlayPause.setEnabled(true);
                        AudioPlayer.getInstance().closeService();
                    }
                    DownloaderConfig configSetup = new DownloaderConfig();
                    ArrayList<FileDownload> filesCollection = new ArrayList<>();
                    Intent intent = new Intent(getApplicationContext(), DownloadsViewActivity.class);
                    configSetup.addIdsToAutoDownload(audioConsulted.getIdAudio());
                    configSetup.setCloseAfterDownload(true);
                    // Only the Cantado type fills in the configuration and the Configs extra; for
                    // any other AudioType the downloads screen is started without that extra.
                    switch (AudioType) {
                        case "Cantado": {
                            configSetup.setType("Cantado");
                            configSetup.setActivityTitle(getString(R.string.cantados_titulo));
                            configSetup.setLowQext(getString(R.string.low_quality_ext));
                            configSetup.setMidQext(getString(R.string.medium_quality_ext));
                            configSetup.setHighQext(getString(R.string.high_quality_ext));
                            configSetup.setLowQSize(getString(R.string.low_sing_size));
                            configSetup.setMidQsize(getString(R.string.med_sing_size));
                            configSetup.setHighQSize(getString(R.string.high_sing_size));
                            configSetup.setStoragePreferenceType("CantadoStorageLocation");
                            configSetup.setQualityPreferenceType("CantadoQuality");
                            for (Audio canto : cantosAvailable) {
                                FileDownload fileObj = new FileDownload();
                                fileObj.setDownloadTitle(canto.getTitulo());
                                fileObj.setNumElements(1);
                                fileObj.setFileName(canto.getNombreAudio());
                                filesCollection.add(fileObj);
                            }
                            //Clear next operation info
                            GlobalVars.idxNavigated = -1;
                            GlobalVars.viewType = "";
                            configSetup.setDownloadElements(filesCollection);
                            intent.putExtra("Configs", configSetup);
                            break;
                        }
                    }
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Starts, pauses or resumes audio for audioConsulted through an existing AudioPlayer. If
     * AudioPlayer reports playing and the playing item is this hymn, or none is known, the tap
     * toggles pause and resume and the automatic text follows. Otherwise a queue is built for
     * PlayMode and started, with the overlay shown until AudioReady or an error hides it.
     */
    private void processAudio() {
        try {
            // Resetting the restart stamp makes the first previous-button press on the new track a
            // restart.
            clickTimePrevious = 0;
            org.velvovia.himnarioutilities.Audio audioSetup = new org.velvovia.himnarioutilities.Audio();
            // A stored file is played from disk; otherwise the online URL is used and the expected
            // local path is passed along too. With neither, only a toast is shown and setup
            // continues.
            if (audioConsulted.isDownloaded(getApplicationContext(), AudioType)) {
                audioSetup.setLocaPath(audioConsulted.getStoredAudioPath(getApplicationContext(), AudioType));
                audioSetup.setExpectedLocalPath(audioConsulted.getExpectedStoredAudioPath(getApplicationContext(), AudioType));
            } else {
                if (audioConsulted.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType) != null && !audioConsulted.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType).equals("")) {
                    audioSetup.setRemoteUrl(audioConsulted.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType));
                    audioSetup.setExpectedLocalPath(audioConsulted.getExpectedStoredAudioPath(getApplicationContext(), AudioType));
                } else {
                    Utilities.showToast(this, R.string.audio_not_downloaded_noconn_msg, Toast.LENGTH_LONG);
                }
            }
            audioSetup.setAudioTitle(audioConsulted.getTituloAlone());
            audioSetup.setIndentifier(audioConsulted.getNumero());
            audioSetup.setIndex(Integer.parseInt(audioConsulted.getNumero()) - 1);//Set the index instead of the himno number

            //Queue Himns in compliance with the play mode
            if (AudioPlayer.getInstance() != null) {

                // Toggle case: the same hymn is already loaded in the player, so pressing play
                // pauses or resumes instead of requeueing.
                if (AudioPlayer.isPlaying && (AudioPlayer.getInstance().GetPlayingAudio() == null ||
                        AudioPlayer.getInstance().GetPlayingAudio().getIndentifier().equals(audioConsulted.getNumero()))) {
                    if (AudioPlayer.getInstance().mediaPlayer != null && AudioPlayer.getInstance().mediaPlayer.isPlaying()) {
                        AudioPlayer.getInstance().onPause();
                        layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                        if(CommonHimnarioSettings.getInstance(this).isAutomaticSlideOn() ||
                                CommonHimnarioSettings.getInstance(this).isKareokeOn()) {
                            viewerHelper.clearTextFormatting();viewerHelper.stopTimers();
                        }
                    } else {
                        AudioPlayer.getInstance().onPlay();
                        layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                        if(CommonHimnarioSettings.getInstance(this).isAutomaticSlideOn() ||
                                CommonHimnarioSettings.getInstance(this).isKareokeOn()) {
                            viewerHelper.clearTextFormatting();viewerHelper.restartAutomaticMovement();
                        }
                    }
                } else {
                    layoutBinding.progressBarHolder.setVisibility(View.VISIBLE);
                    // Seeds the shuffle from the nanosecond clock so the order varies between
                    // starts.
                    long seed = System.nanoTime();
                    ArrayList<org.velvovia.himnarioutilities.Audio> lstAudiosToPlay = new ArrayList<>();
                    switch (PlayMode) {
                        // Single queues only this hymn at position 0 and plays its local path when
                        // it is non-empty, else the remote URL; the queue and mode flags are
                        // cleared.
                        case "Single":
                            if (AudioPlayer.getInstance() != null) {
                                lstAudiosToPlay.add(audioSetup);
                                AudioPlayer.getInstance().SetAudiosQueue(lstAudiosToPlay);
                                AudioPlayer.currentlyPlayingIdx = 0;
                                AudioPlayer.getInstance().StartPlaying(audioSetup.getLocaPath().equals("") ? audioSetup.getRemoteUrl() : audioSetup.getLocaPath());
                                AudioPlayer.isRandomPlaying = false;
                                AudioPlayer.isSeqPlaying = false;
                                AudioPlayer.playingQueue = false;
                            }
                            break;
                        // Random puts this hymn first, then appends every hymn of cantosAvailable
                        // in shuffled order, so this hymn is queued twice; StartPlayingQueue
                        // begins with the first entry.
                        case "Random":
                            lstAudiosToPlay.add(audioSetup);
                            List<Audio> lstToRandomize = new ArrayList<>(cantosAvailable);
                            Collections.shuffle(lstToRandomize, new Random(seed));
                            for (Audio toConvert : lstToRandomize) {
                                org.velvovia.himnarioutilities.Audio audSetup = new org.velvovia.himnarioutilities.Audio();
                                if (toConvert.isDownloaded(getApplicationContext(), AudioType)) {
                                    audSetup.setLocaPath(toConvert.getStoredAudioPath(getApplicationContext(), AudioType));
                                    audSetup.setExpectedLocalPath(toConvert.getExpectedStoredAudioPath(getApplicationContext(), AudioType));
                                } else {
                                    // A hymn with neither a stored file nor a URL is still queued,
                                    // carrying only title, identifier and index.
                                    if (toConvert.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType) != null && !toConvert.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType).equals(""))  {
                                        audSetup.setRemoteUrl(toConvert.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType));
                                        audSetup.setExpectedLocalPath(toConvert.getExpectedStoredAudioPath(getApplicationContext(), AudioType));
                                    }
                                }
                                audSetup.setAudioTitle(toConvert.getTituloAlone());
                                audSetup.setIndentifier(toConvert.getNumero());
                                audSetup.setIndex(Integer.parseInt(toConvert.getNumero()) - 1);//Set the index instead of the himno number
                                lstAudiosToPlay.add(audSetup);
                            }
                            if (AudioPlayer.getInstance() != null) {
                                AudioPlayer.getInstance().SetAudiosQueue(lstAudiosToPlay);
                                AudioPlayer.getInstance().StartPlayingQueue();//Play first element queued
                                Utilities.showToast(this, getString(R.string.random_play_text), Toast.LENGTH_SHORT);
                                AudioPlayer.isRandomPlaying = true;
                                AudioPlayer.isSeqPlaying = false;
                            }
                            break;
                        case "Sequential":
                            // Sequential queues this hymn and every later one. Example: hymn 5 in
                            // a 20-entry list takes subList(4, 20), positions 4 to 19, which is 16
                            // hymns ending with the last.
                            for (Audio toConvert : cantosAvailable.subList(Integer.parseInt(audioConsulted.getNumero()) - 1, cantosAvailable.size())) {
                                org.velvovia.himnarioutilities.Audio audSetup = new org.velvovia.himnarioutilities.Audio();
                                if (toConvert.isDownloaded(getApplicationContext(), AudioType)) {
                                    audSetup.setLocaPath(toConvert.getStoredAudioPath(getApplicationContext(), AudioType));
                                    audSetup.setExpectedLocalPath(toConvert.getExpectedStoredAudioPath(getApplicationContext(), AudioType));
                                } else {
                                    if (toConvert.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType) != null && !toConvert.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType).equals(""))  {
                                        audSetup.setRemoteUrl(toConvert.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(),AudioType));
                                        audSetup.setExpectedLocalPath(toConvert.getExpectedStoredAudioPath(getApplicationContext(), AudioType));
                                    }
                                }
                                audSetup.setAudioTitle(toConvert.getTituloAlone());
                                audSetup.setIndentifier(toConvert.getNumero());
                                audSetup.setIndex(Integer.parseInt(toConvert.getNumero()) - 1);//Set the index instead of the himno number
                                lstAudiosToPlay.add(audSetup);
                            }
                            if (AudioPlayer.getInstance() != null) {
                                AudioPlayer.getInstance().SetAudiosQueue(lstAudiosToPlay);
                                AudioPlayer.getInstance().StartPlayingQueue();//Play first element queued
                                Utilities.showToast(this, R.string.seq_play_text, Toast.LENGTH_SHORT);
                                AudioPlayer.isRandomPlaying = false;
                                AudioPlayer.isSeqPlaying = true;
                            }
                            break;
                    }
                }
            }
        } catch(IllegalArgumentException ex) {
            // IllegalArgumentException gets its own message; any other exception is reported as a
            // missing remote file. Both hide the overlay and restore the play icon.
            Log.d(TAG, "Illegal argument: " + ex.getMessage());
            layoutBinding.progressBarHolder.setVisibility(View.GONE);
            Utilities.showToast(this,R.string.audio_not_available_arg_msg, Toast.LENGTH_LONG);layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            Crashlytics.setString("IllegalArgumentProcessAudio",ex.getLocalizedMessage());
            Crashlytics.logException(ex);
        }catch(Exception ex){
            Log.d(TAG, "Remote File Not Found: " + ex.getMessage());
            layoutBinding.progressBarHolder.setVisibility(View.GONE);
            Utilities.showToast(this,R.string.audio_not_availale_ex_msg, Toast.LENGTH_LONG);
            layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            Crashlytics.setString("FileNotFoundProcessAudio",ex.getLocalizedMessage());
            Crashlytics.logException(ex);

        }
    }
    //endregion

    private void setupDrawerContent(final NavigationView navigationView) {
        // Wires the drawer once from onCreate. Read-mode, slide-direction and background-type
        // items write the setting and call LoadConfigurations, which closes the drawers; the
        // slide-direction items also close and lock the drawer themselves.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        closeTimer.cancel();
                        closeTimer.start();
                        switch(menuItem.getItemId()) {
                            case R.id.nav_lecture_mode_est:
                                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultReadMode("Horizontal");
                                LoadConfigurations();
                                break;

                            case R.id.nav_lecture_mode_full:
                                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultReadMode("Vertical");
                                LoadConfigurations();
                                break;
                            case R.id.nav_tran_hor:
                                horizontalSwipe = true;
                                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultTextSlideMode("Horizontal");
                                layoutBinding.viewerDrawerLayout.closeDrawers();
                                layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                LoadConfigurations();//Re Load the configuration to refresh the options
                                break;
                            case R.id.nav_tran_ver:
                                horizontalSwipe = false;
                                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultTextSlideMode("Vertical");
                                layoutBinding.viewerDrawerLayout.closeDrawers();
                                layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                LoadConfigurations();//Re Load the configuration to refresh the options
                                break;
                            case R.id.nav_bk_imagen_type:
                                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultBackgroundType("Image");
                                LoadConfigurations();
                                break;
                            case R.id.nav_bk_color_type:
                                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultBackgroundType("Color");
                                LoadConfigurations();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

        // The shadow checkbox is the menu item's action view. Toggling it saves the choice, shows
        // or hides the border-colour item, and applies or removes the shadow on whichever text
        // view the read mode uses, without a full reload.
        final CheckBox cbox = (CheckBox)navigationView.getMenu().findItem(R.id.nav_active_shadow).getActionView();
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    navigationView.getMenu().findItem(R.id.nav_border_color).setVisible(true);
                    AppSettings.getInstance(TextSlideViewActivity.this).setActiveTextShadow(true);
                    if(horizontalReadMode)
                        layoutBinding.txtExtrofa.setShadowLayer(12,10,10,CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBorderColor());
                    else
                        layoutBinding.txtVerticalEstrofas.setShadowLayer(12,10,10,CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBorderColor());

                }else{
                    navigationView.getMenu().findItem(R.id.nav_border_color).setVisible(false);
                    AppSettings.getInstance(TextSlideViewActivity.this).setActiveTextShadow(false);
                    if(horizontalReadMode) layoutBinding.txtExtrofa.setShadowLayer(0,0,0,0);
                    else layoutBinding.txtVerticalEstrofas.setShadowLayer(0,0,0,0);
                }
            }
        });
    }

    /**
     * Sets the drawer's check marks from current state before it opens. The text-transition group
     * shows only in horizontal reading, the background colour item only for colour backgrounds,
     * and the border colour item only while shadows are on. When the checkbox state changes here,
     * its listener also fires and reapplies the same shadow setting.
     */
    public void refreshSideMenu(NavigationView navigationView){
        if(horizontalReadMode) {
            if(horizontalSwipe){
                navigationView.getMenu().findItem(R.id.nav_tran_hor).setChecked(true);
                navigationView.getMenu().findItem(R.id.nav_tran_ver).setChecked(false);
            }else {
                navigationView.getMenu().findItem(R.id.nav_tran_ver).setChecked(true);
                navigationView.getMenu().findItem(R.id.nav_tran_hor).setChecked(false);
            }
            navigationView.getMenu().findItem(R.id.nav_lecture_mode_est).setChecked(true);
            navigationView.getMenu().findItem(R.id.nav_lecture_mode_full).setChecked(false);
            navigationView.getMenu().findItem(R.id.text_transition_group).setVisible(true);
        }else{
            navigationView.getMenu().findItem(R.id.nav_lecture_mode_full).setChecked(true);
            navigationView.getMenu().findItem(R.id.nav_lecture_mode_est).setChecked(false);
            navigationView.getMenu().findItem(R.id.text_transition_group).setVisible(false);
        }

        // Marks the background type and shows the colour item only for the colour type.
        if(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBackgroundType().equals("Image")){
            navigationView.getMenu().findItem(R.id.nav_bk_imagen_type).setChecked(true);
            navigationView.getMenu().findItem(R.id.nav_bk_color_type).setChecked(false);
            navigationView.getMenu().findItem(R.id.nav_bk_color).setVisible(false);
        }else{
            navigationView.getMenu().findItem(R.id.nav_bk_color_type).setChecked(true);
            navigationView.getMenu().findItem(R.id.nav_bk_imagen_type).setChecked(false);
            navigationView.getMenu().findItem(R.id.nav_bk_color).setVisible(true);
        }

        final CheckBox cbox = (CheckBox)navigationView.getMenu().findItem(R.id.nav_active_shadow).getActionView();
        if(AppSettings.getInstance(getApplicationContext()).isActiveTextShadow()){
            navigationView.getMenu().findItem(R.id.nav_border_color).setVisible(true);
            cbox.setChecked(true);
        } else{
            navigationView.getMenu().findItem(R.id.nav_border_color).setVisible(false);
            cbox.setChecked(false);
        }
    }

    //region COLOR PICKERS
    void openColorPicker(boolean supportsAlpha, int defaultColour) {
        // Opens an AmbilWarna dialog starting at defaultColour; on OK, colorMode decides which
        // setting is written. Text and border colours are applied straight to the active text
        // view, while a background colour needs LoadConfigurations because the background view and
        // bars are set up there. After any OK the drawer closes and locks.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, defaultColour, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                Utilities.showToast(getApplicationContext(),R.string.selected_color_msg,Toast.LENGTH_SHORT);
                if(colorMode.equals("DefaultTextColor")){
                    if(horizontalReadMode) layoutBinding.txtExtrofa.setTextColor(color);
                    else layoutBinding.txtVerticalEstrofas.setTextColor(color);
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultTextColor(color);
                }
                else if(colorMode.equals("DefaultBorderColor")){
                    if(horizontalReadMode) layoutBinding.txtExtrofa.setShadowLayer(12,10,10,color);
                    else layoutBinding.txtVerticalEstrofas.setShadowLayer(12,10,10,color);
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultBorderColor(color);
                }
                else if(colorMode.equals("DefaultBackgroundColor")) {
                    // A full reload repaints the background view with the new stored colour.
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultBackgroundColor(color);
                    LoadConfigurations();
                }
                else if(colorMode.equals("DefaultKareokeColor")) CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultKaraokeColor(color);
                layoutBinding.viewerDrawerLayout.closeDrawers();//Always close the right menu after choosing the color
                layoutBinding.viewerDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                Utilities.showToast(getApplicationContext(),R.string.canceled_selection_color,Toast.LENGTH_SHORT);
            }
        });
        dialog.show();
    }

    /**
     * Drawer handler for the colour items; records colorMode before opening the picker at the
     * stored colour, with alpha off.
     */
    public void onChangeColor(MenuItem item){
        switch(item.getItemId()){
            case R.id.nav_text_color:
                colorMode = "DefaultTextColor";
                openColorPicker(false,CommonHimnarioSettings.getInstance(this).getDefaultTextColor());
                break;
            case R.id.nav_border_color:
                colorMode = "DefaultBorderColor";
                openColorPicker(false,CommonHimnarioSettings.getInstance(this).getDefaultBorderColor());
                break;
            case R.id.nav_bk_color:
                colorMode = "DefaultBackgroundColor";
                openColorPicker(false,CommonHimnarioSettings.getInstance(this).getDefaultBackgroundColor());
                break;
        }
    }
    //endregion

    //region MODE PICKER
    public void onChangeMode(MenuItem item){
        // Applies one of two presets, then rebuilds. nav_facil: a fixed text colour on a white
        // colour background, blue karaoke colour, shadow off, size 23, vertical reading.
        // nav_inmersivo: white text on an image background, yellow karaoke colour, black shadow
        // on, size 70, horizontal reading.
        switch(item.getItemId()){
            case R.id.nav_facil:
                CommonHimnarioSettings.getInstance(this).setDefaultTextColor(Color.parseColor("#565353"));
                CommonHimnarioSettings.getInstance(this).setDefaultBackgroundColor(Color.WHITE);
                CommonHimnarioSettings.getInstance(this).setDefaultBackgroundType("Color");
                CommonHimnarioSettings.getInstance(this).setDefaultKaraokeColor(Color.BLUE);
                AppSettings.getInstance(this).setActiveTextShadow(false);
                CommonHimnarioSettings.getInstance(this).setDefaultTextSize(23);
                CommonHimnarioSettings.getInstance(this).setDefaultReadMode("Vertical");
                LoadConfigurations();
                break;
            case R.id.nav_inmersivo:
                CommonHimnarioSettings.getInstance(this).setDefaultTextColor(Color.WHITE);
                CommonHimnarioSettings.getInstance(this).setDefaultBackgroundType("Image");
                CommonHimnarioSettings.getInstance(this).setDefaultKaraokeColor(Color.YELLOW);
                CommonHimnarioSettings.getInstance(this).setDefaultBorderColor(Color.BLACK);
                CommonHimnarioSettings.getInstance(this).setActiveTextShadow(true);
                CommonHimnarioSettings.getInstance(this).setDefaultTextSize(70);
                CommonHimnarioSettings.getInstance(this).setDefaultReadMode("Horizontal");
                LoadConfigurations();
                break;
        }
    }
    //endregion

    //region AUDIO CALLBACKS
    private IAudioCallbacks audioCallbacks = new IAudioCallbacks() {
        // Receives AudioPlayer events as string messages plus the service-ready signal. Each
        // message rewrites the seek bar, play button and overlay; AudioError and
        // AudioInternetNeeded also clear the static playing flags, so a later refreshPlayerState
        // without a matching hymn falls back to Single.
        @Override
        public void OnAudioBroadcast(String message){
            switch (message) {
                // A track is ready: the bar takes its duration as maximum, starts at 0 and
                // updateSeekBarTime begins polling.
                case "AudioReady": {
                    finalTime = AudioPlayer.getInstance().GetPlayingAudio().getDuration();
                    layoutBinding.audioProgress.setMax((int) finalTime);
                    layoutBinding.txtTimeTotal.setText(Utilities.convertMilisecondsToDuration(finalTime));
                    timeElapsed = 0;
                    layoutBinding.audioProgress.setProgress((int) timeElapsed);
                    layoutBinding.audioProgress.setEnabled(true);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                    layoutBinding.progressBarHolder.setVisibility(View.GONE);
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                    //Update the state of the elements with the playing audio
                    if (!audioConsulted.getNumero().equals(AudioPlayer.getInstance().GetPlayingAudio().getIndentifier())) {
                        // A random or sequential queue can move to another hymn; its 0-based index
                        // selects the list entry, whose full record is loaded so the text follows
                        // the audio. Example: index 6 loads cantosAvailable.get(6), hymn 7.
                        int indexToRefresh = AudioPlayer.getInstance().GetPlayingAudio().getIndex();
                        if (indexToRefresh <= cantosAvailable.size()) {
                            Audio audioTemp = cantosAvailable.get(indexToRefresh);
                            Audio response = new Audio();
                            JsonParser parser = new JsonParser();
                            String language = UtilitiesSettings.getInstance(TextSlideViewActivity.this).getDefaultLanguage();
                            JsonObject obj = parser.parse(Utilities.getInstance(TextSlideViewActivity.this).getJsonStringFromAsset(language + "/" + audioTemp.getNumero() + ".json")).getAsJsonObject();
                            Gson gsonParser = new Gson();
                            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                                response = gsonParser.fromJson(entry.getValue(), Audio.class);
                            }
                            audioConsulted = response; LoadConfigurations();
                        }
                    }
                    Utilities.showToast(TextSlideViewActivity.this, R.string.playing_msg, Toast.LENGTH_SHORT);
                    // A hymn switch just above runs initViewerHelper, which turns both settings
                    // off before this check.
                    if(CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isAutomaticSlideOn() ||
                            CommonHimnarioSettings.getInstance(TextSlideViewActivity.this).isKareokeOn())
                        viewerHelper.doAutomaticProgress(true);
                    break;
                }
                case "AudioError": {
                    // Playback failed: overlay hidden, bar reset and the static flags cleared so
                    // the UI shows nothing playing.
                    layoutBinding.progressBarHolder.setVisibility(View.GONE);
                    Utilities.showToast(TextSlideViewActivity.this, R.string.audio_no_longer_available_msg, Toast.LENGTH_LONG);
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                    durationHandler.removeCallbacks(updateSeekBarTime);
                    layoutBinding.audioProgress.setProgress(0);
                    layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                    layoutBinding.audioProgress.setEnabled(false);
                    AudioPlayer.isSeqPlaying = false;
                    AudioPlayer.isPlaying = false;
                    AudioPlayer.isRandomPlaying = false;
                    break;
                }
                // Track ended: the bar resets, and when AudioPlayer.playingQueue is set the
                // overlay is shown; AudioReady hides it again.
                case "AudioFinish": {
                    durationHandler.removeCallbacks(updateSeekBarTime);
                    layoutBinding.audioProgress.setProgress(0);
                    layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                    layoutBinding.audioProgress.setEnabled(false);
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                    layoutBinding.btnPlayPause.setEnabled(true);
                    if (AudioPlayer.playingQueue) {
                        layoutBinding.progressBarHolder.setVisibility(View.VISIBLE);
                    }
                    AudioPlayer.isPlaying = false;
                    break;
                }
                // Continuous play needs wifi; playback state is cleared and the explanatory dialog
                // appears only while isAppVisible, which onResume sets and onPause clears.
                case "AudioInternetNeeded":
                    durationHandler.removeCallbacks(updateSeekBarTime);
                    layoutBinding.audioProgress.setProgress(0);
                    layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                    layoutBinding.audioProgress.setEnabled(false);
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                    layoutBinding.btnPlayPause.setEnabled(true);
                    layoutBinding.progressBarHolder.setVisibility(View.GONE);
                    AudioPlayer.isSeqPlaying = false;
                    AudioPlayer.isPlaying = false;
                    AudioPlayer.isRandomPlaying = false;
                    if (GlobalVars.isAppVisible)
                        Utilities.getInstance(TextSlideViewActivity.this).showMessage(TextSlideViewActivity.this, getString(R.string.wifi_needed_txt), getString(R.string.continuos_play_need_wifi_msg));
                    break;
                // The service asks to be released; clearing shouldUnbind afterwards keeps onPause
                // from unbinding a second time.
                case "UNBIND": {
                    try {
                        unbindService(AudioPlayer.getInstance().mConnection);
                        //Make sure that it can unbind another time
                        AudioPlayer.shouldUnbind = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Continues the play path that bound the service, now that AudioPlayer can take a queue.
        @Override
        public void OnAudioServiceReady() {
            processAudio();
        }
        @Override
        public Context getCurrentContext() {
            return TextSlideViewActivity.this;
        }
    };

    /**
     * Runs every 100 ms on durationHandler. It reschedules itself while timeElapsed is below
     * finalTime. Example: finalTime 180000 with a position of 179900 reschedules, a read of 180000
     * stops; with finalTime 0 it stops after one run.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            // Position is read only while AudioPlayer reports playing; otherwise 0 is used, so a
            // stopped player shows an empty bar.
            if(AudioPlayer.getInstance() !=null && AudioPlayer.isPlaying) //tricky way to avoid progress over audio
                timeElapsed = AudioPlayer.getInstance().getCurrentPosition();
            else
                timeElapsed = 0;
            if (updateProgress) {
                layoutBinding.audioProgress.setProgress((int) timeElapsed);
                layoutBinding.txtTimeProgress.setText(Utilities.convertMilisecondsToDuration(timeElapsed));
            }
            if (timeElapsed < finalTime) {
                durationHandler.postDelayed(this, 100);
            }
        }
    };


    /**
     * Continues the play path after a Utilities dialog. It proceeds only for MobileConnection when
     * lstCommands is null, or non-empty with a last entry other than Cancelled; an empty list does
     * nothing. The start matches the play button's: bind and wait for OnAudioServiceReady, or call
     * processAudio directly.
     */
    @Override
    public void OnDialogContinue(String dialogType,ArrayList<String> lstCommands){
        //Verifies also if data connection has been approved by user
        if((lstCommands==null || (lstCommands.size()>0 && !lstCommands.get(lstCommands.size()-1).equals("Cancelled"))) && dialogType.equals("MobileConnection")){
            if(AudioPlayer.getInstance() == null) {
                AudioPlayer.getInstance(this).setOnServiceReady(audioCallbacks);
                AudioPlayer.callServiceReady = true;
                //Binding to the service so I can know when is ready
                if(bindService(AudioPlayer.createIntent(TextSlideViewActivity.this), AudioPlayer.getInstance().mConnection, Context.BIND_AUTO_CREATE))
                    AudioPlayer.shouldUnbind = true;
            }else {
                processAudio();
            }
        }
    }
    //endregion

    @Override
    public void OnJsonDownloadCompleted(String pathFile, String jsonText) {

    }

    @Override
    public void OnMediaConsultCompleted(String data) {

    }

    /**
     * Sets the favorite icon and title from the comma-wrapped CSV; does nothing until the menu
     * exists.
     */
    private void validateFavorite(){
        if(favoriteItem==null) return;
        String currentList = AppSettings.getInstance(getApplicationContext()).getFavoriteCSVList();
        final String possibleValue = "," + audioConsulted.getNumero() + ",";
        boolean isRemoving = currentList.contains(possibleValue);
        if(isRemoving) {favoriteItem.setIcon(R.drawable.favorite_icon); favoriteItem.setTitle(R.string.delete_from_favorites);}
        else {favoriteItem.setIcon(R.drawable.no_favorite_icon); favoriteItem.setTitle(R.string.agregar_a_favoritos);}
    }

    /**
     * Sets the playlist button icon from the comma-wrapped playlist CSV, on each layout load.
     */
    private void validateSingExercise(){
        String currentList = AppSettings.getInstance(getApplicationContext()).getPlaylistCSV();
        final String possibleValue = "," + audioConsulted.getNumero() + ",";
        boolean isRemoving = currentList.contains(possibleValue);
        if(isRemoving)
            ((ImageButton)findViewById(R.id.bttAddToPlayList)).setImageResource(R.drawable.remove_playlist_icon);
        else
            ((ImageButton)findViewById(R.id.bttAddToPlayList)).setImageResource(R.drawable.add_playlist_icon);
    }

    /**
     * Resyncs the player bar and PlayMode with AudioPlayer and does nothing when there is no
     * instance. If the playing item is this hymn, the bar is bound to the live position and
     * polling rescheduled, with the elapsed text on the placeholder until the first update.
     */
    private void refreshPlayerState(){
        if(AudioPlayer.getInstance() != null) {
            if(AudioPlayer.getInstance().GetPlayingAudio() != null && audioConsulted.getNumero().equals(AudioPlayer.getInstance().GetPlayingAudio().getIndentifier())) {
                finalTime = AudioPlayer.getInstance().mediaPlayer !=null ? AudioPlayer.getInstance().mediaPlayer.getDuration() : 0;
                layoutBinding.audioProgress.setMax((int) finalTime);
                timeElapsed = 0;
                layoutBinding.audioProgress.setProgress(AudioPlayer.getInstance() !=null ? AudioPlayer.getInstance().getCurrentPosition() : 0);
                layoutBinding.txtTimeProgress.setText(getString(R.string.time_placeholder));
                layoutBinding.txtTimeTotal.setText(Utilities.convertMilisecondsToDuration(finalTime));
                layoutBinding.audioProgress.setEnabled(true);
                durationHandler.postDelayed(updateSeekBarTime, 100);
                layoutBinding.progressBarHolder.setVisibility(View.GONE);
                if (AudioPlayer.getInstance().mediaPlayer != null && AudioPlayer.getInstance().mediaPlayer.isPlaying())
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                else
                    layoutBinding.btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                // With neither flag set, PlayMode is left as it is in this branch, while the other
                // branch resets it to Single.
                if(AudioPlayer.isRandomPlaying) {
                    layoutBinding.bttPlayMode.setImageResource(R.drawable.random_play_icon);
                    PlayMode = "Random";
                }
                else if(AudioPlayer.isSeqPlaying){
                    layoutBinding.bttPlayMode.setImageResource(R.drawable.seq_play_icon);
                    PlayMode = "Sequential";
                }

            }else{
                if(AudioPlayer.isRandomPlaying) {
                    layoutBinding.bttPlayMode.setImageResource(R.drawable.random_play_icon);
                    PlayMode = "Random";
                }
                else if(AudioPlayer.isSeqPlaying){
                    layoutBinding.bttPlayMode.setImageResource(R.drawable.seq_play_icon);
                    PlayMode = "Sequential";
                }else{
                    layoutBinding.bttPlayMode.setImageResource(R.drawable.play_single_icon);
                    PlayMode = "Single";
                }
            }
        }
    }

    /**
     * Called through the viewer callback and by closeTimer when it runs out. Toggles the toolbar;
     * in vertical reading the full-screen flags follow it, since horizontal reading is already
     * full screen from LoadConfigurations. The player bar toggles too, and the timer restarts only
     * when the bar is shown, so it hides again after 10 s.
     */
    @Override
    public void OnSingleTap(){
        closeTimer.cancel();
        if(getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
                if (!horizontalReadMode) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                getSupportActionBar().show();
                if (!horizontalReadMode) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
        }
        if (layoutBinding.audioPlayHolder.getVisibility() == View.VISIBLE)
            layoutBinding.audioPlayHolder.setVisibility(View.GONE);
        else {
            layoutBinding.audioPlayHolder.setVisibility(View.VISIBLE);
            closeTimer.start();
        }
        AdsProvider.handleCloseButtonShow();
    }

    //region TEXT SLIDE METHODS

    public void initViewerHelper(){
        // Builds a fresh AutomaticViewerUtils for audioConsulted on every LoadConfigurations,
        // after switching automatic slides and karaoke off in settings. It receives both text
        // views, read mode, swipe direction, stanzas, full text, title, scroller, drawer and this
        // activity as callback; init() runs only after all setters. Long-press help is also
        // installed on the play-mode and download buttons.
        CommonHimnarioSettings.getInstance(this).setAutomaticSlideOn(false);
        CommonHimnarioSettings.getInstance(this).setKareokeOn(false);
        viewerHelper = new AutomaticViewerUtils(this);
        viewerHelper.setTxtEstrofa(layoutBinding.txtExtrofa);
        viewerHelper.setTxtVerticalEstrofa(layoutBinding.txtVerticalEstrofas);
        viewerHelper.setHorizontalReadMode(horizontalReadMode);
        viewerHelper.setHorizontalSwipe(horizontalSwipe);
        viewerHelper.setCurrentEstrofa(-1);//Inicia el estado
        viewerHelper.setEstrofas(audioConsulted.getReadableEstrofas());
        viewerHelper.setTextoCompleto(audioConsulted.getFullVerticalText(this));
        viewerHelper.setTitulo(audioConsulted.getTitulo());
        viewerHelper.setMainScroller(layoutBinding.verticalScroller);
        viewerHelper.setCallbackListener(this);//Set this element to receive viewer click tap
        viewerHelper.setDrawerLayout(layoutBinding.viewerDrawerLayout);
        layoutBinding.bttPlayMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utilities.getInstance(TextSlideViewActivity.this).showMessage(TextSlideViewActivity.this,getString(R.string.information_title),getString(R.string.info_txt_audio_mode));
                // The long press isn't consumed, so the button's click can still fire on release.
                return false;
            }
        });

        layoutBinding.bttDownloadAlone.setVisibility(View.VISIBLE);
        layoutBinding.bttDownloadAlone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utilities.getInstance(TextSlideViewActivity.this).showMessage(TextSlideViewActivity.this,getString(R.string.information_title),getString(R.string.txt_download_alone_desc));
                return false;
            }
        });

        viewerHelper.init();
    }

    /**
     * Selection callbacks from the viewer have no effect in this activity.
     */
    @Override
    public void OnElementSelected(Integer position){

    }
    @Override
    public void OnElementUnselected(Integer position){

    }

    //endregion

}
