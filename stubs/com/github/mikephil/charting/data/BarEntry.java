/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.data;

/**
 * A bar: its position along the axis (x) and its value, the height (y).
 */
public class BarEntry extends Entry {

    private final float position;

    public BarEntry(float position, float value) {
        super(value);
        this.position = position;
    }

    public float getPosition() {
        return position;
    }
}
