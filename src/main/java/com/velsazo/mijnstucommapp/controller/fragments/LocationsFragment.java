/*
 * Lets the user search for locations by typing in a search field, lists the matches and opens a
 * detail fragment for a tapped result. Each edit of two or more characters schedules a search 500
 * ms later and cancels any pending one. When it runs, the search builds the params map and calls
 * forceUpdateContent with a hard force; onCreateLoader passes those params to a VelsaZoDataLoader,
 * and updateContent refills the adapter and shows or hides the placeholder. The instance is
 * retained, so locations and params outlive the view, while onCreateView rebuilds the adapter and
 * listeners. The app bar's elevation moves to the search bar while the view exists and is restored
 * in onDestroyView.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.SearchResultAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationsFragment extends DefaultFragment {

    /**
     * Backs both the adapter and click lookups; updateContent replaces it with each new result
     * list, so list positions and indexes into it stay aligned.
     */
    private ArrayList<SCFSearchResult> locations;
    private SearchResultAdapter locationAdapter;
    /**
     * Query parameters for the next load; the delayed search builds a fresh map each time and
     * onCreateLoader reads it, and it is null until the first search has run.
     */
    private HashMap<String, String> params;
    /**
     * Set on every onCreateView and cleared by the first afterTextChanged call that follows.
     */
    private boolean viewJustCreated;
    private View placeHolderView;
    /**
     * Read from the app bar only on Lollipop and above; below that it stays 0, so the search bar
     * gets no elevation and onDestroyView restores 0.
     */
    private float defaultElevation;
    private AppBarLayout appBarLayout;
    private ListView searchListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locations = new ArrayList<>();

        setHasOptionsMenu(true);

        // The instance survives configuration changes, so locations and params persist.
        // onCreateView still runs again for each new view and creates the adapter for it.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewJustCreated = true;
        View view = inflater.inflate(R.layout.search_location_layout, container, false);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        placeHolderView = view.findViewById(R.id.placeholder_search_locations);
        TextView tvPlaceholderText = (TextView) placeHolderView.findViewById(R.id.placeholder_text);
        tvPlaceholderText.setTypeface(fontMain);
        tvPlaceholderText.setText(R.string.placeholder_no_rooms_found);

        LinearLayout searchLinearLayout = (LinearLayout) view.findViewById(R.id.search_linear_layout);
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        // The toolbar colour comes from the config as a string; Color.parseColor throws
        // IllegalArgumentException if it is not a parseable colour.
        searchLinearLayout.setBackgroundColor(Color.parseColor(configHandler.getSettings().getToolbar()));

        appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            defaultElevation = appBarLayout.getElevation();
        // The app bar loses its elevation and the search layout takes the same value, so the
        // shadow falls below the search bar.
        ViewCompat.setElevation(appBarLayout, 0);
        ViewCompat.setElevation(searchLinearLayout, defaultElevation);

        final EditText editText = (EditText) view.findViewById(R.id.search_text);
        editText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search), null, null, null);
        editText.setTextColor(getResources().getColor(R.color.text_white));
        editText.requestFocus();

        // Shared by the text watcher to debounce searches: every edit drops what is queued, and
        // only the last posted search survives a typing burst.
        final Handler handler = new Handler();

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                // Removes every pending callback, so a search queued by an earlier keystroke never
                // fires once the text changes again.
                if (handler.obtainMessage() != null)
                    handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Ignore the first text change after the view has been created
                if (viewJustCreated) {
                    viewJustCreated = false;
                    return;
                }

                // With "a" the list is cleared at once; with "ab" a search is queued.
                if (s.length() >= 2) {
                    final String type = getResources().getString(R.string.module_timetable_search_tab_location);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // s is the live Editable, so the query is read when the runnable fires
                            // rather than when it was posted. The result count is capped at 15.
                            params = new HashMap<>();
                            params.put("type", type);
                            params.put("query", s.toString());
                            params.put("limit", String.valueOf(15));
                            forceUpdateContent(ForceLoad.HARD_FORCE);
                        }
                    };

                    // Search only after typing has paused for 500 ms
                    handler.postDelayed(runnable, 500);
                } else {
                    // Short input clears the list without touching the placeholder's visibility.
                    locationAdapter.clear();
                    locationAdapter.notifyDataSetChanged();
                }
            }
        });

        searchListView = (ListView) view.findViewById(R.id.search_results);
        locationAdapter = new SearchResultAdapter(getActivity(), locations, null, false);
        searchListView.setAdapter(locationAdapter);
        searchListView.setOnItemClickListener(new SearchListOnItemClickListener());
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden on every scroll-state change, including the moment a
                // scroll starts.
                final InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SCFUtils.showKeyboard(getActivity());

        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_search_locations));
    }

    private class SearchListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SCFSearchResult scfSearchResult = locations.get(position);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adding to the back stack lets Back return to this search fragment with its retained
            // results.
            fragmentTransaction.replace(R.id.container, LocationsDetailFragment.newInstance(scfSearchResult), "locationSearchResultsFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            SCFUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_locations);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_timetable_search);
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        // args must carry the force level under "forced"; params is whatever the last search
        // built.
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SCFUtils.hideKeyboard(getActivity());
        // Gives the app bar back the elevation removed in onCreateView.
        ViewCompat.setElevation(appBarLayout, defaultElevation);
    }

    @Override
    public void updateContent(ArrayList<?> resultList) {
        // A null result list leaves the placeholder as it was. An empty list shows the
        // placeholder, and a non-empty one hides it.
        locations = (ArrayList<SCFSearchResult>) resultList;
        locationAdapter.clear();
        locationAdapter.addAll(locations);
        locationAdapter.notifyDataSetChanged();

        if (locations != null && locations.isEmpty()) {
            placeHolderView.setVisibility(View.VISIBLE);
        } else if(locations != null) {
            placeHolderView.setVisibility(View.GONE);
        }
    }
}
