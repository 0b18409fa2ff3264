// Stands in for PhotoView's com.github.chrisbanes.photoview package (not served): hands on to the
// served com.github.chrisbanes.photoview:library 1.2.4 (uk.co.senab.photoview.PhotoView).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
