/*
 * Settings screen where the user previews and stores how hymn text is shown: text color, shadow
 * and its color, background color or image, text size, read mode and slide mode. Each control
 * writes its choice into CommonHimnarioSettings or AppSettings as soon as it changes.
 * loadGeneralConfigurations reads those stores back to set the radio buttons, the switch and the
 * txtLetterSample preview. The three color buttons share one AmbilWarnaDialog path: each sets
 * defaultColor and colorMode, then openColorPicker applies the picked color according to
 * colorMode. Stored settings are loaded in onPostCreate, after onCreate has attached every
 * listener.
 */
package com.velvovia.himnarioadventistainfantil;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.himnarioadventistainfantil.databinding.ConfigurationsViewBinding;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.velvovia.himnarioutilities.CommonHimnarioSettings;
import org.velvovia.himnarioutilities.GlobalsHimnarios;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ConfigurationsViewActivity extends LocalizationActivity {

    /**
     * Starting color for the next picker dialog. Each color button overwrites it with the stored
     * value before opening the picker, and onOk sets it to the chosen color.
     */
    int defaultColor = Color.BLACK;
    /**
     * Names the setting the open picker edits: "foreground", "border" or "background". Each color
     * button sets it before calling openColorPicker, and onOk compares against these exact
     * strings.
     */
    private String colorMode;
    private ConfigurationsViewBinding layoutBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        layoutBinding = ConfigurationsViewBinding.inflate(getLayoutInflater());
        setContentView(layoutBinding.getRoot());

        setSupportActionBar(layoutBinding.genericToolbar);

        if(getSupportActionBar() != null) {

            // show back helper
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Init color picker
        layoutBinding.bttSelectLetterColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                colorMode = "foreground";
                // The stored text color becomes the dialog's initial color, so the picker opens on
                // the current choice.
                defaultColor = CommonHimnarioSettings.getInstance(view.getContext()).getDefaultTextColor();
                openColorPicker(false);
            }
        });

        // Init color picker
        layoutBinding.bttSelectBordoColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                defaultColor = CommonHimnarioSettings.getInstance(view.getContext()).getDefaultBorderColor();
                colorMode = "border";
                openColorPicker(false);
            }
        });

        // Init color picker
        layoutBinding.bttSelectColorFondo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                defaultColor = CommonHimnarioSettings.getInstance(view.getContext()).getDefaultBackgroundColor();
                colorMode = "background";
                openColorPicker(false);
            }
        });

        // Active text shadow
        layoutBinding.switchActiveShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Both branches store the flag and then reload every setting, so the preview's shadow
            // layer is applied or removed by loadGeneralConfigurations rather than here. The
            // border color button is visible only while the shadow is on.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean activate) {

                if(activate) {

                    layoutBinding.bttSelectBordoColor.setVisibility(View.VISIBLE);
                    AppSettings.getInstance(ConfigurationsViewActivity.this).setActiveTextShadow(true);
                    loadGeneralConfigurations();
                } else {

                    layoutBinding.bttSelectBordoColor.setVisibility(View.GONE);
                    AppSettings.getInstance(ConfigurationsViewActivity.this).setActiveTextShadow(false);
                    loadGeneralConfigurations();
                }
            }
        });

        // Change default text size
        layoutBinding.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last accepted size, kept between callbacks. It only takes values at or above
            // MIN_TEXT_SIZE, so a drag below that minimum leaves the previous size in place.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // validate progress
                if(progress >= GlobalsHimnarios.MIN_TEXT_SIZE) {

                    // The callback parameter shadows this field, hence the explicit this.
                    this.progress = progress;

                    // Set new text size
                    layoutBinding.txtLetterSample.setTextSize(this.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Saving happens only on release, not on every step of a drag. If the thumb is
            // released below MIN_TEXT_SIZE, setProgress moves it back to the last accepted size
            // held in the field, and that size is what gets stored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // validate progress
                if(progress >= GlobalsHimnarios.MIN_TEXT_SIZE) {

                    // set last selected size
                    layoutBinding.sizeSeekBar.setProgress(progress);

                    // save selected new progress
                    CommonHimnarioSettings.getInstance(layoutBinding.sizeSeekBar.getContext()).setDefaultTextSize(progress);
                }
            }
        });

        // Resets these shared navigation values to the same initial values GlobalVars declares.
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";

        AdsProvider.getInstance(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the binding and every listener already exist when the stored
        // settings are pushed into the controls.
        loadGeneralConfigurations();
        // setMax runs before setProgress because SeekBar clamps progress to its current max. A
        // changed progress value fires onProgressChanged, which also resizes the sample text when
        // the stored size is at least MIN_TEXT_SIZE.
        layoutBinding.sizeSeekBar.setMax(GlobalsHimnarios.MAX_TEXT_SIZE);
        layoutBinding.sizeSeekBar.setProgress(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextSize());
        super.onPostCreate(savedInstanceState);
    }

    /**
     * supportsAlpha is passed straight to AmbilWarnaDialog, and the three color buttons all pass
     * false. The result depends on colorMode at the moment onOk fires.
     */
    void openColorPicker(boolean supportsAlpha) {

        final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, defaultColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {

                Utilities.showToast(getApplicationContext(), R.string.selected_color_msg, Toast.LENGTH_SHORT);

                defaultColor = color;

                // Set selected color
                if(colorMode.equals("foreground")) {

                    layoutBinding.txtLetterSample.setTextColor(color);
                    // Save new text color
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultTextColor(color);
                } else if(colorMode.equals("border")) {

                    // Uses the same radius 12 and offset 10,10 as loadGeneralConfigurations, so
                    // the live preview matches the reloaded one.
                    layoutBinding.txtLetterSample.setShadowLayer(12, 10, 10, color);

                    // Save new border color
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultBorderColor(color);
                } else if(colorMode.equals("background")) {

                    // ImageView draws its image over its background, so the image is cleared
                    // first; otherwise the new background color would stay hidden behind it.
                    layoutBinding.imgBackground.setImageResource(android.R.color.transparent);
                    layoutBinding.imgBackground.setBackgroundColor(color);

                    // Save new background color
                    CommonHimnarioSettings.getInstance(getApplicationContext()).setDefaultBackgroundColor(color);
                }
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

                Utilities.showToast(getApplicationContext(), R.string.canceled_selection_color, Toast.LENGTH_SHORT);
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow, enabled in onCreate, only closes this screen.
            case android.R.id.home:

                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click handler that receives the clicked view, which must be a RadioButton or the cast
     * throws. Horizontal reveals the slide-mode group and Vertical hides it, the same rule
     * loadGeneralConfigurations applies. Unchecked events and other ids change nothing.
     */
    public void onRadioButtonClickedReadMode(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {

            case R.id.rbtHorizontal:

                if (checked)
                {
                    CommonHimnarioSettings.getInstance(view.getContext()).setDefaultReadMode("Horizontal");
                    layoutBinding.SlideModeContainer.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.rbtVertical:

                if (checked)
                {
                    CommonHimnarioSettings.getInstance(view.getContext()).setDefaultReadMode("Vertical");
                    layoutBinding.SlideModeContainer.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Stores "Horizontal" or "Vertical" as the slide mode. These strings are the only values
     * loadGeneralConfigurations matches when it reselects a slide radio button.
     */
    public void onRadioButtonClickedSlideMode(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {

            case R.id.rbtSlideHorizontal:

                if (checked)
                {
                    CommonHimnarioSettings.getInstance(view.getContext()).setDefaultTextSlideMode("Horizontal");
                }

                break;
            case R.id.rbtSlideVertical:

                if (checked)
                {
                    CommonHimnarioSettings.getInstance(view.getContext()).setDefaultTextSlideMode("Vertical");
                }

                break;
        }
    }

    /**
     * Color stores "Color" and paints the stored background color into the preview. Image stores
     * "Image", copies the bundled background drawable to the file defaultbkviw2.jpg through
     * Utilities, and loads it with Picasso; the load is skipped when no file is returned. The
     * background color group is shown only for the Color type.
     */
    public void onRadioButtonClickedBackgroundType(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {

            case R.id.rbtColors:

                if (checked)
                {
                    CommonHimnarioSettings.getInstance(view.getContext()).setDefaultBackgroundType("Color");
                    layoutBinding.imgBackground.setImageResource(android.R.color.transparent);
                    layoutBinding.imgBackground.setBackgroundColor(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBackgroundColor());
                    layoutBinding.backgroundColorContainer.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.rbtImages:

                if (checked)
                {
                    CommonHimnarioSettings.getInstance(view.getContext()).setDefaultBackgroundType("Image");
                    layoutBinding.imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    File imgFile = Utilities.createFileFromResource(getApplicationContext(), R.drawable.bk_viewer_default2, "defaultbkviw2.jpg");

                    if(imgFile != null)
                        Picasso.get().load(imgFile).into(layoutBinding.imgBackground);

                    layoutBinding.backgroundColorContainer.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Shows the text size help as an information message.
     */
    public void TextSizeHelp(View view) {

        Utilities.getInstance(this).showMessage(this, getString(R.string.information_text), getString(R.string.txt_size_help_text));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Repeats the AdsProvider call made at the end of onCreate.
        AdsProvider.getInstance(this);
    }

    /**
     * Converts density-independent pixels to device pixels and rounds to the nearest pixel; for
     * example, 8 dp at a density of 2.0 gives 16.
     */
    private int dpToPx(int dp) {

        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Pushes every stored setting into the controls and the preview. Only Globals.DEFAULT_VIEWER
     * has a case, so other viewer types leave the text-viewer settings untouched. Any background
     * type other than "Image" is treated as a color. Read or slide modes other than "Horizontal"
     * and "Vertical" leave their radio buttons as they are.
     */
    private void loadGeneralConfigurations() {

        // Load actual configured viewer
        switch(AppSettings.getInstance(getApplicationContext()).getDefaultViewerType()) {

            case Globals.DEFAULT_VIEWER:

                layoutBinding.ViewerTextoSettings.setVisibility(View.VISIBLE);
                layoutBinding.imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String defaultBkType = CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBackgroundType();

                if(defaultBkType.equals("Image")) {

                    layoutBinding.rbtImages.setChecked(true);
                    layoutBinding.backgroundColorContainer.setVisibility(View.GONE);

                    File imgFile = Utilities.createFileFromResource(getApplicationContext(), R.drawable.bk_viewer_default2, "defaultbkviw2.jpg");

                    if(imgFile != null)
                        Picasso.get().load(imgFile).into(layoutBinding.imgBackground);

                } else {

                    layoutBinding.rbtColors.setChecked(true);
                    layoutBinding.backgroundColorContainer.setVisibility(View.VISIBLE);
                    layoutBinding.imgBackground.setBackgroundColor(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBackgroundColor());
                }

                break;
        }

        // Load Read mode
        switch(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultReadMode()) {

            case "Horizontal":

                layoutBinding.rbtHorizontal.setChecked(true);
                layoutBinding.SlideModeContainer.setVisibility(View.VISIBLE);

                // Load slide mode
                switch(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextSlideMode()) {

                    case "Horizontal":
                        layoutBinding.rbtSlideHorizontal.setChecked(true);
                        break;
                    case "Vertical":
                        layoutBinding.rbtSlideVertical.setChecked(true);
                        break;
                }

                break;
            case "Vertical":

                layoutBinding.rbtVertical.setChecked(true);
                layoutBinding.SlideModeContainer.setVisibility(View.GONE);
                break;
        }

        layoutBinding.txtLetterSample.setTextSize(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextSize());
        layoutBinding.txtLetterSample.setTextColor(CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultTextColor());

        // Load active text shadow
        if(AppSettings.getInstance(getApplicationContext()).isActiveTextShadow()) {

            ((Switch)this.findViewById(R.id.switchActiveShadow)).setChecked(true);

            // Shows the shadow in the stored border color, with the same geometry the border
            // picker uses.
            layoutBinding.txtLetterSample.setShadowLayer(12, 10, 10, CommonHimnarioSettings.getInstance(getApplicationContext()).getDefaultBorderColor());
        } else {

            ((Switch)this.findViewById(R.id.switchActiveShadow)).setChecked(false);

            // A radius of 0 removes the TextView shadow layer.
            layoutBinding.txtLetterSample.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Item decoration that spreads spacing evenly over grid columns. With includeEdge, both outer
     * edges get the full spacing. Without it, outer edges get none. In both cases neighbouring
     * columns are exactly spacing apart.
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

            // The column is the position modulo spanCount, which assumes every item takes one
            // span. For example, with spanCount 3, spacing 30 and includeEdge, column 0 gets left
            // 30 and right 10, column 1 gets 20 and 20, and column 2 gets 10 and 30, so every gap
            // and both edges are 30.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {

                // Multiplication runs before integer division, and the truncated term cancels
                // between neighbours: right of column c plus left of column c+1 is always exactly
                // spacing, even when spacing is not divisible by spanCount.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing while every row gets bottom spacing, so rows
                // end up spacing apart with full margins above and below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }

                outRect.bottom = spacing; // item bottom
            } else {

                // Without edges, column 0 gets left 0 and the last column gets right 0. For
                // spanCount 3 and spacing 30, the columns get 0/20, 10/10 and 20/0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                // Every row except the first gets top spacing only, so there is no outer margin
                // above or below the grid.
                if (position >= spanCount) {

                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
