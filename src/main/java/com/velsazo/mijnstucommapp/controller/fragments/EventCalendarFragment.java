/*
 * Shows event calendar lists in a tabbed ViewPager and adds a category filter on top of them.
 * onCreate reads the module config, fills the tab type and title lists through addTabs, and hands
 * those same lists to the pager adapter. When filter options are enabled, list pages report
 * through areEventsVisible, which either shows the filter menu item or asks for categories through
 * forceUpdateContent; categories then arrive in updateContent. Checked categories are stored by
 * list index, turned into category ids by getFilterIds and pushed to the current page's
 * applyFilter. The app bar elevation is zeroed while tabs are shown and restored when the view is
 * destroyed.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.eventcalendar.SCFCategory;
import com.velsazo.framework.interfaces.EventCalendarDelegate;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.EventCalendarListViewPagerAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;

public class EventCalendarFragment extends DefaultFragment implements ViewPager.OnPageChangeListener, EventCalendarDelegate {
	private ArrayList<SCFCategory> mCategories;
	private ArrayList<String> mFragmentTitles;
	private ArrayList<Integer> mEventCalendarTypes;
	private EventCalendarListViewPagerAdapter mAdapter;
	private Holder mHolder;
	private SCFModule mModule;
	private MenuItem mFilterMenuItem;
	/**
	 * Keyed by position in mCategories, not by category id; keys that are missing read as false.
	 */
	private SparseBooleanArray mCheckedCategories;
    private float mDefaultElevation;
    /**
     * Set only in onViewCreated when there is more than one tab; it also gates the elevation
     * changes.
     */
    private boolean hasTabs;
    /**
     * Starts true only when the module flag is set, and is cleared once an empty category list
     * arrives, after which forceUpdateContent no longer reloads.
     */
    private boolean mHasFilterOptions;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModule = SCFConfigHandler.getInstance().getModule("module_event_calendar");
		mEventCalendarTypes = new ArrayList<>();
		mFragmentTitles = new ArrayList<>();
		mCategories = new ArrayList<>();
		mCheckedCategories = new SparseBooleanArray();

		// The adapter receives the list instances that addTabs fills afterwards, so the
		// notifyDataSetChanged there makes it pick up the tabs.
		mAdapter = new EventCalendarListViewPagerAdapter(getChildFragmentManager(), mEventCalendarTypes, mFragmentTitles, getArguments());
		if (SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "has_filter_options")) {
			mHasFilterOptions = true;
            // Registering this fragment as the adapter's delegate depends on the same flag as
            // mHasFilterOptions.
            mAdapter.setEventCalendarDelegate(this);
        }
		addTabs();
		setHasOptionsMenu(true);
		// A retained instance keeps the lists, adapter and checked state across configuration
		// changes, and onCreate does not run again, so addTabs does not add duplicate tabs.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event_calendar_list_container, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
		mHolder = new Holder(view);
		mHolder.pager.setAdapter(mAdapter);
		mHolder.pager.addOnPageChangeListener(this);
		mHolder.tabLayout.setupWithViewPager(mHolder.pager);
		mHolder.tabLayout.setBackgroundColor(configHandler.getToolbarColor());
		mHolder.tabLayout.setTabTextColors(configHandler.getToolbarTextColor(), configHandler.getToolbarTextColor());

		// For example, general plus my events gives two types and shows the tab layout; with one
		// type the visibility stays as the layout defines it.
		if (mEventCalendarTypes.size() > 1) {
			hasTabs = true;
		}

		if (hasTabs) {
			mHolder.tabLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_event_calendar_list, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The filter item is hidden on every menu preparation until areEventsVisible shows it
		// again; that method dereferences this field, so it needs a prepared menu.
		mFilterMenuItem = menu.findItem(R.id.action_filter_event_calendar);
		mFilterMenuItem.setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter_event_calendar) {
			showFilterDialog();
		}
		// The super result is returned even after the filter dialog opens.
		return super.onOptionsItemSelected(item);
	}


    private void showFilterDialog() {
		// Both arrays follow the current order of mCategories, so index i in the dialog matches
		// the keys of mCheckedCategories.
		String categoryNames[] = new String[mCategories.size()];
		boolean[] checkedItems = new boolean[mCategories.size()];

		for (int i = 0; i < mCategories.size(); i++) {
			categoryNames[i] = mCategories.get(i).getName();
			checkedItems[i] = mCheckedCategories.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.dialog_select_filter_options);
		// With no listener the dialog's list tracks the checks itself; they are read only when OK
		// is pressed, so dismissing discards them.
		builder.setMultiChoiceItems(categoryNames, checkedItems, null);

		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaces the stored array with the list view's checked positions, which use the
				// same indexes as categoryNames.
				mCheckedCategories = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
				// Only the visible page is filtered; onPageSelected clears the selection for any
				// other page.
				mAdapter.getFragmentForPosition(mHolder.pager.getCurrentItem()).applyFilter(getFilterIds());
			}
		});

		builder.show();


	}

	/**
	 * Maps checked indexes to category ids, e.g. categories with ids 7, 9, 12 and checks at 0 and
	 * 2 give [7, 12]; nothing checked gives an empty list, meaning no filter.
	 */
	private ArrayList<Integer> getFilterIds() {
		ArrayList<Integer> filterIds = new ArrayList<>();

		for (int i = 0; i < mCategories.size(); i++) {

			if (mCheckedCategories.get(i)) {
				filterIds.add(mCategories.get(i).getId());
			}
		}
		return filterIds;
	}

	/**
	 * Writes explicit false for each current index, so entries beyond the new category count are
	 * not touched.
	 */
	private void resetFilter() {

		for (int i = 0; i < mCategories.size(); i++) {
			mCheckedCategories.put(i, false);
		}

	}

	/**
	 * The general tab is always position 0, and my events is position 1 only when the module
	 * enables it.
	 */
	private void addTabs() {
		mEventCalendarTypes.add(EventCalendarListFragment.TYPE_GENERAL_EVENT_CALENDARS);
		mFragmentTitles.add(getString(R.string.event_calendar_tab_general_events));

		if (SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "enable_tab_my_events")) {
			mEventCalendarTypes.add(EventCalendarListFragment.TYPE_MY_EVENT_CALENDARS);
			mFragmentTitles.add(getString(R.string.event_calendar_tab_my_events));
		}
		mAdapter.notifyDataSetChanged();

	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((DefaultActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_title_event_calendar));

        // hasTabs is already set here because onViewCreated runs before onActivityCreated; the
        // original elevation is saved for onDestroyView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasTabs) {
            mDefaultElevation = getActivity().findViewById(R.id.appbar).getElevation();
            getActivity().findViewById(R.id.appbar).setElevation(0);
        }
    }

    @Override
	public void updateContent(ArrayList<?> content) {
		// Results that arrive after detach, or null content, are ignored.
		if (isAdded() && content != null) {

			if (content.isEmpty()) {
				// An empty category list stops further category reloads through
				// forceUpdateContent.
				mHasFilterOptions = false;
			}
			mCategories.clear();
			// The content is assumed to hold SCFCategory items; the cast is not checked.
			mCategories.addAll((ArrayList<SCFCategory>) content);
			// After the reset getFilterIds returns an empty list, so the current page reloads
			// without a category filter.
			resetFilter();
			mAdapter.getFragmentForPosition(mHolder.pager.getCurrentItem()).applyFilter(getFilterIds());

		}
	}


	@Override
	public String getResourceUrl() {
		// This resource loads event categories, which arrive in updateContent, not the events
		// themselves.
		return getString(R.string.explorer_resource_event_categories);
	}

	@Override
	protected String nameInMenu() {
		return resources.getString(R.string.config_menu_event_calendar);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the value saved in onActivityCreated, under the same condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasTabs) {
            getActivity().findViewById(R.id.appbar).setElevation(mDefaultElevation);
        }
    }

    @Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Each newly selected page starts unfiltered, and the dialog opens with nothing checked.
		resetFilter();
		mAdapter.getFragmentForPosition(mHolder.pager.getCurrentItem()).applyFilter(getFilterIds());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void areEventsVisible(boolean visible) {
		// Known categories keep the filter item visible whatever the page reports; with none,
		// visible events trigger a category request and no events hide the item.
		if (!mCategories.isEmpty()) {
			mFilterMenuItem.setVisible(true);
		} else {
			if (visible) {
                checkFilterOptions();
			} else {
				mFilterMenuItem.setVisible(false);
			}

		}

	}

    @Override
    public void forceUpdateContent(int forced) {
        // Without filter options the base class reload is skipped.
        if (mHasFilterOptions) {
            super.forceUpdateContent(forced);
        }
    }

	private void checkFilterOptions() {
		forceUpdateContent(ForceLoad.DONT_FORCE);
	}

	/**
	 * Caches the tab layout and pager found in the inflated view.
	 */
	private class Holder {
		TabLayout tabLayout;
		ViewPager pager;

		private Holder(View view) {
			tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
			pager = (ViewPager) view.findViewById(R.id.view_pager);
		}
	}



}
