/*
 * Shows one subscription, which must be handed in through setSubscription before the fragment is
 * created. Each child subscription gets a Switch, and every switch change sends its own PUT to the
 * children resource. A generated select-all/none button flips all switches, and that in turn fires
 * those same requests. After the activity is created, the subscription's timetable options are
 * fetched by POST into a list that the adapter shares. The update button later posts the checked
 * options to the subscriptions resource and pops back to the list. Deletion goes through a
 * confirmation dialog and removeSubscription. That method sends a DELETE and sets the shared
 * subscription and timetable force-refresh flags.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.parsers.SCFJSONParser;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.framework.timetable.SCFTimetableOption;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.Dialogs;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.TimetableOptionAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultDetailFragment;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Shows the details of a single subscription: its child subscriptions and timetable options.
 */
public class SubscriptionsDetailFragment extends DefaultDetailFragment {
    /**
     * Built over timetableOptions and the subscription's currently enabled options. Its checked
     * positions determine which option ids addSubscriptionWithOptions sends.
     */
    private TimetableOptionAdapter timetableOptionsAdapter;

    /**
     * The adapter holds this exact list instance, so getTimetableOptions refills it in place with
     * clear and addAll and never reassigns it.
     */
    private ArrayList<SCFTimetableOption> timetableOptions;
    /**
     * Null when the subscription has no children. In that case the children layout is hidden, and
     * an empty options result shows the placeholder.
     */
    private SCFSubscription[] childSubscriptions;

    private ProgressBar loadingSpinner;

    private View placeholderView;

    private TextView activitiesTextView;
    private Button timetableOptionsButton;
    private Button selectAllNone;
    /**
     * Filled in child order while the view is built. hasUncheckedSwitch and the select-all button
     * iterate over it.
     */
    private ArrayList<Switch> switches;
    /**
     * Required before onCreate, which dereferences it along with the menu, view and request code.
     */
    private SCFSubscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.switches = new ArrayList<>();
        this.timetableOptions = new ArrayList<>();
        //Get the enabled TimetableOptions from our selected subscription
        this.timetableOptionsAdapter = new TimetableOptionAdapter(this.getContext(), this.timetableOptions, true,
                this.subscription.getEnabledTimetableOptions());
        // The adapter is given a reference back to this fragment.
        this.timetableOptionsAdapter.setParentFragment(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_timetable_delete, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The delete action is shown only for removable subscriptions.
        MenuItem menuItemDelete = menu.findItem(R.id.action_delete)
                .setVisible(this.subscription.isRemovable());
        Drawable iconDelete = menuItemDelete.getIcon();
        SCFConfigHandler config = SCFConfigHandler.getInstance();
        // mutate() keeps the tint from spreading to other users of the same menu icon drawable.
        iconDelete = DrawableCompat.wrap(iconDelete).mutate();
        DrawableCompat.setTint(
                iconDelete,
                config.getToolbarTextColor()
        );
        menuItemDelete.setIcon(iconDelete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Nothing is deleted here. The dialog is given this fragment and the subscription
                // name.
                Dialogs.showDialogConfirmRemoveSubscription(this, this.subscription.getName());

                return true;
            case android.R.id.home:
                // Up behaves like the back button.
                this.activity.onBackPressed();

                return true;
            default:
                return false;
        }
    }

    /**
     * Creates the view for the SubscriptionsDetailFragment and sets all the widgets/event listeners
     * to be able to interact with them.
     * @param inflater takes the xml, inflates it and keeps it in memory so we can reference it
     * @param container the parent view that holds the Fragment
     * @param savedInstanceState the state that the fragment was in before it got paused (if available)
     * @return View The inflated layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_detail, container, false);

        this.placeholderView = view.findViewById(R.id.placeholder_subscription_detail);
        TextView placeholderSubsDetail = (TextView) this.placeholderView.findViewById(R.id.placeholder_text);

        placeholderSubsDetail.setTypeface(this.fontMain);
        // The placeholder text is fixed here. Only getTimetableOptions' onComplete makes it
        // visible.
        placeholderSubsDetail.setText(this.resources.getString(R.string.placeholder_subscription_no_modify));

        this.loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        SCFConfigHandler config = SCFConfigHandler.getInstance();

        //Set up the button for the timetable options
        this.timetableOptionsButton = (Button) view.findViewById(R.id.update_timetable_options_button);
        SCFUtils.setButtonBackgroundColor(this.timetableOptionsButton, config.getSecondaryColor());
        this.timetableOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the checked options and the subscription id as a new subscription post.
                addSubscriptionWithOptions();
            }
        });

        //Adds a listview to the UI
        ListView timetableOptionsList = (ListView)view.findViewById(R.id.timetable_options_list);

        timetableOptionsList.setAdapter(this.timetableOptionsAdapter);
        // A layout row is appended below the options as a list footer.
        timetableOptionsList.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.detail_list_row, null, false));

        this.childSubscriptions = this.subscription.getChildSubscriptions();
        // Captured as a final local so each switch listener can build its request URL.
        final String parentKey = this.subscription.getId();
        LinearLayout subscriptionsChildren = (LinearLayout) view.findViewById(R.id.subscriptions_children);
        LinearLayout childrenLayout = (LinearLayout) view.findViewById(R.id.children_layout);
        this.activitiesTextView = (TextView) view.findViewById(R.id.subscription_detail_activities);
        this.activitiesTextView.setTypeface(this.fontHeading);

        if(this.childSubscriptions != null) {
            this.activitiesTextView.setVisibility(View.VISIBLE);
            this.activitiesTextView.setText(R.string.subscription_detail_activities);

            for (final SCFSubscription child : this.childSubscriptions) {
                Switch childView = new Switch(this.activity);
                childView.setText(child.getName());
                childView.setTypeface(this.fontMain);
                // The initial state is set before the listener is attached, so building the view
                // sends no requests.
                childView.setChecked(child.isEnabled());
                subscriptionsChildren.addView(childView);
                this.switches.add(childView);
                childView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // With child id 3, parent key 7 and the switch turned on, the path is
                        // <subscriptions resource>/7/children/3?enabled=1. Turning it off sends
                        // enabled=0.
                        SCFExplorerApi.getInstance().putRequest(
                                resources.getString(R.string.explorer_resource_subscriptions)
                                + "/" + parentKey + "/children/" + child.getId()
                                + "?enabled=" + (b ? 1 : 0),
                                null,
                                new SCFInstitutionResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        if (selectAllNone != null) {
                                            // The select button is disabled while this request
                                            // runs and re-enabled in onComplete. When select-all
                                            // fires several requests, the first one to complete
                                            // re-enables it.
                                            selectAllNone.setEnabled(false);
                                        }
                                        loadingSpinner.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailure(String errorMessage, boolean display) {
                                        // On failure only a toast is shown, and the switch keeps
                                        // its new position.
                                        displayToast(errorMessage);
                                    }

                                    @Override
                                    public void onSuccess(Object... params) {
                                        // A successful change flags the timetable for a reload.
                                        SCFPreferencesLocalStorage.getInstance().setForceRefreshTimetable(true);
                                    }

                                    @Override
                                    public void onComplete() {
                                        if (selectAllNone != null) {
                                            selectAllNone.setEnabled(true);
                                        }
                                        loadingSpinner.setVisibility(View.GONE);
                                    }
                                }
                        );

                        // Turning a switch off makes the button read "select all". Turning one on
                        // with none left off makes it read "deselect all". Otherwise the label
                        // stays as it is.
                        if (selectAllNone != null && !b) {
                            selectAllNone.setText(R.string.select_all_button);
                        } else if (selectAllNone != null && !hasUncheckedSwitch()) {
                            selectAllNone.setText(R.string.deselect_all_button);
                        }
                    }
                });
            }

            this.selectAllNone = new Button(this.activity);
            // The initial label comes from the first unchecked switch: for switches on/off/on the
            // loop stops at the second and shows "select all". If all are on it shows "deselect
            // all". If the children array is empty, no text is set.
            for(final Switch sw : this.switches) {
                if(sw.isChecked() == false) {
                    this.selectAllNone.setText(R.string.select_all_button);
                    // One unchecked switch means a click will check them all
                    break;
                } else {
                    this.selectAllNone.setText(R.string.deselect_all_button);
                }
            }
            SCFUtils.setButtonBackgroundColor(this.selectAllNone, config.getSecondaryColor());
            this.selectAllNone.setTextColor(this.resources.getColor(R.color.text_white));
            this.selectAllNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With any switch off, every switch is turned on. Otherwise every switch is
                    // turned off. Only switches whose state actually changes fire their listener,
                    // so one PUT is sent per changed child.
                    boolean uncheckedSwitchFound = hasUncheckedSwitch();

                    for(Switch sw : switches) {
                        sw.setChecked(uncheckedSwitchFound);
                    }

                    if(uncheckedSwitchFound == false) {
                        selectAllNone.setText(R.string.select_all_button);
                    } else {
                        selectAllNone.setText(R.string.deselect_all_button);
                    }
                }
            });

            // FrameLayout parameters are used because the button is added to the root view cast to
            // FrameLayout, so the subscription_detail root must be a FrameLayout.
            FrameLayout.LayoutParams buttonLayout =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            buttonLayout.gravity = Gravity.BOTTOM;
            this.selectAllNone.setLayoutParams(buttonLayout);
            this.selectAllNone.setGravity(Gravity.CENTER);

            // The padding values are raw pixels, not density-independent units.
            this.selectAllNone.setPadding(10, 10, 10, 10);

            ((FrameLayout) view).addView(this.selectAllNone);
        } else {
            // Without children, the whole children section is hidden and selectAllNone stays null.
            childrenLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * True when any of the children's switches is off.
     */
    private boolean hasUncheckedSwitch() {
        // Returns on the first switch that is off. An empty list gives false.
        for(Switch sw : switches) {
            if(sw.isChecked() == false) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle b) {
        super.onActivityCreated(b);

        //Set the actionbar title to your selected subscription
        this.activity.setActionBarTitle(this.subscription.getName());

        // The options are requested only after the view exists, because the response callbacks
        // update the spinner, placeholder, header and button.
        getTimetableOptions();
    }

    @Override
    protected String nameInMenu() {
        return this.resources.getString(R.string.config_menu_timetable);
    }

    public void removeSubscription() {
        // Sends a DELETE to <subscriptions resource>/<subscription id> with no body.
        SCFExplorerApi.getInstance().deleteRequest(
            this.resources.getString(R.string.explorer_resource_subscriptions)
            + "/" + this.subscription.getId(),
        null,
        new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
                loadingSpinner.setVisibility(View.VISIBLE);
                // The placeholder is hidden while the delete is in progress.
                placeholderView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String errorMessage, boolean display) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object... params) {
                // activity may be null by the time the response arrives
                if (activity != null) {
                    //Toast feedback
                    Toast.makeText(activity, getResources().getString(R.string.toast_successfully_removed), Toast.LENGTH_SHORT).show();
                    //Return to the last fragment
                    activity.getSupportFragmentManager().popBackStack();
                    // Both flags are set only when the activity is still present. The subscription
                    // flag is the one SubscriptionFragment.updateContent clears after reloading.
                    SCFPreferencesLocalStorage.getInstance().setForceRefreshSubscriptions(true);
                    SCFPreferencesLocalStorage.getInstance().setForceRefreshTimetable(true);
                }
            }

            @Override
            public void onComplete() {
                loadingSpinner.setVisibility(View.GONE);
            }
        });
    }

    /*
     Requests the timetable options of this subscription from the server
     */
    private void getTimetableOptions() {
        Gson gson = new Gson();
        JsonObject jsonBody = new JsonObject();
        // The request body is {"timetable_id": <subscription id>}.
        jsonBody.addProperty("timetable_id", this.subscription.getId());
        RequestBody request = RequestBody.create(SCFApi.JSON, gson.toJson(jsonBody));

        SCFExplorerApi.getInstance().postRequest(
            this.getResources().getString(R.string.explorer_resource_timetable_options),
            request,
            new SCFInstitutionResponseHandler() {
                // Tracks whether the request failed, so onComplete can tell a failure apart from
                // an empty result. A new handler is created for each call, so the flag starts
                // false every time.
                private boolean failed = false;

                @Override
                public void onSuccess(Object... params) {
                    // The first callback parameter is taken to be the response body string handed
                    // to SCFJSONParser.
                    String result = (String) params[0];

                    timetableOptions.clear();

                    //Add the timetableOptions to our arrayList timetableOptions
                    timetableOptions.addAll(SCFJSONParser.getTimetableOptions(result));

                    // The checked positions are refreshed first and then the list redraws, both
                    // after the in-place refill.
                    timetableOptionsAdapter.notifyCheckedPositions();
                    timetableOptionsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onStart() {

                }

                /**
                 * If no timetable options were returned and there are no child subscriptions,
                 * a placeholder is shown and the button for updating the options is hidden.
                 * Otherwise, when options were returned, they are shown with the update button.
                 */
                @Override
                public void onComplete() {
                    // A failure, or an empty result while children exist, changes nothing. When
                    // options arrive, the heading is overwritten with the options label even if it
                    // showed the activities label.
                    if(!failed && timetableOptions.isEmpty() && childSubscriptions == null) {
                        placeholderView.setVisibility(View.VISIBLE);
                        timetableOptionsButton.setVisibility(View.GONE);
                    } else if (!timetableOptions.isEmpty()) {
                        activitiesTextView.setVisibility(View.VISIBLE);
                        activitiesTextView.setText(R.string.subscription_detail_options);
                        timetableOptionsButton.setVisibility(View.VISIBLE);
                        placeholderView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String errorMessage, boolean showToast) {
                    failed = true;
                    displayToast(errorMessage);
                }
            }
        );
    }

    private void addSubscriptionWithOptions() {
        //JSON
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        //Add the timetable_id - the clicked subscription
        jsonObject.addProperty("timetable_id", this.subscription.getId());

        JsonArray jsonArrayOptions = new JsonArray();
        // Checked flags are indexed by adapter position and each true flag selects
        // getItem(position).
        ArrayList<Boolean> checkedPositions = this.timetableOptionsAdapter.getCheckedPositions();

        for (int position=0; position < checkedPositions.size(); position ++) {
            //If the position is checked add the item from the adapter to the JSONArray
            if(checkedPositions.get(position)) {
                // For flags [true, false, true] over options with ids 11, 12, 13, the array
                // becomes [11, 13]. The body is then {"timetable_id": <id>, "timetable_options":
                // [11, 13]}.
                jsonArrayOptions.add(this.timetableOptionsAdapter.getItem(position).getId());
            }
        }
        //The options array
        jsonObject.add("timetable_options", jsonArrayOptions);

        RequestBody jsonBody = RequestBody.create(SCFApi.JSON, gson.toJson(jsonObject));

        if (jsonBody != null) {
            sendTimetableToApi(jsonBody);
        }
    }

    private void sendTimetableToApi(RequestBody jsonBody) {
        // Posts to the subscriptions resource, the same one the list loads, not to the options
        // resource used by getTimetableOptions.
        SCFExplorerApi.getInstance().postRequest(
                this.resources.getString(R.string.explorer_resource_subscriptions),
                jsonBody,
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onStart() {
                        loadingSpinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(String errorMessage, boolean display) {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object... params) {
                        Toast.makeText(activity, activity.getString(R.string.toast_successfully_added), Toast.LENGTH_SHORT).show();
                        DefaultActivity defaultActivity = (DefaultActivity) getActivity();

                        if (defaultActivity != null) {
                            // On success the detail fragment is popped from the back stack,
                            // returning to the previous screen. No refresh flag is set here.
                            defaultActivity.getSupportFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingSpinner.setVisibility(View.GONE);
                    }
                }
        );
    }

    // Setters
    public void setSubscription(SCFSubscription subscription) {
        // Must be called before the fragment is added, because onCreate reads the subscription at
        // once.
        this.subscription = subscription;
    }

    // Getters
    public SCFSubscription getSubscription() {
        return this.subscription;
    }

}
