/*
 * Shows one event-calendar entry and lets the user register for it, deregister from it, and copy
 * it into or remove it from a device calendar. The event arrives serialized in the fragment
 * arguments. onViewCreated reads it into newsItem, builds the Holder of views and fills them. It
 * then derives a registration case from the event's flags, external URL and registration window,
 * and sets the condition text and buttons from that case. Register and deregister calls go through
 * the shared SCFExplorerApi instance; on success the local registered flag is flipped and the same
 * two update methods run again. Calendar work first passes a permission check, and the id of an
 * inserted calendar event is kept in SCFPreferencesLocalStorage so a later deregistration can
 * delete it.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.framework.utils.SCFDialogs;
import com.velsazo.framework.utils.SCFPermissionUtils;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.analytics.Analytics;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.SubDefaultFragment;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

public class EventCalendarDetailFragment extends SubDefaultFragment implements View.OnClickListener{

    /**
     * Besides identifying the fragment, this value is passed as the screen name when an external
     * registration URL is tracked.
     */
    public static final String TAG = "EventCalendarDetailFragment";

    /**
     * Bundle key for sending the event to be shown on creation
     */
    public static final String KEY_EVENT_CALENDAR = "event_calendar";

    /**
     * Case if user is allowed to register but is not registered yet and within the registration time span
     */
    private final static int CASE_REGISTRATION_ALLOWED_NOT_REGISTERED = 0;

    /**
     * Case if user is registered and deregistration is allowed
     */
    private final static int CASE_DEREGISTER_ALLOWED_AND_REGISTERED = 1;

    /**
     * Case if user is registered but deregistration is not allowed
     */
    private final static int CASE_DEGISTER_NOT_ALLOWED_AND_REGISTERED = 2;

    /**
     * Case if registration is not allowed
     */
    private final static int CASE_REGISTRATION_NOT_ALLOWED = 3;

    /**
     * Case if registration happens via an external url
     */
    private final static int CASE_REGISTRATION_EXTERNAL = 4;

    /**
     * Confirmation if registration to the event was successfully
     */
    private final static int CONFIRMATION_REGISTERED = 1;

    /**
     * Confirmation if deregistration was successfully
     */
    private final static int CONFIRMATION_DEREGISTERED = 0;

    /**
     * Value for showConfirmation that opens the reason dialog instead of a snackbar. It must
     * differ from CONFIRMATION_REGISTERED (1) and CONFIRMATION_DEREGISTERED (0), which share that
     * switch and are also handed to the permission check.
     */
    private final static int CONFIRM_DEREGISTRATION_REASON = 2;

    /**
     * Columns read from the calendars provider. addEventToCalendar reads the calendar id with
     * getInt(0), so _ID must stay first; the selection dialog shows CALENDAR_DISPLAY_NAME.
     */
    private final static String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME          // 1
    };

    /**
     * Created in initViews. Every update method and network callback reaches the views through it,
     * so it must exist before they run.
     */
    private Holder mHolder;

    /**
     * Event shown by this fragment, read from the arguments in onViewCreated. Its registered flag
     * is changed locally after a successful register or deregister call, and all case checks read
     * it.
     */
    private SCFEventCalendar newsItem;

    /**
     * Configuration of the event-calendar module, consulted only to decide whether deregistration
     * asks for a reason.
     */
    private SCFModule mModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModule = SCFConfigHandler.getInstance().getModule("module_event_calendar");
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Added after the container's share action; only the page shown has its menu visible.
        menu.add(Menu.NONE, R.id.action_add_to_calendar, Menu.NONE, R.string.event_calendar_registration_confirmed_snackbar_action_text);
    }

    /**
     * Factory that stores the event as a Serializable under KEY_EVENT_CALENDAR, where
     * onViewCreated expects to find it.
     */
    public static EventCalendarDetailFragment newInstance(SCFEventCalendar eventCalendar) {
        EventCalendarDetailFragment fragment = new EventCalendarDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_EVENT_CALENDAR, eventCalendar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            getActivity().onBackPressed();
        }

        // The event must be read before initViews, because setupEventArticle and both update
        // methods dereference newsItem.
        newsItem = (SCFEventCalendar) getArguments().getSerializable(KEY_EVENT_CALENDAR);

        // Order matters: initViews creates mHolder and fills the article, and only after that can
        // the condition text and buttons be set from the registration case.
        initViews(view);
        updateRegistrationConditionText();
        updateRegistrationButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu entry goes through the same permission path as the snackbar action shown
            // after registering, so both end in the calendar selection dialog.
            case R.id.action_add_to_calendar:
                performCalendarAction(CONFIRMATION_REGISTERED);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method for handling and showing the text according to the registration criteria
     */
    private void updateRegistrationConditionText() {
        // The case is recomputed on every call rather than stored, so it reflects the current
        // registered flag and the current time.
        int case_ = checkRegistrationCase();
        switch (case_) {
            case CASE_REGISTRATION_ALLOWED_NOT_REGISTERED:
                mHolder.tvRegistrationCondition.setText(getString(R.string.event_calendar_registration_allowed_timespan_text));
                mHolder.tvRegistrationConditionDate.setVisibility(View.VISIBLE);
                mHolder.tvRegistrationConditionDate.setText(SCFDateTimePrinter.dateTimeToTimeSpanDetailString(newsItem.getRegistrationStartDate(), newsItem.getRegistrationEndDate(), getContext()));
                break;
            case CASE_DEREGISTER_ALLOWED_AND_REGISTERED:
                // The deregistration text also shows the registration window, because
                // updateRegistrationButton enables deregistration only inside that window.
                mHolder.tvRegistrationCondition.setText(getString(R.string.event_calendar_deregistration_possible_timespan_text));
                mHolder.tvRegistrationConditionDate.setVisibility(View.VISIBLE);
                mHolder.tvRegistrationConditionDate.setText(SCFDateTimePrinter.dateTimeToTimeSpanDetailString(newsItem.getRegistrationStartDate(), newsItem.getRegistrationEndDate(), getContext()));
                break;
            case CASE_DEGISTER_NOT_ALLOWED_AND_REGISTERED:
                mHolder.tvRegistrationCondition.setText(getString(R.string.event_calendar_deregistration_not_possible_timespan_text));
                mHolder.tvRegistrationConditionDate.setVisibility(View.GONE);
                break;
            case CASE_REGISTRATION_NOT_ALLOWED:
                // The whole condition block is hidden, not just its date line.
                mHolder.llRegistrationCondition.setVisibility(View.GONE);
                break;
            // External registration shows the same text and window as in-app registration; only
            // the button's action differs.
            case CASE_REGISTRATION_EXTERNAL:
                mHolder.tvRegistrationCondition.setText(getString(R.string.event_calendar_registration_allowed_timespan_text));
                mHolder.tvRegistrationConditionDate.setVisibility(View.VISIBLE);
                mHolder.tvRegistrationConditionDate.setText(SCFDateTimePrinter.dateTimeToTimeSpanDetailString(newsItem.getRegistrationStartDate(), newsItem.getRegistrationEndDate(), getContext()));
                break;
        }
    }

    /**
     * Method for handling and showing the registration button state according to the registration criteria
     */
    private void updateRegistrationButton() {
        int case_ = checkRegistrationCase();
        switch (case_) {
            case CASE_REGISTRATION_ALLOWED_NOT_REGISTERED:
                mHolder.btnRegisterToEvent.setVisibility(View.VISIBLE);
                mHolder.btnDeregisterFromEvent.setVisibility(View.GONE);
                break;
            case CASE_DEREGISTER_ALLOWED_AND_REGISTERED:
                mHolder.btnRegisterToEvent.setVisibility(View.GONE);
                mHolder.btnDeregisterFromEvent.setVisibility(View.VISIBLE);

                // Deregistration shares the registration window. Outside it, the button stays
                // visible but is dimmed to half opacity and disabled.
                if (!checkIsRegistrationWithinTimeSpan()) {
                    mHolder.btnDeregisterFromEvent.setAlpha(0.5f);
                    mHolder.btnDeregisterFromEvent.setEnabled(false);
                } else {
                    mHolder.btnDeregisterFromEvent.setAlpha(1.0f);
                    mHolder.btnDeregisterFromEvent.setEnabled(true);
                }
                break;
            case CASE_DEGISTER_NOT_ALLOWED_AND_REGISTERED:
                mHolder.btnRegisterToEvent.setVisibility(View.GONE);
                mHolder.btnDeregisterFromEvent.setVisibility(View.GONE);
                break;
            case CASE_REGISTRATION_NOT_ALLOWED:
                mHolder.btnDeregisterFromEvent.setVisibility(View.GONE);
                mHolder.btnRegisterToEvent.setVisibility(View.GONE);
                break;
            // External registration reuses the register button; registerToEvent sends that tap to
            // the external URL instead of the server.
            case CASE_REGISTRATION_EXTERNAL:
                mHolder.btnDeregisterFromEvent.setVisibility(View.GONE);
                mHolder.btnRegisterToEvent.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Method for checking the current registration case
     *
     * @return int representing the registration case
     */
    private int checkRegistrationCase() {
        // Priority order: a non-blank external URL wins over every flag, then open registration,
        // then the two registered cases, and anything else falls through to not allowed. Example:
        // registration allowed and not registered, but the window has passed, gives
        // CASE_REGISTRATION_NOT_ALLOWED.
        if (!newsItem.getExternalUrl().trim().isEmpty()) {
            return CASE_REGISTRATION_EXTERNAL;
        } else if (newsItem.isRegistrationAllowed() && !newsItem.isRegistered() && checkIsRegistrationWithinTimeSpan()) {
            return CASE_REGISTRATION_ALLOWED_NOT_REGISTERED;
        } else if (newsItem.isRegistered() && newsItem.isDeRegistrationAllowed()) {
            return CASE_DEREGISTER_ALLOWED_AND_REGISTERED;
        } else if (newsItem.isRegistered() && !newsItem.isDeRegistrationAllowed()) {
            return CASE_DEGISTER_NOT_ALLOWED_AND_REGISTERED;
        }

        return CASE_REGISTRATION_NOT_ALLOWED;
    }

    /**
     * Method for checking if current date is within registration time span
     *
     * @return true if current date is within registration time span, false if not
     */
    private boolean checkIsRegistrationWithinTimeSpan() {
        // The clock is read once, so every comparison below uses the same instant.
        DateTime currentDateTime = DateTime.now();
        // Both tests are strict, so the exact start or end instant counts as outside the window. A
        // null start makes this test false, because Joda treats a null argument as the current
        // time and the captured instant is never after it.
        if (currentDateTime.isAfter(newsItem.getRegistrationStartDate()) && currentDateTime.isBefore(newsItem.getRegistrationEndDate())) {
            return true;
        } else if (newsItem.getRegistrationEndDate() == null && newsItem.getRegistrationStartDate() != null) {
            return currentDateTime.isAfter(newsItem.getRegistrationStartDate());
        } else if (newsItem.getRegistrationStartDate() == null && newsItem.getRegistrationEndDate() != null) {
            return currentDateTime.isBefore(newsItem.getRegistrationEndDate());
        } else if (newsItem.getRegistrationStartDate() == null && newsItem.getRegistrationEndDate() == null) {
            return true;
        }

        // Reached when both dates exist and the current time lies outside them, for example after
        // the end date.
        return false;
    }

    /**
     * Method for initialising the view and theming parameter according to the configured settings
     *
     * @param view
     */
    private void initViews(View view) {
        mHolder = new Holder(view);
        setupEventArticle();

        // The secondary colour from the settings tints both buttons. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        int colorPrimary = Color.parseColor(SCFConfigHandler.getInstance().getSettings().getSecondary());
        // MULTIPLY blends the colour into the existing background drawable instead of replacing
        // the drawable.
        mHolder.btnRegisterToEvent.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY);
        mHolder.btnDeregisterFromEvent.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY);
        mHolder.btnRegisterToEvent.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY);
        mHolder.btnDeregisterFromEvent.getBackground().setColorFilter(colorPrimary, PorterDuff.Mode.MULTIPLY);
        // The text colour is derived from the same colour through SCFUtils.getContrastColor, so
        // the label contrasts with the tint.
        mHolder.btnDeregisterFromEvent.setTextColor(SCFUtils.getContrastColor(colorPrimary));
        mHolder.btnRegisterToEvent.setTextColor(SCFUtils.getContrastColor(colorPrimary));

        // Both buttons share this fragment's onClick, which dispatches on the view id.
        mHolder.btnRegisterToEvent.setOnClickListener(this);
        mHolder.btnDeregisterFromEvent.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests on the shared SCFExplorerApi instance when the fragment stops,
        // which includes any register or deregister call started here.
        SCFExplorerApi.getInstance().cancelAllRequests();
    }

    /**
     * Looks up the views of event_detail_layout once and applies the fonts. fontHeading and
     * fontMain are not declared in this class, so they come from the enclosing fragment's
     * superclass.
     */
    private class Holder {
        private ImageView ivNews;
        private TextView tvTitle;
        private TextView tvSubtitle;
        private TextView tvEventTimeSpan;
        private TextView tvDescription;
        private TextView tvRegistrationCondition;
        private TextView tvRegistrationConditionDate;

        private Button btnRegisterToEvent;
        private Button btnDeregisterFromEvent;

        private LinearLayout llNews;
        private LinearLayout llRegistrationCondition;
        private LinearLayout llEventDate;

        private Holder(View view) {
            ivNews = (ImageView) view.findViewById(R.id.event_image);
            tvTitle = (TextView) view.findViewById(R.id.event_title);
            tvSubtitle = (TextView) view.findViewById(R.id.event_subtitle);
            tvEventTimeSpan = (TextView) view.findViewById(R.id.event_date_published);
            tvDescription = (TextView) view.findViewById(R.id.event_description);
            tvRegistrationCondition = (TextView) view.findViewById(R.id.tv_registration_condition);
            tvRegistrationConditionDate = (TextView) view.findViewById(R.id.tv_registration_condition_dates);

            llNews = (LinearLayout) view.findViewById(R.id.event_linear_layout);
            btnRegisterToEvent = (Button) view.findViewById(R.id.btn_register_to_event);
            btnDeregisterFromEvent = (Button) view.findViewById(R.id.btn_deregister_to_event);
            llRegistrationCondition = (LinearLayout) view.findViewById(R.id.ll_registration_condition);
            llEventDate = (LinearLayout) view.findViewById(R.id.ll_event_date);

            tvTitle.setTypeface(fontHeading);
            tvSubtitle.setTypeface(fontHeading);
            tvEventTimeSpan.setTypeface(fontMain);
            tvDescription.setTypeface(fontMain);
            tvRegistrationCondition.setTypeface(fontHeading);
            tvRegistrationConditionDate.setTypeface(fontMain);
        }
    }

    /**
     * Method to setup the event view and show all its data
     */
    private void setupEventArticle() {

        // A null image URL leaves the image view untouched, and an empty one hides it. A non-empty
        // URL is loaded only when the news-images preference is on (it defaults to true); with the
        // preference off, the view stays visible but nothing is loaded into it.
        if (newsItem.getImageUrl() != null) {
            if (newsItem.getImageUrl().isEmpty()) {
                mHolder.ivNews.setVisibility(View.GONE);
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                if (preferences.getBoolean(resources.getString(R.string.preference_key_news_images), true)) {
                    if (newsItem.getImageUrl() != null && !newsItem.getImageUrl().equals("")) {
                        Picasso.with(getActivity()).load(newsItem.getImageUrl()).into(mHolder.ivNews);
                    }
                }
            }
        }

        // Title, subtitle and description are hidden when they are blank after trimming, for
        // example a title made only of spaces.
        if (newsItem.getTitle().trim().isEmpty()) {
            mHolder.tvTitle.setVisibility(View.GONE);
        } else {
            mHolder.tvTitle.setText(newsItem.getTitle());
        }

        if (newsItem.getSubTitle().trim().isEmpty()) {
            mHolder.tvSubtitle.setVisibility(View.GONE);
        } else {
            mHolder.tvSubtitle.setText(newsItem.getSubTitle());
        }

        // The printer formats the event start and end. A blank result hides the whole date row
        // rather than just its text.
        String eventTimeSpan = SCFDateTimePrinter.dateTimeToDailyTimeSpanDetailString(newsItem.getEventStartDate(), newsItem.getEventEndDate(), getContext());
        if (eventTimeSpan.trim().isEmpty()) {
            mHolder.llEventDate.setVisibility(View.GONE);
        } else {
            mHolder.tvEventTimeSpan.setText(eventTimeSpan);
        }

        if (newsItem.getDescription().trim().isEmpty()) {
            mHolder.tvDescription.setVisibility(View.GONE);
        } else {
            // The two-argument fromHtml exists only from API 24, where the one-argument form is
            // deprecated; older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                mHolder.tvDescription.setText(Html.fromHtml(newsItem.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mHolder.tvDescription.setText(Html.fromHtml(newsItem.getDescription()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register_to_event:
                registerToEvent();
                break;
            case R.id.btn_deregister_to_event:
                checkDeregisteringCondition();
                break;
        }
    }

    private void checkDeregisteringCondition() {
        // When the module enables cancellation notes, the user is asked for a reason first.
        // Otherwise deregistration is sent at once with no body.
        if (SCFAttributeUtils.getBooleanWithVisibilityCheck(mModule, "enable_cancellation_notes")) {
            showConfirmation(CONFIRM_DEREGISTRATION_REASON);
        } else {
            deregisterFromEvent(null);
        }
    }

    /**
     * Method to deregister from an event
     */
    private void deregisterFromEvent(String deregisterReason) {
        // The button is disabled while the request runs, so repeated taps don't send duplicate
        // deletes; onComplete turns it back on.
        mHolder.btnDeregisterFromEvent.setClickable(false);
        mHolder.btnDeregisterFromEvent.setEnabled(false);
        RequestBody body = null;
        // A reason is sent as a JSON object with a single reason property, for example
        // {"reason":"sick"}. An empty string from the dialog still sends the object; only null
        // sends no body.
        if (deregisterReason != null) {
            JsonObject json = new JsonObject();
            json.addProperty("reason", deregisterReason);
            String string = new Gson().toJson(json);
            body = RequestBody.create(SCFApi.JSON, string);
        }
        // The resource path is the register resource string with the event id substituted. The
        // same path is used with POST to register and DELETE to deregister.
        SCFExplorerApi.getInstance().deleteRequest(String.format(getResources().getString(R.string.explorer_resource_event_calendars_register), String.valueOf(newsItem.getId())), body, new SCFInstitutionResponseHandler() {
            @Override
            public void onFailure(String message, boolean cancel) {
                // Failure only shows an error dialog; newsItem and the displayed state keep their
                // previous values.
                SCFDialogs.getInstance().showDialogMessage(getActivity(), getString(R.string.dialog_title_oops), getString(R.string.event_calendar_deregistration_error));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object... response) {
                // The local flag is flipped before recomputing, so the update methods now see the
                // user as not registered.
                newsItem.setRegistered(false);
                updateRegistrationConditionText();
                updateRegistrationButton();
                // The deregistered confirmation also removes the calendar entry this fragment
                // stored for the event.
                showConfirmation(CONFIRMATION_DEREGISTERED);
            }

            @Override
            public void onComplete() {
                mHolder.btnDeregisterFromEvent.setClickable(true);
                mHolder.btnDeregisterFromEvent.setEnabled(true);
            }
        });
    }

    /**
     * Method for handling the registration to an event
     */
    private void registerToEvent() {
        // Recomputing the case decides whether the shared register button opens the external URL
        // or calls the server.
        int case_ = checkRegistrationCase();
        if (case_ == CASE_REGISTRATION_EXTERNAL) {
            registerExternal();
        } else {
            registerInApp();
        }
    }

    /**
     * Method to handle the external registration
     */
    private void registerExternal() {
        // An invalid URL makes the tap do nothing, with no message to the user.
        if(!URLUtil.isValidUrl(newsItem.getExternalUrl())){
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(newsItem.getExternalUrl()));
        startActivity(intent);

        // The URL is tracked only after the viewing activity has been started, under this
        // fragment's TAG.
        Analytics.getInstance().trackUrlOpened(TAG, "Url", newsItem.getExternalUrl());
    }

    /**
     * Method to handle the internal registration to an event
     */
    private void registerInApp() {
        mHolder.btnRegisterToEvent.setClickable(false);
        mHolder.btnRegisterToEvent.setEnabled(false);
        // The POST carries no body; the event id appears only in the resource path.
        String resource = String.format(getResources().getString(R.string.explorer_resource_event_calendars_register), String.valueOf(newsItem.getId()));
        SCFExplorerApi.getInstance().postRequest(resource, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onFailure(String message, boolean cancel) {
                SCFDialogs.getInstance().showDialogMessage(getActivity(), getString(R.string.dialog_title_oops), getString(R.string.event_calendar_registration_error));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object... response) {
                // Marking the event registered before the updates switches the buttons to the
                // deregister state.
                newsItem.setRegistered(true);
                updateRegistrationConditionText();
                updateRegistrationButton();
                // After registering, the snackbar offers to add the event to a device calendar
                // rather than adding it automatically.
                showConfirmation(CONFIRMATION_REGISTERED);
            }

            @Override
            public void onComplete() {
                mHolder.btnRegisterToEvent.setClickable(true);
                mHolder.btnRegisterToEvent.setEnabled(true);
            }
        });
    }

    /**
     * Method for showing a snackbar with information about the (de)registration, or for asking for the deregistration reason
     *
     * @param type one of CONFIRMATION_REGISTERED, CONFIRMATION_DEREGISTERED or CONFIRM_DEREGISTRATION_REASON
     */
    private void showConfirmation(final int type) {
        switch (type) {
            case CONFIRMATION_REGISTERED:
                // The snackbar action goes through performCalendarAction, so the calendar dialog
                // appears only after the permission check.
                Snackbar.make(mHolder.ivNews, R.string.event_calendar_registration_confirmed_snackbar_text, Snackbar.LENGTH_LONG).setAction(R.string.event_calendar_registration_confirmed_snackbar_action_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        performCalendarAction(CONFIRMATION_REGISTERED);
                    }
                }).setActionTextColor(Color.WHITE).show();
                break;
            case CONFIRMATION_DEREGISTERED:
                Snackbar.make(mHolder.ivNews, R.string.event_calendar_deregistration_confirmed_snackbar_text, Snackbar.LENGTH_LONG).show();
                // Removal of the calendar entry runs without asking, right after the snackbar is
                // shown, though it still passes the permission check first.
                performCalendarAction(CONFIRMATION_DEREGISTERED);
                break;
            case CONFIRM_DEREGISTRATION_REASON:
                askForDeregistrationReason();
                break;
        }
    }

    /**
     * Shows a dialog and asks the user for the reason of his deregistration
     */
    private void askForDeregistrationReason() {
        // Converts 19 dp to pixels and rounds to the nearest pixel. Density 2.0 gives 38 + 0.5,
        // truncated to 38; density 1.5 gives 28.5 + 0.5 = 29.
        int padding = (int) ((19 * getResources().getDisplayMetrics().density) + 0.5f);
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.event_calendar_deregistration_dialog_title)
                .setMessage(R.string.event_calendar_deregistration_dialog_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The text is passed as typed, so an empty field still deregisters, with
                        // an empty reason.
                        String reason = input.getText().toString();
                        deregisterFromEvent(reason);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling leaves the registration unchanged, and no request is sent.
                        dialogInterface.dismiss();
                    }
                }).create();

        // The input is attached to the created dialog so that spacing can be set on all four
        // sides.
        dialog.setView(input, padding, padding, padding, padding);
        dialog.show();
    }

    /**
     * Runs the calendar action directly only when SCFPermissionUtils.checkPermissions returns
     * false. Otherwise nothing runs here, and onRequestPermissionsResult handles request codes
     * using the same two constants that are passed here as the third argument.
     */
    private void performCalendarAction(int action) {
        // check permissions
        String[] permissions = new String[]{ Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
        if (!SCFPermissionUtils.checkPermissions(this, permissions, action)) {
            switch (action) {
                case CONFIRMATION_REGISTERED:
                    addEventToCalendar();
                    break;
                case CONFIRMATION_DEREGISTERED:
                    deleteEventFromCalendar();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Proceeds only when postCheckPermissions accepts the grant results. Request code 1 adds
        // the event and 0 deletes it; other codes, such as 2, do nothing.
        if (SCFPermissionUtils.postCheckPermissions(getContext(), grantResults)) {
            switch (requestCode) {
                case CONFIRMATION_REGISTERED:
                    addEventToCalendar();
                    break;
                case CONFIRMATION_DEREGISTERED:
                    deleteEventFromCalendar();
                    break;
            }
        }
    }

    private void deleteEventFromCalendar() {
        // -1 means no calendar event id is stored for this event, since one is stored only after
        // addEventToCalendar inserts a row; in that case nothing is deleted.
        if (SCFPreferencesLocalStorage.getInstance().getCalendarEventId(newsItem) != -1) {
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, SCFPreferencesLocalStorage.getInstance().getCalendarEventId(newsItem));
            // The row is deleted by id from the events provider, and then the stored id is
            // removed, so a second deregistration finds -1.
            getActivity().getContentResolver().delete(deleteUri, null, null);
            SCFPreferencesLocalStorage.getInstance().removeCalendarEventId(newsItem);
        }
    }

    /**
     * Method to add an event to a calendar on the user's device
     */
    private void addEventToCalendar() {

        final ContentResolver contentResolver = getActivity().getContentResolver();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_select_calendar_title);

        // get calendars
        final Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, EVENT_PROJECTION, null, null, null);
        // The dialog lists each calendar's display name straight from the cursor, with the first
        // row preselected. No click listener is set, so the choice is read only when Save is
        // pressed.
        builder.setSingleChoiceItems(cursor, 0, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, null);

        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checked position indexes the cursor rows, so moving there and reading column
                // 0 gives that calendar's _ID per EVENT_PROJECTION.
                int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                cursor.moveToPosition(pos);
                // The event fields come from the event object. calendar_id is the provider column
                // that assigns the new row to the chosen calendar.
                ContentValues values = newsItem.getContentValues();
                int calendarId = cursor.getInt(0);
                values.put("calendar_id", calendarId);

                // The returned URI ends with the new event's id. It is stored per event so
                // deleteEventFromCalendar can remove the row after deregistration.
                Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                SCFPreferencesLocalStorage.getInstance().storeCalendarEventId(newsItem, Long.parseLong(uri.getLastPathSegment()));

                dialog.dismiss();
                // The cursor backs the dialog's list and must stay open until the choice has been
                // read. It is closed from the two buttons or when the dialog is cancelled.
                cursor.close();
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                cursor.close();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cursor.close();
            }
        });

        builder.show();
    }
}
