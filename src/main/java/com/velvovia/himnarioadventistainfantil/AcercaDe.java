/*
 * Builds the About screen from its view binding, makes the toolbar the action bar with an up
 * arrow, hands the ready layout to AdsProvider, then applies the stored default language; tapping
 * the arrow just finishes the screen.
 */
package com.velvovia.himnarioadventistainfantil;

import android.os.Bundle;
import android.view.MenuItem;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.velvovia.himnarioadventistainfantil.databinding.AboutActivityLayoutBinding;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * The About screen: its layout in the chosen language, the toolbar with an up arrow, and the ad
 * containers.
 */
public class AcercaDe extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutActivityLayoutBinding layoutBinding = AboutActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());
        setSupportActionBar(layoutBinding.genericToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Called after setContentView so the ad views it fills are already present.
        AdsProvider.getInstance(this);
        setLanguage(UtilitiesSettings.getInstance(this).getDefaultLanguage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever screen opened this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
