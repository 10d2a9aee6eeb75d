/*
 * Builds the student-card pager's fragments once, in the constructor, from a list of page keys,
 * keeping the keys' order. The pager then reads its count and fragments from that list and its
 * titles from the separate titles array.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.mijnstucommapp.controller.fragments.StudentCardFragment;
import com.velsazo.mijnstucommapp.controller.fragments.StudentCardInfoFragment;
import com.velsazo.mijnstucommapp.controller.fragments.StudentCardInternshipFragment;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;

public class PersonIdentificationPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each fragment is created once here. getItem hands back the same instance every time rather
     * than making a new one.
     */
    private ArrayList<DefaultFragment> studentCardFragments = new ArrayList<>();
    private String[] pageTitles;

    public PersonIdentificationPagerAdapter(FragmentManager fm, String[] pages, String[] pageTitles) {
        super(fm);
        this.pageTitles = pageTitles;

        // Keys that match no case are skipped and add no fragment. For example,
        // {"page_student_card", "x", "page_student_info"} yields two pages.
        for (String page : pages) {
            switch (page) {
                case "page_student_card":
                    studentCardFragments.add(StudentCardFragment.newInstance());
                    break;
                case "page_student_info":
                    studentCardFragments.add(StudentCardInfoFragment.newInstance());
                    break;
                case "page_student_internship":
                    studentCardFragments.add(StudentCardInternshipFragment.newInstance());
                    break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return studentCardFragments.get(position);
    }

    @Override
    public int getCount() {
        return studentCardFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by fragment position, so pageTitles must line up with the recognised
        // keys only.
        return pageTitles[position];
    }
}
