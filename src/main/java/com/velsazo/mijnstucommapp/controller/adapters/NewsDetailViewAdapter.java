package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velsazo.framework.news.SCFNews;
import com.velsazo.mijnstucommapp.controller.fragments.NewsContentFragment;

import java.util.ArrayList;

/**
 * Adapter for the newsdetailview, showing a swipe view with all items in the dataset.
 */

public class NewsDetailViewAdapter extends FragmentStatePagerAdapter {
    private ArrayList<SCFNews> newsItems;

    public NewsDetailViewAdapter(FragmentManager fm, ArrayList<SCFNews> newsItems) {
        super(fm);
        this.newsItems = newsItems;
    }

    /**
     * Return a fragment at a given position holding a detailview for a article
     */
    @Override
    public Fragment getItem(int position) {
        // A new fragment is made per position. The state pager adapter may destroy fragments that
        // are off screen and rebuild them here.
        return NewsContentFragment.newInstance(newsItems.get(position));
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so getItem is never called.
        if (newsItems != null && !newsItems.isEmpty()) {
            return newsItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }
}
