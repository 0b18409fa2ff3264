// Stands in for LocalizationActivity (com.akexorcist:localization, not served): an AppCompatActivity
// whose setLanguage applies a locale to its resources, recreating it only when the language changes.
package com.akexorcist.localizationactivity.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private static Locale chosenLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (chosenLocale != null)
            applyLocale(chosenLocale);
        super.onCreate(savedInstanceState);
    }

    public void setLanguage(String language) {
        Locale previous = chosenLocale;
        chosenLocale = new Locale(language);
        if (!chosenLocale.equals(previous) && !chosenLocale.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
            applyLocale(chosenLocale);
            recreate();
        }
    }

    private void applyLocale(Locale locale) {
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
