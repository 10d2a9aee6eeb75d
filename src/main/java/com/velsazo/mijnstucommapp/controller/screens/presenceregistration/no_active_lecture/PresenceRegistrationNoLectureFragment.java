/*
 * Shows the presence-registration screen for when there is no lecture, using the generic layout
 * with a calendar illustration and a no-lectures title. Its presenter is created and started in
 * onCreate and stopped in onDestroy, so the presenter's lifetime matches the fragment's.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.no_active_lecture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationNoLectureFragment extends Fragment implements PresenceRegistrationNoLectureContract.View {
    private PresenceRegistrationNoLectureContract.Presenter presenter;

    /**
     * Empty public constructor so the framework can re-create the fragment after a restore.
     */
    public PresenceRegistrationNoLectureFragment(){}

    /**
     * The arguments are an empty bundle, and nothing is read from them.
     */
    public static PresenceRegistrationNoLectureFragment newInstance() {
        Bundle bundle = new Bundle();
        PresenceRegistrationNoLectureFragment fragment = new PresenceRegistrationNoLectureFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and paired with the stop call in onDestroy.
        presenter = new PresenceRegistrationNoLecturePresenter(this);
        presenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_presence_registration_generic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView)view.findViewById(R.id.iv_presence_action)).setImageResource(R.drawable.ic_calendar_illustration);
        ((TextView)view.findViewById(R.id.tv_presence_action_title)).setText(R.string.presence_registration_no_lectures);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter started in onCreate. The presenter is set here because onCreate runs
        // before onDestroy in the fragment lifecycle.
        presenter.stop();
    }
}
