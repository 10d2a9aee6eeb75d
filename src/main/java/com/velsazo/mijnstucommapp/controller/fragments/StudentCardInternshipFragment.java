/*
 * Displays a student card's internship details in a list under a pull-to-refresh layout, with a
 * presenter supplying the data. onCreate builds the presenter and an adapter bound to a list the
 * fragment owns. onCreateView wires the refresh layout and the inherited spinner and placeholder
 * views. onViewCreated asks the presenter for the card, attaches the adapter and starts a
 * non-forced load. Results come back two ways: updateContent switches between content layout and
 * placeholder and stops the spinner, while updateView refills the shared item list in place so the
 * adapter sees the new items.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.user.StudentCard;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.DetailRecyclerViewAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.controller.presenters.studentcard.StudentCardInternshipContract;
import com.velsazo.mijnstucommapp.controller.presenters.studentcard.StudentCardInternshipPresenter;

import java.util.ArrayList;

/**
 * Shows student card internship info.
 */
public class StudentCardInternshipFragment extends DefaultFragment implements
        SwipeRefreshLayout.OnRefreshListener, StudentCardInternshipContract.View {

    // Fields.
    private SwipeRefreshLayout refreshLayout;
    /**
     * Made visible by updateContent only when the received card has an internship.
     */
    private LinearLayout llContentLayout;

    private StudentCard studentCard;

    // Adapter variables.
    private DetailRecyclerViewAdapter mAdapter;
    /**
     * Shared with mAdapter by reference; updateView changes this same list instead of replacing
     * it, so the adapter keeps seeing its contents.
     */
    private ArrayList<SCFDetailItem> studentCardInternshipDetailItems;

    /**
     * The arguments bundle stays empty, as the fragment takes no parameters.
     */
    public static StudentCardInternshipFragment newInstance() {
        Bundle args = new Bundle();

        StudentCardInternshipFragment fragment = new StudentCardInternshipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* View Holder */
    private class Holder {

        RecyclerView rvStudentCardInternship;

        private Holder(View container) {
            rvStudentCardInternship = (RecyclerView) container.findViewById(R.id.rv_student_card_internship);
        }
    }

    private Holder mHolder;

    private StudentCardInternshipContract.Presenter presenter;

    //====================================
    //      Fragment Lifecycle methods
    //====================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inits
        studentCard = new StudentCard();
        studentCardInternshipDetailItems = new ArrayList<>();

        // Created before any view exists so onViewCreated can call it at once; the presenter gets
        // this fragment as its view.
        presenter = new StudentCardInternshipPresenter(this, getContext());


        // ADAPTER
        mAdapter = new DetailRecyclerViewAdapter(studentCardInternshipDetailItems);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_card_internship, container, false);


        // Refreshlayout
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_student_card_internship);

        // Set up content layouts
        llContentLayout = (LinearLayout) view.findViewById(R.id.student_card_internship_container);

        // Swipes go to onRefresh, which reloads with a soft force.
        this.refreshLayout.setOnRefreshListener(this);

        this.refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        // loadingSpinner and placeholderView are inherited fields; they must be set here before
        // updateContent hides or shows them.
        loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        placeholderView = view.findViewById(R.id.placeholder);

        // Set placeholder text
        TextView placeholder = (TextView) placeholderView.findViewById(R.id.placeholder_text);
        placeholder.setText(R.string.placeholder_no_student_card_internship);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Retrieve Data
        presenter.getStudentCard(0);

        if (studentCard == null) {
            // Show Student Card placeholder
            View placeholderStudentCardInfo = view.findViewById(R.id.placeholder_student_card_info);
            TextView placeholderText = (TextView) view.findViewById(R.id.placeholder_text);
            placeholderText.setText(R.string.placeholder_no_student_card_info);
            placeholderText.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
            placeholderStudentCardInfo.setVisibility(View.VISIBLE);
        }

        // RecyclerView
        mHolder = new Holder(view);

        mHolder.rvStudentCardInternship.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter was built in onCreate over studentCardInternshipDetailItems, so items added
        // by updateView before this point appear once it is attached.
        mHolder.rvStudentCardInternship.setAdapter(mAdapter);
        mHolder.rvStudentCardInternship.setHasFixedSize(true);
        mHolder.rvStudentCardInternship.setNestedScrollingEnabled(false);

        // A non-forced load here, unlike the soft force used by a swipe.
        forceUpdateContent(ForceLoad.DONT_FORCE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by the student card resource name, the same string getResourceUrl returns.
        SCFExplorerApi.getInstance().cancelRequestWithTag(getString(R.string.explorer_resource_student_card));
    }

    //=============================
    //     Refresh events
    //=============================

    @Override
    public void onRefresh() {
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }

    //======================
    //     Contract
    //======================

    @Override
    public void updateContent(ArrayList<?> data) {
        // Only the first element is used, cast to StudentCard; an empty or null list, or a null
        // first element, shows the placeholder instead. A card without an internship changes
        // neither layout.
        if (data != null && !data.isEmpty() && data.get(0) != null) {
            this.studentCard = (StudentCard) data.get(0);
            if (this.studentCard.getInternship() != null) {
                llContentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            placeholderView.setVisibility(View.VISIBLE);
        }

        // Runs for both outcomes, so the spinner and refresh indicator stop after every result.
        loadingSpinner.setVisibility(View.GONE);
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_person_identification);
    }

    @Override
    public String getResourceUrl() {
        return resources.getString(R.string.explorer_resource_student_card);
    }

    @Override
    public void updateView(ArrayList<SCFDetailItem> data) {
        // Clearing and refilling keeps the adapter's list reference; data must not be null, since
        // addAll would throw.
        studentCardInternshipDetailItems.clear();
        studentCardInternshipDetailItems.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setViewRefreshing(boolean refreshing) {
        // Lets the presenter drive the inherited refresh state.
        setRefreshing(refreshing);
    }
}
