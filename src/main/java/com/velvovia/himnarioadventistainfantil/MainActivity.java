/*
 * Drives the main screen of a song app: it loads the song catalog from a language-specific JSON
 * asset into a RecyclerView, narrows it by live search, favorites or a playlist, and opens a song
 * viewer by parsing that song's own JSON asset. The list on screen also feeds the floating play
 * buttons, which build a sequential or shuffled queue for a bound AudioPlayer service; the service
 * reports back through audioCallbacks, which update the buttons. Search text, scroll position,
 * play mode and bind status live in static fields on GlobalVars and AudioPlayer, so they survive
 * leaving and returning to this activity. onCreate only wires views and providers, onPostCreate
 * must fill cantosProvider.audiosList before anything indexes into it, and onResume and onPause
 * pair the service rebind with the unbind.
 */
package com.velvovia.himnarioadventistainfantil;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.Donaciones;
import com.velvovia.advenzutils.ICallBacks;
import com.velvovia.advenzutils.MickeCastAd;
import com.velvovia.advenzutils.SubscriptionManager;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesProvider;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.velvovia.himnarioadventistainfantil.databinding.ActivityMainBinding;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.velvovia.himnarioutilities.AudioPlayer;
import org.velvovia.himnarioutilities.DownloaderConfig;
import org.velvovia.himnarioutilities.DownloadsViewActivity;
import org.velvovia.himnarioutilities.FileDownload;
import org.velvovia.himnarioutilities.GlobalsHimnarios;
import org.velvovia.himnarioutilities.IAudioCallbacks;
import org.json.JSONArray;

/**
 * Implements ICallBacks so the shared utilities library can report dialog results and ad or JSON
 * consults back here; OnDialogContinue is the only one of these hooks that acts.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener , ICallBacks {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Owns audiosList, the full catalog in asset order. Several places turn a song number into a
     * list position by subtracting one (for example number "12" becomes position 11), so the asset
     * list is expected to be ordered by number with no gaps.
     */
    private AppProvider cantosProvider;
    private UtilitiesProvider utilitiesProvider;
    /**
     * Remembers which floating play button was pressed. processAudios may run later, from
     * OnAudioServiceReady once the service is bound, and it reads this field to choose sequential
     * or random mode.
     */
    private int floatingId;
    ActivityMainBinding layoutBinding;
    SearchView searchView;
    MenuItem myActionMenuItem;
    /**
     * Set by the numpad button just before it expands the search view, so the search click
     * listener keeps the numeric input type. The listener resets it to false on the next search
     * click, which makes the flag good for one click only.
     */
    boolean clickingNumpad =false;
    /**
     * Copy of the list currently shown. Search submit opens its first item, and both play buttons
     * build their queue from it, so it must be kept in step with the adapter by always going
     * through populateList.
     */
    ArrayList<Audio> displayedList;
    /**
     * Language folder prefix for every asset path this screen reads: titles come from
     * "<lang>/CantosTitulosFull.json" and a song numbered 12 from "<lang>/12.json". It is read
     * once in onCreate, so a language change needs the activity to be created again.
     */
    private String loadedLanguaje;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the download library with this context before the downloads screen, opened
        // from the drawer, tries to queue any file.
        FileDownloader.setup(this);
        layoutBinding =ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());
        setSupportActionBar(layoutBinding.appBarMain.toolbar);
        if (getSupportActionBar() !=null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Links the toolbar's navigation icon to the drawer. syncState aligns the icon with the
        // drawer's current open or closed state after the listener is added.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, layoutBinding.drawerLayout, layoutBinding.appBarMain.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        layoutBinding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        layoutBinding.navView.setNavigationItemSelectedListener(this);
        //Instantiate the providers
        cantosProvider=new AppProvider(this);
        // The utilities provider is used later in onResume to consult the daily ads, so it must
        // exist before the first onResume.
        utilitiesProvider=new UtilitiesProvider(this);

        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // replacing the adapter on every search keystroke does not force a relayout of the parent.
        layoutBinding.appBarMain.mainContentInclude.listaCantos.setHasFixedSize(true);
        LinearLayoutManager layoutManager= new LinearLayoutManager(getApplicationContext());
        layoutBinding.appBarMain.mainContentInclude.listaCantos.setLayoutManager(layoutManager);
        // Keeps the soft keyboard hidden when the screen opens. Without this the search field
        // could grab focus and raise the keyboard over the list.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //The language used to load the songs
        loadedLanguaje= UtilitiesSettings.getInstance(this).getDefaultLanguage();
        // Only creates or refreshes the ads singleton with this activity; no ad is shown here.
        // Showing is attempted in onResume.
        AdsProvider.getInstance(this);

    }

    /**
     * Builds a fresh adapter on every call rather than updating the old one. displayedList gets a
     * shallow copy, so later changes to the caller's list (for example audiosList) do not change
     * what submit and the play buttons act on.
     */
    public void populateList(ArrayList<Audio> dataList){
        AudioListAdapter adapter = new AudioListAdapter(this, dataList);
        displayedList = new ArrayList<>(dataList);
        layoutBinding.appBarMain.mainContentInclude.listaCantos.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only finishes or leaves the activity when the
        // drawer is already closed.
        if (layoutBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            layoutBinding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        //Go back to the viewer when an audio is still playing

        GlobalVars.isAppVisible=true;
        // Marks the app visible so the AudioInternetNeeded broadcast may show its dialog, and
        // passes the app name to the player. The branch below jumps straight back into the viewer
        // when the player is still playing and GlobalVars asks to return to it.
        AudioPlayer.appName=getString(R.string.app_name);
       if (GlobalVars.goBackToViewer && AudioPlayer.isPlaying && AudioPlayer.getInstance() !=null && AudioPlayer.getInstance().GetPlayingAudio() !=null){
           // The playing audio's index is its position in audiosList (song number minus one, as
           // set in processAudios). An empty GlobalVars.viewType falls back to the viewer type
           // saved in AppSettings.
           Audio playingAudio =cantosProvider.audiosList.get(AudioPlayer.getInstance().GetPlayingAudio().getIndex());
           String cantosViewerType = "";
           if (GlobalVars.viewType.equals(""))
                cantosViewerType =AppSettings.getInstance(this).getDefaultViewerType();
           else
                cantosViewerType = GlobalVars.viewType;

           gotoViewer(playingAudio, cantosViewerType);
        }
       else{
           // Reapplies the search saved in GlobalVars.searchText, so coming back from a viewer
           // shows the same filtered list and not the full catalog.
           if (!GlobalVars.searchText.equals("")){
               ArrayList<Audio> searchData =cantosProvider.liveSearch(GlobalVars.searchText);
               populateList(searchData);
           }
           try {
               // Returns the list to the last clicked row. Any failure, such as a stale position
               // after the list shrank, is swallowed so resuming never fails here.
               layoutBinding.appBarMain.mainContentInclude.listaCantos.scrollToPosition(GlobalVars.lastClickedPosition); //This scroll a little inside the list to the last cached element
           }
           catch (Exception e){}

           // Rebinds only when a player and its connection already exist and this activity is not
           // bound yet. callServiceReady is cleared first so the rebind does not fire
           // OnAudioServiceReady, which would run processAudios and rebuild the queue.
           // shouldUnbind is set only when bindService succeeds, so onPause unbinds only a real
           // binding.
           if (AudioPlayer.getInstance() !=null && AudioPlayer.getInstance().mConnection !=null){
               if (!AudioPlayer.shouldUnbind){
                   AudioPlayer.getInstance().setOnServiceReady(audioCallbacks);
                   AudioPlayer.callServiceReady=false; //Rebind without notifying that the service is ready
                   if (bindService(AudioPlayer.createIntent(this), AudioPlayer.getInstance().mConnection, Context.BIND_AUTO_CREATE))
                       AudioPlayer.shouldUnbind=true;
               }
           }
           // Syncs the play, pause and stop buttons with the player's static flags, since playback
           // may have changed while this screen was hidden.
           refreshPlayerState();
           //We need to do this here when we are coming back
           if (GlobalVars.idxNavigated > -1 && !GlobalVars.viewType.equals("")) {
               // A navigated index above -1 together with a non-empty view type means the user was
               // browsing songs, so the viewer for that index is reopened. AsyncStartDownloads
               // resets both values, so returning from the downloads screen lands on the list
               // instead.
               AdsProvider.AttemptToShowInterstitial();
               gotoViewer(cantosProvider.audiosList.get(GlobalVars.idxNavigated), GlobalVars.viewType);
           } else {
               AdsProvider.getInstance(this);
               AdsProvider.AttemptToShowInterstitial();
               // Per-session startup work runs only on the first resume after launch, because
               // isAppJustOpened is cleared at the end of this block.
               if (GlobalVars.isAppJustOpened) {
                   //We should Consult our media ad here, but just the first time our app is opened
                   if (Utilities.getInstance(getApplicationContext()).IsWifiConnected() || Utilities.getInstance(getApplicationContext()).IsMobileConnected()) {
                       //Ads are only consulted once per day
                       //Here we validate the last time we accessed to the ads and if is a day in the past, then we acknowledge we can consult for new ones
                       Date lastConsultedAd = UtilitiesSettings.getInstance(this).getLastConsultedAdDate();
                       // The last consult date is also rewritten whenever an ad dialog is
                       // dismissed, so dismissing an ad also counts as today's consult.
                       Calendar sourceCal = Calendar.getInstance();
                       sourceCal.setTime(lastConsultedAd);

                       // The day of year and the year are compared, so the same calendar day of
                       // another year counts as another day.
                       if (sourceCal.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR) || sourceCal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
                           // Passes the hidden-ids CSV so ads the user chose to hide can be left
                           // out. The banner consult follows, and the date is stamped only after
                           // both are started, not after they finish.
                           utilitiesProvider.ConsultMickeCastAd(UtilitiesSettings.getInstance(this).getHiddenIdsCSV());
                           utilitiesProvider.ConsultBannerMickeCastAd();
                           UtilitiesSettings.getInstance(this).setLastConsultedAdDate(Calendar.getInstance().getTime());
                       }
                   }
                    // Both calls run even without a network connection; only the ad consult above
                    // depends on connectivity.
                    Utilities.getAdvertisingIdAsync(this); //We update our user Ad ID
                   Utilities.getInstance(this).setupInitialGlobals();  //here we set the globals we need for this session
                   GlobalVars.isAppJustOpened = false;
               }
           }
       }

        // The superclass resume runs after all of the above, including any activity the viewer
        // branches start.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the app hidden so the AudioInternetNeeded broadcast will not try to show a dialog
        // while the screen is away.
        GlobalVars.isAppVisible=false;
        // Unbinds only if this activity bound the service. Exceptions such as a connection already
        // unbound are printed, not thrown. The flag is reset either way so onResume can bind
        // again.
        if (AudioPlayer.getInstance() !=null && AudioPlayer.shouldUnbind){
            try {
                unbindService(AudioPlayer.getInstance().mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AudioPlayer.shouldUnbind=false;
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The search item and its view are kept in fields because the numpad button later changes
        // the input type and expands this same item.
        myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain tap on search returns to text input. If the numpad button triggered the
                // expansion, the numeric type it set is kept.
                if (!clickingNumpad){
                    searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                clickingNumpad=false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-empty submit opens the first displayed result in the default viewer. An
                // empty submit only clears the saved search text. Returning false lets SearchView
                // carry out its default submit handling.
                if (!query.equals("")) {
                    if (displayedList !=null && displayedList.size()>0){
                        gotoViewer(displayedList.get(0), AppSettings.getInstance(MainActivity.this).getDefaultViewerType());
                    }
                    else{
                        Utilities.showToast(MainActivity.this, R.string.no_results_search, Toast.LENGTH_SHORT);
                    }
                }
                else
                    GlobalVars.searchText="";
                return false;
            }
            @Override
            public boolean onQueryTextChange(String searchWord) {
                // Every keystroke runs liveSearch and replaces the adapter. displayedList has just
                // been set by populateList, so the size check is safe. Clearing the text restores
                // the full catalog and forgets the saved search.
                if (searchWord.length() != 0) {
                    GlobalVars.searchText=searchWord;
                    populateList(cantosProvider.liveSearch(searchWord));
                    if (displayedList.size()<=0){
                        Utilities.showToast(MainActivity.this, R.string.no_results_search, Toast.LENGTH_SHORT);
                    }
                } else {
                    populateList(cantosProvider.audiosList);
                    GlobalVars.searchText="";
                }
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {   //If the user takes out the search
            @Override
            public boolean onClose() {      //Show the whole audios list again, and forget any search
                // Closing the search restores the whole catalog and clears the saved text, so
                // onResume will not reapply an old filter.
                populateList(cantosProvider.audiosList);
                GlobalVars.searchText="";
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer item is handled here. The drawer is closed after every branch, including
        // those that start another activity.
        switch (id) {
            case R.id.nav_calificar:
                final String appName = getPackageName();
                try {
                    // The store app's market URI is tried first. If no activity can handle it,
                    // ActivityNotFoundException leads to the store's web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + appName)));
                }
                break;
            case R.id.nav_share:
                try {
                    // A plain-text share sent through a chooser. Any failure, such as no app able
                    // to receive the share, becomes a toast.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title_text));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_recomendation_text) + "\n\nhttps://play.google.com/store/apps/details?id=com.velvovia.himnarioadventistainfantil\n\n");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_option_text)));
                }
                catch (Exception e){
                    Utilities.showToast(this, R.string.cannot_share_device_msg, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.descarga_cantados:
                // Shows the progress overlay while a background task builds the download list for
                // every song. The task's onPostExecute hides the overlay and opens the downloads
                // screen.
                layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.VISIBLE);
                AsyncStartDownloads asyncDwns = new AsyncStartDownloads();
                asyncDwns.execute(id);
            break;

            case R.id.configuraciones:
                startActivity(new Intent(this.getApplicationContext(), ConfigurationsViewActivity.class));
                break;
            case R.id.nav_support:
                try {
                    String appPack=getPackageName();
                    String appVersion = getPackageManager().getPackageInfo(appPack, 0).versionName;
                    // The mail body starts with the device manufacturer, model, SDK level and this
                    // app's versionName, then the localized text. If getPackageInfo fails or no
                    // mail app is found, the shared catch shows a toast.
                    String mailContent="Manufacturer: "+Build.MANUFACTURER + " \n Model: " + Build.MODEL + " \n Version: "+ Build.VERSION.SDK_INT+" \n Release: "+appVersion+"\n\n"+getString(R.string.support_mail_body);
                    Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"soporte@hymnal-apps.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_title));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailContent);

                    startActivity(Intent.createChooser(emailIntent, ""));
                } catch (Exception e) {
                    Utilities.showToast(this, getString(R.string.error_on_support), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.nav_todos:
                // Shows the full catalog again; this also resets displayedList, which changes what
                // the play buttons will queue.
                populateList(cantosProvider.audiosList);
                break;
            case R.id.nav_sing_excercise:
                // The playlist and favorites are stored as CSV id lists in AppSettings and turned
                // back into Audio items by the provider. An empty result keeps the current list
                // and only shows a toast.
                ArrayList<Audio> playlistAudios =cantosProvider.LoadFavoritesByCSV(AppSettings.getInstance(this).getPlaylistCSV());
                if (playlistAudios.size()>0){
                    populateList(playlistAudios);
                }
                else{
                    Utilities.showToast(this, R.string.still_no_elements_sing_excercise, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.nav_favoritos:
                ArrayList<Audio> favoriteAudios =cantosProvider.LoadFavoritesByCSV(AppSettings.getInstance(this).getFavoriteCSVList());
                if (favoriteAudios.size()>0){
                    populateList(favoriteAudios);
                }
                else{
                    Utilities.showToast(this, R.string.still_no_favorites_in_list_msg, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.nav_privacy:
                try {
                    // Opens the privacy page in a browser; with no browser installed the catch
                    // shows a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.hymnal-apps.example/politica-de-privacidad-apps")));
                } catch (Exception e) {
                    Utilities.showToast(this,R.string.no_browser, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.nav_acercade:
                startActivity(new Intent(this.getApplicationContext(), AcercaDe.class));
                break;

            case R.id.fbPage:
                try {
                    //Open the page in the Facebook app if it is installed
                    getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // getPackageInfo throws when the native app package is missing, which sends
                    // control to the catch. The catch opens the web page, and only if no browser
                    // exists does it show a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000")));
                } catch (Exception e) {
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/hymnalapps")));
                    }
                    catch (Exception a){
                        Utilities.showToast(this, getString(R.string.install_browser), Toast.LENGTH_LONG);
                    }
                }
                break;
            case R.id.donaciones:

                startActivity(new Intent(this.getApplicationContext(), Donaciones.class));
                break;
        }
        // Closed for every selection, so the drawer is never left open over a screen the item
        // started.
        layoutBinding.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The catalog is loaded here, after onCreate has built the views. The whole body sits in
        // one try, so any failure is logged to Crashlytics and shown as a toast, and the
        // superclass call below still runs.
        try {
            Gson gsonObj = new Gson();
            // The asset is parsed as a JSONArray, turned back into text, and read by Gson with a
            // TypeToken. The TypeToken is needed because the generic list type is erased at
            // runtime.
            JSONArray jsonArray = new JSONArray(Utilities.getInstance(getApplicationContext()).getJsonStringFromAsset(loadedLanguaje + "/CantosTitulosFull.json"));
            Type listType = new TypeToken<ArrayList<Audio>>(){}.getType();
            cantosProvider.audiosList = gsonObj.fromJson(jsonArray.toString(), listType);

            //This operation should be done after the app has already loaded
            AsyncInitialOperations initialOperations = new AsyncInitialOperations();
            // Runs the version-gated cache and banner cleanup off the main thread, so startup is
            // not held up by file deletion.
            initialOperations.execute();

            //initial population of list
            populateList(cantosProvider.audiosList);

            try {
                // The local donations check runs only when the subscription manager reports a
                // connection. Any exception is logged without stopping startup.
                SubscriptionManager acc = new SubscriptionManager(this);
                //Check the local donations only when the manager is connected
                if (acc.isConnected)
                    acc.hasActiveLocalDonations();
            }
            catch (Exception e){
                Crashlytics.logException(e);
            }

            // Sets the preference name the shared himnario utilities read through GlobalsHimnarios
            // for this app.
            GlobalsHimnarios.VIEWER_PREFERENCE="HAIPreference";
            // First-run storage check. The flag is cleared right after the task starts, not when
            // it finishes, so an interrupted first run is not retried.
            if (AppSettings.getInstance(this).isFirstTimeApp()){
                AsyncInitialStorageCheck storageCheck = new AsyncInitialStorageCheck();
                storageCheck.execute();
                AppSettings.getInstance(this).setFirstTimeApp(false);
            }

            //Handle the extras of a push message
            try {
                // Handles data keys from a push message. promoApp also needs "link" and
                // "linkType"; the list [link, linkType] is handed to a confirm dialog whose answer
                // comes back to OnDialogContinue as "CloudMessageCallback". A missing extra makes
                // toString throw, which the catch below logs.
                if (getIntent().getExtras() != null) {
                    for (String key : getIntent().getExtras().keySet()) {
                        switch (key) {
                            case "promoApp":
                                ArrayList<String> cloudTransList = new ArrayList<String>();
                                String cloudUrl = getIntent().getExtras().get("link").toString();
                                String cloudType = getIntent().getExtras().get("linkType").toString();
                                cloudTransList.add(cloudUrl);
                                cloudTransList.add(cloudType);
                                Utilities.getInstance(this, this).showConfirmDialog(getString(R.string.invitations_confirm_title), getIntent().getExtras().get(key).toString(), "CloudMessageCallback", this, cloudTransList);
                                break;

                            case "news":  //Showing news here
                                Utilities.getInstance(this).showMessage(this, getString(R.string.newa_title), getIntent().getExtras().get(key).toString());
                                break;

                            case "CantoNum":
                                String numCanto = getIntent().getExtras().get(key).toString();
                                // The extra is a 1-based song number given as text, for example
                                // "5", which displayCantoViewer turns into list position 4.
                                displayCantoViewer(numCanto);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.setString("onPushMessage", e.getLocalizedMessage());
                Crashlytics.logException(e);
            }

            // Hands this activity to the provider. This happens only after the catalog is set and
            // the list populated.
            cantosProvider.mainActivityInstance = this;
            refreshPlayerState();
            // Asks for storage permission with explanatory texts. The "STORAGE_PERMISSION"
            // callback name routes the dialog result to OnDialogContinue, which repeats the check
            // with the final flag set to true.
            Utilities.getInstance(this, this).isStoragePermisionGranted(getString(R.string.permission_title_txt), getString(R.string.storage_permission_message_request_txt), "STORAGE_PERMISSION", this, null, false);
        }
        catch (Exception e){
            Crashlytics.setString("onPostCreateMain", e.getLocalizedMessage());
            Crashlytics.logException(e);
            Utilities.showToast(this, getString(R.string.error_on_startup_msg) + e.getMessage(), Toast.LENGTH_SHORT);
        }
        super.onPostCreate(savedInstanceState);
    }

    private void displayCantoViewer(String cantoNum){
        // A non-numeric number makes parseInt throw, and a number past the catalog size makes get
        // throw. Both reach the catch in onPostCreate, the only caller.
        Audio cantoConsulted=cantosProvider.audiosList.get(Integer.parseInt(cantoNum) - 1);
        Audio completeAudio=new Audio();  //Instantiate our main object

        //Get the full Audio song
        JsonObject jsonSource=new JsonParser().parse(Utilities.getInstance(this).getJsonStringFromAsset(loadedLanguaje+"/"+cantoConsulted.getNumero()+".json")).getAsJsonObject();
        // The per-song JSON is an object whose values are each read as an Audio. The loop keeps
        // the value of the last entry, so a file with one top-level key gives that single song.
        Gson gsonObj = new Gson();
        for (Map.Entry<String, JsonElement> entry : jsonSource.entrySet()) {
            completeAudio=  gsonObj.fromJson(entry.getValue(), Audio.class);
        }

        // Opens the song only when the saved default viewer type is "MickecastViewer"; for any
        // other type nothing is started.
        if (AppSettings.getInstance(this).getDefaultViewerType().equals("MickecastViewer")){
            Intent mickeCastIntent = new Intent(this,TextSlideViewActivity.class);
            mickeCastIntent.putExtra("objPassed", completeAudio);
            startActivity(mickeCastIntent);
        }
    }

    /**
     * First-run storage task. It renames an "esCantado/" folder to "Cantado/" under the saved
     * storage location and download directory when the old folder exists. The rename result is not
     * checked.
     */
    private class AsyncInitialStorageCheck extends AsyncTask<String, Integer, String> {
        SubscriptionManager SubsManager;
        @Override
        protected String doInBackground(String... params) {
            // Created on the background thread and kept in a field so onPostExecute can read its
            // connection state afterwards.
            SubsManager =new SubscriptionManager(MainActivity.this);
            String oldCantadosPath = AppSettings.getInstance(MainActivity.this).getDefaultCantadoStorageLocation() + getString(R.string.APP_DOWNLOAD_DIR) + "esCantado/";
           File oldPath = new File(oldCantadosPath);
            if (oldPath.isDirectory()){
                File newPath = new File(AppSettings.getInstance(MainActivity.this).getDefaultCantadoStorageLocation() + getString(R.string.APP_DOWNLOAD_DIR) + "Cantado/");
                oldPath.renameTo(newPath);
            }

            try {//An initial delay
                // Resets the stored subscription state to inactive with an expiry of now, then
                // waits five seconds before returning. Both the interruption and any other
                // exception are ignored.
                UtilitiesSettings.getInstance(MainActivity.this).setActiveSubscription(false);
                UtilitiesSettings.getInstance(MainActivity.this).setSubscriptionExpDate(Calendar.getInstance().getTime());
                Thread.sleep(5000);
            }
            catch(InterruptedException e)
            {
            }
            catch (Exception e){

            }
            return "DONE!";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (SubsManager.isConnected) {
                }
            }
            catch (Exception e){

            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes this activity to the ads singleton again after a configuration change such as
        // rotation.
        AdsProvider.getInstance(this);
    }

    /**
     * Startup cleanup task: it clears the app cache and deletes banners, each gated by the version
     * string passed to Utilities. Any failure is swallowed so startup continues.
     */
    private class AsyncInitialOperations extends AsyncTask<Object, Integer, String> {
        @Override
        protected String doInBackground(Object... objects) {
            try{
                Utilities.clearApplicationCacheOnNewVersion(MainActivity.this, "2.0.2", false);
                Utilities.deleteBannersOnNewVersion(MainActivity.this, "2.0.2", true);
            } catch (Exception e) {

            }
            return "COMPLETE!";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Required by ICallBacks; this screen does nothing when a JSON download or media consult
     * finishes.
     */
    public void OnJsonDownloadCompleted(String urlRequest, String jsonResult){

    }


    public void OnMediaConsultCompleted(String consultType){

    }

    /**
     * Dialog results arrive here. A non-null list that is empty, or whose last element is
     * "Cancelled", ends the call. For example ["<url>", "web", "Cancelled"] returns at once, while
     * ["<url>", "web"] opens the URL.
     */
    public void  OnDialogContinue(String callback, ArrayList<String> parameters){
        if (parameters !=null){
            //If there are no parameters or the current operations were cancelled, nothing is done
            if (parameters.size()==0 || parameters.get(parameters.size()-1).equals("Cancelled")){
                return;
            }
        }

        // Push promotion result. Element 0 is a URL or package name and element 1 its type: "web"
        // opens the URL in a browser, and "app" opens the store page, falling back to the web
        // store. Any other type, or a list with fewer than two elements, does nothing.
        if (callback.equals("CloudMessageCallback")){
            try {
                String accesUrl="";
                if (parameters.size()>1){
                    String accessType=parameters.get(1);
                    switch(accessType){
                        case "web":
                            accesUrl=parameters.get(0);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accesUrl)));
                            break;
                        case "app":
                            String appName = parameters.get(0);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "http://play.google.com/store/apps/details?id=" + appName)));
                            }
                            break;
                    }
                }
            }
            catch (Exception e){
                Crashlytics.logException(e);
            }
        }
        else if (callback.equals("STORAGE_PERMISSION")){
            // Storage permission follow-up: the check is repeated with no dialog texts and the
            // final flag set to true.
            Utilities.getInstance(this, this).isStoragePermisionGranted(null, null, null, this, null, true);
        }
    }

    @Override
    public void OnElementSelected(Integer currentId) {

    }

    @Override
    public void OnElementUnselected(Integer currentId) {

    }



    /**
     * Click handler shared by the floating buttons, chosen by view id.
     */
    public void onFloatingMenu(View v) {
        long startNanos= System.nanoTime();
        switch (v.getId()) {
            case R.id.bttGoToViewer:
                // Opens the viewer for the song the player reports as playing, mapping its index
                // straight into audiosList. With no playing audio it shows a hint toast.
                if (AudioPlayer.getInstance() !=null && AudioPlayer.getInstance().GetPlayingAudio() !=null){
                    Audio currentAudio=cantosProvider.audiosList.get(AudioPlayer.getInstance().GetPlayingAudio().getIndex());
                    gotoViewer(currentAudio, AppSettings.getInstance(this).getDefaultViewerType());
                }
                else{
                    Utilities.showToast(this, R.string.full_screen_first_play_msg, Toast.LENGTH_LONG);
                }
                break;
            case R.id.bttNumPad:
                // The flag is set before expanding so the search click listener keeps the numeric
                // type set here. The keyboard is toggled only when the search view is already
                // open.
                clickingNumpad=true;
                if (!searchView.isIconified()) {
                    showKeyboard();
                }
                searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
                myActionMenuItem.expandActionView();
                break;
            case R.id.bttSequentialSearchPlay:
            case R.id.bttRandomSearchPlay:
                // The pressed button is remembered first because processAudios may run later. With
                // no player yet, one is created and bound with callServiceReady true, so
                // OnAudioServiceReady starts processAudios once bound. With an existing player the
                // queue is handled at once.
                floatingId=v.getId();

                if (AudioPlayer.getInstance() ==null){
                    AudioPlayer.getInstance(this).setOnServiceReady(audioCallbacks);
                    AudioPlayer.callServiceReady=true;
                    if (bindService(AudioPlayer.createIntent(this), AudioPlayer.getInstance().mConnection, Context.BIND_AUTO_CREATE))
                        AudioPlayer.shouldUnbind=true;
                }
                else{
                    processAudios();
                }


                break;
            case R.id.bttStopAudio:
                // Stop resets both play icons, hides the stop button and closes the player
                // service. Without a player it does nothing.
                if (AudioPlayer.getInstance() !=null){
                    layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
                    layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                    layoutBinding.appBarMain.bttStopAudio.setVisibility(View.GONE);
                    AudioPlayer.getInstance().closeService();
                }
                break;
        }
    }

    /**
     * Loads the full song from its own JSON asset, like displayCantoViewer, and starts the viewer
     * chosen by cantosViewerType. Only "MickecastViewer" opens anything. A missing or malformed
     * asset leads to a toast and a Crashlytics log that names the song title.
     */
    public void gotoViewer(Audio parameter, String cantosViewerType){
        try {
            Audio completeAudio=new Audio();  //Instantiate our main object and get it from the JSON file

            JsonObject jsonSource=new JsonParser().parse(Utilities.getInstance(this).getJsonStringFromAsset(loadedLanguaje+"/"+parameter.getNumero()+".json")).getAsJsonObject();

            Gson gsonObj = new Gson();
            for (Map.Entry<String, JsonElement> entry : jsonSource.entrySet()) {
                completeAudio= gsonObj.fromJson(entry.getValue(), Audio.class);
            }
            switch (cantosViewerType){

                case "MickecastViewer":
                    Intent mickeCastIntent = new Intent(this,TextSlideViewActivity.class);
                    mickeCastIntent.putExtra("objPassed", completeAudio);
                    startActivity(mickeCastIntent);
                    break;
            }
        }
        catch (Exception e){
            Utilities.showToast(this,"Un error ocurri\u00f3, reinicie la app y si el problema persiste por favor informe a soporte", Toast.LENGTH_LONG);
            Crashlytics.setString("himnoConsulted", parameter.getTitulo());
            Crashlytics.logException(e);
        }
    }

    /**
     * Bridge from the player service to this screen: the service-ready signal starts queue
     * processing, and each broadcast value updates the buttons, the progress overlay and the
     * shared play flags.
     */
    private IAudioCallbacks audioCallbacks = new IAudioCallbacks() {
        @Override
        public void OnAudioServiceReady() {
            processAudios();
        }

        @Override
        public void OnAudioBroadcast(String value) {
            switch(value){
                // Playback started: the active mode's button shows pause, stop becomes visible,
                // and the loading overlay set by processAudios is hidden.
                case "AudioReady":
                    if (AudioPlayer.isRandomPlaying)
                        layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(android.R.drawable.ic_media_pause);

                    if (AudioPlayer.isSeqPlaying)
                        layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(android.R.drawable.ic_media_pause);

                    if (AudioPlayer.isPlaying)
                        layoutBinding.appBarMain.bttStopAudio.setVisibility(View.VISIBLE);

                    layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.GONE);
                    Utilities.showToast(MainActivity.this, R.string.playing_msg, Toast.LENGTH_SHORT);
                    break;
                // The audio could not be played: every button and overlay is reset and all three
                // play flags are cleared, so the next press builds a new queue.
                case "AudioError":
                    Utilities.showToast(MainActivity.this, R.string.audio_no_longer_available_msg, Toast.LENGTH_LONG);
                    layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                    layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
                    layoutBinding.appBarMain.bttStopAudio.setVisibility(View.GONE);
                    layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.GONE);
                    AudioPlayer.isSeqPlaying =false;
                    AudioPlayer.isPlaying =false;
                    AudioPlayer.isRandomPlaying =false;
                    break;
                // One track ended: the icons reset and isPlaying is cleared, while the mode flags
                // stay set. When the queue still has items, the overlay is shown again while the
                // next one loads.
                case "AudioFinish":
                    layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                    layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
                    layoutBinding.appBarMain.bttStopAudio.setVisibility(View.GONE);
                    if (AudioPlayer.playingQueue)
                        layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.VISIBLE);
                    AudioPlayer.isPlaying =false;
                    break;
                // Streaming needs a connection: the UI and flags are reset as on error. The
                // explanatory dialog is shown only while this screen is visible, as tracked
                // through onResume and onPause.
                case "AudioInternetNeeded":
                    layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                    layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
                    layoutBinding.appBarMain.bttStopAudio.setVisibility(View.GONE);
                    layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.GONE);
                    AudioPlayer.isPlaying =false;
                    AudioPlayer.isRandomPlaying =false;
                    AudioPlayer.isSeqPlaying =false;

                    if (GlobalVars.isAppVisible)
                        Utilities.getInstance(MainActivity.this).showMessage(MainActivity.this, getString(R.string.wifi_needed_txt), getString(R.string.continuos_play_need_wifi_msg));

                    break;

                // The service asks to be released. The unbind clears shouldUnbind so onPause does
                // not unbind a second time; a failure is only printed.
                case "UNBIND":
                    try{
                        unbindService(AudioPlayer.getInstance().mConnection);
                        AudioPlayer.shouldUnbind=false;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }

        }

        @Override
        public Context getCurrentContext() {
            return MainActivity.this;
        }
    };

    /**
     * Shows a full-screen ad dialog only if an ad was given and the activity is not finishing. The
     * description is wrapped in a minimal HTML page for the WebView, and the three buttons run the
     * ad's action, close the dialog, or hide this ad for good.
     */
    public void showMickeCastAd (MickeCastAd adToShow){
        if (adToShow !=null && !isFinishing()){
            final Dialog dialog = new Dialog(this, R.style.Dialog);
            dialog.setContentView(R.layout.mickecast_ads_layout);
            dialog.setTitle(adToShow.getAdTitle());

            try {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            catch (Exception e){

            }

            WebView adDescription = (WebView) dialog.findViewById(R.id.adContent);
            String htmlContent="<html><body>"+adToShow.getAdDescription()+"</body></html>";
            adDescription.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

            Button adActionBttn = (Button)dialog.findViewById(R.id.bttActionAd);
            adActionBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // "web" opens the action text as a URL, "app" treats it as a package name
                        // for the store, and both need Wi-Fi or mobile data. "Activity" resolves a
                        // class inside this package, for example "AcercaDe" becomes
                        // "<package>.AcercaDe". Any failure closes the dialog and shows a toast.
                        switch(adToShow.getActionMode()){
                            case "web":
                                if (Utilities.getInstance(MainActivity.this).IsWifiConnected() || Utilities.getInstance(MainActivity.this).IsMobileConnected()) {
                                    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(adToShow.getActionBtt()));
                                    startActivity(link);
                                }
                                else{
                                    Utilities.showToast(MainActivity.this, R.string.internet_conn_needed_msg, Toast.LENGTH_SHORT);
                                }
                                break;

                            case "app":
                                if (Utilities.getInstance(MainActivity.this).IsWifiConnected() || Utilities.getInstance(MainActivity.this).IsMobileConnected()) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + adToShow.getActionBtt())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                "http://play.google.com/store/apps/details?id=" + adToShow.getActionBtt())));
                                    }
                                }
                                else{
                                    Utilities.showToast(MainActivity.this, R.string.internet_conn_needed_msg, Toast.LENGTH_SHORT);
                                }
                                break;

                            case "Activity":
                                if (adToShow.getActionBtt() !=null){
                                    Class targetActivity = null;
                                    try{
                                        String className = MainActivity.this.getApplicationContext().getPackageName() +"."+adToShow.getActionBtt();
                                        // A class name that does not exist is printed and ignored,
                                        // so the dialog stays open.
                                        targetActivity = Class.forName(className);
                                        Intent activityPageIntent = new Intent(MainActivity.this,targetActivity);
                                        startActivity(activityPageIntent);
                                    }
                                    catch (ClassNotFoundException e){
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                    catch (Exception e)  {
                        if (!isFinishing() && dialog!=null){
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                        Crashlytics.setString("getJsonStringFromAsset", e.getLocalizedMessage());
                        Crashlytics.logException(e);
                        Utilities.showToast(MainActivity.this, R.string.error_occurred_addetails_text, Toast.LENGTH_SHORT);
                    }
                }
            });

            Button closeAdBttn = (Button) dialog.findViewById(R.id.bttCloseAd);
            closeAdBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed only while the activity is alive and the dialog is showing, so
                    // closing never runs against a window that is being torn down.
                    if (!isFinishing())
                        if (dialog!=null)
                            if (dialog.isShowing())
                                dialog.dismiss();
                }
            });

            Button hideAdBttn = (Button)dialog.findViewById(R.id.bttHideAd);
            hideAdBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String currentHiddenAds = UtilitiesSettings.getInstance(getApplicationContext()).getHiddenIdsCSV();
                        // The CSV keeps a comma before and after every id, so contains(",id,")
                        // matches whole ids only. For example, hiding 7 on an empty list gives
                        // ",7,", and then hiding 17 gives ",7,17,". A check for 7 matches ",7,"
                        // and not the "17". An id already hidden leaves the dialog open.
                        if (!currentHiddenAds.contains("," + adToShow.getIdAd() + ",")) { //If it hasn't been already refused
                            if (currentHiddenAds.equals("")){ //If my ad CSV is empty, initialize it with first comma
                                currentHiddenAds = ",";
                                currentHiddenAds += adToShow.getIdAd() + ",";
                            }
                            else
                                currentHiddenAds += adToShow.getIdAd() + ",";

                            //Whatever the path taken, we will add the current selected ad into the hidden CSV
                            UtilitiesSettings.getInstance(getApplicationContext()).setHiddenIdsCSV(currentHiddenAds);
                            if (!isFinishing())
                                if (dialog!=null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Any dismissal, by any button, stamps the last consult date. This is the same value
            // onResume compares to decide whether ads are consulted again today.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UtilitiesSettings.getInstance(MainActivity.this).setLastConsultedAdDate(Calendar.getInstance().getTime());
                }
            });

            dialog.show();
        }
    }


    /**
     * Toggling shows the keyboard when it is hidden and hides it when it is shown.
     */
    private void showKeyboard() {
        // Only when a view has focus
        View view = this.getCurrentFocus();
        // toggleSoftInputFromWindow shows the keyboard when it is hidden and hides it when it is
        // shown. The numpad button calls this only when the search view is already open.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Requests the Firebase instance id and shows its token in a toast. A failed task is logged
     * with a warning, and an exception while starting the request is shown as a toast.
     */
    private void checkFCMid(){
        try {
            //Check the token generated
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("Tag", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            // The token is shown as a short toast on the main thread, where the
                            // completion listener runs.
                            Toast.makeText(MainActivity.this, token, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        catch (Exception t) {
           Utilities.showToast(this, t.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Rebuilds the button icons from the static player flags, and only when a player exists and
     * isPlaying is set. The mode shows pause only while the media player is really playing, so a
     * paused queue shows both play icons.
     */
    private void refreshPlayerState(){
        if (AudioPlayer.getInstance() !=null && AudioPlayer.isPlaying) {
            // Random mode is checked before sequential. If both flags were ever set, the random
            // button wins.
            if (AudioPlayer.isRandomPlaying && AudioPlayer.getInstance().mediaPlayer != null && AudioPlayer.getInstance().mediaPlayer.isPlaying()) {
                layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(android.R.drawable.ic_media_pause);
                layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
            }
            else if (AudioPlayer.isSeqPlaying && AudioPlayer.getInstance().mediaPlayer != null && AudioPlayer.getInstance().mediaPlayer.isPlaying()) {
                layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(android.R.drawable.ic_media_pause);
            }
            else{
                layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
            }

            // Stop visibility follows the static isPlaying flag, the same flag that let this block
            // run.
            if (AudioPlayer.isPlaying)
                layoutBinding.appBarMain.bttStopAudio.setVisibility(View.VISIBLE);
            else
                layoutBinding.appBarMain.bttStopAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Builds or toggles the playback queue from displayedList. Pressing the button of the mode
     * already playing pauses or resumes. Otherwise each displayed song becomes a player item with
     * a local path if downloaded, else a non-empty remote URL, else only its title, id and index.
     * The queue then replaces whatever was playing.
     */
    private void processAudios(){
        long startNanos=System.nanoTime();
        // The saved audio type picks which file variant's paths are used, both locally and online.
        String pathType = AppSettings.getInstance(MainActivity.this).getDefaultAudioType();

        ArrayList<org.velvovia.himnarioutilities.Audio> currentAudios = new ArrayList<>();
        org.velvovia.himnarioutilities.Audio playerAudio = new org.velvovia.himnarioutilities.Audio();
        //1. Get Sequential Playing
        if (floatingId == R.id.bttSequentialSearchPlay){
            if (displayedList !=null && displayedList.size()>0){
                if (AudioPlayer.getInstance() !=null){
                    // Same mode already active: the media player's state decides between pause and
                    // resume, and the button icon follows.
                    if (AudioPlayer.isPlaying && AudioPlayer.isSeqPlaying){
                        if (AudioPlayer.getInstance().mediaPlayer.isPlaying()){
                            AudioPlayer.getInstance().onPause();
                            layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(android.R.drawable.ic_media_play);
                        }
                        else{
                            if (AudioPlayer.getInstance() !=null)
                                AudioPlayer.getInstance().onPlay();
                            layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(android.R.drawable.ic_media_pause);
                        }
                    }
                    else{
                        // The loading overlay stays until the AudioReady or AudioError broadcast
                        // hides it.
                        layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.VISIBLE);
                        for (Audio displayedAudio : displayedList) {
                            playerAudio = new org.velvovia.himnarioutilities.Audio();
                            if (displayedAudio.isDownloaded(getApplicationContext(), pathType)){
                                playerAudio.setLocaPath(displayedAudio.getStoredAudioPath(getApplicationContext(), pathType));  //Then we don't need to download it from the web
                                playerAudio.setExpectedLocalPath(displayedAudio.getExpectedStoredAudioPath(getApplicationContext(), pathType));
                            }
                            else if (displayedAudio.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(), pathType) !=null && !displayedAudio.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(), pathType).equals(""))  {
                                playerAudio.setRemoteUrl(displayedAudio.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(), pathType));
                                playerAudio.setExpectedLocalPath(displayedAudio.getExpectedStoredAudioPath(getApplicationContext(), pathType));
                            }

                            playerAudio.setAudioTitle(displayedAudio.getTituloAlone());
                            playerAudio.setIndentifier(displayedAudio.getNumero());
                            // The index is the song number minus one, for example "23" becomes 22.
                            // That is the audiosList position that onResume and the viewer button
                            // use to find the playing song. A non-numeric number makes parseInt
                            // throw.
                            playerAudio.setIndex(Integer.parseInt(displayedAudio.getNumero())-1);
                            currentAudios.add(playerAudio);
                        }

                        //Return list order to sequential, and reset our random list
                        AudioPlayer.getInstance().onStop();
                        // The current queue is stopped just before this, so the old and new queues
                        // never play together. The mode flags are set before the queue starts, so
                        // the first AudioReady broadcast sees the right mode.
                        layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(R.drawable.random_play_icon);
                        layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(android.R.drawable.ic_media_pause);
                        AudioPlayer.isSeqPlaying =true;
                        AudioPlayer.isRandomPlaying =false;
                        AudioPlayer.getInstance().SetAudiosQueue(currentAudios); //Create the Ordered List of audios
                        AudioPlayer.getInstance().StartPlayingQueue();
                    }
                }
                else
                    Utilities.showToast(MainActivity.this, getString(R.string.not_init_player), Toast.LENGTH_SHORT);
            }
            else{
                Utilities.showToast(MainActivity.this, R.string.search_first_text, Toast.LENGTH_SHORT);
            }
        }

        //2. Random playing of the displayed items
        else if (floatingId == R.id.bttRandomSearchPlay){
            // Random mode follows the same checks as sequential and builds items in the same way;
            // only the order of the queue differs.
            if (displayedList !=null && displayedList.size()>0){
                if (AudioPlayer.getInstance() !=null){
                    if (AudioPlayer.isPlaying && AudioPlayer.isRandomPlaying){
                        if (AudioPlayer.getInstance().mediaPlayer.isPlaying()){
                            AudioPlayer.getInstance().onPause();
                            layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(android.R.drawable.ic_media_play);
                        }
                        else{
                            if (AudioPlayer.getInstance() !=null)
                                AudioPlayer.getInstance().onPlay();
                            layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(android.R.drawable.ic_media_pause);
                        }
                    }
                    else{
                        layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.VISIBLE);
                        for (Audio displayedAudio : displayedList) {
                            playerAudio = new org.velvovia.himnarioutilities.Audio();
                            if (displayedAudio.isDownloaded(getApplicationContext(), pathType)){
                                playerAudio.setLocaPath(displayedAudio.getStoredAudioPath(getApplicationContext(), pathType));  //Then we don't need to download it from the web
                                playerAudio.setExpectedLocalPath(displayedAudio.getExpectedStoredAudioPath(getApplicationContext(), pathType));
                            }
                            else if (displayedAudio.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(), pathType) !=null && !displayedAudio.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(), pathType).equals(""))  {
                                playerAudio.setRemoteUrl(displayedAudio.getOnlineAudioPath(UtilitiesSettings.getInstance(getApplicationContext()).getDefaultLanguage(), pathType));
                                playerAudio.setExpectedLocalPath(displayedAudio.getExpectedStoredAudioPath(getApplicationContext(), pathType));
                            }
                            playerAudio.setAudioTitle(displayedAudio.getTituloAlone());
                            playerAudio.setIndentifier(displayedAudio.getNumero());
                            playerAudio.setIndex(Integer.parseInt(displayedAudio.getNumero()) - 1);
                            currentAudios.add(playerAudio);
                        }

                        // The shuffle is seeded with the time taken when this method began, so
                        // each press gives a new order. For example, a displayed list of songs 1,
                        // 2, 3 may be queued as 3, 1, 2.
                        Collections.shuffle(currentAudios, new Random(startNanos));
                        if (AudioPlayer.getInstance() !=null){
                            //Reset our random list
                            AudioPlayer.getInstance().onStop();
                            // Random mode takes the pause icon and sequential is reset, the
                            // reverse of the sequential branch, so only one mode appears active.
                            layoutBinding.appBarMain.bttRandomSearchPlay.setImageResource(android.R.drawable.ic_media_pause);
                            layoutBinding.appBarMain.bttSequentialSearchPlay.setImageResource(R.drawable.seq_play_icon);
                            AudioPlayer.isRandomPlaying =true;
                            AudioPlayer.isSeqPlaying =false;
                            AudioPlayer.getInstance().SetAudiosQueue(currentAudios); //Create the random List of audios
                            AudioPlayer.getInstance().StartPlayingQueue();
                        }
                    }
                }
                else
                    Utilities.showToast(MainActivity.this, getString(R.string.not_init_player), Toast.LENGTH_SHORT);
            }
            else{
                Utilities.showToast(MainActivity.this, R.string.search_first_text, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Request code 70 is the storage permission request. A grant needs no action here, while a
     * denial or an empty result array shows a long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 70:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                else{
                    Utilities.showToast(this, getString(R.string.storage_permission_denied_txt), Toast.LENGTH_LONG);
                }
        }
    }

    /**
     * Builds the download setup on a background thread. The config describes the "Cantado" type
     * with quality file extensions, sizes and preference keys, plus one FileDownload per catalog
     * song. It is placed on the intent that onPostExecute starts.
     */
    private class AsyncStartDownloads extends AsyncTask<Integer, Integer, String> {
        DownloaderConfig confs =new DownloaderConfig();
        final Intent downloadsIntent = new Intent(MainActivity.this.getApplicationContext(), DownloadsViewActivity.class);

        ArrayList<FileDownload> downList= new ArrayList<>();
        FileDownload item;

        @Override
        protected String doInBackground(Integer... params) {
            switch (params[0])
            {
                case R.id.descarga_cantados:
                    // Extensions and sizes come from string resources for three quality levels,
                    // low, medium and high, which the downloads screen presumably uses to label
                    // choices and build file names.
                    confs.setType("Cantado");
                    confs.setActivityTitle(getString(R.string.cantados_titulo));
                    //Quality extensions and sizes
                    confs.setLowQext(getString(R.string.low_quality_ext));
                    confs.setMidQext(getString(R.string.medium_quality_ext));
                    confs.setHighQext(getString(R.string.high_quality_ext));
                    confs.setLowQSize(getString(R.string.low_sing_size));
                    confs.setMidQsize(getString(R.string.med_sing_size));
                    confs.setHighQSize(getString(R.string.high_sing_size));

                    // One entry per catalog song, each a single file named by the song's audio
                    // name, so the download list follows audiosList order.
                    for (Audio audio: cantosProvider.audiosList){
                        item =new FileDownload();
                        item.setDownloadTitle(audio.getTitulo());
                        item.setNumElements(1);
                        item.setFileName(audio.getNombreAudio());
                        downList.add(item);
                    }

                    confs.setStoragePreferenceType("CantadoStorageLocation");
                    confs.setQualityPreferenceType("CantadoQuality");

                    // Clears the navigation state so that coming back from downloads, onResume
                    // shows the list instead of reopening a viewer.
                    GlobalVars.idxNavigated=-1;
                    GlobalVars.viewType="";
                    confs.setDownloadElements(downList);
                    downloadsIntent.putExtra("Configs", confs);
                    break;
            }
            return "DONE!";
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread: it hides the overlay shown when the drawer item was picked
            // and starts the downloads screen with the config built above.
            layoutBinding.appBarMain.mainProgressBarHolder.setVisibility(View.GONE);
            startActivity(downloadsIntent);
            super.onPostExecute(result);
        }
    }
}
