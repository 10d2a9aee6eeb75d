/*
 * Shows the details of one location chosen from a search result: fixed detail rows from
 * LocationPresenter, then upcoming timetable events. The search result comes from the arguments,
 * and onCreate builds the location from it. onActivityCreated creates the presenter and adapter,
 * then starts the event request. The request asks the timetable resource for this result's id,
 * from now until the end of the week, with at most 20 items. Its callbacks toggle a progress bar
 * and append event rows only while needsRefresh is set. onCreateView must supply the list view and
 * the bar before onActivityCreated sets the adapter.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFLocation;
import com.velsazo.framework.timetable.SCFRoom;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.DetailAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.presenters.LocationPresenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class LocationsDetailFragment extends DefaultDetailFragment {

    private DetailAdapter detailAdapter;
    private ArrayList<SCFEvent> eventList;
    private static final String KEY_SEARCH_RESULT = "search_result";
    private ListView detailListView;
    private SCFSearchResult searchResult;
    /**
     * isRefreshingEvents tracks the in-flight request for the spinner. needsRefresh lets
     * onComplete append events once until it is set again.
     */
    private boolean isRefreshingEvents, needsRefresh;
    private ProgressBar refreshMenuItem;

    private SCFLocation location;
    /**
     * Created in onActivityCreated, so it is null before then.
     */
    LocationPresenter locationPresenter;

    public static LocationsDetailFragment newInstance(SCFSearchResult result){
        Bundle args = new Bundle();
        args.putSerializable(KEY_SEARCH_RESULT, result);

        LocationsDetailFragment fragment = new LocationsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initiate local variables
        needsRefresh = true;
        eventList = new ArrayList<>();
        // The value newInstance stored. Without it, getName below would throw.
        searchResult = (SCFSearchResult) getArguments().getSerializable(KEY_SEARCH_RESULT);
        // The location gets the search result's name and one default room. The presenter receives
        // searchResult separately.
        SCFRoom[] rooms = {new SCFRoom()};

        //Build location from the search result name and the rooms array.
        location = new SCFLocation(searchResult.getName(), rooms);

        setHasOptionsMenu(true);
        // Retained across configuration changes, so searchResult, location and eventList survive.
        setRetainInstance(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The home/up button behaves like back.
                getActivity().onBackPressed();
                return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_detail, container, false);

        refreshMenuItem = view.findViewById(R.id.progressBar1);
        detailListView = view.findViewById(R.id.location_view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        locationPresenter = new LocationPresenter(location, getResources());
        locationPresenter.setSearchResult(searchResult);

        ArrayList<SCFDetailItem> presentableItems = locationPresenter.getPresentableDetailItems();
        detailAdapter = new DetailAdapter(getActivity(), presentableItems, false);
        detailListView.setAdapter(detailAdapter);
        // Set again so the next response's events are appended to this newly created adapter, for
        // example after the view is rebuilt.
        needsRefresh = true;

        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_location));
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_locations);
    }

    private void showProgressSpinnerOnRefreshContent() {
        showProgressSpinner(isRefreshingEvents);
    }

    private void showProgressSpinner(boolean show) {
        // The bar is null before onCreateView, and calls made then are ignored.
        if (refreshMenuItem == null) {
            return;
        }

        if (show) {
            refreshMenuItem.setVisibility(View.VISIBLE);
        } else {
            refreshMenuItem.setVisibility(View.GONE);
        }
    }

    /**
     * Update the data of the event list in the responsible presenter and content adapter
     * @param requestMode the request mode passed on to the API request.
     */
    @Override
    public void forceUpdateContent(int requestMode)
    {
        HashMap<String, String> parameters = new HashMap<>();
        // The start is the current moment as UTC epoch seconds.
        parameters.put("start_date", String.valueOf(SCFDateTime.getCurrentUTCTime().getMillis() / 1000));
        // Moves local now to the Sunday of its Monday-to-Sunday week, keeping the time of day,
        // then converts to UTC seconds. For example, Wednesday 14:00 local gives Sunday 14:00
        // local that week. On a Sunday it is the current time.
        parameters.put("end_date", String.valueOf(SCFDateTime.getCurrentLocalTime().withDayOfWeek(DateTimeConstants.SUNDAY).withZone(DateTimeZone.UTC).getMillis() / 1000));
        parameters.put("limit", String.valueOf(20));

        // The path is the timetable resource, a slash and the search result id. requestMode is
        // passed through unchanged.
        SCFExplorerApi.getInstance().getRequest(resources.getString(R.string.explorer_resource_timetable) + "/" + searchResult.getId(), requestMode, false, parameters, new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {
                isRefreshingEvents = true;
                showProgressSpinnerOnRefreshContent();
            }

            @Override
            public void onFailure(String errorMessage, boolean isCriticalError) {
                // On failure eventList keeps its previous contents.
                displayToast(errorMessage);
            }

            @Override
            public void onSuccess(Object... objects) {
                // Unchecked cast of the first callback value to the event list.
                eventList = ((ArrayList<SCFEvent>) objects[0]);
            }

            @Override
            public void onComplete() {
                // Only the first completion after needsRefresh is set adds rows, appended after
                // the detail rows. Later responses replace eventList without changing what is
                // shown.
                if(needsRefresh) {
                    detailAdapter.addAll(locationPresenter.getPresentableEventItems(eventList));
                    detailAdapter.notifyDataSetChanged();
                    needsRefresh = false;
                }
                isRefreshingEvents = false;
                showProgressSpinnerOnRefreshContent();
            }
        });
    }
}
