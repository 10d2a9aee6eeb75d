/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Collections;
import java.util.List;

/**
 * The single data set that a pie chart draws.
 */
public class PieData {

    private final List<IPieDataSet> dataSets;

    public PieData(IPieDataSet dataSet) {
        this.dataSets = Collections.singletonList(dataSet);
    }

    public List<IPieDataSet> getDataSets() {
        return dataSets;
    }
}
