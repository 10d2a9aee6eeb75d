/*
 * Shows the staff member list for the absence menu entry, with pull-to-refresh, a placeholder when
 * the list is empty, and a tap that opens the detail screen. onCreate makes the list once, and
 * each onCreateView wraps that same list in a new adapter. onViewCreated then requests content
 * with DONT_FORCE, and a swipe requests it again with SOFT_FORCE. updateContent refills the shared
 * list through an AsyncTask, notifies the adapter and passes the list's emptiness to
 * setViewVisibility. getResourceUrl and nameInMenu supply the staffmembers resource and this
 * screen's menu name.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.staffmembers.SCFStaffmember;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.StaffmemberAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;

import java.util.ArrayList;

public class StaffmembersAbsenceFragment extends DefaultFragment {

    private ArrayList<SCFStaffmember> staffmembers;
    private StaffmemberAdapter staffmemberAdapter;
    private View placeholderViewTeachers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the local variables
        this.staffmembers = new ArrayList<>();

        // Other fragment settings
        setHasOptionsMenu(true);
        // The fragment is retained across configuration changes, so the list survives while the
        // views, and the adapter, are recreated in onCreateView.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staffmember_layout, container, false);

        this.loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        this.swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh asks again with SOFT_FORCE, while the first load in
                // onViewCreated uses DONT_FORCE.
                forceUpdateContent(ForceLoad.SOFT_FORCE);
            }
        });

        this.swipeLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

        ListView listView = (ListView) view.findViewById(R.id.teachers_list);
        // The adapter shares the list instance, so updates have to change it in place rather than
        // replace it.
        this.staffmemberAdapter = new StaffmemberAdapter(activity, staffmembers);
        listView.setAdapter(this.staffmemberAdapter);

        StaffmemberListItemOnClickListener staffmemberListItemOnClickListener = new StaffmemberListItemOnClickListener();
        listView.setOnItemClickListener(staffmemberListItemOnClickListener);
        // The text is set on the placeholder_text view inside the placeholder, but the typeface
        // goes to the first view with that id found in the whole layout.
        this.placeholderViewTeachers = view.findViewById(R.id.placeholder_teachers);
        ((TextView) this.placeholderViewTeachers.findViewById(R.id.placeholder_text)).setText(resources.getString(R.string.placeholder_teachers_no_teachers_found));
        ((TextView) view.findViewById(R.id.placeholder_text)).setTypeface(fontMain);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        forceUpdateContent(ForceLoad.DONT_FORCE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setActionBarTitle(getResources().getString(R.string.fragment_title_teachers));
    }

    @Override
    public void updateContent(final ArrayList<?> content) {
        // The list is refilled, the adapter notified and the placeholder toggled in
        // onPostExecute, on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The background step returns at once, so all the work happens in onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                staffmembers.clear();
                // Null content leaves the list cleared and empty. That emptiness is what decides
                // the call to setViewVisibility below, and three members give three rows with
                // isEmpty false.
                if (content != null) {
                    staffmembers.addAll((ArrayList<SCFStaffmember>) content);
                }
                staffmemberAdapter.notifyDataSetChanged();
                setViewVisibility(staffmembers.isEmpty(), placeholderViewTeachers);
            }
        }.execute();
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_staffmember_absence);
    }

    @Override
    public String getResourceUrl() {
        // This is the same staffmembers resource as in StaffmembersFragment; only the menu name
        // returned above differs.
        return resources.getString(R.string.explorer_resource_staffmembers);
    }

    private class StaffmemberListItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StaffmembersDetailFragment fragment = new StaffmembersDetailFragment();
            // The position indexes the list directly, because this list view has no header rows.
            // The member is set before the commit, since the detail fragment builds its rows from
            // it in onActivityCreated.
            fragment.setStaffmember(staffmembers.get(position));
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.container, fragment, "staffmembersDetailFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
