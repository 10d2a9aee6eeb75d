/*
 * Shows the next upcoming timetable events in a dashboard info box and also sorts the loaded
 * events into a seven-day week. The loader built in onCreateLoader asks for at most two events
 * between the upcoming-activities start time and Sunday of the current week. Its result reaches
 * updateContent, which trims it with getCurrentEvents, spreads it over the days in
 * prepareListData, hands it to the info box adapter and tells the parent DashboardFragment that
 * loading is done. The day list and week lists are created lazily once and then reused. The
 * expandable list adapter is built with that same day list, so later refills show through it.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.timetable.SCFDay;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.ExpandableListAdapter;
import com.velsazo.mijnstucommapp.controller.adapters.InfoBoxTimetableAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;
import com.velsazo.mijnstucommapp.views.infobox.InfoBoxView;
import com.velsazo.mijnstucommapp.views.infobox.data.InfoBoxAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public class DashboardTimetableFragment extends DefaultFragment
        implements
        InfoBoxView.OnItemClickListener<SCFEvent>, View.OnClickListener {

    private InfoBoxView<SCFEvent> infoBoxView;
    /**
     * Holds the events shown in the info box; checkViewsVisibility reads the size of its data to
     * choose the placeholder and action button visibility.
     */
    private InfoBoxAdapter<SCFEvent> adapter;

    private Button moreButton;
    private View placeholderViewEvents;

    private ExpandableListAdapter eventAdapter;
    private ExpandableListView eventListView;
    /**
     * Seven SCFDay entries, index 0 for Monday through 6 for Sunday, each pointing at the matching
     * list in weekList once prepareListData has run.
     */
    private ArrayList<SCFDay> dayList;
    private ArrayList<SCFEvent> eventList;
    private DashboardFragment parent;

    /**
     * False until the first onCreateView; on a later view recreation the visibility is reapplied
     * from data the adapter already holds.
     */
    private boolean alreadyLoaded;

    protected ArrayList<ArrayList<SCFEvent>> weekList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "DashboardTimetable";

        adapter = new InfoBoxTimetableAdapter(new ArrayList<SCFEvent>());
        eventList = new ArrayList<>();

        eventAdapter = new ExpandableListAdapter(getContext(), getDayList(), true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dashboard_module_timetable_layout, container, false);

        infoBoxView = (InfoBoxView) rootView.findViewById(R.id.dashboard_info_box_timetable);
        infoBoxView.setAdapter(adapter);
        infoBoxView.setOnItemClickListener(this);
        infoBoxView.setOnActionItemClickListener(this);


        // The parent must be a DashboardFragment or this cast throws; this fragment uses the
        // parent's swipe layout rather than one of its own.
        parent = (DashboardFragment) getParentFragment();
        swipeLayout = parent.getSwipeLayout();

        if (SCFPreferencesLocalStorage.getInstance().isParent())
        {
            infoBoxView.setPlaceholderText(resources.getString(R.string.placeholder_results_no_upcoming_event_calendars_found_parent));
        }
        else
        {
            infoBoxView.setPlaceholderText(resources.getString(R.string.placeholder_results_no_upcoming_event_calendars_found));
        }

        if (alreadyLoaded)
        {
            checkViewsVisibility();
        }
        alreadyLoaded = true;

        return rootView;
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_timetable);
    }

    @Override
    public String getFileSaveName() {
        return resources.getString(R.string.explorer_resource_timetable) + "Dashboard";
    }

    /**
     * Prepare the list data
     */
    protected void prepareListData()
    {
        DateTime monday = SCFDateTime.getDateTimeOfMondayCurrentWeek();

        // Each week list is cleared in place rather than replaced, so the SCFDay objects that
        // already point at these lists stay valid.
        for (ArrayList<SCFEvent> dayList : getWeekList())
        {
            dayList.clear();
        }

        dayList = getDayList();

        for (int i = 0; i < dayList.size(); i++)
        {
            dayList.get(i).setDayEventList(getWeekList().get(i));
            // Day names come from the weekdays string array by index, so that array needs at least
            // seven entries.
            dayList.get(i).setDay(resources.getStringArray(R.array.weekdays)[i]);
            // Joda weekdays run from Monday = 1 to Sunday = 7, so index i maps to i + 1; for
            // example, index 2 gives the Wednesday of this week.
            dayList.get(i).setDate(monday.withDayOfWeek(i+1).toDate());
        }

        for (SCFEvent event : eventList)
        {
            // Turns the 1-based weekday into a list index; for example, a Thursday event gives 4 -
            // 1 = 3. Any negative result is put on the last day, index 6.
            int day = getDayOfWeek(event) - 1;

            if (day < 0)
            {
                day = 6;
            }
            dayList.get(day).getDayEventList().add(event);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing)
    {
        super.setRefreshing(refreshing);
        infoBoxView.setRefreshing(refreshing);
    }


    @Override
    public void updateContent(final ArrayList<?> items) {
        // A null result counts as no events, which leads to the placeholder being shown.
        if (items == null)
        {
            eventList = new ArrayList<>();
        }
        else
        {
            eventList = getCurrentEvents((ArrayList<SCFEvent>) items);
        }
        prepareListData();

        setRefreshing(false);

        // Adapter data must be set before checkViewsVisibility, which decides visibility from the
        // size of the adapter's data.
        adapter.setData(eventList);
        adapter.notifyDataSetChanged();
        parent.finishedLoading();
        checkViewsVisibility();
    }

    @Override
    public void onInfoBoxItemClick(SCFEvent item)
    {
        // Replaces the main container with the event detail and adds it to the back stack so Back
        // returns here; committing with state loss lets this run even after the activity state was
        // saved.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EventFragment eventFragment = EventFragment.newInstance(item);

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.container, eventFragment, "eventFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view)
    {
        // Reached from the info box action button registered in onCreateView; opens the full
        // timetable screen.
        activity.displayView("Timetable", "menu_timetable");
    }

    private void checkViewsVisibility()
    {
        infoBoxView.setPlaceHolderVisibility(adapter.getData().size() == 0);
        // The action button appears only when at least two events are shown.
        infoBoxView.setActionButtonVisibility(adapter.getData().size() >= 2);
    }

    /**
     * Keeps up to two events. A list of exactly two is returned as is, the same list object.
     * Otherwise it takes the first non-expired event plus the one right after it, expired or not.
     * Example: [expired A, B, C] skips A, takes B, then C, giving [B, C]. An empty list gives an
     * empty list.
     */
    private ArrayList<SCFEvent> getCurrentEvents(ArrayList<SCFEvent> items)
    {
        ArrayList<SCFEvent> res = new ArrayList<>();

        if (items.size() == 2)
        {
            return items;
        }

        if (items.size() > 0)
        {
            for (SCFEvent event : items)
            {
                if (res.size() == 0 && !event.isExpired())
                {
                    res.add(event);
                }
                else if (res.size() == 1)
                {
                    res.add(event);
                    break;
                }
                else if (res.size() == 2)
                {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Day of the week (Monday = 1) on which the event is shown; "Overleg" events always go on Monday.
     */
    public int getDayOfWeek(SCFEvent event)
    {
        if (event.getActivityTypeName().equals("Overleg"))
        {
            return 1;
        }
        else
        {
            // Date and start time are joined with a space and parsed in UTC, and the weekday of
            // that moment is returned.
            return SCFDateTime.parseDateTimeInUTC(event.getDate() + " " + event.getStartTime()).getDayOfWeek();
        }
    }

    /**
     * Created once with seven empty lists, one per day from Monday, and reused by every later
     * prepareListData call.
     */
    public ArrayList<ArrayList<SCFEvent>> getWeekList()
    {
        if (weekList == null)
        {
            weekList = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                weekList.add(new ArrayList<SCFEvent>());
            }
        }
        return weekList;
    }

    /**
     * Created once with seven blank SCFDay objects; the expandable list adapter gets this same
     * list in onCreate.
     */
    public ArrayList<SCFDay> getDayList()
    {
        if (dayList == null)
        {
            dayList = new ArrayList<>();
            for (int i = 0; i < 7; i++) dayList.add(new SCFDay());
        }
        return dayList;
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> parameters = new HashMap<>();
        // The server is asked for at most two events, the same count getCurrentEvents keeps.
        parameters.put("limit", String.valueOf(2));
        parameters.put("start_date", String.valueOf(SCFDateTime.getMillisForUpcomingActivities()));
        parameters.put("end_date", String.valueOf(SCFDateTime.getMillisOfSundayCurrentWeek()));

        // args must be non-null and carry the forced value, or this line throws.
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), parameters);
    }

    @Override
    protected String nameInMenu() {
        return "DashboardTimetable";
    }

    /**
     * Opens the detail of a tapped child row in the expandable list, in the same way as
     * onInfoBoxItemClick; returning false reports the click as not consumed.
     */
    private class EventListOnItemClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id)
        {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            EventFragment eventFragment = EventFragment.newInstance((SCFEvent)eventAdapter.getChild(groupPosition, childPosition));

            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.container, eventFragment, "eventFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
            return false;
        }
    }
}
