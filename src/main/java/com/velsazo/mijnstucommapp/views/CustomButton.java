/*
 * A button that styles itself when created, with the configured secondary color and the main font,
 * whichever constructor inflates it.
 */
package com.velsazo.mijnstucommapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Button;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setValues();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValues();
    }

    public CustomButton(Context context) {
        super(context);
        setValues();
    }

    private void setValues() {
        // In the layout editor the config and font lookups are skipped, and the button keeps its
        // default look.
        if (isInEditMode()) return;

        // Color.parseColor throws IllegalArgumentException if the configured value is not a valid
        // color string.
        int color = Color.parseColor(SCFConfigHandler.getInstance().getSettings().getSecondary());
        // MULTIPLY tints the existing background drawable, so the background keeps its shape and
        // states.
        this.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The text color is derived from the tint so that it contrasts with the button.
        this.setTextColor(SCFUtils.getContrastColor(color));
        setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
    }
}
