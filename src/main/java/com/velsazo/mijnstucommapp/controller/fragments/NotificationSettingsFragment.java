/*
 * Builds the notification settings screen in code from the app config's notifications section. A
 * submodule named "manage notifications" starts a server fetch, and the response becomes one
 * switch per setting in a category shown first. A submodule that carries a local timetable module
 * adds a second category with a timetable sync switch and an interval list. Toggling a server
 * setting sends a PUT with the new enabled state, while the timetable switch schedules or cancels
 * a repeating broadcast to TimetableSyncReceiver. The fetch starts in onCreate, before
 * onCreateView creates the ViewHolder, so onComplete and onFailure check the ViewHolder for null
 * before touching the progress bar.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.notifications.SCFNotificationSetting;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFRequestCodes;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.UI.NotificationsListPreference;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.receivers.TimetableSyncReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.RequestBody;

public class NotificationSettingsFragment extends PreferenceFragment {

    /**
     * Used both when scheduling the sync and when looking the alarm up to cancel it. The request
     * code and intent target must match in both places for the cancel to find the scheduled
     * PendingIntent.
     */
    private static final int TIMETABLE_SYNC_RECEIVER_REQUEST_CODE = SCFRequestCodes.SYNC_TIMETABLE;

    private ViewHolder mViewHolder;
    /**
     * Resource path of the last settings fetch. It doubles as the tag that onDestroy uses to
     * cancel that request.
     */
    private String mResource;
    /**
     * Set by onSuccess to the server list, or by onFailure to an empty list. onComplete builds the
     * switches from it, and a null or empty list takes the placeholder branch.
     */
    private ArrayList<SCFNotificationSetting> notificationSettings;
    private NotificationManagerCompat mNotificationManagerCompat;

    /**
     * Installed once at the end of onCreate. Categories that the fetch callback adds later land on
     * this already-installed screen.
     */
    private PreferenceScreen preferenceScreen;

    /**
     * Stays true unless a local timetable category was added. The fetch callback changes the
     * placeholder's visibility only while this is true, so the placeholder is left alone when
     * local timetable settings are on screen.
     */
    private boolean needToShowPlaceholder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNotificationManagerCompat = NotificationManagerCompat.from(getActivity());

        preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        needToShowPlaceholder = true;

        /** Notifications Module **/
        SCFModule notificationsModule = SCFFileLocalStorage.getInstance().getConfig().getSettingsModule().getModule("module_settings_section_notifications");
        // Without a notifications section in the config, an empty screen is installed.
        if (notificationsModule != null) {
            SCFModule[] scfModules = notificationsModule.getModules();
            if (scfModules != null) {
                for (SCFModule module : scfModules) {

                    /** Notification Settings retrieved from API **/
                    if (module.getName().equals("module_settings_manage_notifications")) {
                        // Only starts the request; the server settings category appears later,
                        // when onComplete runs.
                        retrieveNotificationSettings(getActivity());
                    }

                    /** Timetable Notification Settings **/
                    if (module.getModule("module_settings_manage_notifications_timetable_local") != null) {
                        // Tested for every submodule independently of the name check above, so one
                        // submodule can trigger both branches. Each matching submodule calls
                        // configureLocalNotificationsLayout again.
                        configureLocalNotificationsLayout();
                        needToShowPlaceholder = false;
                    }

                }
            }
        }

        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_notifications_layout, container, false);
        mViewHolder = new ViewHolder(view);
        // When the system blocks notifications for the app, the banner is shown and the loading
        // indicator is hidden.
        if (!mNotificationManagerCompat.areNotificationsEnabled()) {
            mViewHolder.rlNotificationsDisabled.setVisibility(View.VISIBLE);
            mViewHolder.progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume because the system notification setting can change outside the
        // app, for example after following the banner's steps. The banner has to track that state
        // in both directions.
        if (!mNotificationManagerCompat.areNotificationsEnabled()) {
            mViewHolder.rlNotificationsDisabled.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.rlNotificationsDisabled.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a category with order 1, so it sits after the server-fed one at order 0. It holds the
     * timetable switch and the sync interval list, both persisted in the default SharedPreferences
     * under string-resource keys.
     */
    private void configureLocalNotificationsLayout() {
        final PreferenceCategory localNotificationsCategory = new PreferenceCategory(getActivity());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String string = getString(R.string.settings_notifications_local_category_title);
        // Colours the entire title, from index 0 to its length, with the platform tab indicator
        // text colour and no span flags.
        Spannable spanString = new SpannableString(string);
        spanString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text)),
                0,
                string.length(),
                0);
        localNotificationsCategory.setTitle(spanString);

        localNotificationsCategory.setOrder(1);

        preferenceScreen.addPreference(localNotificationsCategory);

        final SwitchPreference timetableNotificationsPreference = new SwitchPreference(getActivity());
        timetableNotificationsPreference.setTitle(R.string.settings_notifications_timetable_title);
        timetableNotificationsPreference.setSummary(R.string.settings_notifications_timetable_summary);
        // Key under which the switch's state is stored. It is read back below to decide whether
        // the interval list starts enabled, and it defaults to false until the user toggles it.
        timetableNotificationsPreference.setKey(getResources().getString(R.string.preference_key_notifications_timetable));
        timetableNotificationsPreference.setDefaultValue(false);

        final NotificationsListPreference listPref = new NotificationsListPreference(getActivity());

        // Finds the position of the stored interval among the list's values. When nothing is
        // stored, it falls back to the third entry of the values array, and the position picks the
        // matching display entry for the summary.
        int index = listPref.findIndexOfValue(prefs.getString(
                getResources().getString(R.string.preference_key_notifications_timetable_interval),
                getResources().getStringArray(R.array.notifications_timetable_values)[2]));

        String summary = "" + listPref.getEntries()[index];
        listPref.setSummary(summary);

        // Runs before the new value is saved; returning true lets the switch persist it.
        timetableNotificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean timetableNotificationsEnabled = (boolean) newValue;

                if (timetableNotificationsEnabled) {
                    // User has enabled the timetable notifications
                    listPref.setEnabled(true);

                    AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                    Intent intent = new Intent(getActivity(), TimetableSyncReceiver.class);
                    // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this request code
                    // and receiver. Scheduling with an equal PendingIntent replaces the earlier
                    // alarm instead of adding a second one.
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), TIMETABLE_SYNC_RECEIVER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Run the sync every 12 hours, starting now
                    long interval = AlarmManager.INTERVAL_HALF_DAY;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    // RTC alarms are not delivered while the device sleeps; they fire on the next
                    // wake. Inexact repeating lets the system shift and batch deliveries.
                    alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), interval, alarmIntent);
                } else {
                // User has disabled the timetable notifications
                    listPref.setEnabled(false);

                    AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(getActivity(), TimetableSyncReceiver.class);
                    // FLAG_NO_CREATE returns the existing PendingIntent or null, so nothing is
                    // created just to be cancelled. A null result means no alarm is scheduled.
                    PendingIntent sender = PendingIntent.getBroadcast(getActivity(), TIMETABLE_SYNC_RECEIVER_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
                    if (sender != null) {
                        alarmMgr.cancel(sender);
                        // Cancelling the PendingIntent as well as the alarm makes later
                        // FLAG_NO_CREATE lookups return null.
                        sender.cancel();
                    }
                }

                return true;
            }
        });

        localNotificationsCategory.addPreference(timetableNotificationsPreference);

        boolean timetableNotificationsEnabled = prefs.getBoolean(
                getResources().getString(R.string.preference_key_notifications_timetable),
                false);

        // Sets the interval list's enabled state from the stored switch value for the first
        // display; after that, the change listener keeps the two in step.
        listPref.setEnabled(timetableNotificationsEnabled);
        localNotificationsCategory.addPreference(listPref);

        preferenceScreen.addPreference(localNotificationsCategory);
    }

    /**
     * Chooses the endpoint, then requests the server's notification settings. onSuccess or
     * onFailure stores a list in notificationSettings, and onComplete turns that list into
     * switches. The activity passed in is the one used for the failure toast.
     */
    public void retrieveNotificationSettings(final Activity activity) {

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("language", SCFUtils.getLanguage());

        int deviceId = SCFPreferencesLocalStorage.getInstance().getDeviceId();

        final int wantsNewNotificationSettingsResId = SCFUtils.getId("wants_new_notification_settings", R.bool.class);

        // Uses the v1 resource when the device id is negative, or when an optional boolean
        // resource wants_new_notification_settings exists (non-zero id) and is true. Otherwise the
        // device id is formatted into the resource, e.g. device id 42 with the flag absent gives
        // the device-specific path for 42. changeNotificationSetting repeats this test, so reads
        // and writes pick matching endpoints.
        if (deviceId < 0 || (wantsNewNotificationSettingsResId != 0 && getResources().getBoolean(wantsNewNotificationSettingsResId))) {
            mResource = getString(R.string.explorer_resource_notifications_v1);
        } else {
            mResource = String.format(getString(R.string.explorer_resource_notifications)
                    , deviceId);
        }

        SCFExplorerApi.getInstance().getRequest(
                mResource,
                ForceLoad.HARD_FORCE,
                false /* ignoreTimeToLiveCheck */,
                parameters,
                new SCFInstitutionResponseHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        // Any NullPointerException thrown while building, such as from a
                        // ViewHolder that does not exist yet, is caught and dropped. The progress
                        // bar is still hidden afterwards when possible.
                        try {
                            // Builds from whatever list is stored when this runs. A null list,
                            // meaning neither onSuccess nor onFailure has stored one, takes the
                            // placeholder branch just like an empty one.
                            if (notificationSettings != null && !notificationSettings.isEmpty()) {

                                final PreferenceCategory timetableNotificationsCategory = new PreferenceCategory(getActivity());

                                String string = getString(R.string.settings_notifications_timetable_category_title);
                                Spannable spanString = new SpannableString(getString(R.string.settings_notifications_timetable_category_title));
                                // This plain title is replaced by the coloured span further down.
                                timetableNotificationsCategory.setTitle(R.string.settings_notifications_timetable_category_title);

                                spanString.setSpan(
                                        new ForegroundColorSpan(ContextCompat.getColor(getActivity(), android.R.color.tab_indicator_text)),
                                        0,
                                        string.length(),
                                        0);

                                timetableNotificationsCategory.setTitle(spanString);

                                timetableNotificationsCategory.setOrder(0); // Show this category first on the settings screen
                                preferenceScreen.addPreference(timetableNotificationsCategory);

                                for (final SCFNotificationSetting notificationSetting : notificationSettings) {

                                    final SwitchPreference preference = new SwitchPreference(getActivity());
                                    // Initial state comes from the server. The key is the
                                    // setting's name, so two settings with the same name share one
                                    // stored preference.
                                    preference.setChecked(notificationSetting.isEnabled());
                                    preference.setTitle(notificationSetting.getName());
                                    preference.setEnabled(true);
                                    preference.setKey(notificationSetting.getName());

                                    preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                        @Override
                                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                                            boolean enabled = (boolean) newValue;

                                            // Returns true immediately, so the switch flips
                                            // without waiting for the server. The PUT's handlers
                                            // are all empty, so the switch shows the new state
                                            // whatever the request's outcome.
                                            changeNotificationSetting(enabled, notificationSetting.getId(), notificationSetting.getTypeId());

                                            return true;
                                        }
                                    });

                                    timetableNotificationsCategory.addPreference(preference);
                                }

                                // Runs only when no local category exists; otherwise the
                                // placeholder keeps the visibility the layout gave it.
                                if (needToShowPlaceholder) {
                                    mViewHolder.placeHolderText.setVisibility(View.GONE);
                                }

                            } else {
                                if (needToShowPlaceholder) {
                                    mViewHolder.placeHolderText.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (NullPointerException e) {
                        }

                        if (mViewHolder != null) {
                            mViewHolder.progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSuccess(Object... data) {
                        mViewHolder.progressBar.setVisibility(View.GONE);
                        // Keeps the list for onComplete. data[0] is cast without a check to a list
                        // of settings.
                        notificationSettings = (ArrayList<SCFNotificationSetting>) data[0];
                    }

                    @Override
                    public void onFailure(final String error, boolean connectionError) {
                        if (mViewHolder != null) {
                            mViewHolder.progressBar.setVisibility(View.GONE);
                        }

                        // An empty list sends onComplete down the placeholder branch.
                        notificationSettings = new ArrayList<>();

                        // runOnUiThread shows the toast directly when already on the UI thread and
                        // posts it otherwise.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any request still tagged with the resource of the last fetch.
        SCFExplorerApi.getInstance().cancelRequestWithTag(mResource);
    }

    /**
     * Sends {"enabled": true} or {"enabled": false} as a JSON PUT. On the v1 resource only the
     * type id is formatted in; otherwise the device id and then the setting id are, e.g. device 42
     * and setting 7 fill the two placeholders in that order.
     */
    public void changeNotificationSetting(final boolean enable, int notificationSettingId, int notificationTypeId) {
        Gson gson = new Gson();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("enabled", enable);

        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(jsonObject));

        /**
         * Use the resource matching the API version:
         * explorer_resource_notifications_put_v1 with the notification type id,
         * OR
         * explorer_resource_notifications_put with the device id and the notification setting id
         */
        String resource;
        int deviceId = SCFPreferencesLocalStorage.getInstance().getDeviceId();

        final int wantsNewNotificationSettingsResId = SCFUtils.getId("wants_new_notification_settings", R.bool.class);

        if (deviceId < 0 || (wantsNewNotificationSettingsResId != 0 && getResources().getBoolean(wantsNewNotificationSettingsResId))) {
            resource = String.format(getString(R.string.explorer_resource_notifications_put_v1)
                    , notificationTypeId);
        } else {
            resource = String.format(getString(R.string.explorer_resource_notifications_put)
                    , deviceId
                    , notificationSettingId);
        }

        // All four handler methods are empty, so success and failure alike leave the screen
        // unchanged.
        SCFExplorerApi.getInstance().putRequest(
                resource,
                body,
                new SCFInstitutionResponseHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSuccess(Object... data) {

                    }

                    @Override
                    public void onFailure(String error, boolean connectionError) {

                    }
                });
    }

    /**
     * Holds the views of the inflated layout and fills the fixed parts of the
     * notifications-disabled banner. It only exists from onCreateView onward.
     */
    private class ViewHolder {

        TextView tvAppTitle;
        ImageView ivAppIcon;
        RelativeLayout rlNotificationsDisabled;
        ImageView ivAppsIcon;
        // Help text shown when there are no notification settings to show
        TextView placeHolderText;
        ProgressBar progressBar;

        private ViewHolder(View view) {
            tvAppTitle = view.findViewById(R.id.tv_app_name);
            ivAppIcon = view.findViewById(R.id.iv_app_icon);
            rlNotificationsDisabled = view.findViewById(R.id.rl_notifications_disabled);
            ivAppsIcon = view.findViewById(R.id.iv_apps_icon);
            placeHolderText = view.findViewById(R.id.placeholder_text);

            // Inserts the app's name into the banner's step text.
            tvAppTitle.setText(String.format(getString(R.string.settings_notifications_not_enabled_step3), getString(R.string.app_name)));
            ivAppIcon.setImageResource(R.drawable.ic_launcher);

            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_apps));
            // Tints the wrapped apps icon with the configured primary colour.
            DrawableCompat.setTint(drawable, SCFConfigHandler.getInstance().getPrimaryColor());
            ivAppsIcon.setImageDrawable(drawable);
            progressBar = view.findViewById(R.id.pb_notifications_settings_fragment);
            // Only the text is set here; the fetch callback controls the placeholder's visibility.
            placeHolderText.setText(R.string.placeholder_no_internet_no_data);
        }
    }
}
