/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * A text that the chart draws in its bottom right corner. Sizes are in sp.
 */
public class Description extends ComponentBase {

    private String text = "";
    private Typeface typeface;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
