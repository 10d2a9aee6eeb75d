/*
 * Shows the details of one timetable event, passed as a serializable argument, as list rows built
 * by EventPresenter and DetailAdapter, and offers a share action. newInstance stores the event so
 * onCreate can read it back from the arguments. onActivityCreated fills the list once onCreateView
 * has found it, and the share menu item sends the text built by shareText through a chooser.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.DetailAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.presenters.EventPresenter;

public class EventFragment extends DefaultDetailFragment {
	private static final String KEY_EVENT = "event";
	private ListView detailListView;
	private SCFEvent event;

	public static EventFragment newInstance(SCFEvent event) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_EVENT, event);
		EventFragment fragment = new EventFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by newInstance; without them getArguments returns null and this
		// line throws.
		event = (SCFEvent) this.getArguments().getSerializable(KEY_EVENT);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.timetable_event_layout, container, false);
		detailListView = (ListView) rootView.findViewById(R.id.events_view);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so detailListView is already set.
		EventPresenter presenter = new EventPresenter(event, resources);
		DetailAdapter adapter = new DetailAdapter(activity, presenter.getPresentableDetailItems(), false);
		detailListView.setAdapter(adapter);
		activity.setActionBarTitle(getResources().getString(R.string.fragment_title_event));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_share, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem shareItem = menu.findItem(R.id.action_share);

		Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_share);
		SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
		// mutate gives the icon its own state, so the tint does not change other users of the same
		// drawable.
		drawable = DrawableCompat.wrap(drawable).mutate();
		DrawableCompat.setTint(drawable, configHandler.getToolbarTextColor());
		shareItem.setIcon(drawable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share sends plain text through a chooser titled with share_via and consumes the click by
		// returning true.
		switch (item.getItemId()) {
			case R.id.action_share:
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(android.content.Intent.EXTRA_TEXT, shareText());
				startActivity(Intent.createChooser(share, resources.getString(R.string.share_via)));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private String shareText() {
		// With no event an empty string is shared.
		if (event != null) {
			String shareText = "";
			// The presenter formats buildings, attendees and invitees, while the other fields come
			// straight from the event.
			EventPresenter presenter = new EventPresenter(event, resources);
			shareText += resources.getString(R.string.fragment_title_event) + "\n";
			shareText += resources.getString(R.string.detail_course) + ": " + event.getNameLong() + "\n";
			shareText += resources.getString(R.string.detail_date) + ": " + event.getDate() + "\n";
			shareText += resources.getString(R.string.detail_time) + ": " + event.getStartTime() + " - " + event.getEndTime() + "\n";
			shareText += resources.getString(R.string.detail_buildings) + ": " + presenter.getBuildings() + "\n";
			shareText += resources.getString(R.string.detail_locations) + ": " + event.getLocations() + "\n";
			shareText += resources.getString(R.string.detail_course_code) + ": " + event.getNameShort() + "\n";
			shareText += resources.getString(R.string.detail_attendees) + ": " + presenter.getAttendees() + "\n";
			// The last line has no trailing newline.
			shareText += resources.getString(R.string.detail_invitees) + ": " + presenter.getInvitees();
			return shareText;

		}
		return "";
	}

	@Override
	protected String nameInMenu() {
		// This detail screen uses the timetable's menu name.
		return resources.getString(R.string.config_menu_timetable);
	}
}
