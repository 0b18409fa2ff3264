/*
 * Slider page that shows its image in a zoomable PhotoView inflated from custom_slider_layout,
 * instead of the default view BaseSliderView would give.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.github.chrisbanes.photoview.PhotoView;

public class CustomSlider extends BaseSliderView {

    public CustomSlider(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // bindEventAndShow then loads the image into the PhotoView found under the library's
        // slider image id and wires its events.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_slider_layout,null);
        PhotoView target = (PhotoView) v.findViewById(R.id.daimajia_slider_image);
        bindEventAndShow(v, target);
        return v;
    }
}
