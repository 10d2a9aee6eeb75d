/*
 * Shows the user's timetable subscriptions in a list and lets them open, add or remove one.
 * onCreate builds the adapter over an empty list. Loads are started with
 * forceUpdateContent(ForceLoad.HARD_FORCE), and the data arrives in updateContent from the loader
 * made by onCreateLoader. updateContent refills the adapter, toggles the empty placeholder and
 * clears the shared subscriptions force-refresh flag. Loads run when the activity is created, when
 * the wizard returns and shortly after a long-press removal. A tap opens
 * SubscriptionsDetailFragment and the button opens either the wizard activity or the search
 * fragment. On leaving, the timetable is flagged for a reload through the same preferences
 * singleton.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.framework.utils.SCFRequestCodes;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.SettingsActivity;
import com.velsazo.mijnstucommapp.controller.activities.TimetableWizardActivity;
import com.velsazo.mijnstucommapp.controller.adapters.SubscriptionAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.loaders.VelsaZoDataLoader;

import java.util.ArrayList;

/**
 * Lists the timetable subscriptions and lets the user add, open or remove them.
 */
public class SubscriptionFragment extends DefaultFragment {
    /**
     * Created once in onCreate. updateContent refills it with clear and addAll instead of giving
     * it the newly received list.
     */
    private SubscriptionAdapter subscriptionAdapter;
    /**
     * The list the click handlers index by list position. It starts empty and updateContent
     * replaces it, mapping null content to an empty list, so it is never null after onCreate.
     */
    private ArrayList<SCFSubscription> subscriptions;
    private ListView subscriptionListView;

    /**
     * Shown when the subscription list is empty, through setViewVisibility in updateContent.
     */
    private View placeholderViewSubscriptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptions = new ArrayList<>();
        // onCreate runs before onCreateView, so the adapter already exists when the list view is
        // given it below.
        subscriptionAdapter = new SubscriptionAdapter(this.activity, this.subscriptions);

        // Needed so onOptionsItemSelected receives the up/home item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscriptions, container, false);

        this.placeholderViewSubscriptions = view.findViewById(R.id.placeholder_subscriptions);

        TextView placeholderTextSubs = (TextView) this.placeholderViewSubscriptions.findViewById(R.id.placeholder_text);
        TextView placeholderText = (TextView) placeholderTextSubs.findViewById(R.id.placeholder_text);
        placeholderText.setTypeface(this.fontMain);
        // Connectivity is checked only once, when the view is built, so the placeholder message is
        // not updated if the connection changes later.
        if(SCFUtils.isInternetConnected(activity)) {
            placeholderText.setText(this.resources.getString(R.string.placeholder_subscriptions));
        } else {
            placeholderText.setText(this.resources.getString(R.string.placeholder_subscriptions_no_internet));
        }

        this.loadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);

        this.subscriptionListView =  (ListView) view.findViewById(R.id.subscriptions_list);
        this.subscriptionListView.setAdapter(subscriptionAdapter);

        this.subscriptionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int click, long l) {
                // A position at or past the list size, for example position 3 in a list of 3,
                // returns false so the long press is not consumed.
                if(subscriptions != null && subscriptions.size() > click) {
                    final SCFSubscription subscription = subscriptions.get(click);

                    // Both branches return true: a non-removable subscription only gets a toast,
                    // but the long press still counts as handled.
                    if(subscription != null && subscription.isRemovable()) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.dialog_remove_subscription_title)
                                .setMessage(String.format(
                                        activity.getResources().getString(R.string.dialog_remove_subscription_message),
                                        subscription.getName())
                                )
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        subscription.remove();
                                        // The handler has no explicit looper, so it uses the one
                                        // of the thread running this dialog callback. The reload
                                        // runs 500 ms after remove() rather than right away.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                forceUpdateContent(ForceLoad.HARD_FORCE);
                                            }
                                        }, 500);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // The "no" button only closes the dialog and leaves the
                                    // subscription untouched.
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show()
                        ;
                    } else {
                        displayToast(R.string.toast_subscription_cannot_remove);
                    }

                    return true;
                }

                return false;
            }
        });

        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fab);
        // The button is hidden when offline, but its listener is still attached. Connectivity is
        // judged only when the view is created.
        if (!SCFUtils.isInternetConnected(this.activity)) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean resource is looked up by name, and a result of 0 is treated as
                // absent. An absent or false flag opens the in-app search fragment instead of the
                // wizard.
                int resourceId = SCFUtils.getId("wants_timetable_wizard", R.bool.class);
                if (resourceId != 0 && resources.getBoolean(resourceId)) {
                    // Using REFRESH_SUBSCRIPTIONS makes onActivityResult reload the list when the
                    // wizard finishes.
                    startActivityForResult(new Intent(activity, TimetableWizardActivity.class), SCFRequestCodes.REFRESH_SUBSCRIPTIONS);
                } else {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    TimetableSearchFragment timetableSearchFragment = new TimetableSearchFragment();
                    // The search fragment is told it may add subscriptions. It replaces this one
                    // in the container, and the back stack entry lets back return here.
                    timetableSearchFragment.setAddSubscriptionEnabled(true);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.container, timetableSearchFragment, "searchTimeTableFragment");
                    fragmentTransaction.addToBackStack(null); //Stores this transaction to the back stack
                    fragmentTransaction.commit();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, so a cancelled wizard also triggers a hard reload.
        if(requestCode == SCFRequestCodes.REFRESH_SUBSCRIPTIONS) {
            this.forceUpdateContent(ForceLoad.HARD_FORCE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The detail fragment gets the subscription through setSubscription before it is
                // committed, because its onCreate dereferences it.
                SubscriptionsDetailFragment subscriptionsDetailFragment = new SubscriptionsDetailFragment();
                subscriptionsDetailFragment.setSubscription(subscriptions.get(i));
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.container, subscriptionsDetailFragment, "timeTableSubscriptionsDetailFragment");
                fragmentTransaction.addToBackStack(null); //Stores this transaction to the back stack
                fragmentTransaction.commit();
            }
        });

        ActionBar actionBar = this.activity.getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ContextCompat.getDrawable(activity, R.drawable.ic_menu_back);
            SCFConfigHandler config = SCFConfigHandler.getInstance();
            // mutate() gives this drawable its own state, so the tint is not applied to other
            // users of the same icon resource.
            upArrow = DrawableCompat.wrap(upArrow).mutate();
            DrawableCompat.setTint(
                    upArrow,
                    config.getToolbarTextColor()
            );
            actionBar.setHomeAsUpIndicator(upArrow);
        }
        // Every creation of the activity starts a hard-forced load, on top of any force-refresh
        // flag.
        forceUpdateContent(ForceLoad.HARD_FORCE);
        this.activity.setActionBarTitle(this.resources.getString(R.string.fragment_title_subscriptions));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.activity.onBackPressed();
            return true;
        }

        // Items other than home are not consumed, so other handlers can take them.
        return false;
    }

    @Override
    public void updateContent(ArrayList<?> content) {
        // Null content becomes an empty list, so the adapter is cleared and the placeholder is
        // shown.
        if(content == null) {
            this.subscriptions = new ArrayList<>();
        } else {
            // Unchecked cast: the loader's content is assumed to hold SCFSubscription items.
            this.subscriptions = (ArrayList<SCFSubscription>) content;
        }

        this.subscriptionAdapter.clear();
        this.subscriptionAdapter.addAll(this.subscriptions);
        this.subscriptionAdapter.notifyDataSetChanged();

        this.setViewVisibility(this.subscriptions.isEmpty(), this.placeholderViewSubscriptions);

        // Clears the flag that SubscriptionsDetailFragment.removeSubscription sets, so each
        // successful update marks the list as fresh.
        SCFPreferencesLocalStorage.getInstance().setForceRefreshSubscriptions(false);
    }

    @Override
    protected String nameInMenu() {
        return this.resources.getString(R.string.config_menu_timetable);
    }

    @Override
    public String getResourceUrl() {
        return this.resources.getString(R.string.explorer_resource_subscriptions);
    }

    @Override
    public Loader<ArrayList<?>> onCreateLoader(int id, Bundle args) {
        // args is read without a null check, so the loader must be started with a Bundle carrying
        // an int "forced" level.
        return new VelsaZoDataLoader(getActivity(), this, args.getInt("forced"), null, false);
    }

    /**
     * When going back refresh the timetable to get the last changed variables
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity fragmentActivity = getActivity();

        // When hosted by SettingsActivity, the settings title is restored, because this fragment
        // set its own title in onActivityCreated.
        if (fragmentActivity instanceof SettingsActivity) {
            ActionBar actionBar = ((SettingsActivity) fragmentActivity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.fragment_title_settings);
            }
        }

        // Flags the timetable for a reload when it shows again, so that subscription changes made
        // here show up in it.
        SCFPreferencesLocalStorage.getInstance().setForceRefreshTimetable(true);
    }
}
