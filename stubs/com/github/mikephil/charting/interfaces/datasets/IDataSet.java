/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * What a chart reads from a data set to draw it.
 */
public interface IDataSet<T extends Entry> {

    List<T> getEntries();

    int getColor(int index);

    void setDrawValues(boolean drawValues);

    boolean isDrawValuesEnabled();

    /**
     * Null draws the plain value.
     */
    IValueFormatter getValueFormatter();
}
