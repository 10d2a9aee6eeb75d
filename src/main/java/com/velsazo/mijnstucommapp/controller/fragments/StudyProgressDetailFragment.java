/*
 * Shows the courses of one study program at a time in a RecyclerView, with a drop-down that lists
 * every loaded program and switches between them. The progress record comes in as a parcelable
 * argument. Its specialization is sent as a request header, and its exam program fills in the
 * resource URL. Both adapters start empty in onCreate and are attached to the views in
 * onCreateView. updateContent then fills them from the loaded list, showing the first program by
 * default, and onPopupItemClick swaps in another program's courses.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.dropdown.CustomDropDown;
import com.velsazo.framework.dropdown.adapter.StudyProgramDropDownAdapter;
import com.velsazo.framework.studyprogress.SCFStudyProgram;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.StudyProgramDetailAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the whole study progress which is the resume of the student
 */

public class StudyProgressDetailFragment extends DefaultDetailFragment implements CustomDropDown.OnPopupItemClickListener<SCFStudyProgram> {
    /**
     * The key's text only has to match between newInstance and onCreate.
     */
    private static final String KEY_STUDY_PROGRESS = "study_program";
    private SCFStudyProgress studyProgress;
    private CustomDropDown ddStudyProgrammeFilter;
    /**
     * The last accepted result, written only by updateContent.
     */
    private ArrayList<SCFStudyProgram> studyProgrammes;
    private StudyProgramDetailAdapter studyProgramDetailAdapter;
    private StudyProgramDropDownAdapter studyProgramDropDownAdapter;
    private ProgressBar spinner;

    public static StudyProgressDetailFragment newInstance(SCFStudyProgress study_program) {
        Bundle args = new Bundle();
        // Stored as Parcelable, so getParcelable in onCreate must read it with the same key.
        args.putParcelable(KEY_STUDY_PROGRESS, study_program);
        StudyProgressDetailFragment fragment = new StudyProgressDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no record was passed; onCreateLoader then sends no specialization header.
        studyProgress = getArguments().getParcelable(KEY_STUDY_PROGRESS);
        // Both adapters are made once per fragment instance and start empty. The drop-down adapter
        // gets this fragment as its click listener.
        studyProgramDetailAdapter = new StudyProgramDetailAdapter(new ArrayList<>(), getContext());
        studyProgramDropDownAdapter = new StudyProgramDropDownAdapter(getContext(), new ArrayList<SCFStudyProgram>(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.study_progress_detail_layout, container, false);
        spinner = (ProgressBar) view.findViewById(R.id.pb_study_progress_detail);
        ddStudyProgrammeFilter = (CustomDropDown) view.findViewById(R.id.dd_select_studyprogramme);
        // Picks in the popup are reported to onPopupItemClick.
        ddStudyProgrammeFilter.setOnPopupItemClickListener(this);
        ddStudyProgrammeFilter.setAdapter(studyProgramDropDownAdapter);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_study_program);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(studyProgramDetailAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays visible from view creation until updateContent hides it.
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_study_progress));
        // Starts the load whose result comes back through updateContent.
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }

    /**
     * Update the list with new content dependent of the selection of the dropdown
     */
    @Override
    public void onPopupItemClick(int position, SCFStudyProgram data) {
        // Replaces the list with the chosen program's courses, shows its name as the drop-down
        // text, then closes the popup; the position is not used.
        studyProgramDetailAdapter.refreshData(data.getCourses());
        ddStudyProgrammeFilter.setSelectedItemText(data.getName());
        ddStudyProgrammeFilter.dismiss();
    }

    /**
     * Return the loader for the fragment
     */
    @Override
    public Loader<ArrayList<?>> onCreateLoader(int loaderId, Bundle args) {
        // Marks the refresh as running before the loader exists.
        setRefreshing(true);
        // Bundle.getInt returns 0 when "forced" is absent.
        VelsaZoDataLoader dataLoader = new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"));
        HashMap<String, String> headers = new HashMap<>();
        if (studyProgress != null) {
            // Concatenating with "" turns the value into text whatever its type; without a
            // progress record the header map stays empty.
            headers.put("specialization", "" + studyProgress.getSpecialization());
        }
        dataLoader.setHeaders(headers);
        return dataLoader;
    }

    @Override
    public String getResourceUrl() {
        // Fills the format string's placeholder with the exam program, so studyProgress must be
        // non-null here.
        return String.format(resources.getString(R.string.explorer_resource_study_progress_specific), studyProgress.getExamenProgram());
    }

    @Override
    public void updateContent(ArrayList<?> data) {
        // The spinner is hidden for every result, including one that is rejected below.
        spinner.setVisibility(View.GONE);
        // Each check guards the next: null, then empty, then a first element that must be an
        // SCFStudyProgram. A rejected result leaves the previous list and drop-down untouched.
        if (data != null && data.size() > 0 && data.get(0) != null && data.get(0) instanceof SCFStudyProgram) {
            studyProgrammes = (ArrayList<SCFStudyProgram>) data;
            // The first program is the default. For a result [A, B], A's courses are listed, the
            // drop-down reads A's name, and its popup offers A and B.
            studyProgramDetailAdapter.refreshData(studyProgrammes.get(0).getCourses());
            ddStudyProgrammeFilter.setSelectedItemText(studyProgrammes.get(0).getName());
            studyProgramDropDownAdapter.refreshData(studyProgrammes);
        }
    }
}
