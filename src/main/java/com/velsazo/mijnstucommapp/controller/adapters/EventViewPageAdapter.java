package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.mijnstucommapp.controller.fragments.EventCalendarDetailFragment;

import java.util.ArrayList;

/**
 * Pages through a list of events, one EventCalendarDetailFragment per event, with the page count
 * equal to the list size.
 */
public class EventViewPageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SCFEventCalendar> mEvents;

    public EventViewPageAdapter(FragmentManager fm, ArrayList<SCFEventCalendar> events) {
        super(fm);

        this.mEvents = events;
    }

    @Override
    public Fragment getItem(int position) {
        // A new detail fragment is built for the event at this position each time the pager
        // requests one.
        return EventCalendarDetailFragment.newInstance(mEvents.get(position));
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }
}
