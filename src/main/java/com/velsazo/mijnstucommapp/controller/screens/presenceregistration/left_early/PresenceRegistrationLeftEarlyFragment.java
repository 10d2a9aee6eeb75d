/*
 * Shows the left-early screen with a countdown of the time the student may stay away. The fragment
 * is retained, so one presenter and its timer live on while the view is recreated. Each tick calls
 * updateTextWithTime, which fills the retained template with the time and writes it to tvMain.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.left_early;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationLeftEarlyFragment extends Fragment implements PresenceRegistrationLeftEarlyContract.View {


    private PresenceRegistrationLeftEarlyContract.Presenter presenter;
    private TextView tvMain;
    private String unformattedText;
    private boolean presenterStarted;

    public static PresenceRegistrationLeftEarlyFragment newInstance() {
        Bundle args = new Bundle();
        PresenceRegistrationLeftEarlyFragment fragment = new PresenceRegistrationLeftEarlyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the presenter, the template and presenterStarted when the
        // activity is recreated, so onCreate and the presenter constructor run only once.
        setRetainInstance(true);
        // The string is a format template; it is read once here and filled with the time on every
        // update.
        unformattedText = getString(R.string.presence_registration_left_early);
        presenter = new PresenceRegistrationLeftEarlyPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_presence_registration_generic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.iv_presence_action);
        image.setImageResource(R.drawable.ic_left_early_illustration);
        tvMain = (TextView) view.findViewById(R.id.tv_presence_action_title);
        // On a recreated view, this raw template stays visible until the next tick, because start
        // is not called again.
        tvMain.setText(R.string.presence_registration_left_early);
        // start() runs after tvMain is assigned, because it updates the text straight away.
        // It runs only once, so a recreated view keeps the running countdown.
        if (!presenterStarted) {
            presenterStarted = true;
            presenter.start();
        }
    }

    @Override
    public void updateTextWithTime(String timeToRegister) {
        String newText = String.format(unformattedText, timeToRegister);
        tvMain.setText(newText);
    }
}
