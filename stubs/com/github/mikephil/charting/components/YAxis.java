/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * A value axis, drawn as a plain line at its side of the bar chart while enabled.
 */
public class YAxis extends ComponentBase {
}
