/*
 * Shows the contact details of the student card as a list of detail items and lets the user open
 * an editor for them. StudentCardInfoPresenter fetches the card and calls back updateView with the
 * detail items and setViewRefreshing with the loading state. updateContent, reached through the
 * DefaultFragment load path, stores the card and toggles the placeholder. The studentCard field is
 * written by both callbacks and read when the edit menu item builds its Intent. The edit item is
 * inflated only when a configuration flag allows it, and pending requests tagged with the student
 * card resource are cancelled in onDestroy.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.EditStudentCardInfoActivity;
import com.velsazo.mijnstucommapp.controller.adapters.DetailRecyclerViewAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.controller.presenters.studentcard.StudentCardInfoContract;
import com.velsazo.mijnstucommapp.controller.presenters.studentcard.StudentCardInfoPresenter;

import java.util.ArrayList;

public class StudentCardInfoFragment extends DefaultFragment implements
    SwipeRefreshLayout.OnRefreshListener, StudentCardInfoContract.View {

    private class Holder {
        RecyclerView rvStudentCardInfo;

        private Holder(View view) {
            rvStudentCardInfo = (RecyclerView) view.findViewById(R.id.rv_student_card_info);
        }
    }

    /**
     * Kept in its own field so updateContent can stop the pull-to-refresh animation.
     */
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout contentLayout;
    private Holder mHolder;
    private DetailRecyclerViewAdapter mAdapter;

    private StudentCard studentCard;
    private StudentCardInfoContract.Presenter presenter;
    /**
     * The same list instance is passed to mAdapter in onCreate, so updateView must refill it in
     * place.
     */
    private ArrayList<SCFDetailItem> studentCardInfoDetailItems;

    public StudentCardInfoFragment() {
    }

    public static StudentCardInfoFragment newInstance() {
        Bundle args = new Bundle();

        StudentCardInfoFragment fragment = new StudentCardInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as an empty card so the edit menu has an object to read before any load finishes.
        studentCard = new StudentCard();
        studentCardInfoDetailItems = new ArrayList<>();
        // Created in onCreate, before the view exists; the presenter reports back through the View
        // contract methods below.
        presenter = new StudentCardInfoPresenter(this, getContext());
        mAdapter = new DetailRecyclerViewAdapter(studentCardInfoDetailItems);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_student_card_info, container, false);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_student_card_info);
        contentLayout = (LinearLayout) root.findViewById(R.id.ll_student_card_info_content);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R
            .color.swipe_color_3, R.color.swipe_color_4);
        loadingSpinner = (ProgressBar) root.findViewById(R.id.loading_spinner);
        placeholderView = root.findViewById(R.id.placeholder);
        TextView placeholderText = (TextView) placeholderView.findViewById(R.id.placeholder_text);
        placeholderText.setText(R.string.placeholder_no_student_card_info);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Without the configuration flag no edit item is inflated, so onOptionsItemSelected never
        // sees action_edit_info.
        if (isPersonInfoEditable()) inflater.inflate(R.menu.menu_student_card_info, menu);
    }

    private boolean isPersonInfoEditable() {
        return SCFAttributeUtils.getBooleanWithVisibilityCheck(SCFConfigHandler.getInstance()
            .getModule("module_person_identification"), "info_is_editable");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get student card
        presenter.getStudentCard(0);

        // Shows the placeholder only when no card object is held; the list is wired either way.
        if (studentCard == null) {
            View placeholderView = view.findViewById(R.id.placeholder_student_card_info);
            TextView placeholderText = (TextView) view.findViewById(R.id.placeholder_text);
            placeholderText.setText(R.string.placeholder_no_student_card_info);
            placeholderText.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getContext()));
            placeholderView.setVisibility(View.VISIBLE);
        }

        mHolder = new Holder(view);
        mHolder.rvStudentCardInfo.setLayoutManager(new LinearLayoutManager(getContext()));
        mHolder.rvStudentCardInfo.setAdapter(mAdapter);
        mHolder.rvStudentCardInfo.setHasFixedSize(true);
        mHolder.rvStudentCardInfo.setNestedScrollingEnabled(false);

        // The initial load uses DONT_FORCE, while pull-to-refresh uses SOFT_FORCE.
        forceUpdateContent(ForceLoad.DONT_FORCE);
    }

    @Override
    public void onRefresh() {
        forceUpdateContent(ForceLoad.SOFT_FORCE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_info) {
            // Launch the editor for the student card info
            Intent intent = new Intent(getContext(), EditStudentCardInfoActivity.class);
            // The editor receives the current contact fields as extras under these keys, read from
            // whichever card was last stored by updateContent or updateView.
            intent.putExtra("phone_number", studentCard.getTelephoneNumber());
            intent.putExtra("email", studentCard.getEmail());
            intent.putExtra("address", studentCard.getAddress());
            intent.putExtra("postal_code", studentCard.getPostalCode());
            intent.putExtra("city", studentCard.getResidence());
            startActivityForResult(intent, 100);
        }
        // Returns true for every item, so no other handler receives any menu selection from this
        // fragment.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests tagged with the student card resource string are cancelled so none of them is
        // still pending after the fragment is gone.
        SCFExplorerApi.getInstance().cancelRequestWithTag(getString(R.string.explorer_resource_student_card));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; among results other than RESULT_OK only 200 re-fetches
        // the card via the presenter with argument 2, and RESULT_OK only writes the log line.
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode == 200) {
                presenter.getStudentCard(2);
            }
        } else {
            Log.e("StudentCardInfo", "Error updating the student card info");
        }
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
    public void updateContent(ArrayList<?> data) {
        // An empty list or a null first element keeps the previous card and shows the placeholder
        // without hiding the content layout.
        if (!data.isEmpty() && data.get(0) != null) {
            this.studentCard = (StudentCard) data.get(0);

            contentLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            placeholderView.setVisibility(View.VISIBLE);
        }

        // Runs on both branches, so the spinner and refresh indicator stop whatever the data was.
        loadingSpinner.setVisibility(View.GONE);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void updateView(ArrayList<SCFDetailItem> detailItems) {
        // The presenter's cached card becomes the source for the edit Intent, so editing uses what
        // the presenter last loaded.
        this.studentCard = presenter.getCachedStudentCard();

        studentCardInfoDetailItems.clear();
        studentCardInfoDetailItems.addAll(detailItems);
        // Refilled in place because the adapter holds this same list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setViewRefreshing(boolean refreshing) {
        // Delegates the presenter's loading state to the inherited DefaultFragment refresh
        // handling.
        setRefreshing(refreshing);
    }
}
