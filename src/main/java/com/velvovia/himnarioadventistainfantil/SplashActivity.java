/*
 * Launch step that sets up crash reporting and the shared Picasso instance, then forwards the
 * launch intent's extras to MainActivity as strings. It records Globals.DEFAULT_VIEWER as the
 * viewer type, starts MainActivity and finishes itself, so it is left out of the back stack.
 */
package com.velvovia.himnarioadventistainfantil;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Init crashlytics and picasso
        try {

            Fabric.with(this, new Crashlytics());

            // Picasso.setSingletonInstance throws if a singleton is already set, so the flag in
            // GlobalVars limits this to once per process.
            if(!GlobalVars.picassoInitialized) {

                Picasso.Builder builder = new Picasso.Builder(this);
                Picasso.setSingletonInstance(builder.build());

                GlobalVars.picassoInitialized = true;
            }

        } catch (Exception ex) {

            Crashlytics.setString("initError", "Error initing singletons");
            Crashlytics.logException(ex);
        }

        // Remove notification bar because this is fullscreen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent startMainIntent = new Intent(this, MainActivity.class);

        if(this.getIntent().getExtras() != null) {

            for(String key : this.getIntent().getExtras().keySet()) {

                try {

                    // Each value is converted with toString. A null value makes that call throw;
                    // the exception is logged and only that key is skipped.
                    startMainIntent.putExtra(key, this.getIntent().getExtras().get(key).toString());
                } catch (Exception ex) {

                    Crashlytics.logException(ex);
                }
            }
        }

        // Set Mickecast viewer as default viewer
        AppSettings.getInstance(this).setDefaultViewerType(Globals.DEFAULT_VIEWER);
        startActivity(startMainIntent);
        finish();
    }
}
