/*
 * A character style that draws the text it covers with a shadow of the stored radius, offsets and
 * color.
 */
package org.velvovia.himnarioutilities;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

class ShadowSpan extends CharacterStyle
{
    public float Radius,Dx,Dy;
    public int Color;

    public ShadowSpan(float radius, float dx, float dy, int color)
    {
        Radius=radius;
        Dx=dx;
        Dy=dy;
        Color=color;
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        // The public fields are read on each call, so changes to them apply from the next draw of
        // the text.
        tp.setShadowLayer(Radius, Dx, Dy, Color);
    }
}
