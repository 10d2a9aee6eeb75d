/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.utils;

/**
 * Stands for the chart's drawing area, which a value formatter is handed; the app reads nothing
 * from it.
 */
public class ViewPortHandler {
}
