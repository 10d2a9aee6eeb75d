package com.velsazo.mijnstucommapp.controller.adapters.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;

/**
 * A base for an adapter for tabbed layouts.
 */
public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles are cached by appending, so an entry's index matches its position only when positions
     * are first requested in ascending order from 0.
     */
    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<DefaultFragment> mFragments = new ArrayList<>();
    private String[] mPages;

    /**
     * Initializes the pages which are indicated by the array given.
     *
     * @param fm Fragment manager.
     * @param pages Array with page names for tabs.
     */
    public BaseFragmentStatePagerAdapter(FragmentManager fm, String[] pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public int getCount() {
        // The page count is fixed by the array given at construction; titles and fragments are
        // only created the first time they are requested.
        return mPages.length;
    }

    /**
     * Gets the name for a tab, as provided in getTitle() from an inheriting class.
     *
     * @param position In which the page is placed.
     * @return The title for the current tab.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        // A title is computed once and appended, so mTitles.get(position) is right only if every
        // lower position was requested first.
        if (position >= mTitles.size()) {
            title = getTitle(mPages[position]);
            mTitles.add(title);
        }

        return mTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        DefaultFragment fragment;
        // Fragments are cached by position, and a cached instance is
        // returned on later calls instead of creating a new one.
        while (position >= mFragments.size()) {
            mFragments.add(null);
        }
        if (mFragments.get(position) == null) {
            fragment = getFragment(mPages[position]);
            mFragments.set(position, fragment);
        }
        return mFragments.get(position);
    }


    /**
     * Gets name for a page from inheriting class in it's own context.
     *
     * @param name of the page from string resources.
     * @return Title for the page.
     */
    protected abstract String getTitle(String name);

    /**
     * Gets the fragment for a page.
     *
     * @param name of the page from string resources.
     * @return Instance of the fragment.
     */
    protected abstract DefaultFragment getFragment(String name);
}
