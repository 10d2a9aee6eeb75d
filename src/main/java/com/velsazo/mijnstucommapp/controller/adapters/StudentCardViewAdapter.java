/*
 * Pages through a list of study programmes, and getItem builds a new content fragment from the
 * entry at each position. getCount treats a null or empty list as zero pages. getItemPosition
 * always answers POSITION_NONE, so the pager drops and recreates every page fragment after
 * notifyDataSetChanged.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.user.StudentCardStudyProgramme;
import com.velsazo.mijnstucommapp.controller.fragments.StudentCardContentFragment;

import java.util.ArrayList;

public class StudentCardViewAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list is kept by reference, not copied, so the caller's later changes appear
     * after the next notifyDataSetChanged.
     */
    private ArrayList<StudentCardStudyProgramme> studyProgress;

    public StudentCardViewAdapter(final FragmentManager fm, ArrayList<StudentCardStudyProgramme> studyProgress) {
        super(fm);
        this.studyProgress = studyProgress;
    }

    @Override
    public Fragment getItem(final int position) {
        return StudentCardContentFragment.newInstance(studyProgress.get(position));
    }

    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (studyProgress != null && !studyProgress.isEmpty()) {
            return studyProgress.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return super.getPageTitle(position);
    }
}
