/*
 * Shows a fixed cannot-register message with a warning image in the generic presence-registration
 * layout. It creates and starts its presenter in onCreate, but nothing flows back to the view. All
 * content is therefore set from resources in onViewCreated.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.cant_register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationCantRegisterFragment extends Fragment implements PresenceRegistrationCantRegisterContract.View {


    private PresenceRegistrationCantRegisterContract.Presenter presenter;

    public static PresenceRegistrationCantRegisterFragment newInstance() {
        Bundle args = new Bundle();
        PresenceRegistrationCantRegisterFragment fragment = new PresenceRegistrationCantRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's start does no work, so calling it before the view exists has no effect
        // on the screen.
        presenter = new PresenceRegistrationCantRegisterPresenter(this);
        presenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The generic layout is also used by the in-class and left-early screens; this fragment
        // only replaces its image and title.
        return inflater.inflate(R.layout.fragment_presence_registration_generic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.iv_presence_action);
        // Only the image and the title are set; this screen wires no button.
        image.setImageResource(R.drawable.ic_warning_illustration);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_presence_action_title);
        tvTitle.setText(R.string.presence_registration_cant_register);
    }
}
