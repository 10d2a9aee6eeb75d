/*
 * Walks the user through a server-driven timetable search one step at a time. Each instance posts
 * its query string to the wizard resource through a loader. It then shows either a list of options
 * or a list of search results, taken from the first item of the response. Picking an option pushes
 * a new instance of this fragment onto the back stack, with a higher step count and the option's
 * value as its query. Picking a result either opens the options fragment for it or asks the user
 * to confirm the subscription. The load is requested in onActivityCreated, after onCreateView has
 * built the views and adapters that updateContent writes into.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.timetable.SCFKeyValue;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.timetable.SCFWizardItem;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.SearchResultAdapter;
import com.velsazo.mijnstucommapp.controller.adapters.WizardOptionAdapter;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;

import okhttp3.RequestBody;

public class TimetableSearchWizardFragment extends SearchController {
	protected final String TAG = "TimetableSearchWizard";
	private ListView wizardList, searchList;
	/**
	 * Step number shown in the title. It starts at 1 and is passed, raised by one, to the fragment
	 * for the next step.
	 */
	private int step;
	private TextView wizardSubTitle, wizardTitle;
	private WizardOptionAdapter wizardAdapter;
	private SearchResultAdapter searchResultAdapter;
	private ArrayList<SCFKeyValue> wizardOptions;
	private ArrayList<SCFSearchResult> searchResults;
	private View dividerLine, placeHolderView;
	/**
	 * Sent as the "query" field of this step's request. It is empty on the first step and holds
	 * the chosen option's value on later ones.
	 */
	private String query;
	private RelativeLayout wizardLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wizardOptions = new ArrayList<>();
		searchResults = new ArrayList<>();
		setHasOptionsMenu(true);
		// Keeps the adapters' lists across configuration changes, so a step is not emptied on
		// rotation. onCreateView builds the adapters on them for each new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.search_wizard_timetable_layout, container, false);

		wizardLayout = (RelativeLayout) rootView.findViewById(R.id.search_wizard_layout);

		loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
		placeHolderView = rootView.findViewById(R.id.placeholder_search_timetable);
		TextView placeholderText = (TextView) placeHolderView.findViewById(R.id.placeholder_text);
		placeholderText.setTypeface(fontMain);
		placeholderText.setText(R.string.placeholder_no_timetable_found);

		Bundle arguments = getArguments();
		// Only the option click handler below sets arguments. A fragment made without them is the
		// first step. When arguments exist but lack a key, getInt gives 0 and getString gives
		// null.
		if (arguments != null) {
			step = arguments.getInt("step");
			query = arguments.getString("query");
		} else {
			step = 1;
			query = "";
		}

		dividerLine = rootView.findViewById(R.id.divider_line);

		wizardTitle = (TextView) rootView.findViewById(R.id.wizard_title);
		wizardTitle.setTypeface(SCFFontCache.getFromResourceId(R.string.font_heading, getContext()));
		// Puts the step number into the wizard_title format string, so each step's title differs.
		wizardTitle.setText(String.format(getString(R.string.wizard_title), step));

		wizardSubTitle = (TextView) rootView.findViewById(R.id.wizard_subtitle);

		searchList = (ListView) rootView.findViewById(R.id.search_results);
		// Built on the retained searchResults list, so results loaded before a rotation appear
		// again in the new view.
		searchResultAdapter = new SearchResultAdapter(getContext(), searchResults, this, true);
		searchList.setAdapter(searchResultAdapter);
		searchList.setOnItemClickListener(new SearchListOnItemClickListener());

		wizardList = (ListView) rootView.findViewById(R.id.wizard_options_list_view);
		wizardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				SCFKeyValue wizardOption = (SCFKeyValue) adapterView.getItemAtPosition(position);
				Fragment nextFragment = new TimetableSearchWizardFragment();
				// The next fragment gets this step plus one: on step 2 it gets 3. The
				// pre-increment also stores 3 in this instance's own field, and the tag below uses
				// that value.
				bundle.putInt("step", ++step);
				bundle.putString("query", wizardOption.getValue());
				nextFragment.setArguments(bundle);

				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// The tag carries the step number, so each step's fragment in the container has
				// its own tag.
				transaction.replace(R.id.container, nextFragment, "searchWizardTimeTableFragment" + step);
				// Adding to the back stack makes the back button return to the previous step,
				// whose view is then built again from its retained lists.
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		wizardAdapter = new WizardOptionAdapter(getContext(), wizardOptions);
		wizardList.setAdapter(wizardAdapter);
		return rootView;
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
		// Tinting the mutated wrapper changes only this icon, not other drawables that share the
		// same resource state.
		closeButton = DrawableCompat.wrap(closeButton).mutate();
		DrawableCompat.setTint(closeButton, configHandler.getToolbarTextColor());
		closeItem.setIcon(closeButton);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views and adapters exist by the time updateContent is
		// called with data.
		forceUpdateContent(ForceLoad.HARD_FORCE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.action_close:
				// Close ends the whole activity, not only this step. Home behaves like the back
				// button and returns one step.
				activity.finish();
				return true;

			case android.R.id.home:
				activity.onBackPressed();
				return true;
		}
		return false;
	}

	@Override
	protected String nameInMenu() {
		return resources.getString(R.string.config_menu_timetable);
	}

	@Override
	public String getResourceUrl() {
		return resources.getString(R.string.explorer_resource_timetable_wizard);
	}


	@Override
	public void updateContent(ArrayList<?> data) {
		// A null or empty response leaves the screen as it was.
		if (data == null) data = new ArrayList<>();
		if (!data.isEmpty()) {
			wizardTitle.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			// Only the first element is read, and it must be an SCFWizardItem or this cast throws.
			SCFWizardItem wizardResponse = (SCFWizardItem) data.get(0);
			// A null results list means the wizard still has options to choose from. Any non-null
			// list, even an empty one, is treated as the final results.
			if (wizardResponse.getResults() == null) {
				wizardAdapter.clear();
				wizardAdapter.addAll(wizardResponse.getOptions());
				wizardAdapter.notifyDataSetChanged();
				wizardSubTitle.setText(wizardResponse.getTitle());
			} else {
				searchResultAdapter.clear();
				searchResultAdapter.addAll(wizardResponse.getResults());
				searchResultAdapter.notifyDataSetChanged();
				// An empty result list shows the placeholder, while the empty result list itself
				// is still made visible.
				if (wizardResponse.getResults().isEmpty()) {
					placeHolderView.setVisibility(View.VISIBLE);
				}
				searchList.setVisibility(View.VISIBLE);
				// Hiding the wizard layout removes the option list and subtitle from the results
				// screen.
				wizardLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
		Gson gson = new Gson();
		JsonObject json = new JsonObject();
		// Produces a body such as {"query":"x"} from this instance's own query, so every step
		// sends the value chosen on the step before it.
		json.addProperty("query", query);
		RequestBody formBody = RequestBody.create(SCFApi.JSON, gson.toJson(json));
		// The args bundle must be non-null here, because getInt("forced") is read from it.
		return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), null, false, 1, formBody);
	}


	/**
	 * Handles taps on a final search result.
	 */
	private class SearchListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			SCFSearchResult result = (SCFSearchResult) adapterView.getItemAtPosition(position);
			// A result with timetable options opens the options screen. setSearchResult is called
			// before the commit, as that fragment requires.
			if (result.hasTimetableOptions()) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment nextFragment = new TimetableSearchWizardOptionsFragment();
				((TimetableSearchWizardOptionsFragment) nextFragment).setSearchResult(result);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.replace(R.id.container, nextFragment, "searchWizardTimeTableOptionsFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			} else {
				// Without options the result can be subscribed to directly, after the user
				// confirms in a dialog.
				Dialogs.showDialogConfirmAddSubscription(TimetableSearchWizardFragment.this, result);
			}
		}
	}
}
