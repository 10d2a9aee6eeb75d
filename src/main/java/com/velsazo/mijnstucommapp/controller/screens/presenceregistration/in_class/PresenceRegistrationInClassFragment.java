/*
 * Shows the in-class screen: a books image, and a title that the presenter replaces with the
 * in-class text plus the class end time. The presenter is created in onCreate but started in
 * onViewCreated. That order matters because start calls displayEndText at once, and displayEndText
 * writes to textView, which must already be assigned.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.in_class;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationInClassFragment extends Fragment implements PresenceRegistrationInClassContract.View {


    private PresenceRegistrationInClassContract.Presenter presenter;
    private TextView textView;

    public static PresenceRegistrationInClassFragment newInstance() {
        Bundle args = new Bundle();
        PresenceRegistrationInClassFragment fragment = new PresenceRegistrationInClassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PresenceRegistrationInClassPresenter(this);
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
        image.setImageResource(R.drawable.ic_books_illustration);
        textView = (TextView) view.findViewById(R.id.tv_presence_action_title);
        // This plain title shows only until presenter.start, on the next line, overwrites it with
        // the end time.
        textView.setText(R.string.presence_registration_in_class);
        presenter.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop is forwarded on destroy; the in-class presenter's stop does nothing.
        presenter.stop();
    }

    @Override
    public void displayEndText(String endTime) {
        String inClass = getString(R.string.presence_registration_in_class);
        // The class-end string holds a format placeholder that receives the HH:mm time, for
        // example 14:30, and the two strings are joined on separate lines.
        String classEnd = String.format(getString(R.string.presence_registration_class_end), endTime);
        String description = inClass + "\n" + classEnd;
        textView.setText(description);
    }
}
