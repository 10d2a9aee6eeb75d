/*
 * Shows the timetable options for one search result and lets the user tick several of them before
 * subscribing. The result arrives through setSearchResult. onCreate reads it back from the
 * arguments, onCreateView shows its name, and onCreateLoader posts its id to the options resource.
 * updateContent refills the list the adapter is built on. The add button gathers the ids of ticked
 * rows into a second request to the subscriptions resource, and pops this fragment off the back
 * stack once that succeeds. When the adapter has no checked-position list, or getAllFalse reports
 * true, a toast is shown instead and nothing is sent.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.timetable.SCFTimetableOption;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.TimetableOptionAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class TimetableSearchWizardOptionsFragment extends DefaultDetailFragment {
	protected final String TAG = "TimetableSearchWizardOptions";
	/**
	 * Bundle key under which setSearchResult stores the result in the fragment's arguments.
	 */
	private static final String KEY_SEARCH_RESULT = "key_search_result";
	private TimetableOptionAdapter adapter;
	private SCFSearchResult searchResult;
	/**
	 * Shared with the adapter. updateContent changes this list in place rather than replacing it,
	 * so the adapter sees each new load.
	 */
	private ArrayList<SCFTimetableOption> timetableOptions;

	public TimetableSearchWizardOptionsFragment() {
		//Constructor is needed to create the Fragment.
		super();
	}

	/**
	 * Must be called before the fragment is shown, because onCreateView and onCreateLoader read
	 * this result. It is stored in the arguments too, so a fragment that the system makes again
	 * from saved state has it back in onCreate.
	 */
	public void setSearchResult(SCFSearchResult searchResult) {
		this.searchResult = searchResult;
		Bundle arguments = new Bundle();
		arguments.putSerializable(KEY_SEARCH_RESULT, searchResult);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on setSearchResult having been called. Without arguments, getArguments() returns
		// null and this line throws.
		searchResult = (SCFSearchResult) getArguments().getSerializable(KEY_SEARCH_RESULT);
		timetableOptions = new ArrayList<>();
		setHasOptionsMenu(true);
		// Retaining the instance keeps searchResult and the loaded options across configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_close_activity, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem closeItem = menu.findItem(R.id.action_close);
		Drawable closeButton = closeItem.getIcon();
		SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
		closeButton = DrawableCompat.wrap(closeButton).mutate();
		DrawableCompat.setTint(closeButton, configHandler.getToolbarTextColor());
		closeItem.setIcon(closeButton);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.action_close:
				activity.finish();
				return true;

			case android.R.id.home:
				activity.onBackPressed();
				return true;
		}
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_wizard_timetable_options_layout, container, false);
		Typeface typeface = SCFFontCache.getFromResourceId(R.string.font_heading, getContext());
		TextView title = (TextView) rootView.findViewById(R.id.wizard_timetable_options_title);
		title.setText(searchResult.getName());
		title.setTypeface(typeface);
		loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
		Button addOptionsButton = (Button) rootView.findViewById(R.id.add_options);
		String secondaryColor = SCFConfigHandler.getInstance().getSettings().getSecondary();
		SCFUtils.setButtonBackgroundColor(addOptionsButton, Color.parseColor(secondaryColor));

		addOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks an empty subscription: at least one option must be ticked before a
				// request is built.
				if (adapter.getCheckedPositions() == null || adapter.getAllFalse()) {
					displayToast(R.string.dialog_cannot_add_without_timetable_options);
				} else {
					addSubscriptionWithOptions();
				}
			}
		});

		ListView optionsList = (ListView) rootView.findViewById(R.id.timetable_options_list);
		// Appends one extra detail_list_row after the option rows.
		optionsList.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.detail_list_row, null, false));
		adapter = new TimetableOptionAdapter(getActivity(), timetableOptions);
		optionsList.setAdapter(adapter);
		// Lets the list hold several checked rows at once.
		optionsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		forceUpdateContent(ForceLoad.HARD_FORCE);
	}

	@Override
	protected String nameInMenu() {
		return resources.getString(R.string.config_menu_timetable);
	}

	@Override
	public String getResourceUrl() {
		return resources.getString(R.string.explorer_resource_timetable_options);
	}

	@Override
	public void updateContent(ArrayList<?> data) {
		// Clearing first means a null response leaves the list empty instead of keeping the
		// previous options.
		timetableOptions.clear();
		if (data != null) {
			// Unchecked cast: every element is assumed to be an SCFTimetableOption.
			timetableOptions.addAll((ArrayList<SCFTimetableOption>)data);
		}
		adapter.notifyDataSetChanged();
		// Runs after the data change so the adapter's checked state is updated for the new list.
		adapter.notifyCheckedPositions();
	}

	@Override
	public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
		Gson gson = new Gson();
		JsonObject json = new JsonObject();
		// Produces a body such as {"timetable_id": <id of the search result>}.
		json.addProperty("timetable_id", searchResult.getId());
		RequestBody formBody = RequestBody.create(SCFApi.JSON, gson.toJson(json));
		return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), null, false, 1, formBody);
	}


	/**
	 * Example: checked positions [true, false, true] over options with ids 7, 8 and 9 give
	 * {"timetable_id": ..., "timetable_options": [7, 9]}. The loop assumes index i of the checked
	 * list matches adapter item i.
	 */
	private void addSubscriptionWithOptions() {
		Gson gson = new Gson();
		JsonObject json = new JsonObject();
		json.addProperty("timetable_id", searchResult.getId());
		JsonArray checkedOptions = new JsonArray();

		ArrayList<Boolean> checkedPositions = adapter.getCheckedPositions();

		for (int i = 0; i < checkedPositions.size(); i++) {
			if (checkedPositions.get(i)) checkedOptions.add(adapter.getItem(i).getId());
		}

		json.add("timetable_options", checkedOptions);
		RequestBody formBody = RequestBody.create(SCFApi.JSON, gson.toJson(json));
		if (formBody != null) sendTimetableToApi(formBody);
	}

	private void sendTimetableToApi(RequestBody body) {
		// Posts the chosen options to the subscriptions resource, and the handler below drives the
		// spinner and feedback.
		SCFExplorerApi.getInstance().postRequest(resources.getString(R.string.explorer_resource_subscriptions), body, new SCFInstitutionResponseHandler() {

			@Override
			public void onStart() {
				// The spinner is shown when the request starts and hidden in onComplete, whatever
				// the outcome.
				loadingSpinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(String message, boolean fatalError) {
				// On failure the message is shown and the user stays on this screen, so the same
				// selection can be sent again.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object... data) {
				Toast.makeText(activity, activity.getString(R.string.toast_successfully_added), Toast.LENGTH_SHORT).show();
				// getActivity() returns null if the fragment was detached before the response
				// arrived. The back stack is then left untouched.
				DefaultActivity defaultActivity = (DefaultActivity) getActivity();
				if (defaultActivity != null) {
					FragmentManager fragmentManager = defaultActivity.getSupportFragmentManager();
					// Popping returns the user to the screen that opened this fragment.
					fragmentManager.popBackStack();
				}
			}

			@Override
			public void onComplete() {
				loadingSpinner.setVisibility(View.GONE);
			}
		});
	}
}
