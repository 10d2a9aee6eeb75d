/*
 * Lighter base for fragments that live inside a group of fragments. It keeps only the host
 * activity, resources and two typefaces, with no loader, refresh timer or menu handling, so the
 * parent screen does the loading and refreshing.
 */
package com.velsazo.mijnstucommapp.controller.fragments.defaults;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;

/**
 * Part of a group of fragments. Does not need to have a swipe layout of its own
 */
public abstract class SubDefaultFragment extends Fragment {

    // Getting items
    protected DefaultActivity activity;
    protected Resources resources;

    // Fonts
    protected Typeface fontHeading;
    protected Typeface fontMain;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DefaultActivity; onCreate relies on this field being set first.
        activity = (DefaultActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();

        // Get typefaces
        fontHeading = SCFFontCache.getFromResourceId(R.string.font_heading, activity);
        fontMain = SCFFontCache.getFromResourceId(R.string.font_main, activity);
    }

}
