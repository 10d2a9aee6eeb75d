/*
 * Lists study results of one type, with pull to refresh and a search box that filters the list.
 * onCreate builds the adapter over the results list and reads the type from the arguments.
 * onViewCreated starts a hard load, and onCreateLoader passes the type to a VelsaZoDataLoader.
 * updateContent keeps the full set in backupResults and copies the entries that match the current
 * search into results. A search change filters backupResults again after half a second and
 * replaces the adapter's contents. Tapping a row opens ResultDetailActivity with the result at
 * that position.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.ResultDetailActivity;
import com.velsazo.mijnstucommapp.controller.adapters.ResultAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultsContentFragment extends DefaultFragment {

    private SCFModule mModule;
    private ResultAdapter resultAdapter;
    /**
     * results is the list the adapter was built over; backupResults holds the last full load, and
     * every search filters from it.
     */
    private ArrayList<SCFResult> results, backupResults;
    private View placeholderViewResults;
    /**
     * searchString stays null until the first text change, so every result matches. queryType
     * stays null when there are no arguments.
     */
    private String searchString, queryType;
    private boolean hasTabs;


    public ResultsContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new ArrayList<SCFResult>();
        backupResults = new ArrayList<>();
        hasTabs = getResources().getStringArray(R.array.result_types).length != 0;

        mModule = SCFConfigHandler.getInstance().getModule("module_results");
        boolean layout_2016 = SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "layout_2016");
        boolean results_exp_list = SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "listview_grade_auto_color");
        // The adapter wraps the results list itself, so updateContent can refill results and then
        // notify the adapter.
        resultAdapter = new ResultAdapter(activity, results, layout_2016, results_exp_list);
        checkForMessages = true;
        Bundle args = getArguments();
        if (args != null) {
            // A missing "type" key gives "". With no arguments at all, queryType stays null, and
            // that null goes into the request map and is appended to the save name as the text
            // "null".
            queryType = args.getString("type", "");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.results_content, container, false);
        loadingSpinner = (ProgressBar) result.findViewById(R.id.loading_spinner);


        swipeLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh asks for SOFT_FORCE, while the first load in onViewCreated
                // asks for HARD_FORCE.
                forceUpdateContent(ForceLoad.SOFT_FORCE);

            }
        });
        swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        ListView resultsList = (ListView) result.findViewById(R.id.result_list);
        resultsList.setAdapter(resultAdapter);
        resultsList.setOnItemClickListener(new ResultListItemOnClickListener());

        placeholderViewResults = result.findViewById(R.id.placeholder_results);
        String placeholderText = resources.getString(R.string.placeholder_results_no_upcoming_results_found);
        ((TextView) (placeholderViewResults.findViewById(R.id.placeholder_text))).setText(placeholderText);
        ((TextView) result.findViewById(R.id.placeholder_text)).setTypeface(fontMain);

        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAdded()) {
            forceUpdateContent(ForceLoad.HARD_FORCE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The search icon is found through its platform id name, because SearchView offers no
        // getter for it.
        ImageView searchButton = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));

        // Tint the search icon with the toolbar text color
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_search);
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        // mutate gives this drawable its own state, so the tint does not reach other users of
        // ic_search.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, configHandler.getToolbarTextColor());
        searchButton.setImageDrawable(drawable);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra; the filtering already happens as the text
                // changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                final String newText = query;

                // Each keystroke posts its own task, and earlier ones are not cancelled. Typing
                // "ma" and then "mat" quickly runs the filter for "ma" and then for "mat", each
                // 500 ms after its keystroke, so the last text wins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchString = newText.toLowerCase();
                        ArrayList<SCFResult> resultList = new ArrayList<>();
                        for (SCFResult result : backupResults) {
                            if (matchesSearch(result)) {
                                resultList.add(result);
                            }
                        }

                        updateSearchContent(resultList);
                    }
                }, 500);

                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }
        });
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", queryType);
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), requestParams, true);
    }

    @Override
    public void updateContent(final ArrayList<?> content) {
        // doInBackground does nothing, so the task only defers the work in onPostExecute to a
        // later turn of the main thread.
        final AsyncTask<Void, Void, Void> updateContent = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null delivery is treated as an empty list, which clears results and shows the
                // placeholder.
                backupResults = content == null ? new ArrayList<SCFResult>() : (ArrayList<SCFResult>) content;
                results.clear();
                for (SCFResult result : backupResults) {
                    if (matchesSearch(result)) {
                        results.add(result);
                    }
                }
                // The placeholder follows the full load, not the filter, so a search with no
                // matches shows an empty list without the placeholder.
                setViewVisibility(backupResults.isEmpty(), placeholderViewResults);
                resultAdapter.notifyDataSetChanged();
            }
        };
        updateContent.execute();
    }

    /**
     * Case-insensitive substring match of the search on long name or mark; no search, or an empty
     * one, matches every result.
     */
    private boolean matchesSearch(SCFResult result) {
        return searchString == null || result.getLongName().toLowerCase().contains(searchString) || result.getMark().toLowerCase().contains(searchString);
    }

    public void updateSearchContent(ArrayList<?> content) {
        // A null list becomes empty, so the adapter ends up cleared.
        final ArrayList<SCFResult> searchResults = content == null ? new ArrayList<SCFResult>() : (ArrayList<SCFResult>) content;
        resultAdapter.clear();
        resultAdapter.addAll(searchResults);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_study_results);
    }

    /**
     * Each tab keeps its own cache and refresh date, so a pull to refresh of one tab never reads
     * the results that another tab stored.
     */
    @Override
    public String getFileSaveName() {
        return getResourceUrl() + queryType;
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_results);
    }

    private class ResultListItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            SCFUtils.hideKeyboard(activity);

            Intent intent = new Intent(getActivity(), ResultDetailActivity.class);
            // position indexes results, the list the adapter was created over.
            intent.putExtra("SCFResult", (Serializable) results.get(position));
            intent.putExtra("start_screen", "StudyResults");
            startActivity(intent);
        }
    }
}
