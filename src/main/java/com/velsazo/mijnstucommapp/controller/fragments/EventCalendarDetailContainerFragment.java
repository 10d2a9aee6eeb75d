/*
 * Shows a list of event calendar items in a swipeable pager and lets the user share the item on
 * screen. newInstance stores the list and the start position in the arguments. onViewCreated reads
 * them back, builds the page adapter and moves the pager to that position. onPageSelected keeps
 * mPosition equal to the selected page, and shareText reads the item at mPosition, so sharing uses
 * the page currently shown. The options menu holds a share action tinted with the configured
 * toolbar text color, and the home action goes back.
 */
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

import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.EventViewPageAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;

import java.util.ArrayList;

public class EventCalendarDetailContainerFragment extends DefaultDetailFragment implements ViewPager.OnPageChangeListener
{
    private static final String KEY_EVENT_CALENDARS = "key_news_items";
    private static final String KEY_CURRENT_POSITION = "key_current_position";

    private EventViewPageAdapter mEventViewpagerAdapter;

    private ArrayList<SCFEventCalendar> mEventCalendars;
    /**
     * Index of the shown page; it starts at the argument position and follows page changes.
     */
    private int mPosition;

    private Holder mHolder;

    public static EventCalendarDetailContainerFragment newInstance(ArrayList<SCFEventCalendar> items, int position)
    {
        EventCalendarDetailContainerFragment fragment = new EventCalendarDetailContainerFragment();
        Bundle arguments = new Bundle();
        // The list is put into the bundle as Serializable, so its items must be serializable
        // whenever the arguments are saved.
        arguments.putSerializable(KEY_EVENT_CALENDARS, items);
        arguments.putInt(KEY_CURRENT_POSITION, position);
        fragment.setArguments(arguments);

        return fragment;
    }

    private String shareText()
    {
        SCFEventCalendar news = mEventCalendars.get(mPosition);
        SCFConfigHandler config = SCFConfigHandler.getInstance();

        String shareText = "";
        // The share_news_item format receives the app name, item title, Android store URL and iOS
        // store URL, in that order; a null item leaves the text empty.
        if (news != null)
        {
            shareText += String.format(resources.getString(R.string.share_news_item), resources.getString(R.string.app_name), news.getTitle(), config.getSettings().getUrlStoreAndroid(), config.getSettings().getUrlStoreIOs());
        }
        return shareText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_event_calendar_content_container, container, false);
    }
    /**
     * Get arguments and initialize holder
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, the list stays null and the position stays 0, and both are passed to
        // the adapter and pager as they are.
        if (getArguments() != null)
        {
            mEventCalendars = (ArrayList<SCFEventCalendar>) getArguments().getSerializable(KEY_EVENT_CALENDARS);
            mPosition = getArguments().getInt(KEY_CURRENT_POSITION);
        }

        // Initialize created view through holder
        mHolder = new Holder(view);
        mEventViewpagerAdapter = new EventViewPageAdapter(getChildFragmentManager(), mEventCalendars);
        mHolder.pager.setAdapter(mEventViewpagerAdapter);
        mHolder.pager.setCurrentItem(mPosition);
        // The listener is added after setCurrentItem, so the start position comes from the
        // arguments and not from onPageSelected.
        mHolder.pager.addOnPageChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_event_calendar_detail));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears items added by the activity or other fragments, so the menu holds just what
        // menu_share defines.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_share);
        setMenuItemColors(item);
    }


    private void setMenuItemColors(MenuItem item)
    {
        SCFConfigHandler config = SCFConfigHandler.getInstance();

        // Set color of menu item icons
        Drawable drawable = DrawableCompat.wrap(item.getIcon());

        // mutate gives this icon its own drawable state, so the tint does not carry over to other
        // uses of the same icon resource.
        DrawableCompat.setTint(drawable.mutate(), config.getToolbarTextColor());
        item.setIcon(drawable);
    }
    @Override
    protected String nameInMenu()
    {
        return getString(R.string.config_menu_event_calendar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_share:
                share();
                return true;
            case android.R.id.home:
                // The toolbar home button acts like the device Back button.
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Share item
     */
    private void share()
    {
        // A plain-text send intent, shown through a chooser so the user picks the target app.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the share target in step with the page the user swiped to.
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
