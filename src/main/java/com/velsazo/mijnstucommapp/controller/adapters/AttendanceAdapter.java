/*
 * Pages through attendance items with one chart fragment per item, caching each fragment by
 * position so that getItem builds it only once. After update swaps in a new item list, the pager's
 * position check pushes each cached fragment's new item into it instead of rebuilding the
 * fragment.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.attendance.SCFAttendanceItem;
import com.velsazo.mijnstucommapp.controller.fragments.AttendanceChartsFragment;

import java.util.ArrayList;

public class AttendanceAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SCFAttendanceItem> mAttendanceItems;
    private ArrayList<Fragment> fragments;

    public AttendanceAdapter(FragmentManager fm, ArrayList<SCFAttendanceItem> items) {
        super(fm);
        mAttendanceItems = items;
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        // Pads the cache with nulls up to the requested position; for example, getItem(2) on an
        // empty cache makes three slots and then fills the last one.
        while(fragments.size() <= position) {
            fragments.add(null);
        }
        if(fragments.get(position) == null) {
            AttendanceChartsFragment attendanceChartsFragment = AttendanceChartsFragment.newInstance(mAttendanceItems.get(position));
            fragments.set(position, attendanceChartsFragment);
        }
        return fragments.get(position);
    }

    public void update(ArrayList<SCFAttendanceItem> attendance) {
        mAttendanceItems = attendance;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Runs for each live page after notifyDataSetChanged. The superclass returns
        // POSITION_UNCHANGED, so pages are kept and refreshed in place.
        if (object instanceof AttendanceAdapter.UpdateableFragment) {
            Fragment fragment = (Fragment) object;
            int position = this.fragments.indexOf(fragment);
            // Only update fragments that still have a matching attendance item
            if (position >= 0 && position < this.mAttendanceItems.size()) {
                AttendanceAdapter.UpdateableFragment updateable = ((AttendanceAdapter.UpdateableFragment) object);
                updateable.update(this.mAttendanceItems.get(position));
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mAttendanceItems.size();
    }

    public interface UpdateableFragment {
        public void update(SCFAttendanceItem item);
    }

}
