/*
 * Shows one week of timetable events for the SCFSearchResult passed to newInstance, grouped into
 * five weekday groups in an expandable list. onViewCreated forces a hard reload. onCreateLoader
 * then requests events between the week's Monday and Sunday as epoch seconds, and updateContent
 * sorts the returned events into the day groups and refreshes the header. The retained fragment
 * keeps week, weekList and dayList across views, and each new adapter is built on that same
 * dayList, so prepareListData fills SCFDay objects the adapter already holds. The previous and
 * next buttons move week in place and reload, tapping an event opens an EventFragment, and the add
 * menu item offers a subscription to the result.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.timetable.SCFDay;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.timetable.SCFWeek;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.ExpandableListAdapter;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.joda.time.DateTime;

public class TimetableSearchResultsFragment extends SearchController {
    private TextView weekView;
    /**
     * The week on screen. The buttons shift it in place, and onCreateLoader reads it for each
     * load.
     */
    private SCFWeek week;
    private View placeholderViewEvents;
    /**
     * Events of the last load, replaced in full by updateContent.
     */
    private ArrayList<SCFEvent> events;
    /**
     * Five event lists made on first use, one per weekday from Monday to Friday. They are reused
     * and cleared on each load.
     */
    private ArrayList<ArrayList<SCFEvent>> weekList;
    /**
     * Five SCFDay groups shared with the adapter. Each one points to the weekList entry with the
     * same index.
     */
    private ArrayList<SCFDay> dayList;
    private ExpandableListAdapter eventAdapter;
    private ImageButton nextWeekButton;
    private ImageButton previousWeekButton;
    private ExpandableListView eventListView;
    /**
     * Taken from the arguments. It is used for the title, the resource URL and the subscription
     * dialog.
     */
    private SCFSearchResult searchResult;

    private static final String KEY_SEARCH_RESULT = "search_result";

    public static TimetableSearchResultsFragment newInstance(final SCFSearchResult searchResult) {
        final Bundle args = new Bundle();
        // Kept in the arguments bundle, so onCreate can read it back.
        args.putSerializable(KEY_SEARCH_RESULT, searchResult);

        final TimetableSearchResultsFragment timetableFragment = new TimetableSearchResultsFragment();
        timetableFragment.setArguments(args);

        return timetableFragment;
    }

    /**
     * Retained, so week and events survive a configuration change. onCreateView builds the adapter
     * for each new view on the same five-day list that prepareListData fills.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance. Without arguments, getArguments() returns null
        // and this line throws.
        this.searchResult = (SCFSearchResult) this.getArguments().getSerializable(KEY_SEARCH_RESULT);

        // Starts from a fresh SCFWeek, whose Monday and Sunday bound each load.
        this.week = new SCFWeek();
        this.events = new ArrayList<>();

        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_timetable_add, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem addItem = menu.findItem(R.id.action_add);

        Drawable drawable = ContextCompat.getDrawable(activity,
                R.drawable.ic_add);
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        Drawable wrapped = DrawableCompat.wrap(drawable);
        // Tints the add icon with the toolbar text color. mutate() keeps the tint off other users
        // of the same icon.
        DrawableCompat.setTint(wrapped.mutate(),
                configHandler.getToolbarTextColor());

        addItem.setIcon(wrapped);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every new view, so coming back from an event reloads the week that is shown.
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            case R.id.action_add:
                // The same subscription dialog the search screen uses, here for this result.
                Dialogs.showDialogConfirmAddSubscription(this, this.searchResult);
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.timetable_layout, container, false);

        nextWeekButton = (ImageButton) view.findViewById(R.id.timetable_nextWeek_button);
        previousWeekButton = (ImageButton) view.findViewById(R.id.timetable_previousWeek_button);

        final SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        int buttonColor = configHandler.getPrimaryColor();
        final int iconColor = configHandler.getToolbarTextColor();

        // The buttons get the primary color, and the icons on them get the toolbar text color.
        nextWeekButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        previousWeekButton.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        final ImageView nextWeekIcon = (ImageView) view.findViewById(R.id.timetable_nextWeek_icon);
        final ImageView previousWeekIcon = (ImageView) view.findViewById(R.id.timetable_previousWeek_icon);

        nextWeekIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        previousWeekIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is off. Reloads come only from view creation and the week buttons.
        swipeContainer.setEnabled(false);

        eventListView = (ExpandableListView) view.findViewById(R.id.event_list);
        // Built on the shared dayList, so the adapter sees the days that prepareListData fills in
        // place.
        this.eventAdapter = new ExpandableListAdapter(getActivity(), getDayList());

        placeholderViewEvents = view.findViewById(R.id.placeholder_events);

        TextView placeholderText = (TextView) placeholderViewEvents.findViewById(R.id.placeholder_text);
        placeholderText.setText(R.string.placeholder_no_timetable_found);
        placeholderText.setTypeface(fontMain);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        weekView = (TextView) view.findViewById(R.id.weekNumber);
        weekView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both buttons share one listener class, which tells them apart by view id.
        nextWeekButton.setOnClickListener(new SwitchPeriodButtonOnClickListener());
        previousWeekButton.setOnClickListener(new SwitchPeriodButtonOnClickListener());

        // Set the adapter
        eventListView.setAdapter(eventAdapter);

        // Remove indicator views from Expandable List View
        eventListView.setGroupIndicator(null);

        // Make sure group title views can't be clickable and that they look unclickable
        eventListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a day group never collapses or expands by
                // touch.
                return true;
            }
        });

        eventListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        eventListView.setOnChildClickListener(new EventListOnItemClickListener());

        final String name = searchResult.getName();
        // A null or empty name gives an empty title.
        activity.setActionBarTitle(name == null || name.isEmpty() ? "" : name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header on return, since setWeekHeader does nothing while the fragment is
        // hidden.
        setWeekHeader();
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_timetable);
    }

    @Override
    public String getResourceUrl() {
        // The URL is the timetable resource string, then a slash, then the result's id.
        return resources.getString(R.string.explorer_resource_timetable) + "/" + searchResult.getId();
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(final int type, final Bundle savedInstanceState) {
        HashMap<String, String> params = new HashMap<>();
        // Milliseconds are divided by 1000 and the remainder is dropped: 86400500 ms becomes
        // "86400".
        params.put("start_date", String.valueOf(this.week.getMonday().getMillis() / 1000));
        params.put("end_date", String.valueOf(this.week.getSunday().getMillis() / 1000));

        // The bundle must not be null, and it is read for "forced".
        return new VelsaZoDataLoader(getActivity(), this, savedInstanceState.getInt("forced"), params);
    }

    @Override
    public void updateContent(final ArrayList<?> content) {
        // Null becomes an empty list. The cast is unchecked, so the content must hold SCFEvent
        // items.
        this.events = (content == null ? new ArrayList<SCFEvent>() :
                (ArrayList<SCFEvent>) content);

        // The days are rebuilt before the placeholder and the adapter are updated, so both see
        // this load's events.
        this.prepareListData();

        setViewVisibility(this.events.isEmpty(), this.placeholderViewEvents);

        // Gives the adapter the same shared day list again.
        this.eventAdapter.addAll(activity, getDayList());
        this.eventAdapter.notifyDataSetChanged();

        this.setWeekHeader();
    }

    protected void prepareListData() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(this.week.getMonday().toDate()); // set cal to date

        // Clearing these five lists also empties the days, because the days hold these same list
        // objects.
        for (final ArrayList<SCFEvent> list : this.getWeekList()) {
            list.clear();
        }

        // Fill the SCFDay of every day with its event list, name and date
        this.dayList = this.getDayList();
        for (int i = 0; i < this.dayList.size(); i++) {
            // Reset to Monday on each pass and then moved forward i days: i = 2 gives Wednesday's
            // date.
            cal.setTime(this.week.getMonday().toDate()); // set cal to date
            cal.add(Calendar.DAY_OF_WEEK, i);
            this.dayList.get(i).setDayEventList(this.getWeekList().get(i));
            // Labels come from R.array.weekdays by index, so that array needs at least five
            // entries in Monday-first order.
            this.dayList.get(i).setDay(getResources().getStringArray(R.array.weekdays)[i]);
            this.dayList.get(i).setDate(cal.getTime());
        }

        for (final SCFEvent event : this.events) {
            // Get the right day for this event. Day of week ranges from 1-7.
            // So subtract one from this to get the right array.
            // Because the first element of the array is 0.
            int dayOfWeek = this.getDayOfWeek(event) - 1;

            SCFDay day = new SCFDay();

            // ISO days run from Monday = 1 to Sunday = 7. A Wednesday event gives 2 and lands in
            // dayList[2]. Saturday gives 5 and Sunday gives 6, both outside the five days, so
            // those events go into a throwaway SCFDay and are not shown.
            if (dayOfWeek >= 0 && dayOfWeek < this.dayList.size()) {
                day = this.dayList.get(dayOfWeek);
            }

            day.getDayEventList().add(event);
        }
    }

    public int getDayOfWeek(final SCFEvent event) {
        // Joins the date and start time with a space and parses the result as UTC. Joda's day of
        // week is ISO: 1 for Monday through 7 for Sunday.
        final String eventTime = event.getDate() + " " + event.getStartTime();
        final DateTime eventDate = SCFDateTime.parseDateTimeInUTC(eventTime);
        return eventDate.getDayOfWeek();
    }

    public ArrayList<ArrayList<SCFEvent>> getWeekList() {
        // Built once and then reused, so its five lists stay the same objects that dayList points
        // to.
        if (this.weekList == null) {
            this.weekList = new ArrayList<>();
            // 5 days a week
            for (int i = 0; i < 5; i++) {
                this.weekList.add(new ArrayList<SCFEvent>());
            }
        }
        return this.weekList;
    }

    public ArrayList<SCFDay> getDayList() {
        // Built once and then reused, so the adapter and prepareListData always work on the same
        // five SCFDay objects.
        if (this.dayList == null) {
            this.dayList = new ArrayList<>();
            // 5 days a week
            for (int i = 0; i < 5; i++) {
                this.dayList.add(new SCFDay());
            }
        }
        return this.dayList;
    }

    /**
     * Check if the SCFWeek is current, previous or next week or none of the three
     *
     * @param week to check
     * @return 0 if week is current week, 1 if week is next week, -1 if week is previous week,
     * 2 if week is neither of those
     */
    protected int checkIsCurrentPreviousNextWeek(final SCFWeek week) {
        // Get current week

        DateTime date = DateTime.now();

        // ISO week and weekyear of the current date. Week number and weekyear are both compared.
        // For example, in week 12, week 12 gives 0, 13 gives 1, 11 gives -1 and anything else gives 2.
        final DateTime monday = week.getMonday();

        // Check whether the week is current week, next week, previous week or none
        // 0 = current week, 1 = next week, -1 = previous week, 2 = none
        int answer = 2;

        // The checks run in this order and the first match wins. Each one compares the week's
        // Monday with the current time, unshifted or shifted by one week.
        if (TimetableFragment.isSameIsoWeek(monday, date)) {
            answer = 0;
        } else if (TimetableFragment.isSameIsoWeek(monday, date.plusWeeks(1))) {
            answer = 1;
        } else if (TimetableFragment.isSameIsoWeek(monday, date.minusWeeks(1))) {
            answer = -1;
        }

        return answer;
    }

    private void setWeekHeader() {
        // Skips the update while the fragment is not visible; onResume calls it again later.
        if (!this.isVisible()) {
            return;
        }

        String weekString = "";

        if (this.checkIsCurrentPreviousNextWeek(this.week) == 0) {
            weekString = resources.getString(R.string.week_current);
        } else if (this.checkIsCurrentPreviousNextWeek(this.week) == 1) {
            weekString = resources.getString(R.string.week_next);
        } else if (this.checkIsCurrentPreviousNextWeek(this.week) == -1) {
            weekString = resources.getString(R.string.week_previous);
        } else {
            weekString = resources.getString(R.string.week_number);
        }

        // The label is followed directly by the week number, for example the next-week label and
        // then 13.
        this.weekView.setText(weekString + this.week.getWeekNumber());
    }

    protected class SwitchPeriodButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.timetable_previousWeek_button:

                    // The week moves in place before the reload, so onCreateLoader reads the new
                    // Monday and Sunday.
                    TimetableSearchResultsFragment.this.week.previousPeriod();
                    TimetableSearchResultsFragment.this.forceUpdateContent(ForceLoad.HARD_FORCE);

                    break;
                case R.id.timetable_nextWeek_button:

                    TimetableSearchResultsFragment.this.week.nextPeriod();
                    TimetableSearchResultsFragment.this.forceUpdateContent(ForceLoad.HARD_FORCE);

                    break;
            }
        }
    }

    private class EventListOnItemClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(final ExpandableListView parent, final View convertView,
                                    final int groupPosition, final int childPosition, final long id) {
            // groupPosition picks the day and childPosition picks the event within that day's
            // list, matching the groups the adapter holds.
            final SCFEvent event = getDayList().get(groupPosition).getDayEventList().get(childPosition);

            final EventFragment eventFragment = EventFragment.newInstance(event);

            android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.container, eventFragment, "eventFragment");
            // Added to the back stack so that Back returns to this week view.
            ft.addToBackStack(null);

            ft.commit();

            return false;
        }
    }
}
