package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velsazo.framework.news.SCFNews;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.NewsDetailViewAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.utils.SCFShareUtils;

import java.util.ArrayList;

/**
 * Pages through news items, starting at the chosen position. Share sends the text that
 * share_message_visibility puts together for the page currently shown.
 */
public class NewsDetailContainerFragment extends DefaultDetailFragment implements ViewPager.OnPageChangeListener
{
    private static final String KEY_NEWS_ITEMS = "key_news_items";
    private static final String KEY_CURRENT_POSITION = "key_current_position";

    private ArrayList<SCFNews> mNewsItems;
    private int mPosition;

    private Holder mHolder;

    /**
     * Must be called before the fragment is added. The items are stored as Serializable arguments,
     * so they come back when the fragment is recreated. position must be a valid index into items.
     */
    public void setNewsItems(ArrayList<SCFNews> items, int position)
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_NEWS_ITEMS, items);
        arguments.putInt(KEY_CURRENT_POSITION, position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_news_content_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
        {
            mNewsItems = (ArrayList<SCFNews>) getArguments().getSerializable(KEY_NEWS_ITEMS);
            mPosition = getArguments().getInt(KEY_CURRENT_POSITION);
        }

        mHolder = new Holder(view);
        mHolder.pager.setAdapter(new NewsDetailViewAdapter(getChildFragmentManager(), mNewsItems));
        mHolder.pager.setCurrentItem(mPosition);
        mHolder.pager.addOnPageChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_news));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Only the share action is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The share icon gets the toolbar text color; mutate() keeps the tint to this copy.
        MenuItem item = menu.findItem(R.id.action_share);
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(drawable.mutate(), SCFConfigHandler.getInstance().getToolbarTextColor());
        item.setIcon(drawable);
    }

    @Override
    protected String nameInMenu()
    {
        return getString(R.string.config_menu_news);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_share)
        {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Share the news item of the page currently shown
     */
    private void share()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, SCFShareUtils.getShareText(resources, mNewsItems.get(mPosition)));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded so that share picks the visible item.
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Holds the views of this fragment
    private class Holder
    {
        ViewPager pager;

        private Holder(View view) {
            pager = (ViewPager) view.findViewById(R.id.pager);
        }
    }
}
