/*
 * Lets the user choose a storage location and a quality on a configuration tab, select elements
 * from the passed configs on a second tab, and then download, delete or count those elements'
 * files. Selected element indices live in idxToDownload, which is filled through the ICallBacks
 * selection methods. DownloadFiles checks connectivity, startDownloadProcess validates the
 * settings, and AsyncDownloadProcess queues one FileDownloader task per missing file, tagged with
 * its element index. The shared downloadListener counts each element once in downloadedCount,
 * whether it completes or fails. When that count reaches the selection size, it either ends the
 * download or starts another round for the indices gathered in idxToRetry. AsyncCountDownloaded
 * runs after every configuration load: it copies configs values into each element, counts what is
 * already present, unlocks or locks the settings, and starts any ids marked for auto-download.
 */
package org.velvovia.himnarioutilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.ICallBacks;
import com.velvovia.advenzutils.StorageProvider;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.crashlytics.android.Crashlytics;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.velvovia.himnarioutilities.databinding.DownloadsViewBinding;

public class DownloadsViewActivity extends LocalizationActivity implements ICallBacks {

    /**
     * View binding for the inflated layout; every view access below goes through it, except the
     * toolbar lookup in onCreate.
     */
    private DownloadsViewBinding layoutBinding;
    /**
     * A non-cancelable dialog with the panel theme, created in onCreate; the toolbar helpers and
     * the end-of-round code dismiss it when it is showing.
     */
    Dialog mOverlayDialog;
    private static final String TAG = DownloadsViewActivity.class.getSimpleName();

    /**
     * Read from the "Configs" intent extra. It supplies the element list, the preference keys, the
     * quality extensions and sizes, and the ids to auto-download. Both the selection indices and
     * the task tags are positions in its getDownloadElements() list.
     */
    private DownloaderConfig configs;
    /**
     * A single listener shared by every queued task. Each callback compares task.getListener()
     * with this field, so only tasks from this activity's queue change state, and
     * pause(downloadListener) stops all of them at once.
     */
    private FileDownloadListener downloadListener;
    /**
     * Element indices in the current round, kept free of duplicates by OnElementSelected. Its size
     * is the progress bar maximum and the count that downloadedCount must reach for a round to
     * end.
     */
    private ArrayList<Integer> idxToDownload = new ArrayList<>();
    /**
     * Indices of elements whose tasks raised an error in the current round; when a retry round
     * starts, this list becomes the new idxToDownload.
     */
    private ArrayList<Integer> idxToRetry = new ArrayList<>();
    /**
     * Number of retry rounds started since the last fresh download. AsyncDownloadProcess resets it
     * to 0 when not retrying. A round that ends with failures stops retrying once this reaches 5.
     */
    private Integer failuresRetry = 0;
    /**
     * Elements accounted for in the current round: ones already present, ones newly completed and
     * ones that failed. It is reset to 0 at the start of each round, so the end-of-round test
     * compares it with idxToDownload.size().
     */
    private int downloadedCount = 0;
    /**
     * Set after a download round is launched and cleared by completeProgressIndicators or a
     * confirmed cancel. It decides what back, cancel, the tab listener and DownloadFiles do.
     */
    private boolean downloading = false;
    /**
     * Set by the error callback and cleared when each round starts; at the end of a round it
     * chooses between retrying and finishing.
     */
    private boolean thereIsFailedDownloads = false;
    /**
     * Set each time the tab listener fires, including switches made by setCurrentTab in code.
     * After that, AsyncCountDownloaded no longer moves to the elements tab on its own.
     */
    private boolean tabChanged = false;
    private Toolbar toolbar;
    /**
     * The first non-null exception message of a round. It is appended to the final failure message
     * and logged, and reset to empty when each round starts.
     */
    private String downloadErrorMessage="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutBinding = DownloadsViewBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Precondition: the launching intent carries a DownloaderConfig under "Configs", because
        // the methods below dereference configs directly.
        configs = (DownloaderConfig) getIntent().getSerializableExtra("Configs");

        // The progress bar and percentage start hidden; startDownloadIndicators shows them and
        // completeProgressIndicators hides them again.
        layoutBinding.mainProgressBarHolder.bringToFront();
        layoutBinding.progressBar.setVisibility(View.GONE);
        layoutBinding.percentajeCompleted.setVisibility(View.GONE);

        mOverlayDialog = new Dialog(DownloadsViewActivity.this,
                android.R.style.Theme_Panel);
        // Made non-cancelable so back presses cannot dismiss it; only the code paths that call
        // dismiss close it.
        mOverlayDialog.setCancelable(false);

        // Each storage radio button keeps its filesystem path in its hint (set in
        // loadGeneralConfigurations). The checked button's hint is therefore saved as the storage
        // location under this config's preference key. The null check covers ids that resolve to
        // no view.
        layoutBinding.storageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                if (radioButton != null) {
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultStorageLocation(radioButton.getHint().toString(), configs.getStoragePreferenceType());
                }

            }
        });

        layoutBinding.qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = findViewById(i);
                // The three quality button ids map to "LQ", "MQ" and "HQ". Any other id saves an
                // empty string, which startDownloadProcess treats as no quality chosen.
                String quality = "";
                if (i == R.id.rbtCalidadBaja) {
                    quality = "LQ";
                } else if (i == R.id.rbtCalidadMedia) {
                    quality = "MQ";
                } else if (i == R.id.rbtCalidadAlta) {
                    quality = "HQ";
                }
                CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultQuality(quality, configs.getQualityPreferenceType());
            }
        });

        //Initialize Tabs
        layoutBinding.tabsContainer.setup();

        //Create tab to Configs
        TabHost.TabSpec spec = layoutBinding.tabsContainer.newTabSpec("tab_configs")
                .setContent(R.id.tabStorages)
                .setIndicator(getString(R.string.config_text));
        // Tab index 0 is the configuration tab and index 1 is the element list. The tab listener
        // and the setCurrentTab(1) calls depend on this order.
        layoutBinding.tabsContainer.addTab(spec);

        //Create tab to Downloads list
        spec = layoutBinding.tabsContainer.newTabSpec("tab_elements")
                .setContent(R.id.tabElementos)
                .setIndicator(getString(R.string.elements_text));
        layoutBinding.tabsContainer.addTab(spec);

        //Set tab changed handler
        layoutBinding.tabsContainer.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Index 0 reloads the configuration, which also recounts downloaded elements.
                // Index 1 builds a new adapter every time, so while a download runs that new list
                // has to be disabled again.
                int cTab = layoutBinding.tabsContainer.getCurrentTab();
                tabChanged = true;

                switch (cTab) {
                    case 0:
                        loadGeneralConfigurations();
                        break;
                    case 1:
                        populateList();
                        if (downloading) {
                            if (layoutBinding.downloadsList.getAdapter() != null) {
                                ((DownloadsListViewAdapter)layoutBinding.downloadsList.getAdapter()).disableList();
                            }
                        }
                        break;
                }
            }
        });

        // Created once here; every queue in AsyncDownloadProcess uses this listener, so it must
        // exist before any download starts.
        downloadListener = createListener();
        AdsProvider.getInstance(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate has set configs and built the tabs, so the configuration tab can be
        // filled and the count task started.
        setTitle(configs.getActivityTitle());
        loadGeneralConfigurations();
        setLanguage(UtilitiesSettings.getInstance(this).getDefaultLanguage());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloads_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pausing by listener stops every task this activity queued, so no callback later touches
        // the destroyed views. unBindServiceIfIdle has its own try so that a failure there still
        // lets the toast and dialog cleanup run.
        try {
            FileDownloader.getImpl().pause(downloadListener);
            try {
                FileDownloader.getImpl().unBindServiceIfIdle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A true flag means a round was still running, so the user is told it was cancelled.
            // This includes the back-press path, which finishes without clearing the flag.
            if (downloading) {
                Utilities.showToast(this, getString(R.string.canceled_downloads_destroyed), Toast.LENGTH_LONG);
            }

            if (mOverlayDialog != null) {
                if (mOverlayDialog.isShowing()) mOverlayDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any previous adapter with a new one over configs' element list. The checked flags
     * set by OnElementSelected and OnElementUnselected are stored on the elements themselves, not
     * in the adapter.
     */
    public void populateList() {

        DownloadsListViewAdapter elAdapter = new DownloadsListViewAdapter(this, configs.getDownloadElements(),this);
        layoutBinding.downloadsList.setAdapter(elAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so a running download asks for confirmation
        // before the activity closes.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AdsProvider.getInstance(this);

    }

    public void tabDownloadsMove(MenuItem item) {
        // Switching to index 1 triggers the tab listener, and with it populateList, unless the
        // elements tab is already showing.
        layoutBinding.tabsContainer.setCurrentTab(1);
    }

    /**
     * Handler for the download menu item; DownloadAllAsync and the auto-download path also call it
     * with a null item, which it never reads. It does nothing while downloading. On Wi-Fi it
     * starts at once. Otherwise IsMobileConnected gets this activity as its callback; a false
     * result shows a toast and re-enables the controls. With a true result, the shown code reaches
     * startDownloadProcess only through OnDialogContinue with the "MobileConnection" dialog name.
     */
    public void DownloadFiles(MenuItem item) {
        layoutBinding.mainProgressBarHolder.setVisibility(View.VISIBLE);
        if (!downloading) {

            if (Utilities.getInstance(getApplicationContext()).IsWifiConnected()) {
                startDownloadProcess();
            } else if (!Utilities.getInstance(getApplicationContext(), this).IsMobileConnected(this)) {
                Utilities.showToast(this, R.string.descarga_archivos_text, Toast.LENGTH_SHORT);
                EnableToolbarControls();
            }

        }
    }


    public void cancelDownload(MenuItem item) {
        // Acts only while a download runs. Confirming pauses every task through the shared
        // listener, clears downloading and closes the activity. The isFinishing check avoids
        // building a dialog on an activity that is already closing.
        if (downloading) {
            if (isFinishing()) {return;}
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancelar_descarga_text)
                    .setMessage(R.string.confirmation_text_cancel_download)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            FileDownloader.getImpl().pause(downloadListener);
                            try {
                                FileDownloader.getImpl().unBindServiceIfIdle();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Utilities.showToast(DownloadsViewActivity.this, R.string.result_text_cancel_download, Toast.LENGTH_SHORT);
                            downloading = false;
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    public void DownloadAll(MenuItem item) {
        // The dialog name "DescargaTodos" is what OnDialogContinue matches to run
        // DownloadAllAsync, which selects every element and then starts the download.
        Utilities.getInstance(this, this).showConfirmDialog(getString(R.string.download_all_text_dialog_title),
                getString(R.string.download_all_confirmation_text),"DescargaTodos",this, null);
    }

    public void DeleteFiles(MenuItem item) {
        // Deletes files for the selected indices only; with an empty selection it only shows a
        // toast asking the user to pick files.
        if (idxToDownload.size() > 0) {
            if (isFinishing()) {return;}
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_files_title_dialog_text)
                    .setMessage(R.string.delete_files_confirmation_text)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Context context = getApplicationContext();
                            //Disable the list while deleting
                            if (layoutBinding.downloadsList.getAdapter() != null) {
                                ((DownloadsListViewAdapter)layoutBinding.downloadsList.getAdapter()).disableList();
                            }
                            // The extension comes from the saved quality: "LQ", "MQ" and "HQ" use
                            // the low, mid and high extensions from configs. An empty or unknown
                            // quality leaves qext empty, so the path ends in the bare file name.
                            String quality = CommonHimnarioSettings.getInstance(context).getDefaultQuality(configs.getQualityPreferenceType());
                            String qext = "";
                            if (quality.equals("LQ")) {
                                qext = configs.getLowQext();
                            } else if (quality.equals("MQ")) {
                                qext = configs.getMidQext();
                            } else if (quality.equals("HQ")) {
                                qext = configs.getHighQext();
                            }
                            String currentLanguage = UtilitiesSettings.getInstance(context).evaluateLanguage();
                            boolean deleteCompleted = false;
                            boolean containsCloud = false;
                            // Runs on the main thread, unlike AsyncDeleteAll, so every selected
                            // element is handled before the dialog callback returns.
                            for (Integer i : idxToDownload) {
                                FileDownload element = configs.getDownloadElements().get(i);
                                File file;
                                // Elements not found on the device are only recorded in
                                // containsCloud, so the message can mention them.
                                if (element.isDownloaded(context)) {
                                    // When the quality extension is ".jpg", an element's files sit
                                    // in a directory named after the element, as in the ".jpg"
                                    // target path of AsyncDownloadProcess. The path then has no
                                    // extension and leads to the directory branch below. Example:
                                    // a file name "h1" with extension ".x" gives
                                    // storage/APP_DOWNLOAD_DIR + language + type + "/h1.x".
                                    if (!qext.equals(".jpg")) {
                                        file = new File(CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(configs.getStoragePreferenceType()) , context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName()))
                                                + currentLanguage + configs.getType() + "/" + element.getFileName() + qext);
                                    } else {
                                        file = new File(CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(configs.getStoragePreferenceType()) , context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName()))
                                                + currentLanguage + configs.getType() + "/" + element.getFileName());
                                    }

                                    // deleteCompleted holds the result of the latest delete
                                    // attempt, so the toast reflects the last file or child
                                    // handled in the loop.
                                    if (file.exists() && file.isFile()) {
                                        deleteCompleted = file.delete();
                                        refreshListDownloads();
                                    } else {
                                        // Only the directory's direct children are removed; the
                                        // directory itself is left in place.
                                        if (file.isDirectory()) {
                                            String[] children = file.list();
                                            for (String child : children) {
                                                deleteCompleted = new File(file, child).delete();
                                            }
                                            refreshListDownloads();
                                        }
                                    }
                                } else {
                                    containsCloud = true;
                                }
                            }

                            // Four messages: some deleted plus some not on the device, some
                            // deleted, none deleted with some not on the device, and nothing
                            // deleted.
                            if (containsCloud && deleteCompleted) {
                                Utilities.showToast(getApplicationContext(), R.string.deleted_files_pending_downloaded_text, Toast.LENGTH_LONG);
                            } else if (deleteCompleted) {
                                Utilities.showToast(getApplicationContext(), R.string.deleted_files_text, Toast.LENGTH_LONG);
                            } else if (containsCloud && !deleteCompleted){
                                Utilities.showToast(getApplicationContext(), R.string.elements_not_downloaded, Toast.LENGTH_LONG);
                            } else {
                                Utilities.showToast(getApplicationContext(), R.string.failed_deleting_files_text, Toast.LENGTH_LONG);
                            }
                            // Unchecks and unselects every element, re-enables the list and
                            // toolbar, and redraws the rows to show the new state.
                            completeProgressIndicators();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            Utilities.showToast(getApplicationContext(), R.string.select_files_delete_text, Toast.LENGTH_SHORT);
        }
    }

    public void DeleteAllFiles(MenuItem item) {
        // Needs no selection: after confirmation, AsyncDeleteAll handles every element on a worker
        // thread. The list stays disabled and the spinner visible until its onPostExecute resets
        // the views.
        if (isFinishing()) {return;}
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_all_elements_text)
                .setMessage(R.string.delete_all_elements_confirmation_text)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        layoutBinding.mainProgressBarHolder.setVisibility(View.VISIBLE);
                        //Disable the list while deleting
                        if (layoutBinding.downloadsList.getAdapter() != null) {
                            ((DownloadsListViewAdapter)layoutBinding.downloadsList.getAdapter()).disableList();
                        }

                        new AsyncDeleteAll().execute();

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }


    //Helper Methods

        private void startDownloadProcess() {
            // Checks run in this order: a saved storage location, then the download root (created
            // if absent), then a saved quality, then a non-empty selection. Each failed check
            // shows a toast and re-enables the controls before returning.
            DisableToolbarControls();
            Context context = getApplicationContext();
            //Check fo storage directory selection

            if (CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(configs.getStoragePreferenceType()).equals("")) {
                Utilities.showToast(context, R.string.select_download_ubication, Toast.LENGTH_SHORT);
                EnableToolbarControls();
                return;
            }

            //Create app download directory
            File defaultDownloadRoot = new File(CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(configs.getStoragePreferenceType()),
                    context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName())));
            // The root is the saved storage location plus the APP_DOWNLOAD_DIR string resource.
            // That resource is found by name through getIdentifier, so it has to exist in the app
            // package.
            if (!defaultDownloadRoot.exists()) {
                defaultDownloadRoot.mkdirs();
            }

            //Check for quality selection
            if (CommonHimnarioSettings.getInstance(context).getDefaultQuality(configs.getQualityPreferenceType()).equals("")) {
                Utilities.showToast(context, R.string.file_quality_select_text, Toast.LENGTH_SHORT);
                EnableToolbarControls();
                return;
            }

            //Check if anything is selected
            if (idxToDownload.size() > 0) {
                // The selected-download icon changes to pause for the round;
                // completeProgressIndicators puts the cloud icon back.
                toolbar.getMenu().findItem(R.id.downloadSelectedBtt).setIcon(android.R.drawable.ic_media_pause);
                startDownloadIndicators();
                // The arguments are the root directory and false, meaning a fresh download, so
                // AsyncDownloadProcess resets failuresRetry and idxToRetry before queuing.
                new AsyncDownloadProcess().execute(defaultDownloadRoot,false);
                // EnableToolbarControls hides the spinner and overlay. The next lines then disable
                // delete and download again and show cancel, so during a download only cancel
                // stays available.
                EnableToolbarControls();

                //Disable top row menu items
                toolbar.getMenu().findItem(R.id.menu_delete).setEnabled(false);
                toolbar.getMenu().findItem(R.id.menu_download).setEnabled(false);
                toolbar.getMenu().findItem(R.id.menu_cancel_download).setVisible(true);
                Utilities util = Utilities.getInstance(this);
                util.showMessage(this, getString(R.string.download_started_text),getString(R.string.warning_message_during_download));
                // The flag is set after the task is launched. The task's onPostExecute is posted
                // to this same main thread, so it runs only after this method returns and sees
                // downloading already true.
                downloading = true;
            } else {
                Utilities.showToast(context, R.string.select_element_to_download_text, Toast.LENGTH_SHORT);
                EnableToolbarControls();
            }
        }


        @Override
        public void OnElementSelected(Integer elementIndex) {
            // A duplicate index is ignored. An index outside the element list is still added to
            // the selection, but the exception from get is swallowed, so no checked flag is set.
            if (idxToDownload.indexOf(elementIndex) == -1) {
                idxToDownload.add(elementIndex);
                try {
                    FileDownload element = configs.getDownloadElements().get(elementIndex);
                    element.setChecked(true);
                } catch (Exception ex) {
                    //does not process
                }
            }
        }

        @Override
        public void OnElementUnselected(Integer elementIndex) {
            // indexOf finds the value's position, and remove(int) then removes by that position.
            // Example: with [4, 7], unselecting 7 finds position 1 and leaves [4]. An index that
            // is not selected changes nothing.
            int i = idxToDownload.indexOf(elementIndex);
            if (i != -1 && i < idxToDownload.size()) {
                idxToDownload.remove(i);
                try {
                    FileDownload element = configs.getDownloadElements().get(elementIndex);
                    element.setChecked(false);
                } catch (Exception ex){
                    //does not process
                }
            }
        }

        @Override
        public void OnDialogContinue(String dialogName, @Nullable ArrayList<String> params) {
            // A params list that is empty or ends with "Cancelled" means the dialog was declined,
            // so the spinner is hidden and nothing runs. Null params skip this test and go on to
            // the name checks.
            if (params != null && (params.size() <= 0 || params.get(params.size() - 1).equals("Cancelled"))) {
                layoutBinding.mainProgressBarHolder.setVisibility(View.GONE);
                return;
            }

            // "MobileConnection" continues a download that waited for mobile-data approval;
            // "DescargaTodos" selects every element and starts downloading.
            if (dialogName.equals("MobileConnection")) {
                startDownloadProcess();
            } else if (dialogName.equals("DescargaTodos")){
                layoutBinding.mainProgressBarHolder.setVisibility(View.VISIBLE);
                new DownloadAllAsync().execute("");
            }
        }

        @Override
        public void OnJsonDownloadCompleted(String elementId, String iniBookCode) {
            //Not necessary for this function
        }

        @Override
        public void OnMediaConsultCompleted(String response) {
            //Not necessary for this function
        }


        //Helper methods

        //TabStorage Help messages

        public void AudioStorageHelp(View view) {
            // Each help handler shows a fixed information message and changes no state.
            Utilities util = Utilities.getInstance(this);
            util.showMessage(this, getString(R.string.information_text),getString(R.string.note_about_saving_text));
        }

        public void QualityHelp(View view) {
            Utilities util = Utilities.getInstance(this);
            util.showMessage(this, getString(R.string.information_text),getString(R.string.quality_help_text));
        }

        public void QuantityDownloadedHelp(View view) {
            Utilities util = Utilities.getInstance(this);
            util.showMessage(this, getString(R.string.information_text),getString(R.string.quantity_help_text));
        }


        private void startDownloadIndicators() {
            // The bar maximum is the current selection size, so a retry round resizes it. Example:
            // retrying 2 failed elements makes the bar run from 0 to 2.
            DisableToolbarControls();
            layoutBinding.progressBar.setVisibility(View.VISIBLE);
            layoutBinding.progressBar.setMax(idxToDownload.size());
            layoutBinding.progressBar.setProgress(0);
            //Disable the list while downloading
            if (layoutBinding.downloadsList.getAdapter() != null) {
                ((DownloadsListViewAdapter)layoutBinding.downloadsList.getAdapter()).disableList();
            }
            layoutBinding.percentajeCompleted.setVisibility(View.VISIBLE);
            layoutBinding.percentajeCompleted.setText(getString(R.string.percentaje_text,0));
        }

        private void incrementProgress() {
            // The percentage is bar progress over selection size, rounded. Example: 3 of 8 gives
            // 0.375, shown as 38. setProgress clamps to the bar maximum. With an empty selection,
            // 0/0 in float gives NaN, and Math.round(NaN) returns 0.
            layoutBinding.progressBar.setProgress(downloadedCount);
            float completed = (float) layoutBinding.progressBar.getProgress() / idxToDownload.size();
            layoutBinding.percentajeCompleted.setText(getString(R.string.percentaje_text, Math.round(completed * 100)));
        }

        private void completeProgressIndicators() {
            //Reset checks in views
            for(int i=0; i < configs.getDownloadElements().size(); i++) {
                FileDownload element = configs.getDownloadElements().get(i);
                element.setChecked(false);
                // The int is autoboxed to Integer, so OnElementUnselected looks it up by value
                // rather than treating it as a position.
                OnElementUnselected(i);
            }
            EnableToolbarControls();
            layoutBinding.progressBar.setVisibility(View.GONE);
            layoutBinding.percentajeCompleted.setVisibility(View.GONE);
            toolbar.getMenu().findItem(R.id.downloadSelectedBtt).setIcon(R.drawable.ic_cloud_download_selected);
            if (layoutBinding.downloadsList.getAdapter() != null) {
                ((DownloadsListViewAdapter)layoutBinding.downloadsList.getAdapter()).enableList();
            }
            refreshListDownloads();
            downloading = false;
        }

        private void EnableToolbarControls(){
            // The findItem null checks cover calls made before the options menu has been inflated.
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_delete);
            if (menuItem != null){menuItem.setEnabled(true);}
            menuItem = toolbar.getMenu().findItem(R.id.menu_download);
            if (menuItem != null){menuItem.setEnabled(true);}
            menuItem = toolbar.getMenu().findItem(R.id.menu_cancel_download);
            if (menuItem != null){menuItem.setVisible(false);}
            if (!isFinishing() && mOverlayDialog != null) {if (mOverlayDialog.isShowing()) mOverlayDialog.dismiss();}
            layoutBinding.mainProgressBarHolder.setVisibility(View.GONE);
        }

        private void DisableToolbarControls(){
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_delete);
            if (menuItem != null){menuItem.setEnabled(false);}
            menuItem = toolbar.getMenu().findItem(R.id.menu_download);
            if (menuItem != null){menuItem.setEnabled(false);}
            menuItem = toolbar.getMenu().findItem(R.id.menu_cancel_download);
            // The cancel item is shown here only if downloading is already set.
            // startDownloadProcess calls this before setting the flag and shows cancel itself
            // after the task starts.
            if (menuItem != null && downloading){menuItem.setVisible(true);}
            if (!isFinishing() && mOverlayDialog != null) {if (mOverlayDialog.isShowing()) mOverlayDialog.show();}
            layoutBinding.mainProgressBarHolder.setVisibility(View.VISIBLE);
        }

        private void refreshListDownloads() {
            // notifyDataSetChanged makes the list rebind its rows, so file changes on disk show up
            // without building a new adapter.
            if (layoutBinding.downloadsList.getAdapter() != null) {
                ((BaseAdapter) layoutBinding.downloadsList.getAdapter()).notifyDataSetChanged();
            }
        }

        private void loadGeneralConfigurations() {
            //Generate RadioButtons for each Storage location available for phone
            layoutBinding.storageGroup.removeAllViews();
            // Each location string must have the form name~path. Buttons get ids starting at 2 and
            // keep the path in their hint, which the storage listener saves when the button is
            // checked.
            StorageProvider storageProvider = new StorageProvider(getApplicationContext());
            ArrayList<String> internalOrExternal = storageProvider.GetStorageLocations();
            for (int i = 0; i < internalOrExternal.size(); i++) {
                RadioButton tgl = new RadioButton(this);
                tgl.setId(i + 2);
                String dirData = internalOrExternal.get(i);
                String nameExternal = dirData.split("~")[0];
                String routeExternal = dirData.split("~")[1];
                tgl.setText(nameExternal);
                tgl.setHint(routeExternal);
                // With a saved location, only the button whose path matches is checked. With none
                // saved, each location whose name contains "Externa" is saved as the default and
                // checked, so the last such location wins.
                if ((CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultStorageLocation(configs.getStoragePreferenceType()) != "")) {
                    if (CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultStorageLocation(configs.getStoragePreferenceType()).equals(routeExternal)){
                        tgl.setChecked(true);
                    }
                } else {
                    if (nameExternal.contains("Externa")) {
                        CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultStorageLocation(routeExternal, configs.getStoragePreferenceType());
                        tgl.setChecked(true);
                    }
                }
                layoutBinding.storageGroup.addView(tgl);
            }

            //Set Quality configuration
            String quality = CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultQuality(configs.getQualityPreferenceType());
            //Custom sizes Low Quality Radio Button
            layoutBinding.rbtCalidadBaja.setText(layoutBinding.rbtCalidadBaja.getText().toString().contains(configs.getLowQSize()) ?
                    layoutBinding.rbtCalidadBaja.getText() :
                    layoutBinding.rbtCalidadBaja.getText() + " - " + configs.getLowQSize());
            //Custom sizes Mid Quality Radio Button
            layoutBinding.rbtCalidadMedia.setText(layoutBinding.rbtCalidadMedia.getText().toString().contains(configs.getMidQsize()) ?
                    layoutBinding.rbtCalidadMedia.getText() :
                    layoutBinding.rbtCalidadMedia.getText() + " - " + configs.getMidQsize());
            //Custom sizes High Quality Radio Button
            layoutBinding.rbtCalidadAlta.setText(layoutBinding.rbtCalidadAlta.getText().toString().contains(configs.getHighQSize()) ?
                    layoutBinding.rbtCalidadAlta.getText() :
                    layoutBinding.rbtCalidadAlta.getText() + " - " + configs.getHighQSize());

            //Only low quality is offered for English
            if (UtilitiesSettings.getInstance(this).getDefaultLanguage().equals("en")) {
                // For the "en" language, only the low-quality button stays visible, and quality is
                // forced to "LQ" for the selection below.
                layoutBinding.rbtCalidadAlta.setVisibility(View.GONE);
                layoutBinding.rbtCalidadMedia.setVisibility(View.GONE);
                layoutBinding.rbtCalidadBaja.setChecked(true);
                quality = "LQ";
            }

            // An empty or unknown saved quality checks the high-quality button. RadioGroup.check
            // calls the quality listener whenever the checked id changes, so that choice is then
            // saved.
            switch (quality) {
                case "LQ":
                    layoutBinding.qualityGroup.check(R.id.rbtCalidadBaja);
                    break;

                case "MQ":
                    layoutBinding.qualityGroup.check(R.id.rbtCalidadMedia);
                    break;

                case "HQ":
                    layoutBinding.qualityGroup.check(R.id.rbtCalidadAlta);
                    break;

                default:
                    layoutBinding.qualityGroup.check(R.id.rbtCalidadAlta);
                    break;
            }

            // The toolbar and both radio groups start disabled. AsyncCountDownloaded later enables
            // or keeps them locked, depending on whether anything is already downloaded.
            DisableToolbarControls();

            for(int i = 0; i < layoutBinding.storageGroup.getChildCount(); i++){
                layoutBinding.storageGroup.getChildAt(i).setEnabled(false);
            }

            for(int i = 0; i < layoutBinding.qualityGroup.getChildCount(); i++){
                layoutBinding.qualityGroup.getChildAt(i).setEnabled(false);
            }

            // Shows 0 downloaded out of the total until the count task replaces the text with the
            // real count.
            layoutBinding.cantidadDescargados.setText(getString(R.string.total_archivos_text,0,configs.getDownloadElements().size()));

            new AsyncCountDownloaded().execute();
        }

        private void evaluatePoorPhoneRecomendation() {
            StorageProvider storageProvider = new StorageProvider(this);
            String recommendation = storageProvider.getRamAmount();
            // The low-memory notice appears when the RAM amount is reported as "notFound" or
            // parses to less than 600.
            if (recommendation.equals("notFound")) {
                layoutBinding.txtPoorPhone.setVisibility(View.VISIBLE);
            } else {
                if (Integer.parseInt(recommendation) < 600) {
                    layoutBinding.txtPoorPhone.setVisibility(View.VISIBLE);
                }
            }
        }

        //Listener for the download queue
        private FileDownloadListener createListener() {
            // Every callback first ignores tasks whose listener is not downloadListener. Only
            // completed and error change any state; the other callbacks do nothing beyond that
            // check.
            return new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }

                @Override
                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                    super.retry(task, ex, retryingTimes, soFarBytes);

                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                    // The tag is the element index set when the task was queued. An element can
                    // have several files, so completed can fire several times for one element. The
                    // count moves only on a completion after which isDownloaded reports true, and
                    // only once per element, because of the alreadyConsideredDownloaded flag.
                    FileDownload element = configs.getDownloadElements().get((Integer)task.getTag());
                    if (element.isDownloaded(getApplicationContext()) && !element.isAlreadyConsideredDownloaded()) {
                        downloadedCount++;
                        incrementProgress();
                        refreshListDownloads();
                        element.setAlreadyConsideredDownloaded(true);
                    }

                    // When every selected element is accounted for there are three outcomes.
                    // Failures after 5 retry rounds end with a failure notice. Failures with
                    // rounds left start a retry. No failures end normally. Both ending branches
                    // close the activity when configs.isCloseAfterDownload() is set.
                    if (downloadedCount == idxToDownload.size()) {
                        if (thereIsFailedDownloads && failuresRetry >= 5) {
                            Utilities util = Utilities.getInstance(getApplicationContext());
                            util.showMessage(DownloadsViewActivity.this, getString(R.string.completed_download_text),getString(R.string.finished_download_failed_downloads_text));
                            completeProgressIndicators();
                            if (configs.isCloseAfterDownload()) {
                                finish();
                            }
                        } else if (thereIsFailedDownloads) {
                            // The next round takes only the failed indices, and counting restarts
                            // from 0, so the bar covers just those. Example: 10 selected with 2
                            // failed gives a round 2 of size 2 that ends when downloadedCount
                            // reaches 2. Passing true makes AsyncDownloadProcess ask for another
                            // server and keep failuresRetry.
                            idxToDownload = new ArrayList<>(idxToRetry);
                            idxToRetry = new ArrayList<>();
                            downloadedCount = 0;
                            failuresRetry++;

                            Utilities.showToast(getApplicationContext(), getString(R.string.retrying_failed_downloads), Toast.LENGTH_LONG);
                            startDownloadIndicators();
                            String storageLoc = CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultStorageLocation(configs.getStoragePreferenceType());
                            File defaultDownloadRoot = new File(storageLoc, getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName())));
                            new AsyncDownloadProcess().execute(defaultDownloadRoot,true);

                            // The overlay and spinner are hidden while the retry round runs in the
                            // background; the progress bar set up by startDownloadIndicators shows
                            // its progress.
                            if (!DownloadsViewActivity.this.isFinishing()){
                                if (mOverlayDialog != null) {if (mOverlayDialog.isShowing()) mOverlayDialog.dismiss();}
                            }
                            layoutBinding.mainProgressBarHolder.setVisibility(View.GONE);
                        } else {
                            Utilities util = Utilities.getInstance(getApplicationContext());
                            util.showMessage(DownloadsViewActivity.this, getString(R.string.completed_download_text),getString(R.string.finished_downloads_text));
                            completeProgressIndicators();
                            if (configs.isCloseAfterDownload()) {
                                finish();
                            }
                        }
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }

                    // A failed element counts toward the end-of-round total the same way a
                    // completed element does, once however many of its files fail. Its index goes
                    // to idxToRetry, so the next round requeues that element.
                    if (idxToRetry.contains((Integer)task.getTag())) {
                        return;
                    }
                    downloadedCount++;
                    thereIsFailedDownloads = true;
                    idxToRetry.add(((Integer)task.getTag()).intValue());
                    // Only the first message of a round is kept; later errors in the same round
                    // leave it unchanged until the next round resets it.
                    if (downloadErrorMessage.equals("")) {
                        if (e != null){
                            if (e.getMessage() != null) {
                                downloadErrorMessage = e.getMessage();
                            }
                        }
                    }

                    // This is the same end-of-round test as in completed, so whichever callback
                    // accounts for the last element decides the outcome. On a final failure this
                    // branch resets the views but does not check isCloseAfterDownload.
                    if (downloadedCount == idxToDownload.size()) {
                        if (thereIsFailedDownloads && failuresRetry >= 5) {
                            Utilities util = Utilities.getInstance(getApplicationContext());
                            util.showMessage(DownloadsViewActivity.this, getString(R.string.failed_download_text),getString(R.string.finished_download_failed_downloads_text)
                                    + " Server Message: " + downloadErrorMessage);
                            Crashlytics.log(" Server Message: " + downloadErrorMessage);
                            completeProgressIndicators();
                        } else if (thereIsFailedDownloads) {
                            idxToDownload = new ArrayList<>(idxToRetry);
                            idxToRetry = new ArrayList<>();
                            downloadedCount = 0;
                            failuresRetry++;

                            Utilities.showToast(getApplicationContext(), getString(R.string.retrying_failed_downloads), Toast.LENGTH_LONG);
                            startDownloadIndicators();
                            String storageLoc = CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultStorageLocation(configs.getStoragePreferenceType());
                            File defaultDownloadRoot = new File(storageLoc, getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName())));
                            new AsyncDownloadProcess().execute(defaultDownloadRoot,true);

                            if (!DownloadsViewActivity.this.isFinishing()){
                                if (mOverlayDialog != null) {if (mOverlayDialog.isShowing()) mOverlayDialog.dismiss();}
                            }
                            layoutBinding.mainProgressBarHolder.setVisibility(View.GONE);
                        }
                    } else {
                        // Only the progress moves. incrementProgress sets the bar to
                        // downloadedCount, which now includes this failed element.
                        incrementProgress();
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    if (task.getListener() != downloadListener) {
                        return;
                    }
                }
            };
        }


        @Override
        public void onResume() {
            super.onResume();


        }

        @Override
        public void onBackPressed() {
            // While downloading, asks before leaving; confirming pauses every task and finishes.
            // downloading stays true on this path, so onDestroy also shows its cancellation toast.
            // When no download runs, the activity finishes right away.
            if (downloading) {
                try {

                    if (isFinishing()) {return;}
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.download_in_process_title)
                            .setMessage(R.string.sure_cancel_download)
                            .setPositiveButton(getString(R.string.positive_msg), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        FileDownloader.getImpl().pause(downloadListener);
                                        try {
                                            FileDownloader.getImpl().unBindServiceIfIdle();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        Utilities.showToast(DownloadsViewActivity.this, R.string.result_text_cancel_download, Toast.LENGTH_LONG);
                                        finish();
                                    } catch (Exception ex) {
                                        Crashlytics.logException(ex);
                                    }
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.negative_msg), null).show();
                }catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            } else {
                finish();
            }
        }

        /**
         * Background version of the delete over every element instead of the selection. Its
         * outcome goes into these fields so that onPostExecute, on the main thread, can choose the
         * message and reset the views.
         */
        private class AsyncDeleteAll extends AsyncTask<Object, Integer, String> {

            Context context = DownloadsViewActivity.this;
            boolean containsCloud = false;
            boolean deleted = false;

            @Override
            protected String doInBackground(Object... params) {
                // Paths follow the same rule as DeleteFiles: a ".jpg" quality points to a
                // per-element directory whose direct children are deleted. Any other extension
                // points to a single file.
                String quality = CommonHimnarioSettings.getInstance(context).getDefaultQuality(configs.getQualityPreferenceType());
                String qext = "";
                if (quality.equals("LQ")) {
                    qext = configs.getLowQext();
                } else if (quality.equals("MQ")) {
                    qext = configs.getMidQext();
                } else if (quality.equals("HQ")) {
                    qext = configs.getHighQext();
                }
                String currentLanguage = UtilitiesSettings.getInstance(context).evaluateLanguage();
                for (FileDownload element : configs.getDownloadElements()) {
                    File file;
                    if (element.isDownloaded(getApplicationContext())) {
                        if (!qext.equals(".jpg")) {
                            file = new File(CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(configs.getStoragePreferenceType()) , context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName()))
                                    + currentLanguage + configs.getType() + "/" + element.getFileName() + qext);
                        } else {
                            file = new File(CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(configs.getStoragePreferenceType()) , context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName()))
                                    + currentLanguage + configs.getType() + "/" + element.getFileName());
                        }

                        if (file.exists() && file.isFile()) {
                            deleted = file.delete();
                        } else {
                            if (file.isDirectory()) {
                                String[] children = file.list();
                                for (String child : children) {
                                    deleted = new File(file, child).delete();
                                }
                            }
                        }
                    } else {
                        containsCloud = true;
                    }
                }

                return "COMPLETE!";
            }

            @Override
            protected void onPostExecute(String s) {

                // Returns before touching any view if the activity is closing.
                if (DownloadsViewActivity.this.isFinishing()){return;}

                refreshListDownloads();
                if (containsCloud && deleted) {
                    Utilities.showToast(getApplicationContext(), R.string.deleted_files_pending_downloaded_text, Toast.LENGTH_LONG);
                } else if (deleted) {
                    Utilities.showToast(getApplicationContext(), R.string.deleted_files_text, Toast.LENGTH_LONG);
                } else if (containsCloud && !deleted){
                    Utilities.showToast(getApplicationContext(), R.string.elements_not_downloaded, Toast.LENGTH_LONG);
                } else {
                    Utilities.showToast(getApplicationContext(), R.string.failed_deleting_files_text, Toast.LENGTH_LONG);
                }
                // Clears the selection and re-enables the list and toolbar that DeleteAllFiles
                // disabled before starting this task.
                completeProgressIndicators();
                super.onPostExecute(s);
            }
        }

        private class AsyncDownloadProcess extends AsyncTask<Object, Integer, String> {

            /**
             * Counts the selected elements found already present in this run; onPostExecute
             * compares it with the whole element list and with the selection.
             */
            int countDownloaded = 0;
            boolean containsDownloaded = false;

            Context context = DownloadsViewActivity.this;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Object... params) {
                // Round state is reset on the worker thread before queuing. params[0] is the
                // download root File and params[1] is the retry flag.
                downloadedCount = 0;
                thereIsFailedDownloads = false;
                downloadErrorMessage = "";
                File defaultDownloadRoot = (File)params[0];
                boolean retry = (boolean)params[1];
                // A retry asks Utilities for a server other than the current onlineFileServer. The
                // URLs below are built from GlobalUtilitiesVars.onlineFileServer after that call
                // returns.
                if (retry) {
                    Utilities.getInstance(getApplicationContext()).getNewServerOtherThan(GlobalUtilitiesVars.onlineFileServer, "www");
                } else {
                    // A new download gets its own retry rounds.
                    failuresRetry = 0;
                    idxToRetry = new ArrayList<>();
                }
                FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
                List<BaseDownloadTask> queue = new ArrayList<>();

                // The loop runs over a copy, so selection changes made on the main thread while it
                // runs do not affect it.
                ArrayList<Integer> idxListToProcess = new ArrayList<>(idxToDownload);

                String language = UtilitiesSettings.getInstance(context).evaluateLanguage();

                for (Integer i : idxListToProcess) {
                    FileDownload element = configs.getDownloadElements().get(i);
                    // Elements already on the device count as done at once, and their progress
                    // update is posted to the main thread. A round made up only of such elements
                    // queues no task and is closed by onPostExecute.
                    if (element.isDownloaded(context)) {
                        element.setAlreadyConsideredDownloaded(true);
                        containsDownloaded = true;
                        countDownloaded++;
                        downloadedCount++;

                        DownloadsViewActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                incrementProgress();
                            }
                        });
                        continue;
                    } else {
                        // Clearing the flag lets the completed callback count this element once
                        // all of its files are in place.
                        element.setAlreadyConsideredDownloaded(false);
                    }

                    List<String> files = element.getRemoteDownloadUrls(context);
                    for (String f : files) {
                        // The local name is the last URL segment. Example: "a/b/p1.jpg" goes to
                        // root/ + language + type + "/" + element file name + "/p1.jpg", while
                        // "a/b/s1.dat" goes to root/ + language + type + "/s1.dat".
                        String[] filePieces = f.split("/");
                        String fileName = filePieces[filePieces.length - 1];
                        File targetPath;
                        if (fileName.contains(".jpg")){

                             targetPath =new File(defaultDownloadRoot.getAbsolutePath() + "/" + language + configs.getType() + "/" + element.getFileName() + "/" + fileName);
                        } else {
                            targetPath =new File(defaultDownloadRoot.getAbsolutePath() + "/" + language + configs.getType() + "/" + fileName);
                        }

                        //Skip files that already exist
                        if (targetPath.exists() && targetPath.isFile()) {
                            continue;
                        }
                        // Each task carries the element index as its tag, which the listener uses
                        // to find the element and to fill idxToRetry. The URL is the server prefix
                        // followed by the relative path from getRemoteDownloadUrls.
                        queue.add(FileDownloader.getImpl().create(GlobalUtilitiesVars.onlineFileServer + f)
                                .setTag(i)
                                .setPath(targetPath.getAbsolutePath()));
                    }
                }

                // Tasks run one after another through the shared listener, and the library retries
                // each one up to 3 times before calling error. Per-progress callbacks are turned
                // off. An empty queue starts nothing.
                if (queue.size() > 0) {
                    queueSet.disableCallbackProgressTimes();
                    queueSet.setAutoRetryTimes(3);
                    queueSet.downloadSequentially(queue);
                    queueSet.start();
                }

                return "COMPLETE!";
            }

            @Override
            protected void onPostExecute(String s) {
                if (DownloadsViewActivity.this.isFinishing()){return;}

                // Runs on the main thread after queuing. If every element in configs, or every
                // selected element, was already present, the download is reported as cancelled and
                // the views are reset. Example: 5 selected, all present, gives 5 >= 5. The
                // whole-list test comes first, so it chooses the message when both hold.
                if (countDownloaded >= configs.getDownloadElements().size()){
                    Utilities util = Utilities.getInstance(context);
                    util.showMessage(context, DownloadsViewActivity.this.getString(R.string.canceled_download_text),getString(R.string.elements_already_downloaded_canceled_text));
                    completeProgressIndicators();
                } else if (countDownloaded >= idxToDownload.size()) {
                    Utilities util = Utilities.getInstance(context);
                    util.showMessage(context, DownloadsViewActivity.this.getString(R.string.canceled_download_text),getString(R.string.selected_elements_alredy_downloaded));
                    completeProgressIndicators();
                }
                super.onPostExecute(s);
            }
        }

        private class DownloadAllAsync extends AsyncTask<String, Long, Integer> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params) {
                // Checks and selects every element index on a worker thread. onPostExecute then
                // starts the download on the main thread as if the menu item had been pressed.
                for (int i = 0; i < configs.getDownloadElements().size(); i++) {
                    FileDownload element = configs.getDownloadElements().get(i);
                    element.setChecked(true);
                    OnElementSelected(i);
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer i) {
                if (DownloadsViewActivity.this.isFinishing()){return;}

                // A null item is accepted because DownloadFiles never reads its MenuItem argument.
                DownloadFiles(null);
                super.onPostExecute(i);
            }

        }

        private class AsyncCountDownloaded extends AsyncTask<String, Long, Integer> {
            /**
             * The number of elements found already downloaded; it is written on the worker thread
             * and read in onPostExecute.
             */
            int count = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params) {
                // Runs on every configuration load, so each element holds configs' extensions,
                // preference keys and type before isDownloaded is called here and by the later
                // delete and download operations.
                for (FileDownload element: configs.getDownloadElements()) {
                    //Copy the configuration values into each element
                    element.setHighQext(configs.getHighQext());
                    element.setMidQext(configs.getMidQext());
                    element.setLowQext(configs.getLowQext());
                    element.setStoragePreferenceType(configs.getStoragePreferenceType());
                    element.setQualityPreferenceType(configs.getQualityPreferenceType());
                    element.setType(configs.getType());
                    element.setNumElements(element.getNumElements());
                    element.setFileName(element.getFileName());

                    if (element.isDownloaded(getApplicationContext())) {
                        count++;
                    }
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer i) {

                if (DownloadsViewActivity.this.isFinishing()){return;}

                layoutBinding.cantidadDescargados.setText(getString(R.string.total_archivos_text,count,configs.getDownloadElements().size()));

                // The fraction of elements already present. Example: 3 of 12 gives 0.25, shown as
                // 25. With an empty list the division gives NaN, which fails the > 0 test, so no
                // percentage appears.
                float completed = (float) count / configs.getDownloadElements().size();
                if (completed > 0) {
                    layoutBinding.percentajeCompleted.setVisibility(View.VISIBLE);
                    layoutBinding.percentajeCompleted.setText(getString(R.string.percentaje_text, Math.round(completed * 100)));
                }

                // Once anything is downloaded, storage and quality stay locked and the user is
                // warned, because the delete and download paths are built from the current storage
                // location and quality extension. With nothing downloaded, both groups unlock.
                if (count > 0) {
                    for(int j = 0; j < layoutBinding.storageGroup.getChildCount(); j++){
                        layoutBinding.storageGroup.getChildAt(j).setEnabled(false);
                    }

                    for(int j = 0; j < layoutBinding.qualityGroup.getChildCount(); j++){
                        layoutBinding.qualityGroup.getChildAt(j).setEnabled(false);
                    }

                    Utilities.showToast(DownloadsViewActivity.this, R.string.warning_message_quality_change, Toast.LENGTH_LONG);

                    // Moves to the elements tab only if no tab switch has happened yet; the switch
                    // itself sets tabChanged.
                    if (!tabChanged) {
                        layoutBinding.tabsContainer.setCurrentTab(1);
                    }

                } else {
                    for(int j = 0; j < layoutBinding.storageGroup.getChildCount(); j++){
                        layoutBinding.storageGroup.getChildAt(j).setEnabled(true);
                    }

                    for(int j = 0; j < layoutBinding.qualityGroup.getChildCount(); j++){
                        layoutBinding.qualityGroup.getChildAt(j).setEnabled(true);
                    }
                }


                // While a download runs, enabling and then disabling rebuilds the download-time
                // menu, with cancel visible because downloading is true. The overlay and spinner
                // are then hidden.
                if (downloading) {
                    EnableToolbarControls();
                    DisableToolbarControls();

                    if (!isFinishing()){
                        if (mOverlayDialog != null) {if (mOverlayDialog.isShowing()) mOverlayDialog.dismiss();}
                    }
                    layoutBinding.mainProgressBarHolder.setVisibility(View.GONE);
                } else {
                    EnableToolbarControls();
                }

                // Auto-download ids are selected and started once. Emptying the list afterwards
                // stops a later reload, such as returning to tab 0, from starting them again.
                if (configs.getIdsToAutoDownload().size() > 0) {
                    if (!tabChanged) {
                        layoutBinding.tabsContainer.setCurrentTab(1);
                    }
                    for (Integer el : configs.getIdsToAutoDownload()) {
                        OnElementSelected(el);
                    }
                    DownloadFiles(null);
                    configs.setIdsToAutoDownload(new ArrayList<>());
                }
                super.onPostExecute(i);
            }
        }
}
