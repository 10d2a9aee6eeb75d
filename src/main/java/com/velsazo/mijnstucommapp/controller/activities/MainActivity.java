/*
 * Runs the app's main screen: a navigation drawer built from the configured menu modules, one
 * fragment container whose content displayView swaps, and the flows for notification taps,
 * feedback popups and surveys. onCreate sets up the toolbar, drawer and dashboard fragment, then
 * requests user info; that request's onComplete rebuilds the menu and starts the survey check,
 * which may lock the drawer and start a required survey. onStart refreshes the external config,
 * and onResume registers the broadcast receivers and handles extras on the launching intent.
 * currentActiveModuleClassname, drawerItems, mCurrentActiveDrawerItem and mSurveyHelper are shared
 * by the drawer, back navigation, analytics and survey locking. Receivers are registered in
 * onResume and unregistered in onPause, so they only receive broadcasts while the activity is in
 * the foreground.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.authentication.SCFUserInfo;
import com.velsazo.framework.config.SCFAttribute;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.constants.config.SCFAttributeConstants;
import com.velsazo.framework.constants.notification.NotificationConstants;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyConstants;
import com.velsazo.framework.survey.SCFSurveyHelper;
import com.velsazo.framework.utils.SCFAnalyticsUtils;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFClassLoader;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDialogs;
import com.velsazo.framework.utils.SCFDynamicDialog;
import com.velsazo.framework.utils.SCFRequestCodes;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.framework.utils.SCFVisibilityUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.fragments.DashboardFragment;
import com.velsazo.mijnstucommapp.controller.fragments.SurveyFragment;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.notifications.NotificationUtils;
import com.velsazo.mijnstucommapp.receivers.FeedbackReceiver;
import com.velsazo.mijnstucommapp.receivers.LocaleReceiver;
import com.velsazo.mijnstucommapp.receivers.LogoutReceiver;
import com.velsazo.mijnstucommapp.receivers.NetworkStateReceiver;
import com.velsazo.mijnstucommapp.services.BroadcastReceiverService;
import com.velsazo.mijnstucommapp.services.NotificationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

public class MainActivity extends DefaultActivity implements NavigationView.OnNavigationItemSelectedListener {

    private final String TAG = "MainActivity";

    /**
     * Broadcast action that logoutReceiver is registered for while the activity is resumed.
     */
    public static final String LOGOUT_INTENT = "com.velsazo.mijnstucommapp.LOGOUT_INTENT";

    /**
     * Broadcast action registered for feedbackReceiver and also passed to showFeedbackPopup, so
     * the popup's result reaches this activity's receiver.
     */
    public static final String FEEDBACK_INTENT = "com.velsazo.mijnstucommapp.FEEDBACK_INTENT";

    /**
     * The platform's connectivity change action, listened to by networkStateReceiver.
     */
    public static final String NETWORK_STATE_INTENT = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Intent extra key holding the notification type as an int; handleIntent reads -1 as absent.
     */
    public static final String ACTION_OPEN_NOTIFICATION = "notification_type";

    /**
     * Intent extra key holding the server-side notification id; -1 and 0 mean there is nothing to
     * mark as read.
     */
    public static final String NOTIFICATION_ID = "notification_id";

    /**
     * Intent extra key holding a fragment's simple class name, resolved inside the app's fragments
     * package by openFragment(String).
     */
    public static final String ACTION_OPEN_FRAGMENT = "open_fragment";

    /**
     * The receivers below are constructed in onCreate with this activity, registered in onResume
     * and unregistered in onPause.
     */
    private FeedbackReceiver feedbackReceiver;

    private LogoutReceiver logoutReceiver;

    private LocaleReceiver localeReceiver;

    private NetworkStateReceiver networkStateReceiver;

    private NavigationView navigationView;

    /**
     * Read only by onPrepareOptionsMenu, where true hides every options menu item; its default of
     * false leaves them visible.
     */
    private boolean hideMenuItems;

    /**
     * Tag of the fragment shown in the container; fragments are added with their class name as
     * tag, so this value also finds the live fragment again. It starts as "Dashboard", which
     * matches the tag used in onCreate.
     */
    private String currentActiveModuleClassname;

    private DrawerLayout drawerLayout;

    private FragmentManager fragmentManager;

    /**
     * Class names of the visible modules, in the order their drawer items were added, so an index
     * here matches a drawer position in getMenuPositionByName.
     */
    private ArrayList<String> drawerItems;

    /**
     * Fetched again from file storage in checkSurvey and openFeedback, so it reflects the latest
     * stored survey state.
     */
    private SCFSurveyHelper mSurveyHelper;

    /**
     * Drawer item for the survey chooser, created by addMenuItems only while surveys remain and
     * carrying a badge with the remaining count.
     */
    private MenuItem mSurveyItem;

    /**
     * Set when a notification opened the screen; from then on showNextPopup shows no feedback
     * popups, and nothing in this class resets it.
     */
    private boolean openedByNotification;

    private Resources resources;

    /**
     * The two file observers are started in onResume and stopped in onDestroy, each only when
     * non-null.
     */
    private FileObserver mConfigObserver;

    private FileObserver mUserInfoObserver;

    /**
     * Drawer position last set by setDrawerItemEnabled; setupMenu checks this position again after
     * it rebuilds the menu.
     */
    private int mCurrentActiveDrawerItem;

    /**
     * The setup order matters: the time zone dialog comes first, the dashboard is added before the
     * receivers exist, and getUserInfo runs last because its callback rebuilds the drawer created
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_default);
        // Compares the device time zone with the configured one and warns the user when their
        // offsets differ.
        showTimeZoneDialog();

        mSurveyHelper = SCFFileLocalStorage.getInstance().getSurveyHelper();
        drawerItems = new ArrayList<>();
        resources = getResources();

        // With SAML login enabled, the access token arrives in the URI of the launching intent and
        // is stored before any API call below.
        if (SCFUtils.getBoolTrueForResource("wants_saml_login", R.bool.class, resources)) {
            checkForAccessToken();
        }

        // The toolbar, drawer, dashboard and receivers are set up only when the layout contains
        // main_content.
        if (findViewById(R.id.main_content) != null) {
            fragmentManager = getSupportFragmentManager();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu);

            setSupportActionBar(toolbar);
            // actionBar is a field inherited from DefaultActivity.
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(24);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            navigationView = (NavigationView) findViewById(R.id.navigation);

            if (navigationView != null) {
                setupDrawerContent();
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The dashboard is added, not pushed on the back stack, so with an empty stack
            // onBackPressed can leave the app from it.
            transaction.add(R.id.container, new DashboardFragment(), "Dashboard");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();

            configureStyle();

            // Check the device token to see if it's new
            NotificationUtils.updateDeviceToken(this);

            // Only constructed here; onResume registers them, which keeps registration tied to the
            // foreground lifecycle.
            feedbackReceiver = new FeedbackReceiver(this);
            logoutReceiver = new LogoutReceiver(this);
            networkStateReceiver = new NetworkStateReceiver(this);

            startService(new Intent(this, BroadcastReceiverService.class));
        }

        // Matches the "Dashboard" tag above, so reloadActiveFragment can find the dashboard before
        // any navigation.
        currentActiveModuleClassname = "Dashboard";

        // Check if we are starting first time, and continue
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // The flag is written false before the walkthrough starts, so the walkthrough shows once;
        // getPreferences keeps the flag private to this activity.
        boolean walkthroughEnabled = getResources().getBoolean(R.bool.wants_walkthrough);
        if (walkthroughEnabled && sharedPreferences.getBoolean(getString(R.string.preference_key_first_launch), true)) {
            // Show first launch screen for first time only
            sharedPreferences.edit().putBoolean(getString(R.string.preference_key_first_launch), false).apply();
            startActivity(new Intent(getApplicationContext(), WalkthroughActivity.class));
        }

        // Asynchronous; its onComplete rebuilds the menu and then checks for active surveys.
        getUserInfo();
    }

    /**
     * Finds the fragment under the current tag and reloads its content with HARD_FORCE; the cast
     * requires every tagged fragment to extend DefaultFragment.
     */
    public void reloadActiveFragment() {
        Fragment fragment;

        // Does nothing when no fragment carries the current tag.
        if ((fragment = fragmentManager.findFragmentByTag(currentActiveModuleClassname)) != null) {
            ((DefaultFragment) fragment).forceUpdateContent(ForceLoad.HARD_FORCE);
        }
    }

    private void checkForAccessToken() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String dataString = data.toString();
                // Pattern.quote makes "#", "?" and "=" match literally. split drops trailing empty
                // strings, so a URI that ends right after the marker yields one element and the
                // token stays empty.
                String[] hasAccessToken = dataString.split(Pattern.quote("#access_token="));
                String[] hasAccessTokenWithQuestionMark = dataString.split(Pattern.quote("?access_token="));
                String access_token = "";

                // The fragment form is checked first; text after the marker is taken up to a
                // second occurrence of the same marker, if there is one.
                if (hasAccessToken.length > 1) {
                    access_token = hasAccessToken[1];
                } else if (hasAccessTokenWithQuestionMark.length > 1) {
                    access_token = hasAccessTokenWithQuestionMark[1];
                }
                // Stored whenever the intent has a URI, so a URI without either marker stores the
                // empty string.
                SCFPreferencesLocalStorage.getInstance().storeAccessToken(access_token);
            }
        }
    }

    /**
     * Fetches the external config on every start, not only on the first creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // We want to immediately refresh the external config
        loadConfig();
    }

    /**
     * Stops the file observers so they do not call back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mConfigObserver != null)
            mConfigObserver.stopWatching();

        if (mUserInfoObserver != null)
            mUserInfoObserver.stopWatching();
    }

    /**
     * The receivers are registered again on every resume because onPause unregisters them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Setup to receive UI AlertDialog intents from activities, and to listen to request a
        // logout. Not exported where the platform supports it, so only this app's own broadcasts
        // reach them.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(feedbackReceiver, new IntentFilter(FEEDBACK_INTENT), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(logoutReceiver, new IntentFilter(LOGOUT_INTENT), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(feedbackReceiver, new IntentFilter(FEEDBACK_INTENT));
            registerReceiver(logoutReceiver, new IntentFilter(LOGOUT_INTENT));
        }

        // Setup to listen for network state changes
        registerReceiver(networkStateReceiver, new IntentFilter(NETWORK_STATE_INTENT));

        // Check if an intent with extra information has provided us with data
        if (getIntent() != null) {
            // Handles the launching intent's extras. openFragment and the notification branch both
            // remove their extra, so a later resume does not repeat the navigation.
            handleIntent(getIntent());
        }
        // Start watching for changes on the file system
        if (mConfigObserver != null)
            mConfigObserver.startWatching();

        if (mUserInfoObserver != null)
            mUserInfoObserver.startWatching();

        // Check if language was changed
        checkLocaleChanged();
    }

    /**
     * The flag is cleared before acting, so a locale change is handled once. The time zone check
     * runs again and the screen returns to the dashboard.
     */
    public void checkLocaleChanged() {
        // Check preferences if locale was changed
        if (SCFPreferencesLocalStorage.getInstance().isLocaleChanged()) {
            SCFPreferencesLocalStorage.getInstance().setLocaleChanged(false);
            // Re-check timezone difference
            showTimeZoneDialog();
            displayView(R.string.menu_dashboard);
        }
    }

    // Shows a dialog if the device time zone differs from the configured one
    private void showTimeZoneDialog() {
        // The offsets at the current instant are compared, not the IDs. A device in a different
        // zone with the same current offset gets no dialog, while a one-hour difference gives
        // 3,600,000 versus 0 ms and shows it. TimeZone.getTimeZone falls back to GMT for an
        // unknown ID.
        String configTimeZone = getString(R.string.timezone);
        String currentTimeZone = TimeZone.getDefault().getID();

        long currentTime = System.currentTimeMillis();
        TimeZone configTimeZoneTZ = TimeZone.getTimeZone(configTimeZone);
        long configCurrentTimeMillis = configTimeZoneTZ.getOffset(currentTime);
        TimeZone currentTimeZoneTZ = TimeZone.getTimeZone(currentTimeZone);
        long currentCurrentTimeMillis = currentTimeZoneTZ.getOffset(currentTime);

        if (configCurrentTimeMillis != currentCurrentTimeMillis) {
            String description = String.format(getString(R.string.dialog_timezone_message), currentTimeZone, configTimeZone);
            new SCFDynamicDialog.Builder()
                    .setTitle(getString(R.string.dialog_timezone_title))
                    .setDescription(description)
                    .setPositiveButton(getString(R.string.dialog_ok))
                    .build().show(getFragmentManager(), "dialog");
        }
        // Cleared whether or not the dialog was shown.
        SCFPreferencesLocalStorage.getInstance().setTimeZoneUpdated(false);
    }

    /**
     * Reloads the survey helper from storage. When surveys remain, it rebuilds the menu to add the
     * survey badge, then either starts the next required survey at once with dialog type 0 or
     * offers the next feedback popup. The drawer lock is updated in both cases.
     */
    public void checkSurvey() {
        mSurveyHelper = SCFFileLocalStorage.getInstance().getSurveyHelper();
        // With no remaining surveys, only the drawer lock state is updated.
        if (mSurveyHelper.getRemainingSurveyCount() > 0) {
            reloadMenu();
            // Required surveys take precedence over optional feedback popups.
            if (mSurveyHelper.hasRequiredSurveys()) {
                SCFSurvey survey = mSurveyHelper.getNextRequiredSurvey();
                startSurvey(survey, 0);
            } else {
                showNextPopup();
            }
        }
        // Runs after a required survey has been started, so the drawer is locked closed while that
        // survey is open.
        lockUnlockNavigationDrawer();
    }

    // Locks and unlocks the navigationdrawer
    public void lockUnlockNavigationDrawer() {
        // While required surveys remain, the drawer stays closed and cannot be swiped open;
        // openOrCloseDrawer and onBackPressed also check this.
        if (mSurveyHelper.hasRequiredSurveys()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Undoes the registrations made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is only logged.
        try {
            // Unregister the receiver when moving over the app
            unregisterReceiver(feedbackReceiver);
            unregisterReceiver(logoutReceiver);
            unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "There was an error un-registering the receivers");
        }
    }

    /**
     * A notification tapped while the activity already exists arrives here and is handled at once
     * with the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            handleIntent(intent);
        }
    }

    /**
     * Does nothing without extras. A fragment request takes precedence over a notification type
     * when an intent carries both.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras == null)
            return;

        String openFragment = extras.getString(ACTION_OPEN_FRAGMENT);
        int notificationType = extras.getInt(ACTION_OPEN_NOTIFICATION, -1);

        // openFragment removes the open_fragment extra from the activity's intent itself.
        if (openFragment != null) {
            openFragment(openFragment);
        } else if (notificationType != -1) {
            openNotificationType(extras);
            // Removed after handling so a later resume does not open the notification's view
            // again.
            intent.removeExtra(ACTION_OPEN_NOTIFICATION);
        }
    }

    /**
     * Marks the notification read when it has a real id, then maps its type to a view, opened with
     * HARD_FORCE arguments, and to a title resource used only for the analytics event at the end.
     * Every branch assigns titleResourceId, so its initial value is only a default.
     */
    private void openNotificationType(Bundle extras) {
        int notificationId = extras.getInt(NOTIFICATION_ID, -1);
        int notificationType = extras.getInt(ACTION_OPEN_NOTIFICATION, -1);

        // Does the bundle have a notification_id?
        if (notificationId != -1 && notificationId != 0) {
            // A fire-and-forget server update; navigation below does not wait for it.
            setNotificationAsRead(notificationId);
        }

        Bundle arguments = new Bundle();
        // Makes the target fragment reload its content instead of using cached data.
        arguments.putInt("forced", ForceLoad.HARD_FORCE);
        // Set before any view opens, so feedback popups are suppressed for the rest of this
        // activity's life.
        openedByNotification = true;

        int titleResourceId = R.string.menu_staffmembers;

        // TODO Clean up and move this to a auto register system
        switch (notificationType) {
            case NotificationConstants.DEFAULT:
                titleResourceId = openDefaultViewForNotification(arguments);
                break;
            case NotificationConstants.LECTURER_ABSENCE:
                displayView(R.string.menu_staffmembers, arguments);
                titleResourceId = R.string.menu_staffmembers;
                break;
            case NotificationConstants.ANNOUNCEMENT:
                titleResourceId = openDefaultViewForNotification(arguments);
                break;
            case NotificationConstants.STUDY_RESULT:
                displayView(R.string.menu_results, arguments);
                titleResourceId = R.string.menu_results;
                break;
            case NotificationConstants.TIMETABLE:
                displayView(R.string.menu_timetable, arguments);
                titleResourceId = R.string.menu_timetable;
                break;
            case NotificationConstants.NEWS:
                // The news item id is passed on as content_item_id, with -1 when it is missing; an
                // existing fragment then gets checkArguments through displayView.
                int newsletterId = extras.getInt("content_item_id", -1);
                arguments.putInt("content_item_id", newsletterId);
                displayView(R.string.menu_news, arguments);
                titleResourceId = R.string.menu_news;
                break;
            case NotificationConstants.STUDY_RESULT_ASSIGNMENT:
                // For this type, content_item_id holds a week id, passed to the results view as
                // its "page" argument, with 0 when missing.
                int weekId = extras.getInt("content_item_id", 0);
                arguments.putInt("page", weekId);
                displayView(R.string.menu_results, arguments);
                titleResourceId = R.string.menu_results;
                break;
            case NotificationConstants.BLACKBOARD:
                String title = extras.getString("title", "");
                String description = extras.getString("message", "");
                arguments.putString("action", "display_blackboard_popup");
                arguments.putString("title", title);
                arguments.putString("description", description);

                // Clear the entire backstack
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Then open the dashboard fragment with the given arguments
                DashboardFragment dashboardFragment = new DashboardFragment();
                // The blackboard popup is carried in the arguments of a fresh dashboard fragment,
                // placed after the back stack is cleared so back exits from it.
                dashboardFragment.setArguments(arguments);

                openFragment(dashboardFragment, "dashboardfragment");
                titleResourceId = R.string.menu_dashboard;
                break;
            case NotificationConstants.EVENT_CALENDAR:
                // Open the event calendar with the event id
                int eventId = extras.getInt("content_item_id", -1);
                arguments.putInt("content_item_id", eventId);
                displayView(R.string.menu_event_calendar, arguments);
                titleResourceId = R.string.menu_event_calendar;
                break;
            case NotificationConstants.SURVEY:
                // The survey chooser is opened by class name, so the HARD_FORCE arguments are not
                // passed to it.
                displayView(getString(R.string.config_menu_survey_chooser), getString(R.string.menu_survey));
                titleResourceId = R.string.menu_survey;
                break;
            default:
                titleResourceId = openDefaultViewForNotification(arguments);
                break;
        }

        // statsClient is inherited from DefaultActivity; the title string names the view that was
        // opened.
        statsClient.trackNotificationOpened(notificationId, resources.getString(titleResourceId));
    }

    /**
     * Opens the notification center only if it is configured and its module is visible, otherwise
     * the dashboard. It returns the title resource of the view it opened.
     */
    private int openDefaultViewForNotification(Bundle arguments) {
        int titleResourceId;
        // If the menu contains notification center and its visibility is enabled
        boolean containsNotificationCenter = false;
        // Scans the configured modules in config order and stops at the first visible notification
        // center module.
        SCFModule[] modules = SCFConfigHandler.getInstance().getMenu().getModules();
        for (SCFModule module : modules) {
            if (module.getClassName().equals(getResources().getString(R.string.config_menu_notification_center))
                    && SCFVisibilityUtils.isVisible(module)) {
                containsNotificationCenter = true;
                break;
            }
        }

        // If notification center is enabled open that
        if (containsNotificationCenter) {
            displayView(R.string.menu_notification_center, arguments);
            titleResourceId = R.string.menu_notification_center;
        } else {
            // Otherwise open the dashboard
            displayView(R.string.menu_dashboard, arguments);
            titleResourceId = R.string.menu_dashboard;
        }
        return titleResourceId;
    }

    /**
     * Sends a PUT to the user notifications resource followed by "/" and the id, for example
     * ".../42" for id 42, with the JSON body {"read":true}. Every callback is empty, so neither
     * success nor failure changes the UI.
     */
    private void setNotificationAsRead(int notificationId) {
        SCFExplorerApi explorerApi = SCFExplorerApi.getInstance();
        // Keeps up to date on the notifications and if the user has read the notification or not
        String request = resources.getString(R.string.explorer_resource_user_notifications) + "/" + notificationId;

        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("read", true);

        // Gson serializes the JsonObject to the request body text.
        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(jsonObject));
        explorerApi.putRequest(request, body, new SCFInstitutionResponseHandler() {
            @Override
            public void onSuccess(Object... responseResult) {

            }

            @Override
            public void onFailure(String error, boolean showToast) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Starts the next feedback survey, if there is one
     */
    public void initSurvey(int dType) {
        // Only feedback surveys are fetched here. dType chooses what openFeedback does: 0 opens
        // the survey, 1 postpones it, 2 rejects it.
        if (mSurveyHelper.hasFeedback()) {
            SCFSurvey survey = mSurveyHelper.getNextFeedback();
            startSurvey(survey, dType);
        }
        lockUnlockNavigationDrawer();
    }

    /**
     * Dispatches on the survey's type id: feedback surveys go through the dialog type, plain
     * surveys open SurveyActivity and ignore dType, and other types are ignored.
     */
    private void startSurvey(SCFSurvey feedbackSurvey, int dType) {
        switch (feedbackSurvey.getSurveyTypeId()) {
            case SCFSurveyConstants.SURVEY_FEEDBACK:
                openFeedback(dType, feedbackSurvey);
                break;
            case SCFSurveyConstants.SURVEY_SURVEY:
                openSurvey(feedbackSurvey);
                break;
            default:
                break;
        }

    }

    /**
     * Handles the user's answer to a feedback survey. Each of the two dismissing branches stores a
     * cooldown date, updates the stored survey and then offers the next popup; a value other than
     * 0, 1 or 2 does nothing.
     */
    private void openFeedback(int dialogType, SCFSurvey feedbackSurvey) {
        mSurveyHelper = SCFFileLocalStorage.getInstance().getSurveyHelper();
        Calendar cal;
        switch (dialogType) {
            // Opens the survey in the main container under the "feedbackFragment" tag and pushes
            // it on the back stack, so back returns to the previous view.
            case 0:
                SurveyFragment fragment = new SurveyFragment();
                fragment.setSurvey(feedbackSurvey);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, fragment, "feedbackFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 1:
                // Postpone: the cooldown date is set to now, and a reminder is scheduled below.
                SCFPreferencesLocalStorage.getInstance().storeFeedbackCooldown(feedbackSurvey.getId(), new Date());

                Intent intent = new Intent(this, NotificationService.class);
                // A unique action per call makes each Intent differ under Intent.filterEquals, so
                // this PendingIntent does not match one created by an earlier postpone.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.putExtra("survey_id", feedbackSurvey.getId());
                AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

                // FLAG_ONE_SHOT lets the reminder be sent only once.
                PendingIntent pendingIntent = PendingIntent.getService(this, SCFRequestCodes.NOTIFICATION_SURVEY, intent, PendingIntent.FLAG_ONE_SHOT);

                // The reminder time is now in UTC plus survey_cooldown_duration minutes.
                DateTime date = SCFDateTime.getCurrentUTCTime();
                date = date.plusMinutes(getResources().getInteger(R.integer.survey_cooldown_duration));
                // The alarm is set only if the reminder falls before the survey's end. With a 60
                // minute cooldown at 10:00 and an end at 10:30, no alarm is set.
                if (date.isBefore(SCFDateTime.parseDateTimeInUTC(feedbackSurvey.getEndDate())))
                    alarmManager.set(AlarmManager.RTC, date.getMillis(), pendingIntent);

                feedbackSurvey.skip();
                mSurveyHelper.updateFeedback(feedbackSurvey);
                showNextPopup();
                break;
            case 2:
                // Reject: the cooldown date is set one year ahead of the device's local time.
                cal = new GregorianCalendar();
                cal.add(Calendar.YEAR, 1);

                Date nextYear = cal.getTime();
                SCFPreferencesLocalStorage.getInstance().storeFeedbackCooldown(feedbackSurvey.getId(), nextYear);
                feedbackSurvey.reject();
                mSurveyHelper.updateFeedback(feedbackSurvey);
                showNextPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the survey drawer item once no surveys remain, if that item exists.
     */
    private void checkSurveyMenu() {
        if (mSurveyItem != null && mSurveyHelper.getRemainingSurveyCount() == 0) {
            mSurveyItem.setVisible(false);
        }
    }

    /**
     * Shows the next feedback popup, if there is one, unless a notification opened the screen. The
     * popup receives FEEDBACK_INTENT, the action feedbackReceiver listens for.
     */
    private void showNextPopup() {
        SCFSurvey feedbackSurvey = mSurveyHelper.getNextFeedback();
        // getNextFeedback may return null, meaning no feedback is pending.
        if (feedbackSurvey != null && !openedByNotification) {
            SCFDialogs.getInstance().showFeedbackPopup(this, SCFConfigHandler.getInstance().getPrimaryColor(), feedbackSurvey.getPopupTitle(), feedbackSurvey.getPopupDescription(), FEEDBACK_INTENT);
        }
    }

    /**
     * Required and plain surveys run in their own activity, which gets the survey as the
     * "SCFSurvey" extra.
     */
    private void openSurvey(SCFSurvey survey) {
        Intent intent = new Intent(this, SurveyActivity.class);
        intent.putExtra("SCFSurvey", survey);
        startActivity(intent);
    }

    /**
     * Replaces the container without a back stack entry and without changing
     * currentActiveModuleClassname or the drawer selection.
     */
    private void openFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Opens a fragment named in an intent extra. A value such as SomeFragment resolves to the
     * class of that name in the app's fragments package.
     */
    private void openFragment(String fragmentClass) {
        // The timetable is shown first, so the requested fragment, pushed on the back stack below,
        // returns to the timetable on back.
        displayView(R.string.menu_timetable);
        // SCFClassLoader builds the fragment by class name; a null result means it could not be
        // loaded.
        Fragment fragment = (Fragment) SCFClassLoader.loadFragment("com.velsazo.mijnstucommapp.controller.fragments." + fragmentClass);

        // Only open the fragment if it could be loaded
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.container, fragment, fragmentClass);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        // Remove extra from the intent
        Intent intent = getIntent();

        // Cleared so the next onResume does not open the same fragment again.
        if (intent != null) {
            intent.removeExtra(ACTION_OPEN_FRAGMENT);
        }
    }

    /**
     * Load config file
     */
    private void loadConfig() {
        // Requests the config with SOFT_FORCE after useSync(false); only a successful response
        // triggers a refresh, and failures are ignored.
        SCFTerraApi terraApi = SCFTerraApi.getInstance().useSync(false);
        terraApi.getRequest(R.string.terra_resource_config, ForceLoad.SOFT_FORCE, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String errorMessage, boolean authenticated) {
            }

            // The external config is refreshed only after the request succeeded.
            @Override
            public void onSuccess(Object... responseResult) {
                // Reload the config
                SCFConfigHandler.getInstance().refreshExternalConfig();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Back is handled in order: required surveys, open drawer, dashboard with an empty stack,
     * other views with an empty stack, then the back stack.
     */
    @Override
    public void onBackPressed() {
        if (mSurveyHelper.hasRequiredSurveys()) {
            // With a required survey pending, back closes the whole activity instead of going to
            // another view.
            finish();
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // An open drawer is closed first, so back never both closes the drawer and navigates.
            drawerLayout.closeDrawer(Gravity.START);
        } else if (fragmentManager.getBackStackEntryCount() == 0 && isDashboardActive()) {
            // Only the dashboard, with nothing stacked, falls through to the default behavior that
            // leaves the activity.
            super.onBackPressed();
        } else if (fragmentManager.getBackStackEntryCount() == 0) {
            // Any other view reached without a back stack entry returns to the dashboard.
            displayView(R.string.menu_dashboard);
        } else {
            // Otherwise the latest stacked transaction is undone.
            fragmentManager.popBackStack();
        }
    }

    /**
     * Depends on the checked state of drawer item 0, so it is true only when the dashboard is the
     * first item after sorting and is the checked one.
     */
    public boolean isDashboardActive() {
        return navigationView.getMenu().getItem(0).isChecked();
    }

    public String getCurrentActiveModuleName() {
        return currentActiveModuleClassname;
    }

    /**
     * Shows the menu logo in the drawer header, or hides its holder when the resource flag
     * disables it. It then builds the menu and listens for item taps.
     */
    private void setupDrawerContent() {
        // Drawer
        View header = navigationView.getHeaderView(0);
        ImageView logoView = (ImageView) header.findViewById(R.id.menu_logo);
        LinearLayout logoHolder = (LinearLayout) header.findViewById(R.id.menu_logo_parent);

        if (getResources().getBoolean(R.bool.show_logo_in_navigation_drawer)) {
            logoView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_logo_menu));
        } else {
            logoHolder.setVisibility(View.GONE);
        }

        reloadMenu();

        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Public entry point used after user info arrives and when surveys change the menu.
     */
    public void reloadMenu() {
        setupMenu();
    }

    /**
     * Rebuilds the drawer from the configured modules, sorted by ascending ordering value. Menu
     * and drawerItems are cleared together so positions restart at 0 and stay aligned.
     */
    private void setupMenu() {
        if (navigationView == null) {
            return;
        }

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        // Sorting a new ArrayList copy leaves the config's own array in its original order;
        // displayView indexes that array directly.
        ArrayList<SCFModule> modules = new ArrayList<>(Arrays.asList(configHandler.getMenu().getModules()));
        // Modules with equal ordering keep their config order, because Collections.sort is stable.
        Collections.sort(modules, new Comparator<SCFModule>() {
            @Override
            public int compare(SCFModule t0, SCFModule t1) {
                return Integer.valueOf(t0.getOrdering()).compareTo(t1.getOrdering());
            }
        });

        // Clear all menu items
        Menu inflatedMenu = navigationView.getMenu();
        // Clearing here means each rebuild starts from an empty menu.
        inflatedMenu.clear();
        drawerItems.clear();
        addMenuItems(inflatedMenu, modules);

        // Group 1 is Menu.FIRST, the group of the regular module items; making it exclusive keeps
        // at most one of them checked.
        inflatedMenu.setGroupCheckable(1, true, true);

        try {
            // Checks the previously active position again; if the menu now has fewer items, the
            // index is out of range and nothing is checked.
            inflatedMenu.getItem(mCurrentActiveDrawerItem).setChecked(true);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Adds a drawer item for each module that has a matching string resource and is visible. The
     * item id is that string's resource id, so displayView(item.getItemId()) can find the module
     * again. The survey chooser item is appended last when surveys remain.
     */
    private void addMenuItems(Menu menu, ArrayList<SCFModule> modules) {
        for (SCFModule module : modules) {
            HashMap<String, SCFAttribute> moduleAttributes = module.getAttributes();
            String menuText;
            // SCFUtils.getId returns 0 when no string resource matches the module name, and such a
            // module is skipped.
            int menuTitle = SCFUtils.getId(module.getName(), R.string.class);
            if (menuTitle != 0) {
                // Try to find a matching title
                menuText = getString(menuTitle);
            } else {
                // No matching title, the module is skipped
                menuText = null;
            }

            // Check the attributes
            if (menuText != null) {
                // A module with a title attribute uses its title_<language> value instead of the
                // resource string.
                if (moduleAttributes != null &&
                        moduleAttributes.size() > 0 &&
                        moduleAttributes.containsKey(SCFAttributeConstants.KEY_TITLE)) {
                    // We want the title_xx where xx is language
                    // TODO Prefs.getLanguage instead of this fragmented solution
                    String localeTitle = SCFAttributeUtils.getValueWithVisibilityCheck(module, "title_" + SCFUtils.getLanguage());
                    // The localized value replaces the resource title outright.
                    menuText = localeTitle;
                }

                // Now, let's visibility check this whole thing
                if (SCFVisibilityUtils.isVisible(module)) {
                    // TODO Fix the management of the positions of the menu items
                    drawerItems.add(module.getClassName());

                    int itemId;

                    // Settings goes into the CATEGORY_SECONDARY group, outside the exclusive
                    // checkable group, because it opens an activity instead of a fragment.
                    if (menuTitle != R.string.menu_settings) {
                        // The order passed to menu.add equals the current item count, so items
                        // appear in the order they are added.
                        itemId = menu.size();
                        // The first argument of menu.add is the group id, here Menu.FIRST, which
                        // setupMenu makes exclusively checkable.
                        MenuItem item = menu.add(Menu.FIRST, menuTitle, itemId, menuText);
                        // Find drawable for the menu item's icon
                        int geticon = SCFUtils.getId(module.getIcon(), R.drawable.class);
                        item.setIcon(geticon);

                        // TODO Divide the menu items by section?
                    } else {
                        itemId = menu.size();
                        // The icon resource is looked up by name the same way as for regular
                        // items.
                        MenuItem item = menu.add(Menu.CATEGORY_SECONDARY, menuTitle, itemId, menuText);
                        item.setIcon(SCFUtils.getId(module.getIcon(), R.drawable.class));
                    }
                }
            }
        }
        // The survey item's id is the survey chooser string resource, and its badge shows the
        // remaining survey count. It is not added to drawerItems.
        if (mSurveyHelper.getRemainingSurveyCount() > 0) {
            mSurveyItem = menu.add(Menu.CATEGORY_SECONDARY, R.string.config_menu_survey_chooser, menu.size(), R.string.menu_survey).setIcon(R.drawable.ic_survey);
            mSurveyItem.setActionView(R.layout.menu_item_badge);
            TextView counterView = (TextView) mSurveyItem.getActionView();
            counterView.setText(String.valueOf(mSurveyHelper.getRemainingSurveyCount()));
        } else if (mSurveyItem != null) {
            // Used when surveys ran out since the item was created.
            menu.removeItem(mSurveyItem.getItemId());
        }
    }
    /**
     * The options menu is hidden when hideMenuItems is true and shown otherwise, on every
     * invalidation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        hideMenuItems(menu, !hideMenuItems);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the same visibility on each item of the options menu.
     */
    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    // Opens or closes the navigationdrawer
    @Override
    public void openOrCloseDrawer() {
        // Toggling is ignored while a required survey is pending, matching the locked drawer.
        if (mSurveyHelper != null && mSurveyHelper.hasRequiredSurveys()) {
            return;
        }
        // Toggles the drawer state, and the keyboard is hidden in both cases.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        SCFUtils.hideKeyboard(this);
    }

    /**
     * Navigation from the drawer or code without extra arguments uses DONT_FORCE, so the fragment
     * may show cached data.
     */
    public void displayView(int itemId) {
        Bundle arguments = new Bundle();
        arguments.putInt("forced", ForceLoad.DONT_FORCE);
        displayView(itemId, arguments);
    }
    /**
     * Shows the module whose name resolves to itemId. An existing fragment with that tag is
     * reused, or else one is loaded by class name. The back stack is kept shallow and the choice
     * is tracked for analytics.
     */
    public void displayView(int itemId, Bundle arguments) {

        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        // Frames
        // Which frame fragment to replace?
        // Use container to set the fragment in runtime.
        // Fragment id is R.id.container, see layout: activity_main_default.xml

        // Handle exception URL's
        checkForException(itemId);

        // checkForException has already run, so the mail and web items start their external
        // activity and then continue through the normal view switch.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        SCFModule[] modules = configHandler.getMenu().getModules();
        String moduleName = "";
        int title = 0;
        // Searches the unsorted config array; if no module matches, title stays 0 and the first
        // configured module is shown.
        for (int i = 0; i < modules.length; i++) {
            if (SCFUtils.getId(modules[i].getName(), R.string.class) == itemId) {
                title = i;
                moduleName = modules[i].getName();
                break;
            }
        }


        // The module's class name is both the fragment class and its tag.
        String classname = configHandler.getMenu().getModules()[title].getClassName();
        // A fragment still held by the manager under this tag is reused instead of being created
        // again.
        Fragment fragment = fragmentManager.findFragmentByTag(classname);

        // Track the button that was pressed
        trackButtonPress(moduleName, classname);

        // Remove the last fragment from the stack
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // Trims the stack when more than one entry is present. popBackStack is asynchronous,
            // so the count read next still includes the popped entry.
            fragmentManager.popBackStack();
        }

        // Add the change we are going to do
        if (fragmentManager.getBackStackEntryCount() != 0) {
            // No back stack entry is added when the stack is empty, so switching from a root view
            // does not grow the stack; back then goes to the dashboard through onBackPressed.
            transaction.addToBackStack(null);
        }

        // Only fragments not found by tag are created by reflection.
        if (fragment == null) {
            Log.v("DisplayView", "Could not find fragment by tag " + classname);
            // The class is looked up in the app's fragments package; a null result leaves the
            // container unchanged.
            fragment = (Fragment) SCFClassLoader.loadFragment("com.velsazo.mijnstucommapp.controller.fragments." + classname);
            // Check if it didn't fail
            if (fragment != null && !(fragment instanceof DashboardFragment)) {
                // A newly loaded fragment other than the dashboard receives the arguments here.
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Set arguments to fragment
                if (arguments != null) {
                    // Clearing the local reference keeps the block below from applying the same
                    // arguments a second time.
                    fragment.setArguments(arguments);
                    // The dashboard branch keeps its arguments, but a new fragment has no
                    // arguments bundle, so the block below skips it.
                    arguments = null;
                }


            } else {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
        }


        if (fragment != null) {
            // A reused fragment gets new arguments only if it already has a bundle; that bundle's
            // contents are replaced.
            if (fragment.getArguments() != null && arguments != null) {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(arguments);

                // A content item id asks the reused fragment to react to its new arguments at
                // once, for example to open that item.
                if (arguments.getInt("content_item_id", -1) != -1) {
                    ((DefaultFragment) fragment).checkArguments();
                }
            }
            // Tagged with its class name so later calls and reloadActiveFragment can find it.
            transaction.replace(R.id.container, fragment, classname);
            currentActiveModuleClassname = classname;
        }

        // Committed even when no fragment was found, in which case only the back stack changes
        // above take effect.
        transaction.commit();
    }

    /**
     * Some drawer items start an external activity instead of showing in-app content: the mail
     * item opens a mail composer, and the website and web mail items open a browser.
     */
    private void checkForException(int itemId) {
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();
        // TODO Redo this bit with case statements
        // TODO method for ensuring http
        if (itemId == R.string.menu_mailto) {

            // The mail settings come from the menu_mailto module inside the "menu" module.
            SCFModule menuItem = configHandler.getModule("menu").getModule("menu_mailto");

            // TODO Prefs.getLanguage
            String lang = String.format("_%s", Locale.getDefault().getLanguage());

            // Attribute keys end with the device language, for example "_nl" gives
            // "email_address_nl".
            String emailAddress = SCFAttributeUtils.getValueWithVisibilityCheck(menuItem, "email_address" + lang);
            String emailSubject = SCFAttributeUtils.getValueWithVisibilityCheck(menuItem, "email_subject" + lang);
            String emailText = SCFAttributeUtils.getValueWithVisibilityCheck(menuItem, "email_text" + lang);

            // An empty localized body makes all three values fall back to the English attributes.
            if (emailText.isEmpty()) {
                emailAddress = SCFAttributeUtils.getValueWithVisibilityCheck(menuItem, "email_address_en");
                emailSubject = SCFAttributeUtils.getValueWithVisibilityCheck(menuItem, "email_subject_en");
                emailText = SCFAttributeUtils.getValueWithVisibilityCheck(menuItem, "email_text_en");
            }

            // A mailto URI carries the address; subject and body travel as standard extras.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", emailAddress, null));

            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            intent.putExtra(Intent.EXTRA_TEXT, emailText);
            startActivity(intent);
        } else {
            switch (itemId) {
                case R.string.menu_website:
                    // The website URL attribute is chosen by the app's language, through
                    // SCFUtils.getLanguage instead of the device locale.
                    String lang = String.format("_%s", SCFUtils.getLanguage());
                    openWebUrl(SCFAttributeUtils.getValueWithVisibilityCheck(configHandler.getModule("menu").getModule("menu_website"), "url" + lang));
                    break;
                case R.string.menu_web_mail:

                    // The web mail URL comes from the general settings, not from a menu module.
                    openWebUrl(configHandler.getSettings().getUrlWebMail());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a browser only for a non-empty URL that URLUtil.isValidUrl accepts; a value without a
     * recognized scheme is ignored.
     */
    private void openWebUrl(String url) {
        if (url != null && !url.isEmpty()) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            // Invalid URLs are dropped without any message to the user.
            if (URLUtil.isValidUrl(url)) {
                startActivity(webIntent);
            }
        }
    }

    /**
     * Opens a fragment by class name and always pushes it on the back stack; this path is used by
     * the survey chooser. Nothing happens if the class cannot be loaded.
     */
    @Override
    public void displayView(String classname, String setTitle) {
        // A fragment already held under this tag is reused instead of being created again.
        Fragment currentFragment = fragmentManager.findFragmentByTag(classname);

        if (currentFragment == null) {
            currentFragment = (Fragment) SCFClassLoader.loadFragment("com.velsazo.mijnstucommapp.controller.fragments." + classname);
        }

        // Tracking and the active name are updated only when a fragment was shown.
        if (currentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            transaction.replace(R.id.container, currentFragment, classname);
            // Back returns to the previous view.
            transaction.addToBackStack(null);
            transaction.commit();
            trackButtonPress(setTitle, classname);

            currentActiveModuleClassname = classname;
        }
    }

    /**
     * Records a button press with the class name adjusted by checkForSpecialOccasion. Menu titles
     * are filed under "Menu" and others under the current module. Callers run this before updating
     * currentActiveModuleClassname, so it names the module the user came from.
     */
    private void trackButtonPress(String title, String classname) {
        // The adjusted name only affects the analytics event, not navigation.
        classname = SCFAnalyticsUtils.checkForSpecialOccasion(classname);
        // The title decides the category of the event.
        if (SCFAnalyticsUtils.checkIfMenu(title)) {
            statsClient.trackButtonPressed("Menu", classname);
        } else {
            statsClient.trackButtonPressed(getCurrentActiveModuleName(), classname);
        }
    }

    /**
     * Returns the drawer position of a module class name, or 0 when it is absent or the list is
     * missing; for duplicates the first index wins. An unknown name therefore maps to the first
     * drawer item.
     */
    @Override
    public int getMenuPositionByName(String hashName) {
        if (drawerItems != null) {
            for (String item : drawerItems) {
                if (item.equals(hashName)) {
                    Log.v("Get Menu", "Found it! " + drawerItems.indexOf(item));
                    return drawerItems.indexOf(item);
                }
            }
            // Not found falls back to position 0.
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Checks the drawer item at this position and records it for setupMenu to restore after a
     * rebuild.
     */
    @Override
    public void setDrawerItemEnabled(int position) {
        // Positions at or past the end of the menu are ignored, leaving the stored position
        // unchanged.
        if (navigationView.getMenu() == null || position >= navigationView.getMenu().size()) {
            return;
        }
        // Stored before checking, so the next menu rebuild checks the same item again.
        mCurrentActiveDrawerItem = position;
        navigationView.getMenu().getItem(position).setChecked(true);
    }

    /**
     * Sends a DELETE to the logout resource; every callback is empty, so the result does not
     * affect the UI.
     */
    public void logoutRequest() {
        SCFExplorerApi explorerApi = SCFExplorerApi.getInstance();
        String request = getString(R.string.explorer_resource_logout);

        // No body is sent with the request.
        explorerApi.deleteRequest(request, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onSuccess(Object... responseResult) {

            }

            @Override
            public void onFailure(String error, boolean showToast) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Closes the drawer, then routes the tap: settings opens its own activity, the survey item
     * opens the survey chooser, and other items switch the view. Returning true marks the tapped
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closing first means the drawer is shut whichever branch runs.
        drawerLayout.closeDrawers();
        // Settings is the only drawer item that starts a separate activity.
        if (item.getItemId() == R.string.menu_settings) {
            statsClient.trackButtonPressed("Menu", "Settings");
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (item.getTitle().equals(resources.getString(R.string.menu_survey))) {
            // The survey item is matched by its title text, not by its id.
            displayView(getString(R.string.config_menu_survey_chooser), getString(R.string.menu_survey));
        } else {
            // Tapping the item that is already checked does not reload its view.
            if (!item.isChecked())
                displayView(item.getItemId());
        }
        return true;
    }

    /**
     * Only when the "student" visibility applies, fetches the surveys without forcing a reload and
     * then runs checkSurvey.
     */
    private void checkSurveyActive() {
        // Users without this visibility never reach checkSurvey through this path.
        if (SCFVisibilityUtils.isVisible("student")) {
            HashMap<String, String> params = new HashMap<>();
            SCFTerraApi terraApi = SCFTerraApi.getInstance();
            // The params map is empty.
            terraApi.getRequest(R.string.terra_resource_surveys, ForceLoad.DONT_FORCE, params, new SCFInstitutionResponseHandler() {
                @Override
                public void onSuccess(Object... responseResult) {

                }

                @Override
                public void onFailure(String error, boolean showToast) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete() {
                    // Runs from onComplete, not onSuccess, and checkSurvey reads the survey helper
                    // from storage instead of from the response.
                    checkSurvey();
                }
            });
        }
    }

    /**
     * Fetches user info without forcing a reload and stores visibility, student number and
     * username. Its onComplete rebuilds the menu and then checks for surveys, which connects
     * startup to the drawer and survey flow.
     */
    private void getUserInfo() {
        SCFExplorerApi explorerApi = SCFExplorerApi.getInstance();
        String request = getString(R.string.explorer_resource_user_info);
        HashMap<String, String> params = new HashMap<>();

        explorerApi.getRequest(request, ForceLoad.DONT_FORCE, params, new SCFInstitutionResponseHandler() {
            @Override
            public void onSuccess(Object... responseResult) {
                // A null result stores nothing, but onComplete still rebuilds the menu and checks
                // surveys.
                if (responseResult == null) return;

                // Only a first result of type SCFUserInfo is stored; anything else is ignored.
                if (responseResult[0] instanceof SCFUserInfo) {
                    SCFUserInfo info = (SCFUserInfo) responseResult[0];

                    SCFPreferencesLocalStorage.getInstance().storeCurrentVisibility(info.getCurrentVisibility());
                    SCFPreferencesLocalStorage.getInstance().storeStudentNumber(info.getStudentNumber());
                    SCFPreferencesLocalStorage.getInstance().storeUsername(info.getUsername());
                }
            }

            @Override
            public void onFailure(String error, boolean showToast) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                // The menu is rebuilt after the user info is stored, then the survey check starts.
                reloadMenu();
                checkSurveyActive();
            }
        });
    }
}
