/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Vertical bars at their entries' positions, scaled so the largest value fills the height, each
 * with its value above it.
 */
public class BarChart extends Chart<BarData> {

    private static final int LINE_COLOR = Color.GRAY;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    /**
     * Starts true here, unlike MPAndroidChart, whose bar charts leave the grid background off
     * until it is set.
     */
    private boolean drawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null) {
            return;
        }
        float minPosition = Float.MAX_VALUE, maxPosition = -Float.MAX_VALUE, maxValue = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                minPosition = Math.min(minPosition, entry.getPosition());
                maxPosition = Math.max(maxPosition, entry.getPosition());
                maxValue = Math.max(maxValue, entry.getValue());
            }
        }
        if (minPosition > maxPosition) {
            return;
        }

        float textSize = sp(10f);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Room above the tallest bar for its value.
        float top = getPaddingTop() + textSize * 1.5f;
        float bottom = getHeight() - getPaddingBottom();
        // One slot per position, plus the axis's extra space after the last one.
        float slot = (right - left) / (maxPosition - minPosition + 1f + xAxis.getSpaceMax());

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        paint.setStrokeWidth(1f);
        paint.setColor(LINE_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawGridLines()) {
            for (float position = minPosition; position <= maxPosition; position++) {
                float x = left + (position - minPosition + 0.5f) * slot;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }

        List<IBarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            for (BarEntry entry : set.getEntries()) {
                float x = left + (entry.getPosition() - minPosition) * slot;
                float barTop = maxValue > 0f ? bottom - (bottom - top) * entry.getValue() / maxValue : bottom;
                // A bar takes the set's colour at its position, so sets that share one colour
                // list colour the bars along the axis.
                paint.setStyle(Paint.Style.FILL);
                // Picks the colour by the bar's position, where MPAndroidChart picks it by the
                // entry's place in the set.
                paint.setColor(set.getColor((int) entry.getPosition()));
                // Bars take a fixed 0.8 of a slot; MPAndroidChart's default bar width is 0.85,
                // settable on the data.
                canvas.drawRect(x + slot * 0.1f, barTop, x + slot * 0.9f, bottom, paint);

                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(entry.getValue(), entry, s, viewPortHandler)
                            : String.valueOf(entry.getValue());
                    paint.setColor(Color.BLACK);
                    paint.setTypeface(null);
                    paint.setTextSize(textSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, x + slot / 2f, barTop - textSize / 2f, paint);
                }
            }
        }

        paint.setColor(LINE_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLine()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        // Axes are bare lines here, with no labels or value grid lines, which MPAndroidChart draws
        // for enabled axes.
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }

        drawDescription(canvas);
    }
}
