/*
 * Shows the latest study results on the dashboard through an InfoBoxView, nested in a
 * DashboardFragment whose swipe layout and finishedLoading callback it shares. The adapter is
 * built in onCreate from the dashboard_module_result config. updateContent feeds the adapter the
 * first two loaded results, then sets the placeholder and action-button visibility. Tapping a
 * result starts ResultDetailActivity with that result, and the action button opens the full
 * results screen.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.ResultDetailActivity;
import com.velsazo.mijnstucommapp.controller.adapters.InfoBoxResultAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;
import com.velsazo.mijnstucommapp.views.infobox.InfoBoxView;
import com.velsazo.mijnstucommapp.views.infobox.data.InfoBoxAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardResultsFragment extends DefaultFragment implements LoaderManager.LoaderCallbacks<ArrayList<?>>, InfoBoxView.OnItemClickListener<SCFResult>, View.OnClickListener {

    /**
     * The last loaded list in full. Only its first two entries are ever shown.
     */
    private ArrayList<SCFResult>    results;
    private SCFModule               mModule;
    private InfoBoxAdapter<SCFResult> infoBoxAdapter;
    private InfoBoxView<SCFResult>  infoBoxView;

    private Analytics               mAnalytics;
    private DashboardFragment       parent;
    private boolean alreadyLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new ArrayList<>();
        this.TAG = "DashboardResults";

        mModule = SCFConfigHandler.getInstance().getDashboard().getModule("dashboard_module_result");

        // The adapter starts on the empty list. Both layout flags are read only here, so a config
        // change reaches the adapter only when the fragment is created again.
        infoBoxAdapter = new InfoBoxResultAdapter(results,
                SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "layout_2016"),
                SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "grade_auto_color")
        );

        mAnalytics = Analytics.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_module_result_layout, container, false);

        infoBoxView = (InfoBoxView<SCFResult>)v.findViewById(R.id.dashboard_info_box_results);
        infoBoxView.setAdapter(infoBoxAdapter);
        // This fragment handles both row taps and the action button; the button's taps land in
        // onClick.
        infoBoxView.setOnItemClickListener(this);
        infoBoxView.setOnActionItemClickListener(this);
        infoBoxView.setPlaceholderText(resources.getString(R.string.placeholder_results_no_upcoming_results_found));

        parent = (DashboardFragment)getParentFragment();
        swipeLayout = parent.getSwipeLayout();

        // Skipped on the first build, when nothing is loaded yet. On a rebuild, visibility is set
        // again from the results already held.
        if(alreadyLoaded) {
            checkViewsVisibility();
        }
        alreadyLoaded = true;
        return v;
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_study_results);
    }

    @Override
    public String getFileSaveName() {
        return resources.getString(R.string.explorer_resource_study_results) + "Dashboard";
    }

    @Override
    protected String nameInMenu() {
        return "DashboardResults";
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> params = new HashMap<>();
        // A limit of two matches the two rows the box shows.
        params.put("limit", String.valueOf(2));

        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), params);
    }

    @Override
    public void updateContent(ArrayList<?> data) {
        // A null result is treated as an empty list, so the placeholder appears.
        results = data != null ? (ArrayList<SCFResult>) data : new ArrayList<SCFResult>();
        infoBoxAdapter.setData(getLatestResults(results));
        infoBoxAdapter.notifyDataSetChanged();
        checkViewsVisibility();
        parent.finishedLoading();
        setRefreshing(false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Also drives the info box's own spinner, so this needs infoBoxView, which is set in
        // onCreateView.
        super.setRefreshing(refreshing);
        infoBoxView.setRefreshing(refreshing);
    }

    private void checkViewsVisibility() {
        ArrayList<SCFResult> latestResults = getLatestResults(results);
        infoBoxView.setPlaceHolderVisibility(latestResults.size() == 0);
        // getLatestResults caps the list at two, so the action button shows only when exactly two
        // results are listed.
        infoBoxView.setActionButtonVisibility(latestResults.size() >= 2);
    }

    /**
     * Copies up to the first two entries in order. Five results give indexes 0 and 1, one result
     * gives only index 0, and none gives an empty list.
     */
    private ArrayList<SCFResult> getLatestResults(ArrayList<SCFResult> results) {
        ArrayList<SCFResult> newList = new ArrayList<>();

        if (results.size() > 0) {
            newList.add(results.get(0));

            if (results.size() > 1) {
                newList.add(results.get(1));
            }
        }

        return newList;
    }

    @Override
    public void onInfoBoxItemClick(SCFResult item) {
        Log.w(TAG, "onInfoBoxItemClick: hsidjfhskdjfhskdjfh" );
        Intent showDetail = new Intent(getActivity(), ResultDetailActivity.class);
        // The result travels as an Intent extra, so SCFResult must be a Serializable or Parcelable
        // type. start_screen is set to Dashboard for the detail activity to read.
        showDetail.putExtra("SCFResult", item);
        showDetail.putExtra("start_screen", "Dashboard");
        startActivity(showDetail);
    }

    @Override
    public void onClick(View v) {
        // Runs only for the info box's action button, since that is the only view this listener is
        // attached to.
        activity.displayView("Results", "menu_result");
    }
}
