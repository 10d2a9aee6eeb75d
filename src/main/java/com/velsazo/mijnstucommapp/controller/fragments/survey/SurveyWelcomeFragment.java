/*
 * Opens a survey by showing its welcome title and description, and sets the action bar to the
 * feedback title. The survey is passed through setSurvey, which also stores it in the fragment
 * arguments, so onCreate can read it back even when the fragment is rebuilt. Tapping the button,
 * which is tinted with the configured primary color, replaces the activity container with a
 * SurveyContentFragment for the same survey and adds that step to the back stack, so back returns
 * here.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;

public class SurveyWelcomeFragment extends Fragment {
    private static final String KEY_SURVEY = "key_survey";

    private SCFSurvey survey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setSurvey must have been called before the fragment is added. Otherwise there are no
        // arguments to read.
        survey = (SCFSurvey) getArguments().getSerializable(KEY_SURVEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_welcome, container, false);

        TextView title = (TextView) view.findViewById(R.id.survey_welcome_title);
        TextView description = (TextView) view.findViewById(R.id.survey_welcome_description);


        title.setText(survey.getWelcomeTitle());
        description.setText(survey.getWelcomeDescription());

        SCFConfigHandler config = SCFConfigHandler.getInstance();
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(config.getPrimaryColor()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();

                SurveyContentFragment surveyContentFragment = new SurveyContentFragment();
                // The survey must be set before the commit, because the content fragment's
                // question fetch builds its path from the survey id.
                surveyContentFragment.setSurvey(survey);

                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.container, surveyContentFragment, "surveyContentFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((DefaultActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.fragment_title_feedback));
    }

    public void setSurvey(SCFSurvey survey) {
        this.survey = survey;
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SURVEY, survey);
        setArguments(arguments);
    }
}
