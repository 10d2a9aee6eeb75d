/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend setting; this stand-in draws no legend.
 */
public class Legend extends ComponentBase {
}
