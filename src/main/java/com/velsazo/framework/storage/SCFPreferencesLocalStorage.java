package com.velsazo.framework.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Singleton over the app's default SharedPreferences. Every method shares one Editor, so a change
 * staged by one method is written by the next commit or apply from any method. Some writers use
 * commit, which writes synchronously; others use apply, which writes in the background.
 */
public class SCFPreferencesLocalStorage {

    /**** CONSTANT ****/
    public static final String SHARED_PREFERENCES_ACCESS_TOKEN = "access_token";
    public static final String SHARED_PREFERENCES_STUDENT_NUMBER = "student_number";
    public static final String SHARED_PREFERENCES_DEVICE_ID = "device_id";
    public static final String SHARED_PREFERENCES_TIMETABLE_FORCE_REFRESH = "timetable_force_refresh";
    public static final String SHARED_PREFERENCES_SUBSCRIPTIONS_FORCE_REFRESH = "subscriptions_force_refresh";
    public static final String SHARED_PREFERENCES_CURRENT_VISIBILITY = "current_visibility";
    public static final String SHARED_PREFERENCES_IS_PARENT = "is_parent";
    public static final String SHARED_PREFERENCES_STUDY = "study";
    public static final String SHARED_PREFERENCES_USERNAME = "username";
    public static final String SHARED_PREFERENCES_DOMAIN = "domain";
    public static final String SHARED_PREFERENCES_MESSAGE_REQUEST_DATE_LOGIN = "login_message_request_date";
    public static final String SHARED_PREFERENCES_MESSAGE_REQUEST_DATE_GLOBAL = "global_message_request_date";
    public static final String SHARED_PREFERENCES_REGISTERED_EVENT_CALENDAR = "registered_event_calendar_";
    public static final String SHARED_PREFERENCES_IS_FIRST_RUN = "is_first_run";
    public static final String SHARED_PREFERENCES_LOCALE_UPDATED = "is_locale_changed";
    public static final String SHARED_PREFERENCES_TIMEZONE_UPDATED = "is_timezone_changed";
    public static final String SHARED_PREFERENCES_FEEDBACK_COOLDOWN = "feedback_cooldown";
    public static final String SHARED_PREFERENCES_ENVIRONMENT = "environment";
    public static final String SHARED_PREFERENCES_APP_USED_ONCE = "app_used_once";
    private static final String CACHE_PREFIX = "cache_";
    public static final String SHARED_PREFERENCES_MESSAGES = "message";
    public static final String SHARED_PREFERENCES_HAS_SHOW_FORCED_UPDATE_DIALOG = "has_show_forced_update_dialog_for_version_";

    private static SCFPreferencesLocalStorage instance;
    protected Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * The editor is created once here and reused by every method for the lifetime of the instance.
     */
    protected SCFPreferencesLocalStorage(Context context) {
        this.context = context;

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.sharedPreferencesEditor = this.sharedPreferences.edit();
    }

    /**
     * Only the first call creates the instance; contexts passed in later calls are ignored.
     */
    public static SCFPreferencesLocalStorage setInstanceWithContext(Context context) {
        if (instance == null) {
            instance = new SCFPreferencesLocalStorage(context);
        }
        return instance;
    }

    /**
     * Throws until setInstanceWithContext has run at least once.
     */
    public static SCFPreferencesLocalStorage getInstance() {
        if (instance == null) {
            throw new NullPointerException();
        }

        return instance;
    }

    /**
     * Device ID
     *
     * @param deviceId device id
     */
    public void storeDeviceId(int deviceId) {
        sharedPreferencesEditor.putInt(SHARED_PREFERENCES_DEVICE_ID, deviceId);
        sharedPreferencesEditor.commit();
    }

    /**
     * Get the device id
     *
     * @return device id
     */
    public int getDeviceId() {
        // -1 means no device id has been stored.
        return sharedPreferences.getInt(SHARED_PREFERENCES_DEVICE_ID, -1);
    }

    /**
     * Access token
     *
     * @param accessToken The access token to store
     */
    public void storeAccessToken(String accessToken) {
        sharedPreferencesEditor.putString(SHARED_PREFERENCES_ACCESS_TOKEN, accessToken);
        sharedPreferencesEditor.commit();
    }

    /**
     * Get the access token
     *
     * @return The access token
     */
    public String getAccessToken() {
        // An empty string means no token is stored.
        return sharedPreferences.getString(SHARED_PREFERENCES_ACCESS_TOKEN, "");
    }

    /**
     * removeAccessToken
     *
     */
    public void removeAccessToken() {
        // Only stages the removal on the shared editor. The key stays in storage until some later
        // commit or apply runs, as flush does after calling this.
        sharedPreferencesEditor.remove(SHARED_PREFERENCES_ACCESS_TOKEN);
    }

    /**
     * Feedback filled in
     *
     * @param id the survey id
     */
    public void storeFeedbackFilledIn(int id) {
        // The key is "survey" + id, so id 7 gives "survey7"; flush keeps it.
        sharedPreferencesEditor.putBoolean("survey" + id, true);
        sharedPreferencesEditor.commit();
    }

    /**
     * Whether the feedback of a survey was filled in
     *
     * @param id the survey id
     * @return true if the feedback was filled in
     */
    public boolean getFeedbackFilledIn(int id) {
        return sharedPreferences.getBoolean("survey" + id, false);
    }


    /**
     * storeFeedbackCooldown
     *
     * @param id    id of the survey
     * @param value the date
     */
    public void storeFeedbackCooldown(int id, Date value) {
        // The key is "survey" + id + "feedback_cooldown", so id 7 gives "survey7feedback_cooldown"
        // and flush keeps it. A null date throws here.
        sharedPreferencesEditor.putLong("survey" + id + SHARED_PREFERENCES_FEEDBACK_COOLDOWN, value.getTime());
        sharedPreferencesEditor.commit();
    }

    /**
     * @param id id of the survey
     * @return the cooldown date
     */
    public Date getFeedbackCooldown(int id) {
        // With no stored cooldown this returns the epoch date (0 ms).
        long cooldown = sharedPreferences.getLong("survey" + id + SHARED_PREFERENCES_FEEDBACK_COOLDOWN, 0l);
        return new Date(cooldown);
    }


    /**
     * getMessageRequestDate
     * @param MessageType 1 for login messages, 2 for global messages
     *
     * @return the request date
     */
    public Date getMessageRequestDate(int MessageType) {
        // Any type other than 1 or 2 returns the epoch date.
        long RequestDate = 0;
        switch (MessageType) {
            case 1:
                RequestDate = sharedPreferences.getLong(SHARED_PREFERENCES_MESSAGE_REQUEST_DATE_LOGIN, 0l);
                break;
            case 2:
                RequestDate = sharedPreferences.getLong(SHARED_PREFERENCES_MESSAGE_REQUEST_DATE_GLOBAL, 0l);
                break;
            default:
                break;
        }
        return new Date(RequestDate);
    }


    /**
     * storeMessageRequestDate
     * @param value the date
     * @param MessageType 1 for login messages, 2 for global messages
     */

    public void storeMessageRequestDate(Date value,int MessageType) {
        // getTime runs before the type check, so a null date throws even for an unknown type.
        // Types other than 1 and 2 store nothing.
        long RequestDate = value.getTime();
        switch (MessageType) {
            case 1:

                sharedPreferencesEditor.putLong(SHARED_PREFERENCES_MESSAGE_REQUEST_DATE_LOGIN, RequestDate);
                sharedPreferencesEditor.commit();
                break;
            case 2:

                sharedPreferencesEditor.putLong(SHARED_PREFERENCES_MESSAGE_REQUEST_DATE_GLOBAL, RequestDate);
                sharedPreferencesEditor.commit();
                break;
            default:
                break;
        }


    }

    /**
     * setForceRefreshSubscriptions
     *
     * @param refresh
     */
    public void setForceRefreshSubscriptions(boolean refresh) {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_SUBSCRIPTIONS_FORCE_REFRESH, refresh);
        sharedPreferencesEditor.commit();
    }

    /**
     * setForceRefreshTimetable
     *
     * @param refresh
     */
    public void setForceRefreshTimetable(boolean refresh) {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_TIMETABLE_FORCE_REFRESH, refresh);
        sharedPreferencesEditor.commit();
    }

    /**
     * isForceRefreshSubscriptions
     */
    public boolean isForceRefreshSubscriptions() {
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_SUBSCRIPTIONS_FORCE_REFRESH, false);
    }

    /**
     * isForceRefreshTimetable
     */
    public boolean isForceRefreshTimetable() {
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_TIMETABLE_FORCE_REFRESH, false);
    }

    /**
     * Store statsTime
     *
     * @param key the key to store the current time under
     */
    public void storeStatsTime(String key) {
        // The key is used as given, without the cache prefix, so cacheDateRefresh does not remove
        // it.
        sharedPreferencesEditor.putLong(key, new Date().getTime());
        sharedPreferencesEditor.commit();
    }


    /**
     * Get statsTime and remove it from the preferences
     *
     * @return statstime
     */
    public Long getStatsTime(String key) {
        // Reads and then removes the key, so a second call for the same key returns 0. A missing
        // key also gives 0.
        Long time = sharedPreferences.getLong(key, 0l);
        sharedPreferencesEditor.remove(key);
        sharedPreferencesEditor.apply();
        return time;
    }

    /**
     * getDate
     *
     * @param tag
     * @return Date
     */
    public Date getDate(String tag) {
        // Reads the key that storeDate writes, "cache_" + tag. A missing key gives 0, the epoch
        // date.
        long value = sharedPreferences.getLong(CACHE_PREFIX + tag, 0l);
        return new Date(value);
    }


    /**
     * Store date
     *
     * @param value the date
     */
    public void storeDate(String tag, Date value) {
        long time = value.getTime();
        // Stored as "cache_" + tag, so tag "news" becomes "cache_news", which cacheDateRefresh
        // removes.
        sharedPreferencesEditor.putLong(CACHE_PREFIX + tag, time);
        sharedPreferencesEditor.apply();
    }

    /**
     * storeDomain
     *
     * @param domain domain
     */
    public void storeDomain(String domain) {
        sharedPreferencesEditor.putString(SHARED_PREFERENCES_DOMAIN, domain);
        sharedPreferencesEditor.apply();
    }

    /**
     * getDomain
     *
     * @return domain
     */
    public String getDomain() {
        return sharedPreferences.getString(SHARED_PREFERENCES_DOMAIN, "");
    }

    /**
     * storeStudy
     *
     * @param study study
     */
    public void storeStudy(String study) {
        sharedPreferencesEditor.putString(SHARED_PREFERENCES_STUDY, study);
        sharedPreferencesEditor.commit();
    }

    public String getStudy() {
        return sharedPreferences.getString(SHARED_PREFERENCES_STUDY, "");
    }

    /**
     * Clear the cache
     */
    public void cacheDateRefresh() {
        Map<String, ?> keys = sharedPreferences.getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            // Only keys written with CACHE_PREFIX, such as those from storeDate, are removed.
            if(key.startsWith(CACHE_PREFIX)) {
                sharedPreferencesEditor.remove(key);
            }
        }
        sharedPreferencesEditor.apply();
    }

    /**
     * Flush all the sharedPreferences except the survey, environment and registered calendar entries
     */
    public void flush() {
        removeAccessToken();

        // getAll holds stored values only; edits still pending on the shared editor do not appear
        // in this map.
        Map<String, ?> keys = sharedPreferences.getAll();
        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            String key = entry.getKey();
            // Matching uses contains, not a prefix, so any key holding "survey", "environment" or
            // "registered_event_calendar_" anywhere survives. Every other key is removed,
            // including cache entries, the access token and is_first_run, so isFirstRun reads true
            // again afterwards.
            if(!key.contains("survey")
                    && !key.contains(SHARED_PREFERENCES_ENVIRONMENT)
                    && !key.contains(SHARED_PREFERENCES_REGISTERED_EVENT_CALENDAR)) {
                sharedPreferencesEditor.remove(key);
            }
        }

        sharedPreferencesEditor.apply();
    }

    /**
     * storeCurrentVisibility
     * @param visibles list of visibles tags
     */
    public void storeCurrentVisibility(ArrayList<String> visibles) {
        String jsonTagsVisible = new Gson().toJson(visibles);
        sharedPreferencesEditor.putString(SHARED_PREFERENCES_CURRENT_VISIBILITY, jsonTagsVisible);
        sharedPreferencesEditor.apply();
    }

    /**
     * getCurrentVisibility
     * @return Arraylist of tags
     */
    public ArrayList<String> getCurrentVisibility() {
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        String jsonTagsVisible = sharedPreferences.getString(SHARED_PREFERENCES_CURRENT_VISIBILITY, "");
        // An empty string means nothing was stored, and an empty list is returned without calling
        // Gson.
        if(jsonTagsVisible.equals(""))
            return new ArrayList<>();
        else
            return new Gson().fromJson(jsonTagsVisible, type);

    }

    /**
     * storeIsParent
     * @param isparent boolean
     */
    public void storeIsParent(boolean isparent) {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_IS_PARENT, isparent);
        sharedPreferencesEditor.apply();
    }

    /**
     * isParent
     * @return l'user est un parent ou non
     */
    public boolean isParent() {
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_IS_PARENT, false);
    }

    /**
     * storeStudentNumber
     * @param studentNumber
     */
    public void storeStudentNumber(String studentNumber) {
        sharedPreferencesEditor.putString(SHARED_PREFERENCES_STUDENT_NUMBER, studentNumber);
        sharedPreferencesEditor.apply();
    }

    /**
     * getStudentNumber
     * @return student number
     */
    public String getStudentNumber() {
        return sharedPreferences.getString(SHARED_PREFERENCES_STUDENT_NUMBER, "");
    }

    /**
     * storeUsername
     * @param username username
     */
    public void storeUsername(String username) {
        sharedPreferencesEditor.putString(SHARED_PREFERENCES_USERNAME, username);
        sharedPreferencesEditor.apply();
    }

    /**
     * getUsername
     * @return username
     */
    public String getUsername() {
        return sharedPreferences.getString(SHARED_PREFERENCES_USERNAME, "");
    }

    /**
     * storeTestEnvironment
     * @param env le key de l'environment
     */
    public void storeTestEnvironment(int env) {
        sharedPreferencesEditor.putInt(SHARED_PREFERENCES_ENVIRONMENT, env);
        sharedPreferencesEditor.apply();
    }

    /**
     * getTestEnvironment
     * @return le key de l'environment
     */
    public int getTestEnvironment() {
        // 0 when unset; flush keeps this key.
        return sharedPreferences.getInt(SHARED_PREFERENCES_ENVIRONMENT, 0);
    }

    /**
     * storeCalendarEventId
     * @param calendar: calendar for which the event was stored
     * @param eventID: id of the event for this calendar
     */
    public void storeCalendarEventId(SCFEventCalendar calendar, long eventID) {
        // The key is the prefix plus calendar.getId(), giving one entry per calendar; flush keeps
        // these.
        sharedPreferencesEditor.putLong(SHARED_PREFERENCES_REGISTERED_EVENT_CALENDAR + calendar.getId(), eventID);
        sharedPreferencesEditor.apply();
    }

    /**
     * getCalendarEventId
     * @param calendar: calendar for which the event was stored
     */
    public Long getCalendarEventId(SCFEventCalendar calendar) {
        // -1 means no event is stored for this calendar.
        return sharedPreferences.getLong(SHARED_PREFERENCES_REGISTERED_EVENT_CALENDAR + calendar.getId(), -1L);
    }

    /**
     * removeCalendarEventId
     * @param calendar: calendar for which the event was stored
     */
    public void removeCalendarEventId(SCFEventCalendar calendar) {
        sharedPreferencesEditor.remove(SHARED_PREFERENCES_REGISTERED_EVENT_CALENDAR + calendar.getId());
        sharedPreferencesEditor.apply();
    }

    /**
     * isFirstRun
     * @return if it is the first run
     */
    public boolean isFirstRun() {
        // True until removeFirstRun stores false.
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_IS_FIRST_RUN, true);
    }

    /**
     * removeFirstRun
     */
    public void removeFirstRun() {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_IS_FIRST_RUN, false);
        sharedPreferencesEditor.apply();
    }

    /**
     * setLocaleChanged
     * @param changed if the locale changed
     */
    public void setLocaleChanged(boolean changed) {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_LOCALE_UPDATED, changed);
        sharedPreferencesEditor.apply();
    }

    /**
     * isLocaleChanged
     */
    public boolean isLocaleChanged() {
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_LOCALE_UPDATED, false);
    }

    /**
     * setTimeZoneUpdated
     * @param updated if it has been updated
     */
    public void setTimeZoneUpdated(boolean updated) {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_TIMEZONE_UPDATED, updated);
        sharedPreferencesEditor.apply();
    }

    /**
     * isTimeZoneUpdated
     */
    public boolean isTimeZoneUpdated() {
        // Defaults to true when nothing has been stored yet
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_TIMEZONE_UPDATED, true);
    }
    /**
     * hasDismissedForcedUpdateCardForVersion
     */
    public boolean hasDismissedForcedUpdateCardForVersion(String versionname) {
        // One flag per version name, appended to the key prefix, so a version name not seen before
        // reads false.
        return sharedPreferences.getBoolean(SHARED_PREFERENCES_HAS_SHOW_FORCED_UPDATE_DIALOG + versionname, false);
    }

    /**
     * setHasDismissedFocedUpdateCardForVersion
     * @param versionname the version name
     */
    public void setHasDismissedFocedUpdateCardForVersion(String versionname) {
        sharedPreferencesEditor.putBoolean(SHARED_PREFERENCES_HAS_SHOW_FORCED_UPDATE_DIALOG + versionname, true);
        sharedPreferencesEditor.apply();
    }


}
