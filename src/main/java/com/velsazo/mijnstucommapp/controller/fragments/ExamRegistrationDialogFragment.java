package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

/**
 * Fragment to display a popup dialog to the user. Used for displaying messages by exam registration
 * List view. Holds the dialog description, button title, button color and an icon.
 */
public class ExamRegistrationDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Creates new instance for exam registration dialog
     * @return exam dialog fragment
     */

    public static ExamRegistrationDialogFragment newInstance(String dialogDescription, String btnTitle, int icon, int color){
        ExamRegistrationDialogFragment fragment = new ExamRegistrationDialogFragment();

        Bundle args = new Bundle();
        // Values travel in the arguments bundle, so they are restored when the system recreates
        // the fragment.
        args.putString("description", dialogDescription);
        args.putString("btntitle", btnTitle);
        // color is a resolved colour int, while icon is a drawable resource id.
        args.putInt("btncolor", color);
        args.putInt("icon", icon);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * When dialog is created we need to inflate the view
     * @param inflater layout inflater
     * @param container view container
     * @param savedInstanceState saved bundle
     * @return inflated view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam_registration_dialog, container, false);
    }

    /**
     * Called when view is created. Assures all values of the dialog fragment are set.
     * @param view fragment view
     * @param savedInstanceState saved bundle
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView alertImageView = view.findViewById(R.id.iv_alert_image);
        TextView alertDescription = view.findViewById(R.id.tv_alert_description);
        Button dismissButton = view.findViewById(R.id.btn_dismiss_dialog);

        alertImageView.setImageResource(getArguments().getInt("icon"));
        alertDescription.setText(getArguments().getString("description"));
        // setBackgroundColor replaces the button's background drawable with a flat colour.
        dismissButton.setBackgroundColor(getArguments().getInt("btncolor"));
        dismissButton.setText(getArguments().getString("btntitle"));
        dismissButton.setOnClickListener(this);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window fills the screen and its background is transparent, so only the inflated
        // layout is visible.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 1024);
    }

    /**
     * Handles click of the dismiss button in the dialog.
     * @param view clicked view (button)
     */
    @Override
    public void onClick(View view) {
        // Only closes the dialog. Nothing is reported back to the caller.
        dismiss();
    }
}
