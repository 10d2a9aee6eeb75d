/*
 * A small stand-in for the MPAndroidChart library, which is not served by any registry; only the
 * members this app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The part that both charts share: the data, the description, the legend settings and the plain
 * drawing helpers.
 */
public abstract class Chart<T> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean touchEnabled = true;
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /**
     * Null draws no description.
     */
    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Holds the setting only: this stand-in draws no legend.
     */
    public Legend getLegend() {
        return legend;
    }

    /**
     * Holds the setting only: this stand-in has no touch gestures.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Draws the data at once; there is no animation.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    protected float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    /**
     * The description goes in the bottom right corner when it is enabled and has text.
     */
    protected void drawDescription(Canvas canvas) {
        if (description == null || !description.isEnabled() || description.getText().isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(description.getTypeface());
        paint.setTextSize(sp(description.getTextSize()));
        paint.setColor(description.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - paint.descent(), paint);
    }
}
