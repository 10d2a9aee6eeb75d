/*
 * Shows one study programme as a vertical list inside a page of the student card. newInstance
 * stores the programme as a Serializable in the fragment arguments, and onCreate and onCreateView
 * both read it back and build a StudyProgrammesRecylcerViewAdapter from it and the resources.
 * onViewCreated then attaches the latest adapter to the RecyclerView. It also reveals a
 * placeholder when the arguments held no programme.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.user.StudentCardStudyProgramme;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.StudyProgrammesRecylcerViewAdapter;

public class StudentCardContentFragment extends Fragment {

    /**
     * Caches the RecyclerView lookup so it is done once per created view.
     */
    private class Holder {

        RecyclerView rvStudyProgrammes;

        private Holder (View view) {
            rvStudyProgrammes = (RecyclerView) view.findViewById(R.id.rv_study_programmes);
        }

    }

    private static final String KEY_STUDY_PROGRAMME = "study_programme";

    private Holder mHolder;
    private StudentCardStudyProgramme studyProgramme;
    private StudyProgrammesRecylcerViewAdapter mAdapter;

    public StudentCardContentFragment() {
    }

    /**
     * The programme travels through the arguments Bundle rather than a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static StudentCardContentFragment newInstance(StudentCardStudyProgramme studyProgramme) {
        Bundle args = new Bundle();
        StudentCardContentFragment fragment = new StudentCardContentFragment();
        args.putSerializable(KEY_STUDY_PROGRAMME, studyProgramme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        studyProgramme = (StudentCardStudyProgramme) getArguments().getSerializable(KEY_STUDY_PROGRAMME);
        mAdapter = new StudyProgrammesRecylcerViewAdapter(studyProgramme, getResources());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A fresh adapter is built on every view creation, so a recreated view gets an adapter
        // made from the argument data rather than the one from onCreate.
        studyProgramme = (StudentCardStudyProgramme) getArguments().getSerializable(KEY_STUDY_PROGRAMME);
        mAdapter = new StudyProgrammesRecylcerViewAdapter(studyProgramme, getResources());

        // Return the layout for this fragment
        return inflater.inflate(R.layout.student_card_content_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null programme only adds the placeholder; the list below is still wired to an adapter
        // holding null.
        if (studyProgramme == null) {
            View placeholderView = view.findViewById(R.id.placeholder_student_card);
            TextView placeholderText = (TextView) view.findViewById(R.id.placeholder_text);
            placeholderText.setText(R.string.placeholder_no_student_card);
            placeholderText.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
            placeholderView.setVisibility(View.VISIBLE);
        }

        mHolder = new Holder(view);
        mHolder.rvStudyProgrammes.setLayoutManager(new LinearLayoutManager(getContext()));
        mHolder.rvStudyProgrammes.setAdapter(mAdapter);
        mHolder.rvStudyProgrammes.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls with its parent page.
        mHolder.rvStudyProgrammes.setNestedScrollingEnabled(false);
    }
}
