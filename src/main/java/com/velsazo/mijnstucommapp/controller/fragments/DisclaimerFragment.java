/*
 * Shows the disclaimer text, fetched from the Terra API, inside the settings screen. onCreateView
 * sets up the text view, placeholder and spinner, and onActivityCreated then starts the request,
 * so the views exist before any callback touches them. The spinner shows on start and hides on
 * completion. The placeholder appears on failure, and the HTML text is shown on success. The
 * action bar title reads disclaimer while the view lives and is reset to the settings title in
 * onDestroyView. Both of these steps cast the host activity to SettingsActivity.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.content.SCFContent;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.SettingsActivity;
import com.velsazo.mijnstucommapp.utils.HtmlCompat;

import java.util.HashMap;

public class DisclaimerFragment extends Fragment {

    // Views
    private TextView textView;
    /**
     * Shown only when the request fails.
     */
    private View placeholder;

    // Spinner
    private ProgressBar loadingSpinner;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.disclaimer_layout, container, false);

        // Set up views
        textView = (TextView) view.findViewById(R.id.disclaimer_text);
        textView.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getActivity()));
        // Makes links inside the HTML disclaimer text tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        placeholder = view.findViewById(R.id.placeholder_disclaimer);
        TextView placeholderText = (TextView) placeholder.findViewById(R.id.placeholder_text);
        // The placeholder layout is shared, so its message is set here to the no-disclaimer text.
        placeholderText.setText(getResources().getString(R.string.placeholder_no_disclaimer));
        placeholderText.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getActivity()));
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load disclaimer
        updateContent();

        // Set action bar title
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.disclaimer);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reset action bar title
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.fragment_title_settings);
        }
    }

    /**
     * Show and hide views
     */
    private void setViewVisibility(final View view, final int show) {
        view.setVisibility(show);
    }

    /**
     * Update content from Terra API
     */
    public void updateContent() {
        final HashMap<String, String> params = new HashMap<>();
        // The content category comes from an integer resource so the request selects the
        // disclaimer entry.
        params.put("category", String.valueOf(getResources().getInteger(R.integer.terra_type_content_disclaimer)));

        final SCFTerraApi api = SCFTerraApi.getInstance();
        api.getRequest(R.string.terra_resource_content, ForceLoad.HARD_FORCE, params, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
                // Show spinner
                setViewVisibility(loadingSpinner, View.VISIBLE);
            }

            @Override
            public void onFailure(final String responseString, final boolean logout) {
                // Show placeholder
                setViewVisibility(placeholder, View.VISIBLE);
            }

            @Override
            public void onSuccess(Object... objects) {
                // The first result object is taken as the disclaimer content; the cast throws if
                // another type comes back.
                SCFContent disclaimer = (SCFContent) objects[0];

                // The description is HTML and is converted to styled text before display.
                textView.setText(HtmlCompat.fromHtml(disclaimer.getDescription()));
            }

            @Override
            public void onComplete() {
                // Hide spinner
                setViewVisibility(loadingSpinner, View.GONE);
            }
        });

    }
}
