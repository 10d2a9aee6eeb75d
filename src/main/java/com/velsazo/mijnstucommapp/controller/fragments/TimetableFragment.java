/*
 * Shows one week of timetable events in an expandable list with seven day groups, Monday to
 * Sunday, and moves between weeks by buttons or touch gestures. Loading starts in getTimeTable:
 * with known subscriptions and no pending refresh flag it calls forceUpdateContent, otherwise
 * getSubscriptions fetches subscriptions first and calls back into getTimeTable. updateContent
 * takes an event list, sorts it into days via prepareListData, refreshes the adapter, sets the
 * week title and picks a placeholder text. The week, the day and event lists and the subscriptions
 * live in the retained instance, while views, adapter and gesture detector are rebuilt in
 * onCreateView.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.timetable.SCFDay;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.framework.timetable.SCFWeek;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFVisibilityUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.ExpandableListAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.dialog.SCFLocationDialog;
import com.velsazo.mijnstucommapp.listeners.SwipeTimetableListener;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeFieldType;

public class TimetableFragment extends DefaultFragment {
    /**
     * Timetable module from the app configuration; may be null, in which case both feature flags
     * below keep their default false.
     */
    private SCFModule mModule;
    private SCFLocationDialog mLocationDialog;

    protected ImageButton nextWeekButton;
    protected ImageButton previousWeekButton;

    protected ExpandableListView eventListView;
    protected ExpandableListAdapter eventAdapter;
    protected PlaceHolder placeHolder;

    protected GestureDetector gestureDetector;

    /**
     * The week being shown; nextPeriod and previousPeriod shift it, and every date range, title
     * and save name is derived from it.
     */
    protected SCFWeek week;

    protected ArrayList<SCFEvent> eventList;
    /**
     * Seven event lists, one per weekday, created lazily by getWeekList; each SCFDay in dayList
     * holds one of these same list objects.
     */
    protected ArrayList<ArrayList<SCFEvent>> weekList;
    protected ArrayList<SCFDay> dayList;
    /**
     * Subscriptions fetched from the server; an empty list makes getTimeTable fetch them again and
     * selects the no-subscriptions placeholder.
     */
    private ArrayList<SCFSubscription> subscriptions;

    protected boolean alreadyLoaded;
    /**
     * First visible list position saved in onPause and restored in updateContent for weeks other
     * than the current one; week switches reset it to 0.
     */
    protected int index;
    protected boolean hasSearchModule;
    protected boolean hasSubscriptionsModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alreadyLoaded = false;
        index = 0;

        week = new SCFWeek();
        eventList = new ArrayList<>();
        subscriptions = new ArrayList<>();
        // Fills the seven days with names and dates before any events arrive, so the adapter built
        // in onCreateView has groups to show.
        prepareListDataFirstTime();
        // No effect here, since isVisible() is false before the fragment has a view; onResume sets
        // the title again.
        setWeekHeader();

        checkForMessages = true;

        // Both sub-module flags need the sub-module to exist and pass the visibility check; they
        // drive the menu items and the placeholder button.
        mModule = SCFConfigHandler.getInstance().getModule("module_timetable");
        if(mModule != null){
            SCFModule timetableSearchModule = mModule.getModule("module_timetable_search");
            SCFModule timetableSubscriptionsModule = mModule.getModule("module_timetable_subscriptions");
            hasSearchModule = timetableSearchModule != null && SCFVisibilityUtils.isVisible(timetableSearchModule);
            hasSubscriptionsModule = timetableSubscriptionsModule != null  && SCFVisibilityUtils.isVisible(timetableSubscriptionsModule);
        }

        setHasOptionsMenu(true);
        // Keeps fields such as week and subscriptions across configuration changes; only view
        // references are recreated.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_timetable, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Menu items are hidden, not removed, when their sub-module is missing or not visible.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search).setVisible(hasSearchModule);
        menu.findItem(R.id.action_subscriptions).setVisible(hasSubscriptionsModule);

        Drawable searchDrawable = searchMenuItem.getIcon();
        SCFConfigHandler scfConfigHandler = SCFConfigHandler.getInstance();
        int color = scfConfigHandler.getToolbarTextColor();
        Drawable wrappedDrawable = DrawableCompat.wrap(searchDrawable);
        // mutate() gives this icon its own drawable state, so the tint does not spread to other
        // users of the same resource.
        DrawableCompat.setTint(wrappedDrawable.mutate(), color);
        searchMenuItem.setIcon(wrappedDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        switch (item.getItemId()) {
            case R.id.action_search:
                // The item is normally hidden when the flag is false; the check still stops the
                // search screen from opening in that case.
                if(hasSearchModule) {
                    TimetableSearchFragment timetableSearchFragment = new TimetableSearchFragment();
                    // The search screen is opened with adding subscriptions turned off.
                    timetableSearchFragment.setAddSubscriptionEnabled(false);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.container, timetableSearchFragment, "searchTimeTableFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
                return true;

            case R.id.action_subscriptions:
                openSubscriptionsFragment();
                return true;

            case android.R.id.home:
                activity.openOrCloseDrawer();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the whole container with the subscriptions screen and adds the step to the back
     * stack, so Back returns to the timetable.
     */
    private void openSubscriptionsFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.container, subscriptionFragment, "subscriptionFragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timetable_layout, container, false);

        nextWeekButton = (ImageButton) rootView.findViewById(R.id.timetable_nextWeek_button);
        previousWeekButton = (ImageButton) rootView.findViewById(R.id.timetable_previousWeek_button);

        ImageView nextWeekIcon = (ImageView) rootView.findViewById(R.id.timetable_nextWeek_icon);
        ImageView previousWeekIcon = (ImageView) rootView.findViewById(R.id.timetable_previousWeek_icon);

        SCFConfigHandler scfConfigHandler = SCFConfigHandler.getInstance();
        int backgroundColor = scfConfigHandler.getPrimaryColor();
        int iconColor = scfConfigHandler.getToolbarTextColor();
        // SRC_ATOP paints the primary colour over the button's opaque pixels, while the arrow
        // icons above them get the toolbar text colour.
        nextWeekButton.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        previousWeekButton.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        nextWeekIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        previousWeekIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses a soft force for the current week and a hard force for any
                // other week.
                int forceLoad = checkIsCurrentPreviousNextWeek(week) == 0 ? ForceLoad.SOFT_FORCE : ForceLoad.HARD_FORCE;
                getTimeTable(forceLoad);
            }
        });

        swipeLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);

        eventListView = (ExpandableListView) rootView.findViewById(R.id.event_list);
        // Built for each new view with the current activity. Retained instances keep the day list
        // it shows across configuration changes.
        eventAdapter =  new ExpandableListAdapter(getContext(), getDayList(), false, SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "has_public_transport"));
        eventListView.setAdapter(eventAdapter);

        // The listener gets this fragment so a recognised swipe can act on it.
        gestureDetector = new GestureDetector(activity, new SwipeTimetableListener(this));

        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result consumes the touch when a gesture is recognised,
                // so the list does not also handle it.
                return gestureDetector.onTouchEvent(event);
            }
        };
        eventListView.setOnTouchListener(gestureListener);

        // The placeholder's button opens the same subscriptions screen as the menu item.
        placeHolder = new PlaceHolder(rootView.findViewById(R.id.placeholder_events));
        placeHolder.btnSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscriptionsFragment();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nextWeekButton.setOnClickListener(new SwitchPeriodButtonOnClickListener());
        previousWeekButton.setOnClickListener(new SwitchPeriodButtonOnClickListener());

        eventListView.setGroupIndicator(null);

        // Returning true consumes every group tap, so day groups cannot be collapsed or expanded
        // by tapping.
        eventListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long l) {
                return true;
            }
        });

        eventListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Child taps open either the event details or the public transport dialog, depending on
        // the row type.
        eventListView.setOnChildClickListener(new EventListOnItemClickListener());
    }

    /**
     * With cached subscriptions and no forced refresh, the timetable is reloaded directly with the
     * caller's force level. Otherwise subscriptions are fetched first, always with a hard force,
     * and the caller's level is dropped.
     */
    private void getTimeTable(int forceLoad){
        SCFPreferencesLocalStorage scfPreferencesLocalStorage = SCFPreferencesLocalStorage.getInstance();
        boolean forceTimetable = scfPreferencesLocalStorage.isForceRefreshTimetable();
        if(subscriptions.size() != 0 && !forceTimetable){
            forceUpdateContent(forceLoad);
        }else {
            // Subscriptions are always fetched with a hard force; their success handler calls
            // getTimeTable again, which takes the direct branch once the list is non-empty and the
            // flag has been cleared.
            getSubscriptions(ForceLoad.HARD_FORCE);
            scfPreferencesLocalStorage.setForceRefreshTimetable(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so updateContent can bring the list back to the same spot after a reload.
        index = eventListView.getFirstVisiblePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once the view is visible, so unlike the call in onCreate it actually sets the
        // title.
        setWeekHeader();
        // Flag 0 is used when returning to the current week, the only one stored; other weeks,
        // refresh and week switches use 1 or 2.
        getTimeTable(checkIsCurrentPreviousNextWeek(week) == 0 ? ForceLoad.DONT_FORCE : ForceLoad.HARD_FORCE);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_timetable);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_timetable);
    }

    @Override
    public String getFileSaveName() {
        // Appends the Monday's local date to the resource name, so each week is saved under its
        // own name.
        return getResourceUrl() + week.getMonday().toLocalDate();
    }

    private void startPublicTransport(SCFEvent event){
        // A new dialog is built for each tap; the reference is only kept in this field.
        mLocationDialog = SCFLocationDialog.newInstance(event);
        mLocationDialog.show(getFragmentManager(),null);
    }

    /**
     * Moves one period forward and reloads with a hard force; index is reset by the button
     * listener, not here.
     */
    public void nextPeriod() {
        week.nextPeriod();
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    public void previousPeriod() {
        week.previousPeriod();
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    /**
     * Lazily builds seven empty lists once; later calls return the same objects, which
     * prepareListData clears in place.
     */
    public ArrayList<ArrayList<SCFEvent>> getWeekList() {
        if (weekList == null) {
            weekList = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                ArrayList<SCFEvent> list = new ArrayList<>();
                weekList.add(list);
            }
        }
        return weekList;
    }

    /**
     * Seven SCFDay objects, Monday first. The adapter receives this same list in onCreateView.
     */
    public ArrayList<SCFDay> getDayList() {
        if (dayList == null) {
            dayList = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                SCFDay day = new SCFDay();
                dayList.add(day);
            }
        }
        return dayList;
    }

    /**
     * Compares the ISO week and weekyear of the week's Monday with those of now. Returns 0 for this
     * week, 1 for next, -1 for previous and 2 for any other week. With current week 10, week 11
     * gives 1, week 9 gives -1 and week 13 gives 2.
     */
    protected int checkIsCurrentPreviousNextWeek(SCFWeek week) {
        DateTime now = DateTime.now();
        if (isSameIsoWeek(week.getMonday(), now)) {
            return 0;
        } else if (isSameIsoWeek(week.getMonday(), now.plusWeeks(1))) {
            return 1;
        } else if (isSameIsoWeek(week.getMonday(), now.minusWeeks(1))) {
            return -1;
        }
        return 2;
    }

    /**
     * Both weekyear and week number must match, so week 1 of one weekyear is not taken for week 1
     * of another.
     */
    static boolean isSameIsoWeek(DateTime a, DateTime b) {
        return a.getWeekyear() == b.getWeekyear() && a.getWeekOfWeekyear() == b.getWeekOfWeekyear();
    }

    /**
     * Unlike prepareListData, it does not clear the event lists and does not place any events; it
     * only links lists, names and dates.
     */
    protected void prepareListDataFirstTime() {
        DateTime fromDate = week.getMonday();
        for (int i = 0; i < getDayList().size(); i++) {
            dayList.get(i).setDayEventList(getWeekList().get(i));
            dayList.get(i).setDay(resources.getStringArray(R.array.weekdays)[i]);
            // withDayOfWeek(i + 1) maps index 0 to Monday (ISO day 1) and index 6 to Sunday (ISO
            // day 7) of the shown week.
            dayList.get(i).setDate(fromDate.withDayOfWeek(i + 1).toDate());
        }
    }

    protected void prepareListData() {
        DateTime fromDate = week.getMonday();
        for (ArrayList<SCFEvent> value : getWeekList()) {
            // Clearing in place also empties the lists the days already hold, because they are the
            // same objects.
            value.clear();
        }

        dayList = getDayList();

        for (int i = 0; i < dayList.size(); i++) {
            dayList.get(i).setDayEventList(getWeekList().get(i));
            dayList.get(i).setDay(resources.getStringArray(R.array.weekdays)[i]);
            dayList.get(i).setDate(fromDate.withDayOfWeek(i + 1).toDate());
        }

        for (SCFEvent event : eventList) {
            // ISO days 1 to 7 become indices 0 to 6; an event on Wednesday (day 3) goes to index
            // 2, and an "Overleg" event (Sunday, 7) to index 6. A result of 0 would also land on
            // Sunday.
            int day = getDayOfWeek(event) - 1;
            if (day < 0) day = 6;
            dayList.get(day).getDayEventList().add(event);
        }

    }

    public int getDayOfWeek(SCFEvent event) {
        // "Overleg" activities are always listed under Sunday
        if(event.getActivityTypeName().equals("Overleg")){
            return DateTimeConstants.SUNDAY;
        }else {
            // Date and start time are joined with a space and parsed as UTC, and the weekday of
            // that instant is returned.
            DateTime activityDate = SCFDateTime.parseDateTimeInUTC(event.getDate() + " " + event.getStartTime());
            return activityDate.getDayOfWeek();
        }
    }

    @Override
    public void updateContent(ArrayList<?> objectList) {
        // A null list is treated as no events, so the days are emptied and the placeholder logic
        // still runs.
        eventList = objectList == null ? new ArrayList<SCFEvent>() : (ArrayList<SCFEvent>) objectList;
        prepareListData();

        eventAdapter.addAll(getActivity(), getDayList());
        eventAdapter.notifyDataSetChanged();
        setWeekHeader();

        if (checkIsCurrentPreviousNextWeek(week) == 0) {
            // Joda's dayOfWeek runs from 1 (Monday) to 7 (Sunday), so day runs from 0 to 6,
            // matching the dayList indices.
            final int day = DateTime.now().get(DateTimeFieldType.dayOfWeek()) - 1;
            if (day >= 0 && day <= 6 && !dayList.get(day).getDayEventList().isEmpty()) {
                // Posted so the scroll runs after the list has laid out the new data; it scrolls
                // to today's first event in 250 ms.
                eventListView.post(new Runnable() {
                    public void run() {
                        eventListView.smoothScrollToPositionFromTop(eventAdapter.getChildPosition(day), 0, 250);
                    }
                });
            }
        } else {
            eventListView.setSelectionFromTop(index, 0);
        }

        // With subscriptions present an empty week reads as no activities; without them the
        // no-subscriptions text is used.
        if(subscriptions.size() > 0){
            setPlaceHolder(PlaceHolderType.NO_ACTIVITIES);
        }else{
            setPlaceHolder(PlaceHolderType.NO_SUBSCRIPTIONS);
        }
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle params) {
        DateTime localTime = SCFDateTime.getCurrentLocalTime();
        // Only the week number is compared here, not the weekyear as
        // checkIsCurrentPreviousNextWeek does.
        int currentWeek = localTime.get(DateTimeFieldType.weekOfWeekyear());
        boolean isCurrentWeek = currentWeek == week.getWeekNumber();
        HashMap<String, String> paramsMap = new HashMap<>();
        // Start and end are sent as whole seconds since the epoch, from the week's Monday and
        // Sunday instants.
        paramsMap.put("start_date", String.valueOf(week.getMonday().getMillis() / 1000L));
        paramsMap.put("end_date", String.valueOf(week.getSunday().getMillis() / 1000L));
        // The force level comes from the "forced" int in the loader's bundle, so params must not
        // be null.
        return new VelsaZoDataLoader(getActivity(), this, params.getInt("forced"), paramsMap, isCurrentWeek);
    }

    protected void setWeekHeader() {
        // Skipped while the fragment is not visible, because the title belongs to the hosting
        // activity's action bar.
        if(!isVisible())return;

        String weekText = checkIsCurrentPreviousNextWeek(week) == 0 ? resources.getString(R.string.week_current) :
                checkIsCurrentPreviousNextWeek(week) == 1 ? resources.getString(R.string.week_next) :
                        checkIsCurrentPreviousNextWeek(week) == -1 ? resources.getString(R.string.week_previous) : resources.getString(R.string.week_number);
        // The chosen label is followed directly by the week number, for example the next-week
        // label plus 11.
        activity.setActionBarTitle(weekText + week.getWeekNumber());
    }

    private void getSubscriptions(final int forceLoad){
        SCFExplorerApi scfExplorerApi = SCFExplorerApi.getInstance();

        // The request always uses a hard force; the forceLoad argument is only passed on to
        // getTimeTable after success.
        scfExplorerApi.getRequest(R.string.explorer_resource_subscriptions, ForceLoad.HARD_FORCE, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
                setRefreshing(true);
            }

            @Override
            public void onFailure(String error, boolean shouldInformUser) {
                setPlaceHolder(PlaceHolderType.NETWORK_ERROR);
            }

            @Override
            public void onSuccess(Object... args) {
                // A null or empty result leaves the previous subscriptions in place instead of
                // clearing them.
                if(args != null && args.length > 0) {
                    ArrayList<SCFSubscription> fetchedSubscriptions = (ArrayList<SCFSubscription>) args[0];
                    subscriptions.clear();
                    subscriptions.addAll(fetchedSubscriptions);

                }
                if(subscriptions.size() > 0) {
                    getTimeTable(forceLoad);

                }else{
                    setPlaceHolder(PlaceHolderType.NO_SUBSCRIPTIONS);
                }
            }

            @Override
            public void onComplete() {
                setRefreshing(false);
            }
        });

    }

    private void setPlaceHolder(PlaceHolderType type){
        switch (type){
            case NO_SUBSCRIPTIONS:
                // Parent accounts, and apps without a visible subscriptions module, get a text
                // without the button to manage subscriptions.
                if(SCFPreferencesLocalStorage.getInstance().isParent() || !hasSubscriptionsModule) {
                    placeHolder.tvPlaceholder.setText(resources.getString(R.string.placeholder_timetable_no_subscriptions_parent));
                    placeHolder.btnSubscriptions.setVisibility(View.GONE);
                }else {
                    placeHolder.tvPlaceholder.setText(resources.getString(R.string.placeholder_timetable_no_subscriptions));
                    placeHolder.btnSubscriptions.setVisibility(View.VISIBLE);
                }
                break;
            case NO_ACTIVITIES:
                placeHolder.tvPlaceholder.setText(resources.getString(R.string.placeholder_results_no_timetable_found));
                placeHolder.btnSubscriptions.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                placeHolder.tvPlaceholder.setText(resources.getString(R.string.error_no_network_available));
                placeHolder.btnSubscriptions.setVisibility(View.GONE);
                break;
        }
        // The text is set in every case, but whether the placeholder shows depends only on
        // eventList being empty.
        setViewVisibility(eventList.isEmpty(), placeHolder.itemView);
    }

    protected class SwitchPeriodButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Resets the saved position so the new week is not scrolled to the previous week's
            // offset.
            index = 0;
            switch (v.getId()) {
                case R.id.timetable_nextWeek_button:
                    nextPeriod();
                    break;
                case R.id.timetable_previousWeek_button:
                    previousPeriod();
                    break;
            }
        }
    }

    protected class EventListOnItemClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {

            // Row type 0 is an event and opens its details; type 1 is the public transport row of
            // group i.
            switch (eventAdapter.getChildType(i, i1)) {
                case 0:
                    EventFragment eventFragment = EventFragment.newInstance((SCFEvent) eventAdapter.getChild(i, i1));
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.container, eventFragment, "eventFragment");
                    ft.addToBackStack(null);
                    // Allows the commit even after the state has been saved, so a late tap does
                    // not throw.
                    ft.commitAllowingStateLoss();
                    break;

                case 1:
                    // The transport details come from the group index i, not from the tapped
                    // child.
                    SCFEvent nextEvent = eventAdapter.getPublictransportInfo(i);
                    startPublicTransport(nextEvent);
                    break;
            }
            return false;
        }
    }

    private enum PlaceHolderType {
        NO_SUBSCRIPTIONS,
        NO_ACTIVITIES,
        NETWORK_ERROR
    }

    /**
     * Holds the placeholder layout and its text and button, looked up once when the view is
     * created.
     */
    private class PlaceHolder {
        private View itemView;
        private TextView tvPlaceholder;
        private Button btnSubscriptions;

        private PlaceHolder(View itemView) {
            this.itemView = itemView;
            btnSubscriptions = (Button) itemView.findViewById(R.id.placeholder_button);
            tvPlaceholder = (TextView) itemView.findViewById(R.id.placeholder_text);
        }
    }
}
