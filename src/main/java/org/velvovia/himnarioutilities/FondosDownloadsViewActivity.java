/*
 * Shows the background images for one type, Viewer or FondosApp, named by the intent extra "type",
 * in two tabs: storage locations and a two-column image grid. loadGeneralConfigurations rebuilds
 * the storage radio buttons, seeds the grid once with bundled drawables, scans the chosen storage
 * folder and records the saved names in tildeSeparatedDownloaded. Opening the images tab sends
 * that string and the type to UtilitiesProvider.ConsultFondosToDownload and shows a progress view
 * that hideLoading clears. populateList merges entries into FondosDownloaded by nameToSave and
 * sets a fresh adapter. Once a location holds saved images, the storage choice is disabled.
 */
package org.velvovia.himnarioutilities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.StorageProvider;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;

import org.velvovia.himnarioutilities.databinding.FondosDownloadViewBinding;

public class FondosDownloadsViewActivity extends LocalizationActivity {

    private FondosDownloadViewBinding layoutBinding;
    StorageProvider storageProvider;
    private UtilitiesProvider utilitiesProvider;
    private String fondoType;
    /**
     * Number of bundled default drawables to list, taken from the "numFondos" extra; 1 when the
     * extra is absent.
     */
    private int expectedFondosNum;
    /**
     * Backing list of the grid. Entries are only ever added, new ones at the front.
     */
    ArrayList<Fondo> FondosDownloaded;
    /**
     * Set by the first tab change. Once set, loadGeneralConfigurations no longer switches to the
     * images tab by itself.
     */
    private boolean tabChanged = false;
    /**
     * Holds the "~"-terminated names of local files and is sent with the list request.
     */
    String tildeSeparatedDownloaded = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutBinding = FondosDownloadViewBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());

        Toolbar toolbar = findViewById(com.velvovia.advenzutils.R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        utilitiesProvider = new UtilitiesProvider(this);
        storageProvider = new StorageProvider(getApplicationContext());
        FondosDownloaded = new ArrayList<>();

        layoutBinding.downloadsList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        layoutBinding.downloadsList.setLayoutManager(layoutManager);
        int spanCount = 2; // 2 columns
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        layoutBinding.downloadsList.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        layoutBinding.downloadsList.setItemAnimator(new DefaultItemAnimator());

        // Obtenemos los datos enviados en el intent
        Intent intent = getIntent();
        // The type must be present: onPostCreate and loadGeneralConfigurations switch on it, and a
        // switch on a null String throws.
        fondoType = (String) intent.getSerializableExtra("type");
        expectedFondosNum = intent.getIntExtra("numFondos", 1);

        layoutBinding.tabsContainer.setup();
        layoutBinding.tabsContainer.addTab(layoutBinding.tabsContainer.newTabSpec("tab_configs").setContent(R.id.tabStorages).setIndicator(getString(R.string.config_text)));
        layoutBinding.tabsContainer.addTab(layoutBinding.tabsContainer.newTabSpec("tab_fondos").setContent(R.id.tabFondos).setIndicator(getString(R.string.backgrounds_text)));

        // Tab 0 rescans storage and rebuilds its buttons. Tab 1 requests the list using the local
        // names gathered by the most recent scan.
        layoutBinding.tabsContainer.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Also becomes true when loadGeneralConfigurations itself moves to tab 1, because
                // setCurrentTab fires this listener.
                tabChanged = true;
                int index = layoutBinding.tabsContainer.getCurrentTab();
                switch (index) {
                    case 0:
                        loadGeneralConfigurations();
                        break;
                    case 1:
                        layoutBinding.mainProgressBarHolder.setVisibility(View.VISIBLE);
                        utilitiesProvider.ConsultFondosToDownload(tildeSeparatedDownloaded, fondoType);
                        break;
                    default:
                        break;
                }
            }
        });

        // Saves the hint of the selected button, which holds the storage path, as the default
        // location for the current type. Button ids are the ones assigned in
        // loadGeneralConfigurations.
        layoutBinding.storageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroupp, int i) {

                // This will get the radiobutton in the radio group that is selected
                RadioButton checkedButton = findViewById(i);
                if (checkedButton != null) {

                    if (fondoType.equals("Viewer")) {
                        CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultImagenesFondoStorageLocation(checkedButton.getHint().toString());
                    } else if (fondoType.equals("FondosApp")) {
                        CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultImagenesAppStorageLocation(checkedButton.getHint().toString());
                    }
                }
            }
        });

        AdsProvider.getInstance(this);
        setLanguage(UtilitiesSettings.getInstance(this).getDefaultLanguage());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Titles are looked up by resource name in the running package, so both strings must exist
        // in any app that uses this screen.
        switch (fondoType) {
            case "Viewer":
                setTitle(getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("fondos_activity_title", "string", getApplicationContext().getPackageName())));
                break;
            case "FondosApp":
                setTitle(getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("appbk_activity_title", "string", getApplicationContext().getPackageName())));
                break;
            default:
                break;
        }

        // Runs the first scan. If saved images are found it switches to the images tab, which
        // makes the first list request.
        loadGeneralConfigurations();
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Each new entry whose nameToSave is not already listed is inserted at index 0, so newcomers
     * land above older entries in reverse input order. With FondosDownloaded [d1, d2] and input
     * [a, b, a], the list becomes [b, a, d1, d2]. A fresh adapter is set on every call, even for
     * an empty input.
     */
    public void populateList(ArrayList<Fondo> newFondosList) {
        boolean exists;
        for(Fondo newItem: newFondosList) {
            exists = false;
            for (Fondo oldItem : FondosDownloaded) {
                if (oldItem.getNameToSave().equals(newItem.getNameToSave())) {
                    exists = true;
                    break;
                }
            }
            if(!exists){
                FondosDownloaded.add(0, newItem);
            }
        }
        FondosDownloadsViewAdapter adapter = new FondosDownloadsViewAdapter(this, FondosDownloaded);
        layoutBinding.downloadsList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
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

    /**
     * Converts density-independent pixels to rounded pixels; at density 2.0, 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits the spacing so every column gets the same total horizontal inset. With spanCount 2,
     * spacing 20 and includeEdge, column 0 gets left 20 and right 10, column 1 gets left 10 and
     * right 20, so the outer edges and the gap between columns are each 20. Only the first row
     * gets a top inset, and every item gets a bottom inset. Without includeEdge, column 0 gets
     * 0/10 and column 1 gets 10/0, with top spacing on every row after the first.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Rebuilds the storage buttons, adds the default entries once, then scans the folder for the
     * current type. It runs from onPostCreate and each time tab 0 is selected.
     */
    private void loadGeneralConfigurations() {
        layoutBinding.storageGroup.removeAllViews();
        ArrayList<String> storageLocations = new StorageProvider(this.getApplicationContext()).GetStorageLocations();
        for (int i = 0; i < storageLocations.size(); i++) {
            RadioButton rdbtn = new RadioButton(this);
            // Button ids start at 2; the radio listener turns the checked id back into the button
            // with findViewById.
            rdbtn.setId(i + 2);
            // Each location string is "label~path": the label is shown and the path is kept as the
            // hint. For example, "Phone~/p/" gives text "Phone" and hint "/p/".
            String[] arrPath = storageLocations.get(i).split("~");
            rdbtn.setText(arrPath[0]);
            rdbtn.setHint(arrPath[1]);
            switch (fondoType) {
                case "Viewer":
                    // With no saved default, the first location's path is saved as the default, so
                    // its button is the one checked.
                    if (CommonHimnarioSettings.getInstance(this.getApplicationContext()).getDefaultImagenesFondoStorageLocation().equals("")) {
                        CommonHimnarioSettings.getInstance(this.getApplicationContext()).setDefaultImagenesFondoStorageLocation(arrPath[1]);
                    }
                    if (CommonHimnarioSettings.getInstance(this.getApplicationContext()).getDefaultImagenesFondoStorageLocation().equals(arrPath[1])) {
                        rdbtn.setChecked(true);
                    }
                    break;
                case "FondosApp":
                    if (CommonHimnarioSettings.getInstance(this.getApplicationContext()).getDefaultImagenesAppStorageLocation().equals("")) {
                        CommonHimnarioSettings.getInstance(this.getApplicationContext()).setDefaultImagenesAppStorageLocation(arrPath[1]);
                    }
                    if (CommonHimnarioSettings.getInstance(this.getApplicationContext()).getDefaultImagenesAppStorageLocation().equals(arrPath[1])) {
                        rdbtn.setChecked(true);
                    }
                    break;
                default:
                    break;
            }
            layoutBinding.storageGroup.addView(rdbtn);
        }

        File downloadDir = null;

        switch (fondoType) {
            case "Viewer":
                // Runs only while the list is empty, so the bundled defaults are added once per
                // activity instance, not on every rescan. nameToSave holds the drawable resource
                // id as a decimal string, for example the id of bk_viewer_default1 when i is 1. A
                // drawable that does not exist yields "0".
                if (FondosDownloaded.size() == 0) {
                    for (int i = 1; i <= expectedFondosNum; i++) {
                        Fondo nFondo = new Fondo();
                        nFondo.setFondoType(fondoType);
                        nFondo.setDownloaded(true);
                        nFondo.setNameToSave(Integer.toString(getApplicationContext().getResources().getIdentifier("bk_viewer_default" + Integer.toString(i), "drawable", getApplicationContext().getPackageName())));
                        nFondo.setImgType("ImageResource");
                        FondosDownloaded.add(nFondo);
                    }
                    // Sets the adapter so the defaults appear even when no storage folder exists.
                    populateList(new ArrayList<>());
                }
                // The folder is <default storage location><APP_DOWNLOAD_DIR>FondosVisor, the same
                // subfolder Fondo.getFullLocalPath uses for Viewer entries.
                downloadDir = new File(CommonHimnarioSettings.getInstance(this.getApplicationContext()).getDefaultImagenesFondoStorageLocation() + getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName())) + "FondosVisor");
                break;
            case "FondosApp":
                if (FondosDownloaded.size() == 0) {
                    for (int i = 1; i <= expectedFondosNum; i++) {
                        Fondo nFondo = new Fondo();
                        nFondo.setFondoType(fondoType);
                        nFondo.setDownloaded(true);
                        nFondo.setNameToSave(Integer.toString(getApplicationContext().getResources().getIdentifier("bk_app" + Integer.toString(i), "drawable", getApplicationContext().getPackageName())));
                        nFondo.setImgType("ImageResource");
                        FondosDownloaded.add(nFondo);
                    }
                    populateList(new ArrayList<>());
                }
                downloadDir = new File(CommonHimnarioSettings.getInstance(this.getApplicationContext()).getDefaultImagenesAppStorageLocation() + getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", getApplicationContext().getPackageName())) + "FondosApp");
                break;
            default:
                // nothing to do here
                break;
        }

        ArrayList<Fondo> downloadedFondos = new ArrayList<>();
        // Each visit lists the local files anew.
        tildeSeparatedDownloaded = "";
        if (downloadDir != null && downloadDir.isDirectory()) {
            String[] children = downloadDir.list();
            if (children != null) {
                for (String child : children) {
                    File childFile = new File(downloadDir, child);
                    // Reports the part after the first '-'. "12-sunset.jpg" adds "sunset.jpg~",
                    // and "a-b-c.png" adds "b~". A name without '-' is added whole.
                    String tempSplit[] = childFile.getName().split("-");
                    if(tempSplit.length > 1){
                        tildeSeparatedDownloaded += tempSplit[1] + "~";
                    } else {
                        tildeSeparatedDownloaded += tempSplit[0] + "~";
                    }
                    Fondo cfondo = new Fondo();
                    cfondo.setFondoType(fondoType);
                    cfondo.setDownloaded(true);
                    cfondo.setNameToSave(childFile.getName());
                    // Called only to cache fullLocalPath inside the entry; the returned path is
                    // not used here.
                    cfondo.getFullLocalPath(getApplicationContext());
                    downloadedFondos.add(cfondo);
                }
            }
            // Once any file exists in the folder, every storage button is disabled and a warning
            // toast is shown. The screen moves to the images tab unless a tab change has already
            // happened.
            if (downloadedFondos.size() > 0) {
                for (int i = 0; i < layoutBinding.storageGroup.getChildCount(); i++) {
                    layoutBinding.storageGroup.getChildAt(i).setEnabled(false);
                }
                Utilities.showToast(this, R.string.warning_message_quality_change, Toast.LENGTH_LONG);
                if (!tabChanged) {
                    layoutBinding.tabsContainer.setCurrentTab(1);
                }
            }
            // Runs even when the folder is empty and then only sets a fresh adapter; nothing is
            // set when the folder does not exist.
            populateList(downloadedFondos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the downloader's service binding only when no task is running. Any
            // exception is printed, so closing the activity is not interrupted.
            FileDownloader.getImpl().unBindServiceIfIdle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress view that selecting the images tab shows while the list is requested.
     */
    public void hideLoading(){
        layoutBinding.mainProgressBarHolder.setVisibility(View.GONE);
    }
}
