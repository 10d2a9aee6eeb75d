/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set.
 */
public class Entry {

    private final float value;

    public Entry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
