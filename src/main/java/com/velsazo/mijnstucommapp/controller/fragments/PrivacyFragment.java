/*
 * Shows the privacy statement on the settings screen. onCreateView inflates the layout and keeps
 * the text view, the placeholder and the spinner in fields. onActivityCreated then calls
 * updateContent, which asks the Terra API for the privacy content category, and sets the action
 * bar title; onDestroyView puts back the settings title. The response handler drives the views: it
 * shows the spinner on start, renders the description as HTML on success, shows the placeholder on
 * failure and hides the spinner on completion.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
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

import java.util.HashMap;

/**
 * These fields are set in onCreateView and read by the response handler in updateContent, so a
 * request must not start before the view exists.
 */
public class PrivacyFragment extends Fragment {
    private TextView textView;
    private ProgressBar loadingSpinner;
    private View placeholder;

    public PrivacyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.privacy_layout,
                container, false);
        textView = (TextView) result.findViewById(R.id.privacy_statement_text);
        textView.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getActivity()));
        // Links in the HTML statement only react to taps with this movement method; without it
        // they draw as text only.
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        // Only onFailure makes the placeholder visible, so it appears only when the request fails.
        placeholder = result.findViewById(R.id.placeholder_privacy_statement);
        TextView placeholderText = ((TextView) (placeholder.findViewById(R.id.placeholder_text)));
        placeholderText.setText(getResources().getString(R.string.placeholder_no_privacy_statement));
        placeholderText.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getActivity()));

        loadingSpinner = (ProgressBar) result.findViewById(R.id.loading_spinner);
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the fields the response handler touches are already
        // set.
        updateContent();

        // The cast means the host must be a SettingsActivity; any other host throws
        // ClassCastException here and in onDestroyView.
        ActionBar actionBar = (((SettingsActivity) getActivity()).getSupportActionBar());
        if (actionBar != null) actionBar.setTitle(R.string.privacy_statement);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ActionBar actionBar = (((SettingsActivity) getActivity()).getSupportActionBar());
        // Leaving this fragment hands the title back to the settings screen that hosted it.
        if (actionBar != null) actionBar.setTitle(R.string.fragment_title_settings);
    }

    private void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public void updateContent() {
        HashMap<String, String> params = new HashMap<>();
        // The params map holds only strings, so the integer category resource is converted with
        // String.valueOf.
        params.put("category", String.valueOf(getResources().getInteger(R.integer.terra_type_content_privacy)));

        SCFTerraApi.getInstance().getRequest(R.string.terra_resource_content, ForceLoad.HARD_FORCE,
                params, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
                setViewVisibility(loadingSpinner, View.VISIBLE);
            }

            @Override
            public void onFailure(String message, boolean stored) {
                // A failure leaves the text view as it is and shows the placeholder; the spinner
                // is hidden separately in onComplete.
                setViewVisibility(placeholder, View.VISIBLE);
            }

            @Override
            public void onSuccess(Object... data) {
                // The first element of data is cast to SCFContent; any other type throws
                // ClassCastException.
                SCFContent content = (SCFContent) data[0];
                textView.setText(Html.fromHtml(content.getDescription()));
            }

            @Override
            public void onComplete() {
                // The spinner shown in onStart is hidden here, not in onSuccess or onFailure.
                setViewVisibility(loadingSpinner, View.GONE);

            }
        });

    }
}
