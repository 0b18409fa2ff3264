/*
 * Robolectric tests of the settings screen opened from the main drawer. They check that it shows
 * the values stored in CommonHimnarioSettings, that each control saves its change and updates the
 * preview, and that the text viewer then uses them. openSettings taps the drawer item and builds
 * the started ConfigurationsViewActivity; click performs a view click and idles; drag replays a
 * seek-bar gesture to the bar's listener. Colours are chosen with pickFullColour, which these
 * tests expect to yield red.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ViewerStart {

    /**
     * A launched MainActivity is required. The started intent is built into a set-up activity, so
     * its onCreate reads whatever was stored before.
     */
    static ConfigurationsViewActivity openSettings(MainActivity main) {
        drawer(main, R.id.configuraciones);
        // getNextStartedActivity gives null if the drawer item started nothing, and then building
        // the activity fails.
        ConfigurationsViewActivity settings = Robolectric.buildActivity(ConfigurationsViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    static void click(ConfigurationsViewActivity settings, int id) {
        settings.findViewById(id).performClick();
        idle();
    }

    /** A drag of the size bar through the given values, then release. */
    static void drag(SeekBar bar, int... values) {
        // The listener is taken from the shadow because setProgress alone does not call the start
        // and stop touch callbacks.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Each value goes through setProgress, and so through onProgressChanged, between the start
        // and stop callbacks.
        for (int value : values) bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void opensFromDrawerShowingStoredSettings() {
        MainActivity main = launch().get();
        CommonHimnarioSettings stored = CommonHimnarioSettings.getInstance(main);
        stored.setDefaultTextColor(Color.BLUE);
        stored.setDefaultBorderColor(Color.GREEN);
        stored.setDefaultBackgroundType("Color");
        stored.setDefaultBackgroundColor(Color.YELLOW);
        // 80 lies within the bar's maximum of 150, which is checked below.
        stored.setDefaultTextSize(80);
        // Only the slide mode is stored; the read mode keeps its default.
        stored.setDefaultTextSlideMode("Vertical");
        ConfigurationsViewActivity settings = openSettings(main);
        TextView sample = settings.findViewById(R.id.txtLetterSample);
        assertEquals(Color.BLUE, sample.getCurrentTextColor());
        assertEquals(Color.GREEN, sample.getShadowColor());
        // A radius of 12 shows that the text shadow is on by default.
        assertEquals(12, sample.getShadowRadius(), 0);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bttSelectBordoColor).getVisibility());
        assertEquals(Color.YELLOW, colour(settings.findViewById(R.id.imgBackground)));
        assertTrue(((RadioButton) settings.findViewById(R.id.rbtColors)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.backgroundColorContainer).getVisibility());
        SeekBar size = settings.findViewById(R.id.sizeSeekBar);
        assertEquals(150, size.getMax());
        assertEquals(80, size.getProgress());
        // The preview size is in sp: 80 times scaledDensity, in pixels.
        assertEquals(80 * settings.getResources().getDisplayMetrics().scaledDensity, sample.getTextSize(), 0.01);
        // With the read mode at its default Horizontal, the slide mode group is visible and shows
        // the stored Vertical.
        assertTrue(((RadioButton) settings.findViewById(R.id.rbtHorizontal)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.SlideModeContainer).getVisibility());
        assertTrue(((RadioButton) settings.findViewById(R.id.rbtSlideVertical)).isChecked());
    }

    @Test
    public void eachChangeIsSavedAndPreviewed() {
        ConfigurationsViewActivity settings = openSettings(launch().get());
        CommonHimnarioSettings stored = CommonHimnarioSettings.getInstance(settings);
        TextView sample = settings.findViewById(R.id.txtLetterSample);
        ImageView background = settings.findViewById(R.id.imgBackground);

        // Each colour pick must both write the store and repaint the preview, without the screen
        // being reopened.
        click(settings, R.id.bttSelectLetterColor);
        pickFullColour();
        assertEquals(settings.getString(R.string.selected_color_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, stored.getDefaultTextColor());
        assertEquals(Color.RED, sample.getCurrentTextColor());
        click(settings, R.id.bttSelectBordoColor);
        pickFullColour();
        assertEquals(Color.RED, stored.getDefaultBorderColor());
        assertEquals(Color.RED, sample.getShadowColor());
        click(settings, R.id.rbtColors);
        assertEquals("Color", stored.getDefaultBackgroundType());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.backgroundColorContainer).getVisibility());
        click(settings, R.id.bttSelectColorFondo);
        pickFullColour();
        assertEquals(Color.RED, stored.getDefaultBackgroundColor());
        assertEquals(Color.RED, colour(background));
        // Pressing the negative button in a reopened picker only shows the cancel toast.
        click(settings, R.id.bttSelectLetterColor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(settings.getString(R.string.canceled_selection_color), ShadowToast.getTextOfLatestToast());

        // The shadow switch starts on, so one click turns it off. The flag is saved in
        // AppSettings, the border button is hidden and the preview's shadow radius becomes 0.
        click(settings, R.id.switchActiveShadow);
        assertFalse(AppSettings.getInstance(settings).isActiveTextShadow());
        assertEquals(View.GONE, settings.findViewById(R.id.bttSelectBordoColor).getVisibility());
        assertEquals(0, sample.getShadowRadius(), 0);

        SeekBar size = settings.findViewById(R.id.sizeSeekBar);
        float sp = settings.getResources().getDisplayMetrics().scaledDensity;
        // After dragging through 90 then 10, the bar, the preview and the store all hold 90, so
        // the later value 10 is not taken.
        drag(size, 90, 10);
        assertEquals(90 * sp, sample.getTextSize(), 0.01);
        assertEquals(90, size.getProgress());
        assertEquals(90, stored.getDefaultTextSize());

        // Vertical reading hides the slide mode group; switching back to Horizontal shows it
        // again.
        click(settings, R.id.rbtVertical);
        assertEquals("Vertical", stored.getDefaultReadMode());
        assertEquals(View.GONE, settings.findViewById(R.id.SlideModeContainer).getVisibility());
        click(settings, R.id.rbtHorizontal);
        assertEquals("Horizontal", stored.getDefaultReadMode());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.SlideModeContainer).getVisibility());
        click(settings, R.id.rbtSlideVertical);
        assertEquals("Vertical", stored.getDefaultTextSlideMode());
        // An image background hides the colour row and loads a bitmap through Picasso, which
        // imageLoaded waits for.
        click(settings, R.id.rbtImages);
        assertEquals("Image", stored.getDefaultBackgroundType());
        assertEquals(View.GONE, settings.findViewById(R.id.backgroundColorContainer).getVisibility());
        assertTrue(imageLoaded(background));

        // Tapping the size label opens a help dialog whose message is the size help text.
        click(settings, R.id.txtSize);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(settings.getString(R.string.txt_size_help_text), message.getText().toString());
        // The toolbar's home item finishes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void viewerShowsTheHymnWithTheseSettings() {
        // The controller is kept so the same MainActivity can open the viewer after the settings
        // screen closes.
        ActivityController<MainActivity> main = launch();
        ConfigurationsViewActivity settings = openSettings(main.get());
        click(settings, R.id.bttSelectLetterColor);
        pickFullColour();
        click(settings, R.id.rbtColors);
        click(settings, R.id.rbtVertical);
        click(settings, R.id.switchActiveShadow);
        // Red text, colour background, vertical reading, shadow off and size 40. The background
        // colour itself is never chosen here.
        drag(settings.findViewById(R.id.sizeSeekBar), 40);
        shadowOf(settings).clickMenuItem(android.R.id.home);

        // Row 0 is hymn 1, "Buenos días, Señor".
        TextSlideViewActivity viewer = open(main.get(), 0).get();
        TextView whole = viewer.findViewById(R.id.txtVerticalEstrofas);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.verticalScroller).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.txtExtrofa).getVisibility());
        // In vertical mode the whole hymn is in one text view. It starts with "1 | " and the
        // title, followed by a blank line.
        assertTrue(whole.getText().toString().startsWith("1 | Buenos días, Señor\n\n"));
        assertEquals(Color.RED, whole.getCurrentTextColor());
        // The size is 40 sp, converted with the viewer's scaledDensity.
        assertEquals(40 * viewer.getResources().getDisplayMetrics().scaledDensity, whole.getTextSize(), 0.01);
        assertEquals(0, whole.getShadowRadius(), 0);
        // The colour background was never picked, so the viewer shows black.
        assertEquals(Color.BLACK, colour(viewer.findViewById(R.id.imgBackground)));
    }
}
