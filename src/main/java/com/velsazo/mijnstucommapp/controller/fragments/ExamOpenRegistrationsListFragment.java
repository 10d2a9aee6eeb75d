/*
 * Shows exam registrations in a sectioned RecyclerView, where the int state from newInstance picks
 * both the sections shown and the resource URL suffix. Each forced update empties both row lists.
 * In the overview state it also asks the presenter for history, which returns through updateView
 * into the secondary list. The main rows arrive through updateContent and updateData, which also
 * set the main section's loaded, empty or failed state. Register and deregister clicks send the
 * registration id to one shared resource and show a result dialog. A success triggers a full hard
 * reload. onCreate must run first because it builds the lists, sections, presenter and adapter
 * that every later method uses.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.examregistration.SCFExamRegistration;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.adapters.ExamRegistrationSection;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.presenters.examregistration.ExamRegistrationListContract;
import com.velsazo.mijnstucommapp.presenters.examregistration.ExamRegistrationListPresenter;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;

import okhttp3.RequestBody;

/**
 * Fragment to display the exam registrations in a list view.
 * Registration to the exams is possible in the list.
 * Can be used to display the main list, my registrations or history, depending on the state argument.
 */
public class ExamOpenRegistrationsListFragment
		extends DefaultFragment
		implements ExamRegistrationListContract.View, ExamRegistrationSection.OnRegistrationClickListener
{

	/**
	 * setupRecyclerView and getResourceUrl map only these three values. Any other int passed to
	 * newInstance gets no section and the bare base URL.
	 */
	public static final int STATE_WITHIN_REGISTRATION_PERIOD = 0;
	public static final int STATE_OVERVIEW = 1;
	public static final int STATE_MY_REGISTRATIONS = 2;
	/**
	 * Bundle key written by newInstance. The state is read back from the arguments on every use
	 * rather than kept in a field.
	 */
	private static final String KEY_STATE = "state";

	/**
	 * Main section rows, filled only by updateData and cleared on every forced update. The list is
	 * changed in place and never reassigned after onCreate.
	 */
	private ArrayList<SCFExamRegistration> registrationItems;
	/**
	 * History rows. updateView appends to this list, so it depends on forceUpdateContent clearing
	 * it before each load.
	 */
	private ArrayList<SCFExamRegistration> secondaryItems;
	private ExamRegistrationSection mainSection;
	private ExamRegistrationSection secondarySection;
	private ExamRegistrationListContract.Presenter presenter;
	private SectionedRecyclerViewAdapter adapter;

	/**
	 * Create new instance for showing a list of exam registrations for the given state.
	 * @param state one of the STATE_ constants
	 * @return new instance of examOpenRegistrationsListFragment
	 */
	public static ExamOpenRegistrationsListFragment newInstance(int state)
	{
		// Keeping the state in the arguments lets the framework restore it when it recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);

		ExamOpenRegistrationsListFragment fragment = new ExamOpenRegistrationsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lists, presenter, sections and adapter are all created here, so onViewCreated and
		// forceUpdateContent need onCreate to have run first.
		registrationItems = new ArrayList<>();
		secondaryItems = new ArrayList<>();
		presenter = new ExamRegistrationListPresenter(this);

		// Both sections report row clicks back to this fragment through onRegisterClick and
		// onDeregisterClick.
		mainSection = new ExamRegistrationSection(registrationItems, this);
		secondarySection = new ExamRegistrationSection(secondaryItems, this);
		adapter = new SectionedRecyclerViewAdapter();
	}

	@Override
	public void forceUpdateContent(int requestMode) {
		super.forceUpdateContent(requestMode);
		// Does nothing while the fragment is not attached, so a late call leaves the lists
		// untouched.
		if (isAdded()) {
			// Both lists are emptied and the adapter is notified before new data arrives, so old
			// rows disappear at the start of the reload.
			registrationItems.clear();
			secondaryItems.clear();
			adapter.notifyDataSetChanged();
			// Only the overview state can show history, so only it requests history. The
			// presenter's result comes back through updateView.
			if(getArguments().getInt(KEY_STATE) == STATE_OVERVIEW){
				presenter.loadHistory(SCFExplorerApi.getInstance(), 2);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exam_registration_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// loadingSpinner and swipeLayout are fields inherited from DefaultFragment, set here from
		// this layout.
		loadingSpinner = view.findViewById(R.id.loading_spinner);
		swipeLayout = view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				forceUpdateContent(ForceLoad.HARD_FORCE);
			}
		});
		// The sections are added to the adapter before the first hard load starts.
		setupRecyclerView(view);
		forceUpdateContent(ForceLoad.HARD_FORCE);
	}

	private void setupRecyclerView(View view) {
		SCFModule module = SCFConfigHandler.getInstance().getModule("module_exam_registration");

		// With the within-period state the adapter gets one section. The overview state gets my
		// registrations plus history when the config allows it. The my-registrations state gets
		// one section.
		switch(getArguments().getInt(KEY_STATE)){
			case STATE_WITHIN_REGISTRATION_PERIOD:
				mainSection.setType(ExamRegistrationSection.Type.WITHIN_REGISTRATION_PERIOD);
				adapter.addSection(mainSection);
				break;
			case STATE_OVERVIEW:
				mainSection.setType(ExamRegistrationSection.Type.MY_REGISTRATIONS);
				adapter.addSection(mainSection);
				// History appears only when the module's show_history attribute passes the
				// visibility check. Otherwise secondarySection is never added.
				if(SCFAttributeUtils.getBooleanWithVisibilityCheck(module, "show_history")){
					secondarySection.setType(ExamRegistrationSection.Type.HISTORY);
					adapter.addSection(secondarySection);
				}
				break;
			case STATE_MY_REGISTRATIONS:
				mainSection.setType(ExamRegistrationSection.Type.MY_REGISTRATIONS);
				adapter.addSection(mainSection);
				break;
			default:
				// Nothing to add currently
				break;
		}

		RecyclerView rvExamRegistrationList = view.findViewById(R.id.rv_exam_registrations);
		rvExamRegistrationList.setLayoutManager(new LinearLayoutManager(getContext()));
		rvExamRegistrationList.setAdapter(adapter);
	}

	/**
	 * Sets the section's display state only. The adapter is not notified here.
	 */
	public void setMainSectionState(Section.State state){this.mainSection.setState(state);}

	public void setSecondarySectionState(Section.State state){this.secondarySection.setState(state);}

	@Override
	public void updateView(ArrayList<SCFExamRegistration> table) {
		// Appends rather than replaces, so one copy per load relies on the clear in
		// forceUpdateContent.
		secondaryItems.addAll(table);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRegisterClick(SCFExamRegistration registration, final ExamRegistrationSection.ExamViewHolder holder) {
		// Build body
		JsonArray requestElements = new JsonArray();
		JsonObject object = new JsonObject();
		// The body is a one-element JSON array holding the id, for example [{"id":42}] for a
		// numeric id of 42.
		object.addProperty("id", registration.getId());
		requestElements.add(object);

		// Build request
		RequestBody body = RequestBody.create(SCFApi.JSON, new Gson().toJson(requestElements));
		// Register and deregister use the same resource. POST here and DELETE in onDeregisterClick
		// select the action.
		SCFExplorerApi.getInstance().postRequest(resources.getString(R.string.explorer_resource_exam_registration_register_deregister), body,
				new SCFInstitutionResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(String errorMessage, boolean isCriticalError) {
						// The dialog colour follows the outcome, not the action. Failure uses
						// exam_deregister and success uses exam_register. Nothing is shown once
						// the fragment is no longer added when the response arrives.
						if (!isAdded()) {
							return;
						}
						Log.e(resources.getString(R.string.fragment_title_exam_registration), errorMessage);
						String description = ExamOpenRegistrationsListFragment.this
								.resources.getString(R.string.exam_register_fail_dialog_description);
						String btnTitle = ExamOpenRegistrationsListFragment.this
								.resources.getString(R.string.exam_register_fail_dialog_confirm);
						ExamRegistrationDialogFragment.newInstance(description, btnTitle, R.drawable.ic_error,
								ContextCompat.getColor(getContext(),	R.color.exam_deregister))
								.show(getActivity().getFragmentManager(), "ExamRegistrationDialog");
						// On failure nothing is reloaded. The adapter only redraws the rows it
						// already holds.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(Object... objects) {
						if (!isAdded()) {
							return;
						}
						String description = ExamOpenRegistrationsListFragment.this
								.resources.getString(R.string.exam_register_success_dialog_description);
						String btnTitle = ExamOpenRegistrationsListFragment.this
								.resources.getString(android.R.string.ok);
						ExamRegistrationDialogFragment.newInstance(description, btnTitle, R.drawable.ic_check_mark,
								ContextCompat.getColor(getContext(),R.color.exam_register))
								.show(getActivity().getFragmentManager(), "ExamRegistrationDialog");
						// A hard reload clears both lists and fetches them again, so the row shows
						// its new registration status.
						forceUpdateContent(ForceLoad.HARD_FORCE);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void onDeregisterClick(SCFExamRegistration registration, final ExamRegistrationSection.ExamViewHolder holder) {
		// Build body
		JsonArray requestElements = new JsonArray();
		JsonObject object = new JsonObject();
		object.addProperty("id", registration.getId());
		requestElements.add(object);

		// Build request
		RequestBody body = RequestBody.create(SCFApi.JSON, new Gson().toJson(requestElements));
		// Same body and resource as registering, sent as DELETE.
		SCFExplorerApi.getInstance().deleteRequest(resources.getString(R.string.explorer_resource_exam_registration_register_deregister), body,
				new SCFInstitutionResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(String errorMessage, boolean isCriticalError) {
						if (!isAdded()) {
							return;
						}
						Log.e(resources.getString(R.string.fragment_title_exam_registration), errorMessage);
						String description = ExamOpenRegistrationsListFragment.this
								.resources.getString(R.string.exam_register_fail_dialog_description);
						String btnTitle = ExamOpenRegistrationsListFragment.this
								.resources.getString(R.string.exam_register_fail_dialog_confirm);
						ExamRegistrationDialogFragment.newInstance(description, btnTitle, R.drawable.ic_error,
								ContextCompat.getColor(getContext(),	R.color.exam_deregister))
								.show(getActivity().getFragmentManager(), "ExamRegistrationDialog");
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(Object... objects) {
						if (!isAdded()) {
							return;
						}
						String description = ExamOpenRegistrationsListFragment.this
								.resources.getString(R.string.exam_deregister_success_dialog_description);
						String btnTitle = ExamOpenRegistrationsListFragment.this
								.resources.getString(android.R.string.ok);
						ExamRegistrationDialogFragment.newInstance(description, btnTitle, R.drawable.ic_check_mark, ContextCompat.getColor(getContext(),R.color.exam_register))
								.show(getActivity().getFragmentManager(), "ExamRegistrationDialog");
						// As with registering, success clears and refetches everything.
						forceUpdateContent(ForceLoad.HARD_FORCE);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void updateContent(ArrayList<?> table) {
		// Stops the swipe-refresh indicator before the rows change.
		setRefreshing(false);
		updateData(table);
	}

	private void updateData(ArrayList<?> foundItems) {
		try {
			// Cleared before the copy, so if addAll throws, the main list stays empty and the
			// section shows FAILED.
			registrationItems.clear();
			// The cast is unchecked. A null table makes addAll throw NullPointerException, which
			// the catch turns into FAILED.
			registrationItems.addAll((Collection<? extends SCFExamRegistration>) foundItems);
			mainSection.setState(Section.State.LOADED);
			// LOADED is set first and then replaced when nothing came back. For example, 0 items
			// gives EMPTY and 3 items stay LOADED.
			if (foundItems.isEmpty()){
				mainSection.setState(Section.State.EMPTY);
			}
		} catch (ClassCastException | NullPointerException exception) {
			mainSection.setState(Section.State.FAILED);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getResourceUrl() {
		String resourceUrl;
		resourceUrl = resources.getString(R.string.explorer_resource_exam_registration);
		// The suffix is appended to the base resource string with no separator. The overview and
		// my-registrations states both request my_reg, and any other state gets the base string
		// alone.
		switch(getArguments().getInt(KEY_STATE)){
			case STATE_WITHIN_REGISTRATION_PERIOD:
				resourceUrl += "within_registration_period";
				break;
			case STATE_OVERVIEW:
				resourceUrl += "my_reg";
				break;
			case STATE_MY_REGISTRATIONS:
				resourceUrl += "my_reg";
				break;
			default:
				// Nothing to add currently
				break;
		}
		return resourceUrl;
	}

	@Override
	protected String nameInMenu() {
		return getString(R.string.config_menu_exam_registration);
	}
}
