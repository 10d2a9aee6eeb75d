package com.velsazo.mijnstucommapp.controller.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.velsazo.framework.interfaces.EventCalendarDelegate;
import com.velsazo.mijnstucommapp.controller.fragments.EventCalendarFragment;
import com.velsazo.mijnstucommapp.controller.fragments.EventCalendarListFragment;

import java.util.ArrayList;

/**
 * Supplies one EventCalendarListFragment per event calendar type to a view pager, with each title
 * taken from a parallel list at the same index. Each fragment gets the delegate that is current
 * when it is created. It is also remembered by position so the caller can reach it later.
 */
public class EventCalendarListViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Integer> mEventCalendarTypes;

    private ArrayList<String> mFragmentTitleList;

    private SparseArray<EventCalendarListFragment> mFragments;

    private EventCalendarDelegate mDelegate;

    private Bundle mBundle;

    public EventCalendarListViewPagerAdapter(FragmentManager fm, ArrayList<Integer> eventCalendarTypes, ArrayList<String> fragmentTitles, Bundle bundle) {
        super(fm);
        this.mEventCalendarTypes = eventCalendarTypes;
        this.mFragmentTitleList = fragmentTitles;
        this.mFragments = new SparseArray<>();
        this.mBundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a new fragment on every call and overwrites any earlier one stored at this
        // position. getFragmentForPosition returns null until this has run for that position.
        EventCalendarListFragment fragment = EventCalendarListFragment.newInstance(mEventCalendarTypes.get(position));
        fragment.setEventCalendarDelegate(mDelegate);
        // Only the first page receives the extra bundle. It is set after newInstance, so it
        // becomes that fragment's arguments.
        if (position == 0 && mBundle != null) {
            fragment.setArguments(mBundle);
        }
        mFragments.put(position, fragment);
        return fragment;
    }

    public EventCalendarListFragment getFragmentForPosition(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mEventCalendarTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * Set this before the pager asks for pages, because fragments already created keep the
     * delegate they were given.
     */
    public void setEventCalendarDelegate(EventCalendarFragment delegate) {
        mDelegate = delegate;
    }
}
