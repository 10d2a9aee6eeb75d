/*
 * Lets the user add a parent login, or rename or delete an existing one, through the Explorer API,
 * where a parent login is stored as an SCFExternalDevice. The mode depends only on whether a
 * device was passed in the arguments: null means add, non-null means edit. The title, header text
 * and delete button visibility all follow that mode. The save menu item is enabled only while the
 * trimmed name is non-empty, and a text watcher re-checks it on every change. Saving in add mode
 * POSTs the name and opens the confirmation fragment with the returned security token. Saving in
 * edit mode PUTs the new name, and deleting, after a dialog, DELETEs the device; both go back on
 * success.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.external.SCFExternalDevice;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.SettingsParentLoginActivity;

import okhttp3.RequestBody;

public class SettingsParentLoginAddEditFragment extends Fragment implements TextWatcher, View.OnClickListener {

    public static final String TAG = "SettingsParentLoginAddEditFragment";
    /**
     * Despite its name, this key stores the whole serialized SCFExternalDevice, not just a name.
     */
    private static final String KEY_PARENT_NAME = "parent_name";

    /**
     * The view holder is created in onViewCreated. The menu and click code rely on it existing by
     * the time they run.
     */
    private Holder mHolder;
    /**
     * This field stays null in add mode and holds the parent being edited in edit mode.
     * isInEditMode reads nothing else.
     */
    private SCFExternalDevice mExternalDevice;
    /**
     * Both menu items are looked up in onPrepareOptionsMenu; the coloring and enable logic use
     * them after that.
     */
    private MenuItem mSaveButton;
    private MenuItem mDeleteButton;

    public SettingsParentLoginAddEditFragment() {
    }

    /**
     * Creating the fragment without arguments leaves mExternalDevice null, which opens the add
     * flow.
     */
    public static SettingsParentLoginAddEditFragment newInstance() {
        SettingsParentLoginAddEditFragment fragment = new SettingsParentLoginAddEditFragment();
        return fragment;
    }

    /**
     * Passing a device puts the fragment in edit mode, with the name field prefilled and the
     * delete action shown.
     */
    public static SettingsParentLoginAddEditFragment newInstance(SCFExternalDevice externalDevice) {
        SettingsParentLoginAddEditFragment fragment = new SettingsParentLoginAddEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARENT_NAME, externalDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the save and delete menu items would never be inflated or prepared.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mExternalDevice = (SCFExternalDevice) getArguments().getSerializable(KEY_PARENT_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_parent_login_add_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHolder = new Holder(view);
        // Tapping the empty root layout is handled by onClick, which clears focus and hides the
        // keyboard.
        mHolder.llRoot.setOnClickListener(this);

        if (isInEditMode()) {
            // In edit mode the current name is prefilled, so the save button starts enabled.
            mHolder.etParentName.setText(mExternalDevice.getName());
            mHolder.tvAddEditParentDescription.setText(getString(R.string.settings_parent_login_edit_header));
        } else {
            mHolder.tvAddEditParentDescription.setText(getString(R.string.settings_parent_login_add_header));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isInEditMode()) {
            getActivity().setTitle(getString(R.string.fragment_title_edit_parent));
        } else {
            getActivity().setTitle(getString(R.string.fragment_title_add_parent));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_parent, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The items are fetched fresh each time the menu is prepared. The text watcher is attached
        // only after this, so onTextChanged always finds mSaveButton set.
        mSaveButton = menu.findItem(R.id.action_save);
        mDeleteButton = menu.findItem(R.id.action_delete);

        if (isInEditMode()) {
            mDeleteButton.setVisible(true);
        } else {
            mDeleteButton.setVisible(false);
        }

        // From here on, every edit of the name field calls onTextChanged, which re-evaluates the
        // save button.
        mHolder.etParentName.addTextChangedListener(this);

        setMenuItemColors();
    }

    /**
     * Set the colors of the menu items
     */
    private void setMenuItemColors() {

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        // Each icon is wrapped and mutated before tinting. mutate() gives it its own state, so the
        // tint does not spread to other uses of the same drawable.
        Drawable wrappedDrawableSave = DrawableCompat.wrap(mSaveButton.getIcon());
        Drawable wrappedDrawableDelete = DrawableCompat.wrap(mDeleteButton.getIcon());

        DrawableCompat.setTint(wrappedDrawableSave.mutate(), configHandler.getToolbarTextColor());
        DrawableCompat.setTint(wrappedDrawableDelete.mutate(), configHandler.getToolbarTextColor());

        mSaveButton.setIcon(wrappedDrawableSave);
        mDeleteButton.setIcon(wrappedDrawableDelete);

        // Sets the starting state. In add mode the field is empty, so the button begins disabled.
        enableDisableSaveButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        enableDisableSaveButton();
    }

    /**
     * Enable or disable the save button depending on the filled in name
     */
    private void enableDisableSaveButton() {
        // The alpha change makes the disabled state visible: 255 is fully opaque, while 64 is
        // about a quarter opacity.
        mSaveButton.setEnabled(isNameEntered());
        mSaveButton.getIcon().setAlpha(isNameEntered() ? 255 : 64);
    }

    /**
     * Check if a name is entered
     *
     * @return True if a name is entered, otherwise false
     */
    private boolean isNameEntered() {
        // Whitespace does not count as a name. For example, "  " trims to length 0, which disables
        // save, while " A " trims to "A", length 1, which enables it.
        return mHolder.etParentName.getText().toString().trim().length() >= 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                determineSaveAction();
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
        }
        // The super result is returned whether or not one of the two actions handled the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show a dialog when the delete button of the parent is clicked
     */
    private void showDeleteDialog() {

        // The dialog shows the device name in its message. OK starts the DELETE request, and
        // Cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_remove_parent_title))
                .setMessage(String.format(getString(R.string.dialog_remove_parent_message), mExternalDevice.getName()))
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        deleteExternalDevice();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Check if a parent is edited or added
     *
     * @return True if a parent is edited, otherwise false
     */
    private boolean isInEditMode() {
        return mExternalDevice != null;
    }

    /**
     * Determine the save action depending on if a parent is edited or added
     */
    private void determineSaveAction() {
        // Chooses PUT for an existing parent or POST for a new one, based only on whether
        // mExternalDevice is set.
        if (isInEditMode()) {
            editExternalDevice();
        } else {
            saveExternalDevice();
        }
    }

    private void saveExternalDevice() {
        // The name is sent exactly as typed; trimming is used only for the enable check.
        addExternalDevice(mHolder.etParentName.getText().toString());
    }

    private void editExternalDevice() {
        updateExternalDevice(mHolder.etParentName.getText().toString());
    }

    private void updateExternalDevice(String name) {
        // The update URL is built by formatting the device id into the string resource.
        String url = String.format(getString(R.string.explorer_resource_external_access_update), String.valueOf(mExternalDevice.getId()));
        Gson json = new Gson();
        JsonObject obj = new JsonObject();
        obj.addProperty("name", name);

        RequestBody post = RequestBody.create(SCFApi.JSON, json.toJson(obj));

        // Sends a JSON body of the form {"name": name} as a PUT request to the update URL.
        SCFExplorerApi.getInstance().putRequest(url, post, new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object... object) {
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null. In that case the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                SCFUtils.hideKeyboard(getActivity());
                // After a successful rename the user returns to the previous screen.
                getActivity().onBackPressed();
            }

            @Override
            public void onFailure(String error, boolean statusCodeError) {
                // Failures show the raw error string from the handler in a long toast.
                if (getActivity() == null) {
                    return;
                }
                //TODO implement error messages
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Add an external device to Explorer
     *
     * @param name Name of the external device
     */
    private void addExternalDevice(String name) {

        Gson json = new Gson();
        JsonObject obj = new JsonObject();
        obj.addProperty("name", name);

        RequestBody post = RequestBody.create(SCFApi.JSON, json.toJson(obj));
        // Posts {"name": name} to the add-device resource. The response is expected to carry the
        // new login's security token.
        SCFExplorerApi.getInstance().postRequest(getResources().getString(R.string.explorer_resource_external_access_add_device), post, new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object... object) {

                if (getActivity() == null) {
                    return;
                }

                // The first callback argument is the raw response body as a String. It is parsed
                // as a JSON object, and its "security_token" field becomes the access code shown
                // next.
                String response = (String) object[0];
                JsonObject responseJson = new JsonParser().parse(response).getAsJsonObject();

                openConfirmationFragment(responseJson.get("security_token").getAsString());

            }

            @Override
            public void onFailure(String error, boolean statusCodeError) {
                if (getActivity() == null) {
                    return;
                }
                //TODO implement error messages
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Delete an external device from Explorer
     */
    private void deleteExternalDevice() {

        // The delete URL is formatted with the device id in the same way as the update URL, and
        // the request is sent with no body.
        String url = String.format(getString(R.string.explorer_resource_external_access_delete), String.valueOf(mExternalDevice.getId()));

        SCFExplorerApi.getInstance().deleteRequest(url, null, new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(Object... object) {
                if (getActivity() == null) {
                    return;
                }
                SCFUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }

            @Override
            public void onFailure(String error, boolean statusCodeError) {
                if (getActivity() == null) {
                    return;
                }
                //TODO implement error messages
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Open the confirmation fragment when a parent is added
     *
     * @param accesCode Access code that is returned when a parent is added
     */
    private void openConfirmationFragment(String accesCode) {

        ((SettingsParentLoginActivity) getActivity()).setRegistered();

        // The hosting activity must be a SettingsParentLoginActivity, because the line above casts
        // to it to mark the parent as registered before the screen switches.
        SCFUtils.hideKeyboard(getActivity());

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Replaces the form in R.id.container with the confirmation screen, tagged with that
        // fragment's TAG.
        ft.replace(R.id.container, SettingsParentLoginConfirmationFragment.newInstance(accesCode), SettingsParentLoginConfirmationFragment.TAG);
        // Adding the transaction to the back stack lets Back return from the confirmation screen
        // to this form.
        ft.addToBackStack(null);
        ft.commit();

    }

    @Override
    public void onClick(View view) {
        // The listener is set only on the root layout, so ll_root is the only id handled.
        switch (view.getId()) {
            case R.id.ll_root:
                mHolder.etParentName.clearFocus();
                SCFUtils.hideKeyboard(getActivity());
                break;
        }
    }

    /**
     * Class that holds al the views
     */
    private class Holder {

        /**
         * These views are looked up once per created view, so later code does not repeat
         * findViewById calls.
         */
        LinearLayout llRoot;
        TextView tvAddEditParentDescription;
        EditText etParentName;


        private Holder(View view) {
            llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
            etParentName = (EditText) view.findViewById(R.id.et_parent_name);
            tvAddEditParentDescription = (TextView) view.findViewById(R.id.tv_add_edit_parent_description);
        }
    }
}
