/*
 * Shows the generic presence-registration screen with the wrong-room image and title. The
 * presenter is created and started in onCreate, before any view exists, which works only because
 * its start does nothing. The image and title are set in onViewCreated, after the generic layout
 * has been inflated.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.wrong_room;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationWrongRoomFragment extends Fragment implements PresenceRegistrationWrongRoomContract.View {

    private PresenceRegistrationWrongRoomContract.Presenter presenter;

    public static PresenceRegistrationWrongRoomFragment newInstance() {
        // Empty argument bundle; nothing is read back from it.
        Bundle bundle = new Bundle();
        PresenceRegistrationWrongRoomFragment fragment = new PresenceRegistrationWrongRoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PresenceRegistrationWrongRoomPresenter(this);
        presenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses a generic layout, so the icon and title are filled in afterwards rather than
        // coming from the layout itself.
        return inflater.inflate(R.layout.fragment_presence_registration_generic, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.iv_presence_action)).setImageResource(R.drawable.ic_wrong_room);
        ((TextView) view.findViewById(R.id.tv_presence_action_title)).setText(R.string.presence_registration_wrong_room);
    }
}
