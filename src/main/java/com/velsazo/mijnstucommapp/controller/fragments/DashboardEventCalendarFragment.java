/*
 * Shows up to two upcoming event calendar items as a dashboard module inside DashboardFragment.
 * The data loader asks for three items, and updateContent keeps at most the first two.
 * notifyDataSetChanged then inflates one row per item off the main thread, and
 * OnInflateFinishedListener fills each row and appends it. A generation counter makes callbacks
 * from an earlier refresh drop their rows. After each load the fragment reports back to the parent
 * through finishedLoading, so the parent can stop its shared swipe spinner.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.EventCalendarDetailActivity;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardEventCalendarFragment extends DefaultFragment
{

	private LinearLayout mLlEventCalendarList;
	private ArrayList<SCFEventCalendar> mEventCalendarList;
	private View placeholderEventCalendarView;
	private DashboardFragment parent;
	private Button moreButton;
	/**
	 * False until the first onCreateView finishes. On later view recreations, the retained list is
	 * used to restore visibility right away.
	 */
	private boolean alreadyLoaded;
	/**
	 * Incremented on every rebuild of the row list. Each inflate listener captures the value
	 * current when it is created, so a callback from an older rebuild can tell it is stale.
	 */
	private int mInflateGeneration = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TAG = "DashboardCalendartable";

		mEventCalendarList = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dashboard_module_event_calendar_layout, container, false);

		// Assumes this fragment is always a child of DashboardFragment. The cast fails otherwise,
		// and the parent's swipe layout is reused as this module's refresh indicator.
		parent = (DashboardFragment) getParentFragment();
		swipeLayout = parent.getSwipeLayout();

		mLlEventCalendarList = (LinearLayout) view.findViewById(R.id.ll_event_calendar_items);

		loadingSpinner = (ProgressBar) view.findViewById(R.id.progress_events);

		placeholderEventCalendarView = view.findViewById(R.id.placeholder_event_calendar);
		TextView tvPlaceholder = (TextView) placeholderEventCalendarView.findViewById(R.id.placeholder_text);
		tvPlaceholder.setText(resources.getString(R.string.placeholder_results_no_upcoming_event_calendars_found));
		tvPlaceholder.setTypeface(fontMain);

		TextView headerText = (TextView) view.findViewById(R.id.dashboard_event_calendar_header);
		headerText.setTypeface(fontHeading);

		moreButton = (Button) view.findViewById(R.id.more_event_calendar_button);
		moreButton.setTypeface(fontHeading);
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.displayView("EventCalendar", "menu_eventcalendar");
			}
		});

		// On first creation the list is still empty and nothing has loaded, so visibility is left
		// to the layout defaults until updateContent runs.
		if (alreadyLoaded)
		{
			checkViewsVisibility();
		}
		alreadyLoaded = true;

		return view;
	}

	@Override
	protected String nameInMenu()
	{
		return "Dashboard" + resources.getString(R.string.config_menu_event_calendar);
	}

	@Override
	public String getResourceUrl()
	{
		return resources.getString(R.string.explorer_resource_event_calendars);
	}

	@Override
	public String getFileSaveName()
	{
		return resources.getString(R.string.explorer_resource_event_calendars) + "Dashboard";
	}

	@Override
	public Loader<ArrayList<?>> onCreateLoader(int id, Bundle bundle)
	{
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("count", String.valueOf(3));
		// The bundle must be non-null and carry "forced". Passing count 3 lets updateContent tell
		// that more items exist beyond the two it shows.
		return new VelsaZoDataLoader(getActivity(), this, bundle.getInt("forced"), parameters);
	}

	@Override
	public void updateContent(ArrayList<?> object)
	{
		// Cleared first, so a null or empty result leaves an empty list and the placeholder shows.
		mEventCalendarList.clear();
		if (object != null && object.size() > 0)
		{
			// Keeps at most two items. For example, three loaded items give a list of two, and the
			// more button then shows. The raw cast is needed because the result is a wildcard
			// list.
			for (int i = 0; i < object.size() && i < 2; i++)
				((ArrayList) mEventCalendarList).add(object.get(i));
		}

		notifyDataSetChanged();


		setRefreshing(false);

		// Counts this module as finished in the parent. The parent stops the swipe spinner once
		// every module has reported.
		parent.finishedLoading();

		checkViewsVisibility();
	}

	/**
	 * The data in the adapter changed. Update the view accordingly
	 */
	private void notifyDataSetChanged()
	{
		AsyncLayoutInflater mInflater = new AsyncLayoutInflater(getContext());
		mLlEventCalendarList.removeAllViews();
		// Bumped after removeAllViews and before the listeners are built, so every listener of
		// this pass shares the new generation.
		mInflateGeneration++;
		for (int i = 0; i < mEventCalendarList.size(); i++)
		{
			mInflater.inflate(R.layout.dashboard_module_event_calendar_list_row, null, new OnInflateFinishedListener(i));
		}
	}

	/**
	 * Setting visiblity of view dependent on the inner fields
	 */
	private void checkViewsVisibility()
	{
		setViewVisibility(mEventCalendarList.isEmpty(), placeholderEventCalendarView);
		setViewVisibility(!mEventCalendarList.isEmpty(), mLlEventCalendarList);

		// Shows the more button only when the list is full at two items. With zero or one item it
		// is hidden.
		if (mEventCalendarList != null && mEventCalendarList.size() >= 2)
		{
			moreButton.setVisibility(View.VISIBLE);
		}
		else
		{
			moreButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Manage the onItemClick action
	 *
	 * @param position The position that has been clicked on
	 */
	public void onItemClick(int position)
	{
		Intent intent = new Intent(getActivity(), EventCalendarDetailActivity.class);
		// Passes the whole displayed list with the tapped index, so the detail screen gets the
		// same two items.
		intent.putExtra("event_calendars", mEventCalendarList);
		intent.putExtra("event_calendar_position", position);
		startActivity(intent);
	}

	private class OnInflateFinishedListener implements AsyncLayoutInflater.OnInflateFinishedListener
	{
		private int mPosition;
		/**
		 * Field initialiser, so it reads the outer counter when the listener is constructed, not
		 * when it fires.
		 */
		private final int mGeneration = mInflateGeneration;

		private OnInflateFinishedListener(int position)
		{
			mPosition = position;
		}

		@Override
		public void onInflateFinished(View view, int i, ViewGroup viewGroup)
		{
			// Drops rows inflated for an earlier rebuild. Without this check, old rows would be
			// appended after removeAllViews and duplicate or mix items.
			if (mGeneration != mInflateGeneration)
			{
				return;
			}

			SCFEventCalendar item = mEventCalendarList.get(mPosition);
			EventCalendarItemViewHolder holder = new EventCalendarItemViewHolder(view);

			holder.tvTitle.setText(item.getTitle());

			String date = SCFDateTimePrinter.dateTimeToTimeSpanGeneralString(item.getEventStartDate(), item.getEventEndDate());
			holder.tvDate.setText(date);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			// Uses the news image preference, which defaults to true. An image loads only when the
			// URL is non-null and non-empty.
			boolean showImages = preferences.getBoolean(resources.getString(R.string.preference_key_news_images), true);
			if (showImages && item.getImageUrl() != null && !item.getImageUrl().equals(""))
			{
				holder.ivNews.setVisibility(View.VISIBLE);
				Picasso.with(getContext()).load(item.getImageUrl()).into(holder.ivNews);
			}

			holder.rlNewsItem.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onItemClick(mPosition);
				}
			});

			// Rows are appended in the order the callbacks arrive.
			mLlEventCalendarList.addView(view);

			// The row for the last index hides its divider and reveals the list. It then pins the
			// list's minimum height to its current height.
			if (mPosition == mEventCalendarList.size() - 1)
			{
				holder.divider.setVisibility(View.GONE);
				mLlEventCalendarList.setVisibility(View.VISIBLE);
				mLlEventCalendarList.setMinimumHeight(mLlEventCalendarList.getHeight());
			}
		}
	}

	private class EventCalendarItemViewHolder
	{
		TextView tvTitle;
		TextView tvDate;
		ImageView ivNews;
		LinearLayout rlNewsItem;
		View divider;

		private EventCalendarItemViewHolder(View view)
		{
			tvTitle = (TextView) view.findViewById(R.id.tv_event_calendar_title);
			tvDate = (TextView) view.findViewById(R.id.tv_event_calendar_date);
			ivNews = (ImageView) view.findViewById(R.id.iv_event_calendar_image);
			rlNewsItem = (LinearLayout) view.findViewById(R.id.ll_dashboard_module_event_calendar_list_row);
			divider = view.findViewById(R.id.divider_line);

			Typeface headingFont = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
			Typeface textFont = SCFFontCache.getFromResourceId(R.string.font_main, getContext());

			// Apply the fonts
			tvTitle.setTypeface(headingFont);
			tvDate.setTypeface(textFont);
		}
	}
}
