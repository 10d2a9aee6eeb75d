/*
 * Shows whether the student can still report absence today and lets them report it. Creating the
 * view binds the holder and starts a hard-forced load. onCreateLoader builds a VelsaZoDataLoader
 * for today's UTC date, and updateContent switches between two layouts depending on whether the
 * first result element is present. The report button opens a confirmation dialog, and confirming
 * it posts a JSON description to the same explorer resource that is loaded. The outcome is shown
 * in a snackbar and the content is reloaded when the request completes. Swipe refresh starts a
 * soft-forced reload.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.absence.SCFAbsenceReport;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Represents the fragment which shows the student's absence status.
 */
public class AbsenceFragment extends DefaultFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Views bound in onViewCreated; they are null before then, and the request callbacks in
     * reportAbsence read them.
     */
    private Holder mHolder;
    
    /**
     * Takes no arguments, because all displayed state comes from the loader.
     */
    public static AbsenceFragment newInstance() {
        return new AbsenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object across configuration changes, while the views
        // and mHolder are rebuilt in onViewCreated each time.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_absence, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHolder = new Holder(view);
        mHolder.btnReportAbsence.setOnClickListener(this);
        // loadingSpinner is inherited from DefaultFragment and is assigned before the first load
        // is started on the next line.
        loadingSpinner = (ProgressBar)view.findViewById(R.id.loading_spinner);
        // Every view creation starts a hard-forced load, and its result arrives in updateContent.
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The activity is cast to MainActivity, so this fragment can only be hosted there.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.fragment_title_absence));
    }

    /**
     * Updates view via data given (server response).
     *
     * The data may contain an absence report at position 0. Without a report the layout with the
     * report button is shown, otherwise the "not available" layout is shown.
     *
     * @param itemsGeneric which contains the absence report array, may be empty.
     */
    @Override
    public void updateContent(ArrayList<?> itemsGeneric) {
        // The first element is also checked for null, so a list holding only null counts as having
        // no report.
        if (itemsGeneric != null && !itemsGeneric.isEmpty() && itemsGeneric.get(0) != null) {
            SCFAbsenceReport absenceReport = (SCFAbsenceReport)itemsGeneric.get(0);
            mHolder.llNotAvailable.setVisibility(View.VISIBLE);
            mHolder.llAvailable.setVisibility(View.GONE);

        } else {
            mHolder.llAvailable.setVisibility(View.VISIBLE);
            mHolder.llNotAvailable.setVisibility(View.GONE);
        }
    }

    @Override
    public String getResourceUrl() {
        // The same resource string is the POST target in reportAbsence, so loading and reporting
        // use one endpoint.
        return getResources().getString(R.string.explorer_resource_absence);
    }

    /**
     * Loads the absence data for the current UTC date.
     */
    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> params = new HashMap<>();
        // The date is taken in UTC, so just after local midnight in a zone ahead of UTC the date
        // sent is still the previous day.
        DateTime currentTime = DateTime.now().withZone(DateTimeZone.UTC);
        // The pattern gives a four-digit year followed by a two-digit month and day, separated by
        // hyphens.
        params.put("date", DateTimeFormat.forPattern("yyyy-MM-dd").print(currentTime));
        // args must be non-null and carry the force level under "forced"; getInt returns 0 when
        // the key is absent.
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), params);
    }

    @Override
    protected String nameInMenu() {
        return getString(R.string.config_menu_absence);
    }

    /**
     * Updates loaded data on swipe.
     */
    @Override
    public void onRefresh() {
        // Swipe uses a soft force, unlike the hard force used on view creation and after a report.
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }

    @Override
    public void onClick(View v) {
        // Only the report button is handled, and other view ids do nothing.
        switch (v.getId()) {
            case R.id.btn_report_absence:
                showConfirmationDialog();
                break;
        }
    }

    private void showConfirmationDialog() {
        // Nothing is posted until the positive button is tapped, and the cancel button only
        // dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.absence_dialog_title)
                .setMessage(R.string.absence_dialog_message)
                .setPositiveButton(R.string.absence_dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        reportAbsence();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        d.dismiss();
                    }
                })
                .show();
    }

    /* posts an absence report to the server and reloads the content afterwards */
    private void reportAbsence() {
        Gson gson = new Gson();
        JsonObject parameters = new JsonObject();
        // The body is a JSON object with a single "description" property taken from string
        // resources.
        parameters.addProperty("description", getString(R.string.absence_api_description));

        // The serialized object is sent with the JSON media type defined on SCFApi.
        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(parameters));

        SCFExplorerApi.getInstance().postRequest(getString(R.string.explorer_resource_absence), body, new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {
                // hide both states while the report is being sent
                mHolder.llNotAvailable.setVisibility(View.GONE);
                mHolder.llAvailable.setVisibility(View.GONE);
                // The refresh indicator is shown while the post is in flight.
                setRefreshing(true);
            }
            
            @Override
            public void onSuccess(Object... objects) {
                try {
                    // The snackbar is anchored on llAvailable, and any NullPointerException while
                    // building or showing it is caught and ignored.
                    Snackbar.make(mHolder.llAvailable, R.string.absence_confirmed, Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    // nop
                }
            }

            @Override
            public void onFailure(String s, boolean b) {
                try {
                    // The message shown is the failure text s passed to the handler.
                    Snackbar.make(mHolder.llAvailable, s, Snackbar.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    // nop
                }
            }

            @Override
            public void onComplete() {
                // Reloading with a hard force runs updateContent again, which makes one of the two
                // layouts hidden in onStart visible.
                forceUpdateContent(ForceLoad.HARD_FORCE);
            }
        });
    }
    
    /**
     * Caches the three views of the inflated fragment_absence layout.
     */
    private class Holder {
        LinearLayout llAvailable;
        LinearLayout llNotAvailable;
        Button btnReportAbsence;
        
        private Holder(View v) {
            llAvailable = (LinearLayout)v.findViewById(R.id.ll_absence_available);
            llNotAvailable = (LinearLayout)v.findViewById(R.id.ll_absence_not_available);
            btnReportAbsence = (Button)v.findViewById(R.id.btn_report_absence);
        }
    }
}
