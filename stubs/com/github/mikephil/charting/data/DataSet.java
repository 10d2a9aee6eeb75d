/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entries with their colours; the colours repeat when there are more entries than colours.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private final List<T> entries;
    private List<Integer> colors = Arrays.asList(Color.rgb(100, 150, 220));
    private boolean drawValues = true;
    private IValueFormatter valueFormatter;

    /**
     * The label names the set in a legend, which this stand-in does not draw.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    @Override
    public List<T> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        setColors(color);
    }

    public void setColors(int... colors) {
        List<Integer> list = new ArrayList<>();
        for (int color : colors) {
            list.add(color);
        }
        this.colors = list;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Colour resource ids, resolved with the given context.
     */
    public void setColors(int[] colorResIds, Context context) {
        List<Integer> list = new ArrayList<>();
        for (int id : colorResIds) {
            list.add(ContextCompat.getColor(context, id));
        }
        this.colors = list;
    }

    @Override
    public int getColor(int index) {
        return colors.get(Math.abs(index) % colors.size());
    }

    @Override
    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
