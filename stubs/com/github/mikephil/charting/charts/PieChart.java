/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * A ring of slices, one per entry, clockwise from the top, with the centre text in the hole.
 */
public class PieChart extends Chart<PieData> {

    private int holeColor = Color.WHITE;
    // Percent of the chart's radius.
    private float holeRadius = 50f;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private boolean drawEntryLabels = true;
    private float maxAngle = 360f;
    private boolean usePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText == null ? "" : centerText;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
    }

    /**
     * The angle that all slices together span; more than a full turn draws a full turn.
     */
    public void setMaxAngle(float maxAngle) {
        // Stored as given; MPAndroidChart clamps the angle to 90 through 360 here, while this stub
        // only caps it at 360 when drawing, so values below 90 shrink the pie.
        this.maxAngle = maxAngle;
    }

    /**
     * Slice values are drawn as percentages of the set's total.
     */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieData data = getData();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (data == null || radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Each slice is a thick arc, so a transparent hole shows what is behind the chart.
        float ringWidth = radius * (1f - holeRadius / 100f);
        float middle = radius - ringWidth / 2f;
        RectF oval = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
        float turn = Math.min(maxAngle, 360f);

        for (IPieDataSet set : data.getDataSets()) {
            List<PieEntry> entries = set.getEntries();
            float total = 0f;
            for (PieEntry entry : entries) {
                total += entry.getValue();
            }
            if (total <= 0f) {
                continue;
            }
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry entry = entries.get(i);
                float sweep = entry.getValue() / total * turn;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringWidth);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, false, paint);

                String label = drawEntryLabels && entry.getLabel() != null ? entry.getLabel() : "";
                if (set.isDrawValuesEnabled()) {
                    float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(value, entry, 0, viewPortHandler)
                            : (usePercentValues ? String.format("%.1f %%", value) : String.valueOf(value));
                    label = label.isEmpty() ? text : label + " " + text;
                }
                if (!label.isEmpty()) {
                    double middleAngle = Math.toRadians(angle + sweep / 2f);
                    paint.setStyle(Paint.Style.FILL);
                    // Labels are always black at 10sp here, where MPAndroidChart draws entry
                    // labels white by default and lets their colour and size be set.
                    paint.setColor(Color.BLACK);
                    paint.setTypeface(null);
                    paint.setTextSize(sp(10f));
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, cx + middle * (float) Math.cos(middleAngle),
                            cy + middle * (float) Math.sin(middleAngle), paint);
                }
                angle += sweep;
            }
        }

        // Only the hole is filled; MPAndroidChart also draws a translucent circle just outside the
        // hole by default, which this stub leaves out.
        float holeSize = radius - ringWidth;
        if (holeSize > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeSize, paint);
        }

        if (centerText.length() > 0) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(sp(centerTextSize));
            int textWidth = (int) Math.max(1f, holeSize > 0f ? 2f * holeSize : radius);
            StaticLayout layout = new StaticLayout(centerText, textPaint, textWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        drawDescription(canvas);
    }
}
