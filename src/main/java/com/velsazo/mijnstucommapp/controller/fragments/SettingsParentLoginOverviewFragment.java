/*
 * Lists the external devices (shown as parents) fetched from the server in a preference screen,
 * and lets the user open, add or remove them. onViewCreated binds the Holder views and starts
 * getExternalDevices, whose success refills mDevices and whose completion calls updateView, which
 * then shows either the device list or the placeholder. A long press asks for confirmation and
 * calls deleteExternalDevice, which on success fetches the whole list again. mDevices changes only
 * in that fetch callback. Tapping a device, or the floating button, swaps in
 * SettingsParentLoginAddEditFragment, with or without that device, and adds it to the back stack.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFFontCache;
import com.velsazo.framework.external.SCFExternalDevice;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

public class SettingsParentLoginOverviewFragment extends PreferenceFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, Preference.OnPreferenceClickListener {

    private Holder mHolder;
    /**
     * Devices in server order. Each preference's order equals its index here, and
     * onPreferenceClick relies on that to map a tap back to its device.
     */
    private ArrayList<SCFExternalDevice> mDevices = new ArrayList<>();

    public static SettingsParentLoginOverviewFragment newInstance() {
        return new SettingsParentLoginOverviewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_parent_login_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The holder must exist before the fetch below starts, because updateView reads its views
        // when the request completes.
        mHolder = new Holder(view);
        mHolder.lvItems.setOnItemLongClickListener(this);
        mHolder.fab.setOnClickListener(this);
        // A fresh empty screen is attached each time the view is made, so the later removeAll
        // calls have a screen to clear and fill.
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

        // Get external devices
        getExternalDevices();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.settings_parent_login_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Show the parents, or the placeholder when there are none.
     */
    private void updateView() {
        if (mDevices.isEmpty()) {
            showPlaceHolder();
        } else {
            showParents();
        }
    }

    /**
     * Show all the parents.
     */
    private void showParents() {
        // Add header
        if (mHolder.lvItems.getHeaderViewsCount() == 0) {
            // The count check adds the header only once, so repeated refreshes do not stack copies
            // of it.
            mHolder.lvItems.addHeaderView(mHolder.llHeaderView);
        }

        // Remove all items in the listview
        getPreferenceScreen().removeAll();

        PreferenceCategory devicesCategory = new PreferenceCategory(getActivity());
        String title = getString(R.string.settings_parent_login_category_title);

        // Change color to text color
        Spannable spannableText = new SpannableString(title);
        // The span runs from index 0 to the title's length, so the whole category title takes the
        // platform tab indicator text color.
        ForegroundColorSpan foreground = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text));
        spannableText.setSpan(foreground, 0, title.length(), 0);
        devicesCategory.setTitle(spannableText);
        getPreferenceScreen().addPreference(devicesCategory);

        // Add all parents
        for (int i = 0; i < mDevices.size(); i++) {
            SCFExternalDevice device = mDevices.get(i);
            Preference preference = new Preference(getActivity());
            preference.setTitle(device.getName());
            // The id is stored as decimal text so that onItemLongClick can parse it back for the
            // delete URL; id 42 gives the key "42".
            preference.setKey(String.valueOf(device.getId()));
            // The order is the device's index in mDevices, so the third device gets order 2 and
            // onPreferenceClick finds it again with get(2).
            preference.setOrder(i);
            preference.setOnPreferenceClickListener(this);

            devicesCategory.addPreference(preference);
        }

        getPreferenceScreen().addPreference(devicesCategory);
    }

    /**
     * Show the place holder text because there are no parents.
     */
    private void showPlaceHolder() {
        // Remove header
        if (mHolder.lvItems.getHeaderViewsCount() > 0) {
            // The header is removed only when present, mirroring the add check in showParents.
            mHolder.lvItems.removeHeaderView(mHolder.llHeaderView);
        }

        // Remove all items in the listview
        getPreferenceScreen().removeAll();

        mHolder.tvPlaceHolder.setTypeface(SCFFontCache.getFromResourceId(R.string.font_main, getActivity()));
        // The message reflects connectivity at the moment of the refresh: without a connection it
        // shows the no-data text, otherwise the no-parents text.
        if (SCFUtils.isInternetConnected(getActivity())) {
            mHolder.tvPlaceHolder.setText(R.string.placeholder_no_parents);
        } else {
            mHolder.tvPlaceHolder.setText(R.string.placeholder_no_internet_no_data);
        }
        mHolder.tvPlaceHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The preference of the long pressed item
        final Preference preference = (Preference) parent.getItemAtPosition(position);

        // A position with no item, such as the header view added without data, returns false, so
        // no dialog is shown and the press is not consumed.
        if (preference != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_remove_parent_title))
                    .setMessage(String.format(getString(R.string.dialog_remove_parent_message), preference.getTitle()))
                    .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The key was set from the device id in showParents, so parsing it
                            // recovers the id to delete.
                            deleteExternalDevice(Integer.parseInt(preference.getKey()));
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            return true;
        }

        return false;
    }

    /**
     * Delete a external device.
     *
     * @param id the id to delete
     */
    private void deleteExternalDevice(int id) {
        // The id is formatted into the delete resource string, and the request is sent with no
        // parameters.
        String url = String.format(getString(R.string.explorer_resource_external_access_delete), String.valueOf(id));
        SCFExplorerApi.getInstance().deleteRequest(url, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String failureMessage, boolean throwEventBus) {

            }

            @Override
            public void onSuccess(Object... response) {
                // After a successful delete the list is fetched again from the server, not edited
                // locally, unless the user has left the screen. On failure nothing is reloaded and
                // the list stays as shown.
                if (getActivity() != null) {
                    getExternalDevices();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Get all the external devices.
     */
    private void getExternalDevices() {
        // Every call uses ForceLoad.HARD_FORCE with no parameters, both at view creation and after
        // a delete.
        SCFExplorerApi.getInstance().getRequest(getString(R.string.explorer_resource_external_access_all_devices), ForceLoad.HARD_FORCE, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String failureMessage, boolean throwEventBus) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... response) {
                if (response != null) {
                    mDevices.clear();
                    // The first response element is taken as the device list. mDevices is cleared
                    // and refilled rather than replaced, so every method keeps reading the same
                    // instance. A null response leaves the previous devices in place.
                    mDevices.addAll((ArrayList<SCFExternalDevice>) response[0]);
                }
            }

            @Override
            public void onComplete() {
                // The view is refreshed however the request ended, unless the user has left the
                // screen.
                if (getActivity() != null) {
                    updateView();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The add screen opens without a device, unlike onPreferenceClick, and goes on the
                // back stack so Back returns to this list.
                transaction.replace(R.id.container, SettingsParentLoginAddEditFragment.newInstance(), SettingsParentLoginAddEditFragment.TAG);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // getOrder gives the tapped device's index in mDevices, as set in showParents, so the edit
        // screen receives that device.
        transaction.replace(R.id.container, SettingsParentLoginAddEditFragment.newInstance(mDevices.get(preference.getOrder())), SettingsParentLoginAddEditFragment.TAG);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    /**
     * Looks up the views once per created view. The progress bar is found in the activity's layout
     * rather than this fragment's, and the header is inflated detached so showParents and
     * showPlaceHolder can add and remove it.
     */
    private class Holder {

        ListView lvItems;
        ProgressBar progressBar;
        FloatingActionButton fab;
        TextView tvPlaceHolder;
        LinearLayout llHeaderView;

        private Holder(View view) {
            llHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_settings_parent_login_overview_header, null, false);
            lvItems = (ListView) view.findViewById(android.R.id.list);
            fab = (FloatingActionButton) view.findViewById(R.id.fab);
            progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_parent_login_settings);
            tvPlaceHolder = (TextView) view.findViewById(R.id.placeholder_text);
        }
    }
}
