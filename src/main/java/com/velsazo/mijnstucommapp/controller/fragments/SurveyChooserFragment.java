/*
 * Lists the surveys that are not yet completed and opens the one the user taps. onViewCreated sets
 * up the RecyclerView with a vertical layout and dividers. onResume reloads the list from local
 * file storage and binds a new adapter that reports clicks back here, and OnSurveyClick maps each
 * clicked position back into that same list. Feedback surveys open in a SurveyFragment inside this
 * activity, and plain surveys start SurveyActivity. When no survey remains, onActivityCreated
 * sends the user back to the dashboard.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyConstants;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.SurveyActivity;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.SurveyChooserAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.views.MainTextView;

import java.util.ArrayList;

public class SurveyChooserFragment extends DefaultDetailFragment implements SurveyChooserAdapter.OnSurveyClickListener {

  private Holder mHolder;
  private SurveyChooserAdapter mAdapter;
  private ArrayList<SCFSurvey> mSurveys;

  public SurveyChooserFragment() {
  }

  public static SurveyChooserFragment newInstance() {
    return new SurveyChooserFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The options menu is enabled so the home button reaches onOptionsItemSelected. Retaining the
    // instance keeps the fields across configuration changes, but onViewCreated still runs for
    // each new view, so the holder and layout manager are rebuilt there.
    setHasOptionsMenu(true);
    setRetainInstance(true);
  }

  @Override
  protected String nameInMenu() {
    return getString(R.string.config_menu_survey_chooser);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_survey_chooser, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mHolder = new Holder(view);

    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    // The divider takes the layout manager's orientation, which is vertical for this default
    // LinearLayoutManager.
    DividerItemDecoration decoration = new DividerItemDecoration(mHolder.recyclerView.getContext(), manager.getOrientation());
    mHolder.recyclerView.addItemDecoration(decoration);
    mHolder.recyclerView.setLayoutManager(manager);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The list is read again each time the chooser shows, also on the way back from a survey, so
    // a survey filled in meanwhile is no longer offered. Click positions from the adapter index
    // into this same list, so both must stay the same instance.
    mSurveys = SCFFileLocalStorage.getInstance().getSurveyHelper().getAllUncompletedSurveys();

    mAdapter = new SurveyChooserAdapter(mSurveys);
    mAdapter.addOnSurveyClickListener(this);
    mHolder.recyclerView.setAdapter(mAdapter);
  }

  @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((DefaultActivity) getActivity()).setActionBarTitle(getString(R.string.fragment_title_survey_chooser));

		// Returns back to the Dashboard if no Surveys are remaining
    if(SCFFileLocalStorage.getInstance().getSurveyHelper().getRemainingSurveyCount() == 0) {
			((MainActivity) getActivity()).checkSurvey();
			((MainActivity) getActivity()).displayView(R.string.menu_dashboard);
		}
	}

  @Override
  public void OnSurveyClick(int position) {
    SCFSurvey survey = mSurveys.get(position);

    // Only these two type ids are handled, so a click on a survey of any other type does nothing.
    switch (survey.getSurveyTypeId()) {
      case SCFSurveyConstants.SURVEY_FEEDBACK:
        // setSurvey also puts the survey into the fragment's arguments, which
        // SurveyFragment.onCreate reads back, so it has to be called before the transaction is
        // committed.
        SurveyFragment fragment = new SurveyFragment();
				fragment.setSurvey(survey);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
				// This replaces the contents of the shared container. Because the transaction is
				// on the back stack, back returns to this chooser, and its onResume then reloads
				// the list without the finished survey.
				transaction.replace(R.id.container, fragment, "feedbackFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.addToBackStack(null);
				transaction.commit();
        break;

      case SCFSurveyConstants.SURVEY_SURVEY:
        Intent intent = new Intent(getActivity(), SurveyActivity.class);
				// The survey travels as an intent extra under the key "SCFSurvey", which the
				// receiving activity has to use to read it.
				intent.putExtra("SCFSurvey", survey);
				startActivity(intent);
        break;
    }
  }

  private class Holder {
    RecyclerView recyclerView;
    TextView tvPlaceholder;

    private Holder(View view) {
			this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_survey);
      this.tvPlaceholder = (MainTextView) view.findViewById(R.id.tv_survey_placeholder);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up arrow behaves like the back button. Returning false for any other item lets the
        // activity or other fragments handle it.
        activity.onBackPressed();
        return true;

      default:
        return false;
    }
  }
}
