package com.velsazo.framework.api;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.velsazo.framework.R;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.parsers.SCFJSONParser;

import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base for the server APIs. It keeps the refresh intervals and maps a resource path to its JSON
 * parser; subclasses supply the transport and caching in request().
 */
public abstract class SCFApi {
    //region Members
    protected Context context;
    protected Resources resources;
    protected int manualRefreshInMinutes;
    protected int autoRefreshInMinutes;
    protected int cacheRefreshInMinutes;
    protected String tag, apiUrl, clientToken;
    //endregion


    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    //region Construction
    protected SCFApi(Context context, String url, String clientToken) {
        this.context = context;
        this.resources = context.getResources();

        // Reading the resources calls context.getResources() first, so the context must be
        // non-null. The constants only apply when that call returns null.
        if (resources != null) {
            manualRefreshInMinutes = resources.getInteger(R.integer.api_manual_refresh_interval_in_minutes);
            autoRefreshInMinutes = resources.getInteger(R.integer.api_auto_refresh_interval_in_minutes);
            cacheRefreshInMinutes = resources.getInteger(R.integer.api_cache_refresh_interval_in_minutes);
        } else {
            /* Default values*/
            manualRefreshInMinutes = 5;
            autoRefreshInMinutes = 30;
            cacheRefreshInMinutes = 60;
        }
        tag = "";
        apiUrl = url;
        this.clientToken = clientToken;
    }
    //endregion


    /**
     * abstract function to cancel an existing request with certain tag.
     */

    public abstract void cancelRequestWithTag(String tag);

    public abstract void cancelAllRequests();

    /**
     * Implemented by the concrete api; called by the getRequest methods to perform the request
     * and hand the parsed result to the response callback.
     *
     * @param resource         the url proper route
     * @param forceLoad        the flag to determine if to force load a request
     * @param storeToLocal     the flag to determine if to store the result locally
     * @param requestParams    the url parameters
     * @param headers          headers of the request
     * @param body             The body of the request, pass null if not needed
     * @param requestType      0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param fileSaveName     the name the response and its date are stored under, or "" for the resource
     * @param responseCallback the response callback of the request
     */
    public abstract void request(String resource, int forceLoad, boolean storeToLocal, HashMap<String, String> requestParams, HashMap<String, String> headers, RequestBody body, int requestType, String fileSaveName, SCFInstitutionResponseHandler responseCallback);

    //region public methods

    public void setEnvironment(String apiPrefix, String clientToken) {
        apiUrl = apiPrefix;
        this.clientToken = clientToken;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SCFApi setTag(String tag) {
        this.tag = tag;
        return this;
    }


    //region Get Requests

    /**
     * Performs an async HTTP request against the Terra server.
     * All communications with the server should be done through this function.
     *
     * @param resourceType  The Terra resource to perform the request against
     * @param forceLoad     Whether or not the cache should be ignored
     * @param storeToLocal  whether the response should be stored on the device's storage
     * @param requestParams Parameters to add to the URL
     * @param responseCb    Callback that will be called with the result of the request
     */
    public void getRequest(int resourceType, int forceLoad, boolean storeToLocal, HashMap<String, String> requestParams, SCFInstitutionResponseHandler responseCb) {
        // resourceType is a string resource id. Resources.getString throws if the id does not
        // exist.
        String resource = resources.getString(resourceType);
        getRequest(resource, forceLoad, storeToLocal, requestParams, responseCb);
    }

    /**
     * Performs an async HTTP request against the Terra server.
     * All communications with the server should be done through this function.
     *
     * @param resourceType   The Terra resource to perform the request against
     * @param forceLoad      Whether or not the cache should be ignored
     * @param requestParams  Parameters to add to the URL
     * @param responseHandle Callback that will be called with the result of the request
     */
    public void getRequest(int resourceType, int forceLoad, HashMap<String, String> requestParams, SCFInstitutionResponseHandler responseHandle) {
        // storeToLocal defaults to true, so the response is written to the file cache.
        getRequest(resources.getString(resourceType), forceLoad, true, requestParams, responseHandle);
    }

    public void getRequest(String resourceString, int forceLoad, HashMap<String, String> requestParams, SCFInstitutionResponseHandler responseCb) {
        getRequest(resourceString, forceLoad, true, requestParams, responseCb);
    }


    /**
     * The empty fileSaveName means the cache key is the resource string. Type 0 is GET, and a null body
     * means none is sent.
     */
    public void getRequest(String resourceString, int forceLoad, boolean storeToLocal, HashMap<String, String> requestParams, HashMap<String, String> headers, SCFInstitutionResponseHandler responseCb) {
        request(resourceString, forceLoad, storeToLocal, requestParams, headers, null, 0, "", responseCb);
    }

    public void getRequest(String resourceString, int forceLoad, boolean storeToLocal, HashMap<String, String> requestParams, SCFInstitutionResponseHandler responseCb) {
        request(resourceString, forceLoad, storeToLocal, requestParams, null, null, 0, "", responseCb);
    }

    //endregion

    //region Protected Methods

    /**
     * Tells whether a refresh should be done or not according to the cache refresh interval
     *
     * @param requestDate The date of the request if the request has been done in the past, null otherwise
     * @return Expired or is not expired
     */
    protected boolean isCacheRefreshNeeded(Date requestDate) {
        // No recorded date counts as expired, so a resource never fetched always needs a refresh.
        boolean isExpired = true;
        if (requestDate != null) {
            // With 60 minutes the threshold is 60 * 60 * 1000 = 3,600,000 ms. The product is int
            // arithmetic, so intervals must stay below 35,791 minutes.
            isExpired = (new Date().getTime() - requestDate.getTime()) >= (cacheRefreshInMinutes * 60 * 1000);
        }
        return isExpired;
    }

    /**
     * Tells whether the manual refresh is expired or not according to the preferences
     *
     * @param requestDate The date of the request if the request has been done in the past, null otherwise
     * @return result
     */
    protected boolean isLastManualRefreshDateExpired(Date requestDate) {
        // No recorded date counts as not expired, the opposite default from isCacheRefreshNeeded.
        // A SOFT_FORCE request with no date therefore reads the local file instead of the network.
        boolean isExpired = false;

        if (requestDate != null) {
            // With 5 minutes the threshold is 300,000 ms.
            isExpired = ((new Date().getTime() - requestDate.getTime()) >= (manualRefreshInMinutes * 60 * 1000));
        }

        return isExpired;

    }

    /**
     * Performs the actual data parsing on the result of the request
     *
     * @param resource The resource that has been retrieved
     * @param data     The raw data that has been retrieved for that resource
     * @return The parsed data
     */
    protected Object getParseMethod(String resource, String data) {
        // The first matching rule wins. Exact equals checks must come before any contains check
        // whose string they include, or the broader rule takes the resource.
        if (resource.equals(resources.getString(R.string.terra_resource_messages))) {
            return SCFJSONParser.getMessageFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.terra_resource_config))) {
            return SCFJSONParser.getConfigFromJSON(data);
        }
        // contains matches any resource path that includes this string, including longer sub
        // paths.
        if (resource.contains(resources.getString(R.string.terra_resource_dynamic_content))) {
            return SCFJSONParser.getDynamicContentFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.terra_resource_content))) {
            return SCFJSONParser.getContentFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.terra_resource_surveys))) {
            return SCFJSONParser.getSurveyFromJSON(data);
        }
        /* a sub path of the surveys resource returns the questions of a survey*/
        if (resource.contains(resources.getString(R.string.terra_resource_surveys))) {
            return SCFJSONParser.getQuestionEntitiesFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_student_card))) {
            return SCFJSONParser.getStudentCard(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_staffmembers))) {
            return SCFJSONParser.getStaffmembersFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_study_results))) {
            return SCFJSONParser.getResultsFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_study_results_detail))) {
            return SCFJSONParser.getResultDetailFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_timetable))) {
            return SCFJSONParser.getEventsFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_absence))) {
            return SCFJSONParser.getAbsenceReport(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_subscriptions))) {
            return SCFJSONParser.getSubscriptionsFromJSON(data);
        }
        if (resource.contains(resources.getString(R.string.explorer_resource_timetable_search))) {
            return SCFJSONParser.getSearchResultFromJSON(data);
        }
        // Both notification resource variants share one parser.
        if (resource.contains(resources.getString(R.string.explorer_resource_notifications_parse))
                || resource.contains(resources.getString(R.string.explorer_resource_notifications_v1))) {
            return SCFJSONParser.getNotificationSettingsFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_user_notifications))) {
            return SCFJSONParser.getNotificationsFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_event_calendars))) {
            return SCFJSONParser.getEventCalendarsFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_news))) {
            return SCFJSONParser.getNewsFromJSON(data);
        }
        /* a sub path of the study progress resource returns the study programs*/
        if (resource.contains(resources.getString(R.string.explorer_resource_study_progress) + "/")) {
            return SCFJSONParser.getStudyProgramsFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_study_progress))) {
            return SCFJSONParser.getStudyProgressFromJSON(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_timetable_wizard))) {
            return SCFJSONParser.getTimetableWizard(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_timetable_options))) {
            return SCFJSONParser.getTimetableOptions(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_external_access_all_devices))) {
            return SCFJSONParser.getExternalDevices(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_user_info))) {
            return SCFJSONParser.getUserInfo(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_event_categories))) {
            return SCFJSONParser.getCategories(data);
        }
        if (resource.equals(resources.getString(R.string.explorer_resource_attendance))) {
            return SCFJSONParser.getAttendance(data);
        }
        if (resource.contains(resources.getString(R.string.explorer_resource_exam_registration))) {
            return SCFJSONParser.getExamRegistration(data);
        }
        // An unmatched resource is parsed as events rather than failing, so adding a resource
        // needs a rule above.
        Log.i("SCFApi", "Couldn't find parser, using default");
        return SCFJSONParser.getEventsFromJSON(data);
    }
    //endregion


}
