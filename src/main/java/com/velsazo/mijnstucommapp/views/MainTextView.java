/*
 * A text view that applies the main font from the font_main string resource when created, through
 * any of its constructors; in the layout editor it keeps the default typeface.
 */
package com.velsazo.mijnstucommapp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.mijnstucommapp.R;

public class MainTextView extends AppCompatTextView {

    public MainTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValues();
    }

    public MainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValues();
    }

    public MainTextView(Context context) {
        super(context);
        setValues();
    }

    private void setValues() {
        if (isInEditMode()) return;

        // The typeface is looked up in SCFFontCache by resource id, using this view's context.
        setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
    }

}
