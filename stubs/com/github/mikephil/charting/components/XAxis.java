/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The bar chart's position axis.
 */
public class XAxis extends ComponentBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float spaceMax;
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    /**
     * Extra room after the last position, in positions.
     */
    public void setSpaceMax(float spaceMax) {
        this.spaceMax = spaceMax;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
