/*
 * Lets the user pick a search type, type a query, and see a list of matches; each match leads to a
 * timetable or to a subscription dialog. onCreateView puts a search bar into the activity's app
 * bar and fills the type spinner from the timetable search modules in the config. It also wires a
 * text watcher: 500 ms after the last edit that leaves at least two characters, the watcher stores
 * the query in params and forces a hard reload. onCreateLoader hands those params to
 * VelsaZoDataLoader, and updateContent puts the returned list into both searchResults and the
 * adapter, so click positions match. The viewJustCreated flag mutes the text watcher until the
 * spinner's first selection callback clears it, and onDestroyView must undo what onCreateView
 * added to the app bar.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.SearchResultAdapter;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen to search for class codes, teachers or items. Result leads to
 * TimetableSearchResultsFragment.
 *
 */
public class TimetableSearchFragment extends SearchController implements LoaderManager.LoaderCallbacks<ArrayList<?>> {
    /**
     * The activity's app bar, kept so that onDestroyView can remove the search bar that was added
     * to it.
     */
    private AppBarLayout appBar;
    /**
     * Last loaded results. The click listener indexes it by list position, so it must hold the
     * same items in the same order as the adapter.
     */
    private ArrayList<SCFSearchResult> searchResults;
    private SearchResultAdapter searchResultAdapter;
    private EditText searchTextView;
    private LinearLayout searchLayout;
    /**
     * Read when the adapter is built and again at each click. It must be set before onCreateView
     * for the adapter to see it.
     */
    private boolean addSubscriptionEnabled;
    /**
     * Action bar elevation saved before it is set to zero, and restored in onDestroyView.
     */
    private float defaultElevation;
    /**
     * Parallel to searchTypes: the label at index i names the type key at index i, which is also
     * the spinner position.
     */
    private ArrayList<String> searchTypeNames;
    private ArrayList<String> searchTypes;
    private String searchType;
    /**
     * True from onCreateView until the spinner's first onItemSelected call. While it is true, text
     * changes are ignored.
     */
    private boolean viewJustCreated;
    private View placeHolderView;
    /**
     * Query parameters of the latest delayed search. It is null until the first search runs, and
     * each search replaces the map rather than editing it.
     */
    private HashMap<String, String> params;
    /**
     * Runs the delayed searches. Its queue is cleared on each keystroke and in onDestroyView.
     */
    private Handler handler;

    /**
     * The fragment is retained, so the lists made here outlive each view. onCreateView
     * rebuilds the views and the result adapter and refills the search type lists.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.searchResults = new ArrayList<>();
        this.searchTypes = new ArrayList<>();
        this.searchTypeNames = new ArrayList<>();

        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home acts as Back and also hides the keyboard. Any other item returns false, so it is
        // left to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();

                if (activity != null) {
                    SCFUtils.hideKeyboard(activity);
                }
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Set before the views are wired, so that text and spinner callbacks fired during setup
        // are ignored.
        viewJustCreated = true;

        final View view = inflater.inflate(R.layout.search_timetable_layout, container, false);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        this.placeHolderView = view.findViewById(R.id.placeholder_search_timetable);

        TextView placeholderText = (TextView) placeHolderView.findViewById(R.id.placeholder_text);
        placeholderText.setTypeface(fontMain);
        placeholderText.setText(R.string.placeholder_no_timetable_found);

        // Looked up in the activity, not in this fragment's own view.
        this.appBar = (AppBarLayout) activity.findViewById(R.id.appbar);

        // Inflated without a parent, then added to the app bar at the end of this method.
        this.searchLayout = (LinearLayout) inflater.inflate(R.layout.search_timetable_app_bar_layout, null, false);

        searchLayout.setVisibility(View.VISIBLE);

        // Remove shadow under appbar for Lollipop-devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Remembered so that onDestroyView can restore the shadow. When there is no action
                // bar, 24 is stored instead.
                defaultElevation = actionBar.getElevation();
                actionBar.setElevation(0.0f);
            } else {
                // Fallback to default
                defaultElevation = 24.0f;
            }
        }

        final SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        searchLayout.setBackgroundColor(configHandler.getToolbarColor());
        final int toolbarTextColor = configHandler.getToolbarTextColor();

        searchTextView = (EditText) searchLayout.findViewById(R.id.search_text);

        Drawable searchIcon = ContextCompat.getDrawable(activity,
                R.drawable.ic_search);
        Drawable wrapped = DrawableCompat.wrap(searchIcon);
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same icon.
        DrawableCompat.setTint(wrapped.mutate(), toolbarTextColor);

        searchTextView.setCompoundDrawables(wrapped, null, null, null);
        // This call sizes the icon to its intrinsic bounds; the call before it sets the same
        // drawable without bounds.
        searchTextView.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null);
        searchTextView.setTextColor(toolbarTextColor);

        searchTextView.requestFocus();

        handler = new Handler();
        searchTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                if (viewJustCreated) {
                    // Ignore changes until the view setup has finished
                    return;
                }

                // Two characters are the minimum: "ab" schedules a search, while "a" or an empty
                // field empties the adapter at once.
                if (s.length() >= 2) {
                    // Delay the search so it only runs once typing pauses
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            // Runs 500 ms later and reads the text at that moment, not at
                            // scheduling time. A fresh map replaces params, so the loader sees
                            // only this query.
                            params = new HashMap<>();

                            params.put("type", searchType);
                            params.put("query", s.toString());
                            // Asks for at most 15 results.
                            params.put("limit", String.valueOf(15));
                            forceUpdateContent(ForceLoad.HARD_FORCE);
                        }
                    };

                    // beforeTextChanged cancels every pending post. So typing "abc" quickly runs a
                    // single search for "abc", 500 ms after the last key.
                    handler.postDelayed(runnable, 500);
                } else {
                    searchResultAdapter.clear();
                    searchResultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {

                // Each text change first drops all delayed searches still queued on the handler.
                Message msg = handler.obtainMessage();
                if (msg != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {

            }
        });

        Spinner spinner = (Spinner) searchLayout.findViewById(R.id.search_type_spinner);

        // Parsed from the settings string; Color.parseColor throws IllegalArgumentException for an
        // unknown format. This color replaces the background set a few lines above.
        int color = Color.parseColor(configHandler.getSettings().getToolbar());

        searchLayout.setBackgroundColor(color);

        // The popup background is tinted with the toolbar color only on Jelly Bean and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.spinner_background);

            drawable.setColorFilter(new PorterDuffColorFilter(SCFConfigHandler.getInstance().getToolbarColor(), PorterDuff.Mode.SRC_IN));
            spinner.setPopupBackgroundDrawable(drawable);
        }

        // Only submodules of "module_timetable_search" inside "module_timetable" become search
        // types. If either module is missing, the spinner stays empty.
        SCFModule module = configHandler.getModule("module_timetable");
        SCFModule searchModule = null;

        // Get search module from timetable module
        if (module != null) {
            searchModule = module.getModule("module_timetable_search");
        }

        // Cleared because the retained fragment keeps these lists across views, and would
        // otherwise add each type again.
        searchTypeNames.clear();
        searchTypes.clear();

        if (searchModule != null) {
            // Get search type modules from search module and fill search type spinner with those values
            SCFModule[] searchModules = searchModule.getModules();

            for (SCFModule submodule : searchModules) {
                // Two lookups happen here. The submodule name finds a string whose value is the
                // type key, and that key names a second string used as the label. A zero id at
                // either step skips the submodule, so both lists always grow together.
                int id = SCFUtils.getId(submodule.getName(), R.string.class);

                if (id != 0) {
                    String searchTypeModule = resources.getString(id);

                    int nameId = SCFUtils.getId(searchTypeModule, R.string.class);

                    if (nameId != 0) {
                        searchTypeNames.add(resources.getString(nameId));
                        searchTypes.add(searchTypeModule);
                    }
                }
            }
        }


        // The first type is the default. With no types, searchType keeps whatever value it had
        // before.
        if (searchTypes.size() >= 1) {
            searchType = searchTypes.get(0);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity,
                R.layout.spinner_layout, searchTypeNames);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Clearing the flag here is also what lets the text watcher start reacting.
                if (viewJustCreated) {
                    // Return; spinner always calls this function once while being created, causing loader
                    // to reload everything; unwanted behaviour: search results appear on first page on search page
                    viewJustCreated = false;
                    return;
                }

                // pos indexes searchTypes directly, because both lists were filled in step.
                searchType = searchTypes.get(pos);

                // Emptying the field fires the text watcher with length 0. That cancels pending
                // searches and empties the adapter, so results of the old type vanish.
                searchTextView.setText("");
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {

            }
        });

        spinner.setAdapter(spinnerAdapter);

        final ListView resultList = (ListView) view.findViewById(R.id.search_results);
        // The adapter gets a copy of the retained results, so a recreated view shows the last
        // results again.
        this.searchResultAdapter = new SearchResultAdapter(activity,
                new ArrayList<SCFSearchResult>(searchResults), this, addSubscriptionEnabled);
        resultList.setAdapter(searchResultAdapter);

        resultList.setOnItemClickListener(new SearchListOnItemClickListener());
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                SCFUtils.hideKeyboard(activity);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Paired with removeView in onDestroyView. Without that removal, each new view would stack
        // another bar.
        appBar.addView(searchLayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_search_timetable));
        SCFUtils.showKeyboard(activity);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_timetable);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_timetable_search);
    }

    @Override
    public void updateContent(final ArrayList<?> content) {
        // Null content becomes an empty list. The cast is unchecked, so the content must hold
        // SCFSearchResult items.
        searchResults = (content == null ? new ArrayList<SCFSearchResult>() :
                (ArrayList<SCFSearchResult>) content);
        // searchResults and the adapter receive the same items in the same order, which the click
        // listener relies on.
        searchResultAdapter.clear();
        searchResultAdapter.addAll(searchResults);
        searchResultAdapter.notifyDataSetChanged();
        // The placeholder's visibility follows whether the list is empty.
        setViewVisibility(searchResults.isEmpty(), placeHolderView);
    }

    public void setAddSubscriptionEnabled(final boolean addSubscriptionEnabled) {
        this.addSubscriptionEnabled = addSubscriptionEnabled;
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(final int type, final Bundle savedInstanceState) {
        // The bundle must not be null, and it is read for "forced". params is the map stored by
        // the last delayed search, or null if none has run yet.
        return new VelsaZoDataLoader(getActivity(), this, savedInstanceState.getInt("forced"), params, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SCFUtils.hideKeyboard(activity);

        // Drops a search that is still waiting, so it cannot fire after the view is gone.
        handler.removeCallbacksAndMessages(null);

        // Removes the bar this view added, then restores the saved elevation below.
        searchLayout.setVisibility(View.GONE);
        appBar.removeView(searchLayout);

        // Add shadow under appbar for Lollipop-devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(defaultElevation);
            }
        }
    }

    private class SearchListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
            // pos maps straight into searchResults, because updateContent keeps it aligned with
            // the adapter.
            final SCFSearchResult searchResult = searchResults.get(pos);

            FragmentTransaction ft;

            // With subscriptions enabled, a click asks whether to subscribe. Otherwise it opens
            // the timetable of the chosen result.
            if (addSubscriptionEnabled) {
                Dialogs.showDialogConfirmAddSubscription(TimetableSearchFragment.this, searchResult);
            } else {
                ft = getFragmentManager().beginTransaction();

                final TimetableSearchResultsFragment timetableSearchResultsFragment =
                        TimetableSearchResultsFragment.newInstance(searchResult);

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.container, timetableSearchResultsFragment, "timeTableSearchResultsFragment");
                // Added to the back stack so that Back returns to this search screen.
                ft.addToBackStack(null);

                ft.commit();
            }

            SCFUtils.hideKeyboard(activity);
        }
    }
}
