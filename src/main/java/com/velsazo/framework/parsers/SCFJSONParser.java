/*
 * Turns JSON text from the framework's services into domain objects, with one static entry point
 * per target type. Each method builds its own Gson, usually registering the matching deserializer
 * from this package, reads the string through a StringReader and returns the mapped object or
 * list; nothing is shared between calls. Failures are handled per method: most list parsers catch
 * JsonSyntaxException and return an empty list, while a few list parsers and most single-object
 * parsers return null instead, login and device return placeholder objects, and getUserInfo
 * catches nothing. The input string must be non-null, because the StringReader constructor and the
 * startsWith/equals checks dereference it.
 */
package com.velsazo.framework.parsers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.absence.SCFAbsenceReport;
import com.velsazo.framework.attendance.SCFAttendance;
import com.velsazo.framework.authentication.SCFLogin;
import com.velsazo.framework.authentication.SCFUserInfo;
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.content.SCFContent;
import com.velsazo.framework.content.SCFDynamicContent;
import com.velsazo.framework.device.SCFDevice;
import com.velsazo.framework.eventcalendar.SCFCategory;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.examregistration.SCFExamRegistration;
import com.velsazo.framework.external.SCFExternalDevice;
import com.velsazo.framework.messaging.SCFMessage;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.framework.notifications.SCFNotification;
import com.velsazo.framework.notifications.SCFNotificationSetting;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.results.SCFResultDetail;
import com.velsazo.framework.staffmembers.SCFStaffmember;
import com.velsazo.framework.studyprogress.SCFStudyProgram;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyProgress;
import com.velsazo.framework.survey.questions.SCFQuestionEntity;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.framework.timetable.SCFTimetableOption;
import com.velsazo.framework.timetable.SCFWizardItem;
import com.velsazo.framework.user.StudentCard;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Different methods to parse JSON to Java object
 */
public class SCFJSONParser {

    /**
     * Reads the whole string as one SCFConfig through SCFConfigDeserializer. On malformed JSON it
     * logs under the "SCFJSONParser" tag, prints the stack trace and returns null, so callers must
     * check for null before using the config.
     */
    public static SCFConfig getConfigFromJSON(String JSON) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFConfig.class, new SCFConfigDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSON);
        SCFConfig config;

        try {
            config = gson.fromJson(stringReader, SCFConfig.class);
        } catch (JsonSyntaxException e) {
            config = null;
            Log.e("SCFJSONParser", "Error reading config file");
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Reads one SCFLogin through SCFLoginDeserializer. A syntax error never yields null: it
     * produces a fresh SCFLogin whose access token is set to the empty string, and nothing is
     * logged.
     */
    public static SCFLogin getLoginFromJSON(String JSON) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFLogin.class, new SCFLoginDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSON);
        SCFLogin login;

        try {
            login = gson.fromJson(stringReader, SCFLogin.class);
        } catch (JsonSyntaxException e) {
            login = new SCFLogin();
            login.setAccessToken("");
        }

        return login;
    }

    /**
     * Reads one StudentCard through SCFStudentCardDeserializer; a syntax error gives null without
     * logging anything.
     */
    public static StudentCard getStudentCard(String JSON) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(StudentCard.class, new SCFStudentCardDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSON);
        StudentCard card;

        try {
            card = gson.fromJson(stringReader, StudentCard.class);
        } catch (JsonSyntaxException e) {
            card = null;
        }

        return card;
    }

    /**
     * Uses a plain Gson with no custom adapter, so SCFDevice fields are filled by Gson's
     * reflection from matching JSON keys. Malformed JSON yields the placeholder SCFDevice(-1, "")
     * rather than null.
     */
    public static SCFDevice getDeviceFromJSON(String JSON) {
        Gson gson = new Gson();

        StringReader stringReader = new StringReader(JSON);
        SCFDevice user;
        try {
            user = gson.fromJson(stringReader, SCFDevice.class);
        } catch (JsonSyntaxException e) {
            user = new SCFDevice(-1, "");
        }

        return user;
    }

    /**
     * Parses a JSON array of notifications with default reflection for every field except Date,
     * which goes through the adapter registered below. Because the adapter turns a ParseException
     * into a JsonSyntaxException, a single badly formatted timestamp anywhere in the array sends
     * control to the catch, and the whole result becomes an empty list rather than a partial one.
     */
    public static ArrayList<SCFNotification> getNotificationsFromJSON(String JSONString) {
        ArrayList<SCFNotification> notifications;
        // The trailing 'Z' is quoted, so it is matched as a literal character. The format's time
        // zone is set to UTC, so timestamps are read as UTC rather than in the device's zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The format is created fresh on each call and captured by the anonymous deserializer, so
        // the SimpleDateFormat, which is not thread-safe, is never shared between concurrent
        // calls.
        Gson notificationGson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context) {
                        try {
                            return format.parse(json.getAsString());
                        } catch (ParseException e) {
                            // Rethrowing as JsonSyntaxException lets the single catch below handle
                            // both bad JSON syntax and bad date text; the raw string becomes the
                            // exception message.
                            throw new JsonSyntaxException(json.getAsString(), e);
                        }
                    }
                })
                .create();

        try {
            // The anonymous TypeToken subclass keeps the element type List<SCFNotification> at
            // runtime; List.class alone would produce generic maps. Gson builds an ArrayList for a
            // List type, which is what lets the result be assigned to an ArrayList variable.
            notifications = notificationGson.fromJson(JSONString, new TypeToken<List<SCFNotification>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get notifications", "Wrong call / different format \n " + JSONString);
            notifications = new ArrayList<>();
        }

        return notifications;
    }

    /**
     * Reads an array of SCFEvent through SCFEventDeserializer; a syntax error logs the raw payload
     * and returns an empty list. The same pattern (register the adapter, parse a list, fall back
     * to an empty list) repeats for search results, results, staff members, subscriptions,
     * notification settings, news, event calendars and question entities below.
     */
    public static ArrayList<SCFEvent> getEventsFromJSON(String JSONString) {
        ArrayList<SCFEvent> events;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFEvent.class, new SCFEventDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            events = gson.fromJson(stringReader, new TypeToken<List<SCFEvent>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get timetable", "Wrong call / different format \n" + JSONString);
            events = new ArrayList<>();
        }

        return events;
    }

    /**
     * Search results through SCFSearchResultDeserializer, with the same log-and-empty-list
     * fallback.
     */
    public static ArrayList<SCFSearchResult> getSearchResultFromJSON(String JSONString) {
        ArrayList<SCFSearchResult> events;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFSearchResult.class, new SCFSearchResultDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            events = gson.fromJson(stringReader, new TypeToken<List<SCFSearchResult>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get search results", "Wrong call / different format \n" + JSONString);
            events = new ArrayList<>();
        }

        return events;
    }

    /**
     * Results through SCFResultDeserializer, with the same log-and-empty-list fallback.
     */
    public static ArrayList<SCFResult> getResultsFromJSON(String JSONString) {
        ArrayList<SCFResult> results;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFResult.class, new SCFResultDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            results = gson.fromJson(stringReader, new TypeToken<List<SCFResult>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get results", "Wrong call / different format \n" + JSONString);
            results = new ArrayList<>();
        }

        return results;
    }

    /**
     * Unlike its neighbours, this method expects a single JSON object, not an array, and wraps it
     * in a list. The list starts out empty and receives at most one element, so its size is 0
     * after a syntax error and 1 otherwise.
     */
    public static ArrayList<SCFResultDetail> getResultDetailFromJSON(String JSONString) {
        SCFResultDetail resultDetail;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFResultDetail.class, new SCFResultDetailDeserializer())
                .create();
        Gson gson = builder.create();

        ArrayList<SCFResultDetail> resultDetails = new ArrayList<>();

        StringReader stringReader = new StringReader(JSONString);
        try {
            resultDetail = gson.fromJson(stringReader, SCFResultDetail.class);
            // If fromJson throws, this add is skipped, and the pre-built empty list is what gets
            // returned.
            resultDetails.add(resultDetail);
        } catch (JsonSyntaxException e) {
            Log.v("Get results detail", "Wrong call / different format \n" + JSONString);
        }

        return resultDetails;
    }

    public static ArrayList<SCFStaffmember> getStaffmembersFromJSON(String JSONString) {
        ArrayList<SCFStaffmember> staffmembers;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFStaffmember.class, new SCFStaffmemberDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            staffmembers = gson.fromJson(stringReader, new TypeToken<List<SCFStaffmember>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get staffmembers", "Wrong call / different format \n" + JSONString);
            staffmembers = new ArrayList<>();
        }

        return staffmembers;
    }

    public static ArrayList<SCFSubscription> getSubscriptionsFromJSON(String JSONString) {
        ArrayList<SCFSubscription> subscriptions;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFSubscription.class, new SCFSubscriptionDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            subscriptions = gson.fromJson(stringReader, new TypeToken<List<SCFSubscription>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get subscriptions", "Wrong call / different format \n" + JSONString);
            subscriptions = new ArrayList<>();
        }

        return subscriptions;
    }

    public static ArrayList<SCFNotificationSetting> getNotificationSettingsFromJSON(String JSONString) {
        ArrayList<SCFNotificationSetting> settings;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFNotificationSetting.class, new SCFNotificationSettingDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            settings = gson.fromJson(stringReader, new TypeToken<List<SCFNotificationSetting>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get noti. settings", "Wrong call / different format + \n" + JSONString);
            settings = new ArrayList<>();
        }

        return settings;
    }

    public static ArrayList<SCFNews> getNewsFromJSON(String JSONString) {
        ArrayList<SCFNews> feedPosts;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFNews.class, new SCFNewsDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            feedPosts = gson.fromJson(stringReader, new TypeToken<List<SCFNews>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get news", "Wrong call / different format \n " + JSONString);
            feedPosts = new ArrayList<>();
        }

        return feedPosts;
    }

    public static ArrayList<SCFEventCalendar> getEventCalendarsFromJSON(String JSONString) {
        ArrayList<SCFEventCalendar> calendars;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFEventCalendar.class, new SCFEventCalendarDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            calendars = gson.fromJson(stringReader, new TypeToken<List<SCFEventCalendar>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get event calendar", "Wrong call / different format \n " + JSONString);
            calendars = new ArrayList<>();
        }

        return calendars;
    }

    public static ArrayList<SCFQuestionEntity> getQuestionEntitiesFromJSON(String JSONString) {
        ArrayList<SCFQuestionEntity> items;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFQuestionEntity.class, new SCFQuestionDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            items = gson.fromJson(stringReader, new TypeToken<List<SCFQuestionEntity>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get Question entities", "Wrong call / different format \n" + JSONString);
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * Convenience overload that passes forStatus as false to the survey deserializer.
     */
    public static ArrayList<SCFSurvey> getSurveyFromJSON(String JSONString) {
        return getSurveyFromJSON(JSONString, false);
    }

    /**
     * Accepts either a JSON array or a single object and chooses by the first character:
     * "[{..},{..}]" yields a two-element list and "{..}" a one-element list. Any other start,
     * including leading whitespace or an empty string, skips both branches and returns the initial
     * empty list, as does a syntax error in either branch.
     */
    public static ArrayList<SCFSurvey> getSurveyFromJSON(String JSONString, boolean forStatus) {
        ArrayList<SCFSurvey> feedPosts = new ArrayList<>();
        GsonBuilder builder = new GsonBuilder();
        // forStatus goes into the deserializer's constructor, so the Gson built here is bound to
        // that flag for this call only.
        builder.registerTypeAdapter(SCFSurvey.class, new SCFSurveyDeserializer(forStatus))
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);

        if (JSONString.startsWith("[")) {
            try {
                feedPosts = gson.fromJson(stringReader, new TypeToken<List<SCFSurvey>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                Log.v("Get FeedbackPeriod", "Wrong call / different format \n" + JSONString);
            }
        } else if (JSONString.startsWith("{")) {
            try {
                SCFSurvey feedPost = gson.fromJson(stringReader, SCFSurvey.class);
                feedPosts.add(feedPost);
            } catch (JsonSyntaxException e) {
                Log.v("Get FeedbackPeriod", "Wrong call / different format \n" + JSONString);
            }
        }

        return feedPosts;
    }

    /**
     * There is no try/catch here, so a JsonSyntaxException from malformed input reaches the caller
     * instead of being turned into a fallback value.
     */
    public static SCFUserInfo getUserInfo(String JSON) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFUserInfo.class, new SCFUserInfoDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSON);
        SCFUserInfo userInfo = gson.fromJson(stringReader, SCFUserInfo.class);

        return userInfo;
    }

    public static ArrayList<SCFSurveyProgress> getSurveyProgress(String JSONString) {
        // An empty string is answered with a new empty list before Gson is involved; other input
        // is read with default reflection and falls back to an empty list on a syntax error.
        if (JSONString.equals("")) {
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        StringReader stringReader = new StringReader(JSONString);

        ArrayList<SCFSurveyProgress> categories;
        try {
            categories = gson.fromJson(stringReader, new TypeToken<List<SCFSurveyProgress>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get SurveyProgress", "Wrong call / different format \n" + JSONString);
            categories = new ArrayList<>();
        }

        return categories;
    }

    /**
     * Reads a single SCFMessage through SCFMessageDeserializer; a syntax error logs the payload
     * and returns null.
     */
    public static SCFMessage getMessageFromJSON(String JSONString) {
        SCFMessage message;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFMessage.class, new SCFMessageDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            message = gson.fromJson(stringReader, SCFMessage.class);
        } catch (JsonSyntaxException e) {
            Log.v("Get message", "Wrong call / different format \n" + JSONString);
            message = null;
        }

        return message;
    }

    /**
     * Reads SCFContent with default Gson reflection and no adapter; a syntax error logs the
     * payload and returns null.
     */
    public static SCFContent getContentFromJSON(String JSONString) {
        SCFContent content;
        Gson gson = new Gson();

        StringReader stringReader = new StringReader(JSONString);
        try {
            content = gson.fromJson(stringReader, SCFContent.class);
        } catch (JsonSyntaxException e) {
            Log.v("Get content", "Wrong call / different format \n" + JSONString);
            content = null;
        }

        return content;
    }

    /**
     * Returns null, not an empty list, when the array is malformed, so callers must tell a failed
     * parse apart from an empty result.
     */
    public static ArrayList<SCFStudyProgress> getStudyProgressFromJSON(String JSONString) {
        ArrayList<SCFStudyProgress> components;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFStudyProgress.class, new SCFStudyProgressDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            components = gson.fromJson(stringReader, new TypeToken<List<SCFStudyProgress>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get study progress", "Wrong call / different format \n" + JSONString);
            components = null;
        }

        return components;
    }

    /**
     * Expects an object that wraps the list, such as {"components": [...]}. The whole text is
     * first read as a JsonObject, and only its "components" array is then mapped to
     * SCFStudyProgram items through the registered adapter.
     */
    public static ArrayList<SCFStudyProgram> getStudyProgramsFromJSON(String JSONString) {
        ArrayList<SCFStudyProgram> studyPrograms;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFStudyProgram.class, new SCFStudyProgramDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            JsonObject obj = gson.fromJson(stringReader, JsonObject.class);
            // If the document parses to null, or the key is absent, components is null; Gson's
            // fromJson returns null for a null element, so the method then returns null rather
            // than an empty list. getAsJsonArray throws ClassCastException when "components"
            // exists but is not an array, which is why that exception is caught as well.
            JsonArray components = obj == null ? null : obj.getAsJsonArray("components");
            studyPrograms = gson.fromJson(components, new TypeToken<List<SCFStudyProgram>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get study program", "Wrong call / different format \n" + JSONString);
            e.printStackTrace();
            studyPrograms = new ArrayList<>();
        } catch (ClassCastException e) {
            Log.v("Get study program", "Wrong call / different format \n" + JSONString);
            e.printStackTrace();
            studyPrograms = new ArrayList<>();
        }

        return studyPrograms;
    }

    /**
     * Reads timetable wizard items through their deserializer; on a syntax error it also prints
     * the stack trace before returning an empty list.
     */
    public static ArrayList<SCFWizardItem> getTimetableWizard(String JSONString) {
        ArrayList<SCFWizardItem> wizardItems;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFWizardItem.class, new SCFTimetableWizardItemDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            wizardItems = gson.fromJson(stringReader, new TypeToken<List<SCFWizardItem>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get wizard items", "Wrong call / different format \n" + JSONString);
            e.printStackTrace();
            wizardItems = new ArrayList<>();
        }

        return wizardItems;
    }

    /**
     * Reads timetable options the same way as the wizard items: stack trace, then an empty list on
     * a syntax error.
     */
    public static ArrayList<SCFTimetableOption> getTimetableOptions(String JSONString) {
        ArrayList<SCFTimetableOption> timetableOptions;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFTimetableOption.class, new SCFTimetableOptionsDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            timetableOptions = gson.fromJson(stringReader, new TypeToken<List<SCFTimetableOption>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get timetable options", "Wrong call / different format \n" + JSONString);
            e.printStackTrace();
            timetableOptions = new ArrayList<>();
        }

        return timetableOptions;
    }

    /**
     * Reads dynamic content items; like study progress, this returns null rather than an empty
     * list on a syntax error.
     */
    public static ArrayList<SCFDynamicContent> getDynamicContentFromJSON(String JSONString) {
        ArrayList<SCFDynamicContent> components;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFDynamicContent.class, new SCFDynamicContentDeserializer())
                .create();
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            components = gson.fromJson(stringReader, new TypeToken<List<SCFDynamicContent>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get dynamic content", "Wrong call / different format \n" + JSONString);
            components = null;
        }

        return components;
    }

    /**
     * A syntax error logs the payload and returns null.
     */
    public static ArrayList<SCFExternalDevice> getExternalDevices(String JSONString) {
        ArrayList<SCFExternalDevice> externalDevices;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFDynamicContent.class, new SCFExternalDeviceDeserializer());
        Gson gson = builder.create();


        StringReader stringReader = new StringReader(JSONString);
        try {
            externalDevices = gson.fromJson(stringReader, new TypeToken<List<SCFDynamicContent>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get external devices", "Wrong call / different format \n" + JSONString);
            externalDevices = null;
        }

        return externalDevices;
    }

    /**
     * Reads a single SCFAbsenceReport through SCFAbsenceReportDeserializer; null on a syntax
     * error.
     */
    public static SCFAbsenceReport getAbsenceReport(String json){
        SCFAbsenceReport report;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFAbsenceReport.class, new SCFAbsenceReportDeserializer());
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(json);
        try {
            report = gson.fromJson(stringReader, SCFAbsenceReport.class);
        } catch (JsonSyntaxException e) {
            Log.v("Get absence report", "Wrong call / different format \n" + json);
            report = null;
        }

        return report;
    }

    /**
     * Reads categories with default reflection and no adapter; a syntax error returns null.
     */
    public static ArrayList<SCFCategory> getCategories(String JSONString) {
        ArrayList<SCFCategory> externalDevices;
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(JSONString);
        try {
            externalDevices = gson.fromJson(stringReader, new TypeToken<List<SCFCategory>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Log.v("Get external devices", "Wrong call / different format \n" + JSONString);
            externalDevices = null;
        }

        return externalDevices;
    }

    /**
     * Reads a single SCFAttendance through SCFAttendanceDeserializer; null on a syntax error.
     */
    public static SCFAttendance getAttendance(String json) {
        SCFAttendance attendance;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SCFAttendance.class, new SCFAttendanceDeserializer())
                .create();
        Gson gson = builder.create();

        StringReader stringReader = new StringReader(json);
        try {
            attendance = gson.fromJson(stringReader, SCFAttendance.class);
        } catch (JsonSyntaxException e) {
            Log.v("Get attendance", "Wrong call / different format \n" + json);
            attendance = null;
        }

        return attendance;
    }

    /**
     * Reads exam registrations with default reflection. The string goes straight to fromJson
     * without a StringReader, and the Gson is built inside the try; a syntax error returns an
     * empty list.
     */
    public static ArrayList<SCFExamRegistration> getExamRegistration(String JSONString) {
        ArrayList<SCFExamRegistration> exams;

        try {
            Gson gson = new Gson();
            Type examListType = new TypeToken<List<SCFExamRegistration>>() {
            }.getType();

            exams = gson.fromJson(JSONString, examListType);
        } catch (JsonSyntaxException e) {
            Log.v("Get exam registrations", "Wrong call / different format \n " + JSONString);
            exams = new ArrayList<SCFExamRegistration>();
        }

        return exams;
    }


}
