/*
 * Shows one scrollable list of event calendars for the tab type given in its arguments, loading
 * ten items per request from the explorer API with an optional category filter. checkArguments,
 * swipe refresh, endless scrolling, applyFilter, onResume and forceUpdateContent all go through
 * loadEventCalendars, whose index decides whether results replace or extend mEventCalendars. After
 * each load it notifies the adapter, reports emptiness to the delegate set by the parent, updates
 * the placeholder, and opens the detail screen when a requested content item was found.
 * mContentItemId is read once from the arguments and cleared after every completed load.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.interfaces.EventCalendarDelegate;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.EventCalendarDetailActivity;
import com.velsazo.mijnstucommapp.controller.adapters.EventCalendarAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.listeners.EndlessScrollListener;
import com.velsazo.mijnstucommapp.listeners.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class EventCalendarListFragment extends DefaultFragment {
	/**
	 * Stored under EVENT_CALENDAR_TYPE; the my events type adds status=registered to each request.
	 */
	public static final int TYPE_GENERAL_EVENT_CALENDARS = 0;
	public static final int TYPE_MY_EVENT_CALENDARS = 1;
	private static final String EVENT_CALENDAR_TYPE = "event_calendar_type";
	private ArrayList<SCFEventCalendar> mEventCalendars;
	private EventCalendarAdapter mAdapter;
	private PlaceHolder mPlaceHolder;
	private EndlessScrollListener mEndlessScrollListener;
	private ArrayList<Integer> mFilters;
	private int mCurrentEventCalendarType;
	private EventCalendarDelegate mDelegate;
	/**
	 * -1 means no content item is waiting to be opened.
	 */
	private int mContentItemId = -1;

	public static EventCalendarListFragment newInstance(final int eventCalendarType) {

		EventCalendarListFragment eventCalendarListFragment = new EventCalendarListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EVENT_CALENDAR_TYPE, eventCalendarType);
		eventCalendarListFragment.setArguments(bundle);
		return eventCalendarListFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventCalendars = new ArrayList<>();
		mFilters = new ArrayList<>();
		// The adapter holds the same list that loads fill, so notifyDataSetChanged is enough to
		// show new items.
		mAdapter = new EventCalendarAdapter(mEventCalendars, activity);
		checkForMessages = true;

	}


	public void setEventCalendarDelegate(EventCalendarDelegate eventCalendarDelegate) {
		mDelegate = eventCalendarDelegate;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		checkArguments();
	}

	@Override
	public void checkArguments() {

		// Arguments are read only while no item is pending, and content_item_id is removed so a
		// later call does not open the same item again; a missing type reads as 0, the general
		// type.
		if (getArguments() != null && mContentItemId == -1) {
			mContentItemId = getArguments().getInt("content_item_id", -1);
			mCurrentEventCalendarType = getArguments().getInt(EVENT_CALENDAR_TYPE);
			getArguments().remove("content_item_id");
		}

		// When an item is pending, filters are cleared only after the request parameters were
		// built, so the clearing affects later loads only.
		if (mContentItemId != -1) {
			loadEventCalendars(2, 0);
			mFilters.clear();
		} else {
			loadEventCalendars(0, 0);
		}
	}

	/**
	 * Replaces the filters and reloads from index 0, so a successful response replaces the whole
	 * list.
	 */
	public void applyFilter(ArrayList<Integer> categoryIds) {
		mFilters.clear();
		mFilters.addAll(categoryIds);
		loadEventCalendars(2, 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_calendar_layout, container, false);
		loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh always reloads from the first item.
				loadEventCalendars(1, 0);
			}
		});
		swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.event_calendar_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		// The offset is the number of loaded items, e.g. 10 loaded gives index 10 and the next ten
		// are appended.
		mEndlessScrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				loadEventCalendars(2, totalItemsCount);
			}
		};


		recyclerView.addOnScrollListener(mEndlessScrollListener);
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				openEventCalendar(position);
			}
		}));

		recyclerView.setAdapter(mAdapter);
		View emptyFolderPlaceHolderView = view.findViewById(R.id.placeholder_event_calendar);
		mPlaceHolder = new PlaceHolder(emptyFolderPlaceHolderView);

		return view;
	}

	@Override
	public void forceUpdateContent(int forced) {
		// The caller's force value is passed on, always starting from index 0.
		loadEventCalendars(forced, 0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The registered events tab reloads on every resume so registration changes show up.
		if (mCurrentEventCalendarType == TYPE_MY_EVENT_CALENDARS) {
			loadEventCalendars(2, 0);
		}
	}

	@Override
	public void updateContent(ArrayList<?> content) {

	}

	@Override
	protected String nameInMenu() {
		return getString(R.string.config_menu_event_calendar);
	}

	@Override
	public String getResourceUrl() {
		return "";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests carrying the event calendar resource name, so callbacks do not
		// run after the fragment is gone.
		SCFExplorerApi.getInstance().cancelRequestWithTag(getString(R.string.explorer_resource_event_calendars));
	}

	private void openEventCalendar(int position) {
		Intent i = new Intent(getActivity(), EventCalendarDetailActivity.class);
		// The detail screen gets the whole loaded list and the tapped position.
		i.putExtra("event_calendars", mEventCalendars);
		i.putExtra("event_calendar_position", position);
		startActivity(i);
	}

	private void loadEventCalendars(final int forceUpdate, final int index) {
		// Page size; generateParams sends it together with the start index.
		int count = 10;
		HashMap<String, String> params = generateParams(index, count);
		setRefreshing(true);

		// Each list (tab, categories) and offset is cached under its own name, made of its parameters.
		String resource = getString(R.string.explorer_resource_event_calendars);
		SCFExplorerApi.getInstance().request(resource, forceUpdate, true, params, null, null, 0, resource + params, new SCFInstitutionResponseHandler() {
			// Index within this response only; it matches the position in mEventCalendars when
			// index is 0, as in the loads from checkArguments.
			int contentItemPosition = -1;

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object... response) {
				// The first page replaces the list only on success, so a failed reload keeps the
				// old items.
				if (index == 0) {
					mEventCalendars.clear();
				}

				// A null first response element adds nothing but still clears the list when index
				// is 0.
				if (response[0] != null) {
					ArrayList<SCFEventCalendar> eventCalendars = (ArrayList<SCFEventCalendar>) response[0];
					for (int i = 0; i < eventCalendars.size(); i++) {

						SCFEventCalendar eventCalendar = eventCalendars.get(i);
						mEventCalendars.add(eventCalendar);

						if (mContentItemId == eventCalendar.getId()) {
							contentItemPosition = i;
						}
					}

				}

			}

			@Override
			public void onFailure(String message, boolean authorizationFailure) {

			}

			@Override
			public void onComplete() {
				if (isAdded()) {
					// Cleared on success and failure alike, so a requested item is opened at most
					// once.
					mContentItemId = -1;
					mAdapter.notifyDataSetChanged();

					if (index == 0) {
						// Resets the endless scroll state only when the list was reloaded from the
						// start.
						mEndlessScrollListener.resetState();
					}

					// The delegate exists only when the parent set one, so standalone use skips
					// this.
					if (mDelegate != null) {
						if (mEventCalendars.isEmpty()) {
							mDelegate.areEventsVisible(false);
						} else {
							mDelegate.areEventsVisible(true);
						}

					}

					setRefreshing(false);
					// An empty result with active filters gets the filter specific placeholder
					// text; otherwise the general one is used.
					if (mEventCalendars.isEmpty() && !mFilters.isEmpty()) {
						mPlaceHolder.tvPlaceholder.setText(getString(R.string.placeholder_event_for_calendar_filter));
					} else {
						mPlaceHolder.tvPlaceholder.setText(getString(R.string.placeholder_event_calendar));
					}

					setViewVisibility(mEventCalendars.isEmpty(), mPlaceHolder.itemView);

					// Opens the found item after the list and placeholder are updated.
					if (contentItemPosition != -1) {
						openEventCalendar(contentItemPosition);
					}

				}
			}
		});
	}

	/**
	 * For example, the my events type with filters [7, 12] and index 20 gives index=20, count=10,
	 * status=registered, categories=7,12.
	 */
	private HashMap<String, String> generateParams(int index, int count) {
		HashMap<String, String> params = new HashMap<>();
		params.put("index", String.valueOf(index));
		params.put("count", String.valueOf(count));
		if (mCurrentEventCalendarType == TYPE_MY_EVENT_CALENDARS) {
			params.put("status", "registered");
		}

		if (mFilters.size() > 0) {
			StringBuilder paramFilters = new StringBuilder();

			for (int i = 0; i < mFilters.size(); i++) {
				paramFilters.append(mFilters.get(i));

				if (i < mFilters.size() - 1) {
					paramFilters.append(",");
				}
			}

			params.put("categories", paramFilters.toString());
		}

		return params;
	}

	private class PlaceHolder {
		TextView tvPlaceholder;
		View itemView;

		private PlaceHolder(View itemView) {
			this.itemView = itemView;
			tvPlaceholder = (TextView) itemView.findViewById(R.id.placeholder_text);
		}
	}
}
