/*
 * Shows the details of one timetable event with a button to register presence for it. The
 * presenter is built in onCreate. Once the layout is inflated, onViewCreated binds the header rows
 * and text views, sends button clicks to the presenter, and then calls start, which pushes the
 * event back through setData. setData fills each text view and hides any view whose value is null
 * or empty; a whole header row is hidden only when every value in it is empty.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationRegisterFragment extends Fragment implements PresenceRegistrationRegisterContract.View {

    public static final String TAG = "PresenceRegistrationRegisterFragment";

    private RelativeLayout rlCourse;
    private RelativeLayout rlRoom;
    private LinearLayout rlTime;
    private RelativeLayout rlBuilding;
    private RelativeLayout rlLecturer;
    private TextView tvCourseName;
    private TextView tvCourseCode;
    private TextView tvRoom;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvBuilding;
    private TextView tvLecturer;
    private Button btnRegisterPresence;

    private PresenceRegistrationRegisterContract.Presenter presenter;

    /**
     * Attaches an empty argument bundle; the screen reads nothing from it and gets its event from
     * the presenter.
     */
    public static PresenceRegistrationRegisterFragment newInstance() {
        Bundle bundle = new Bundle();
        PresenceRegistrationRegisterFragment fragment = new PresenceRegistrationRegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made before any view exists, so it must not touch the view until start
        // is called.
        presenter = new PresenceRegistrationRegisterPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_presence_registration_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The casts must match the inflated layout: the time row is a LinearLayout, while the
        // other header rows are RelativeLayouts.
        rlCourse = (RelativeLayout) view.findViewById(R.id.ll_header_course);
        rlRoom = (RelativeLayout) view.findViewById(R.id.ll_header_room);
        rlTime = (LinearLayout) view.findViewById(R.id.ll_header_time);
        rlBuilding = (RelativeLayout) view.findViewById(R.id.ll_header_building);
        rlLecturer = (RelativeLayout) view.findViewById(R.id.ll_header_lecturer);

        tvCourseName = (TextView) view.findViewById(R.id.tv_course_name);
        tvCourseCode = (TextView) view.findViewById(R.id.tv_course_code);
        tvRoom = (TextView) view.findViewById(R.id.tv_room);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        tvBuilding = (TextView) view.findViewById(R.id.tv_building);
        tvLecturer = (TextView) view.findViewById(R.id.tv_lecturer);
        btnRegisterPresence = (Button) view.findViewById(R.id.btn_register_presence);
        btnRegisterPresence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRegisterButtonClicked();
            }
        });

        // Called last because start calls setData, which writes into the views bound above;
        // calling it earlier would hit null fields.
        presenter.start();
    }

    @Override
    public void setData(SCFEvent event) {
        setText(tvCourseName, event.getNameLong());
        setText(tvCourseCode, event.getNameShort());
        hideHeaderWhenEmptyValue(rlCourse, event.getNameLong(), event.getNameShort());
        setText(tvRoom, event.getLocations());
        hideHeaderWhenEmptyValue(rlRoom, event.getLocations());
        setText(tvStartTime, event.getStartTime());
        setText(tvEndTime, event.getEndTime());
        hideHeaderWhenEmptyValue(rlTime, event.getStartTime(), event.getEndTime());
        setText(tvBuilding, event.getBuildings());
        hideHeaderWhenEmptyValue(rlBuilding, event.getBuildings());

        // Joins the invitees with a comma after every name but the last, so ["A", "B"] gives "A,
        // B", and no invitees give an empty string, which hides the lecturer text.
        String lecturers = "";
        for (int i = 0; i < event.getInvitees().length; i++) {
            String split = (i == event.getInvitees().length - 1) ? "" : ", ";
            lecturers += event.getInvitees()[i] + split;
        }
        setText(tvLecturer, lecturers);
        // The invitee array becomes the varargs values, so an empty array gives zero empties out
        // of zero values and the row is hidden.
        hideHeaderWhenEmptyValue(rlLecturer, event.getInvitees());
    }

    /**
     * Hides the row only when every value is null or empty. For example, name "Math" with an empty
     * code gives 1 of 2 empty, so the row stays visible.
     */
    private void hideHeaderWhenEmptyValue(final View viewGroup, String...values) {
        int emptyValues = 0;
        for (String value : values) {
            if (value == null || value.isEmpty()) emptyValues++;
        }
        viewGroup.setVisibility((emptyValues == values.length) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the text even when it is empty, then uses GONE so an empty field takes no space.
     */
    private void setText(final TextView view, String value) {
        view.setText(value);
        view.setVisibility((value == null || value.isEmpty()) ? View.GONE : View.VISIBLE);
    }
}
