package com.velsazo.mijnstucommapp.controller.screens.presenceregistration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.presenceregistration.SCFBeacon;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFLocation;
import com.velsazo.framework.timetable.SCFRoom;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.VelsazoApplication;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.main.PresenceRegistrationPresenter;
import com.velsazo.mijnstucommapp.utils.SensorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * The PresenceRegistrationStateManager class both holds the logic for the state of the presence registration module's state and
 * updates that state when certain prerequisites are met (such as: Bluetooth is enabled).
 */
public class PresenceRegistrationStateManager implements BootstrapNotifier {

    public static final int NO_ACTIVE_LECTURE = 0;
    public static final int CANNOT_REGISTER = 1;
    public static final int WRONG_ROOM = 2;
    public static final int CAN_REGISTER = 3;
    public static final int IN_CLASS = 4;
    public static final int LEFT_EARLY = 5;
    public static final int NO_BLUETOOTH_ENABLED = 6;
    public static final int NO_LOCATION_ENABLED = 7;
    private static final String REGISTERED_EVENTS = "registered_events";
    private static final String TAG = "PresenceRegistrationStateManager";

    /**
     * Built eagerly when the class loads. That constructor needs the application context and the
     * loaded configuration, so both must exist before the class is first touched.
     */
    private static final PresenceRegistrationStateManager instance = new PresenceRegistrationStateManager();

    /**
     * Fields that indicate the time the user can depart early or must register before and after class has started
     */
    private final int MAX_AWAY_TIME, REGISTER_TIME_AFTER_START, REGISTER_TIME_BEFORE_START;
    /**
     * Containers that store the active presence registration events and currently scanned regions
     */
    private ArrayList<SCFEvent> events = new ArrayList<>(), activeEvents = new ArrayList<>();
    private List<Region> regionsInRange = new ArrayList<>();
    /**
     * Listeners that are notified whenever the state changes
     */
    private List<StateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * -1 matches no state constant, so the first determineState call always notifies listeners.
     */
    private int currentState = -1;
    /**
     * The beacon helper class that is used for determining which beacons to scan and how to process them
     */
    private final PresenceRegistrationBeaconHelper beaconHelper;
    /**
     * The timer manager class that is used for refreshing the presence registration state
     */
    private final PresenceRegistrationTimerManager timerManager;

    private final SharedPreferences prefs;


    /**
     * Singleton getInstance() function.
     * @return The singleton instance of this class
     */
    public static PresenceRegistrationStateManager getInstance(){
        return instance;
    }

    private PresenceRegistrationStateManager() {

        // Instantiate sub classes
        beaconHelper = new PresenceRegistrationBeaconHelper(this);
        // The timer manager adds itself as a listener in its constructor, so it is the first
        // listener notified.
        timerManager = new PresenceRegistrationTimerManager(this);

        // Retrieve shared preferences for storing values
        prefs = getApplicationContext().getSharedPreferences("com.velsazo.presence_registration", Context.MODE_PRIVATE);
        SCFModule module = SCFConfigHandler.getInstance().getModule("module_presence_registration");
        // All three values are in seconds, since they are applied with minusSeconds/plusSeconds
        // and later multiplied by 1000.
        MAX_AWAY_TIME = SCFAttributeUtils.getIntegerWithVisibilityCheck(module, "maximum_allowed_away_time");
        REGISTER_TIME_AFTER_START = SCFAttributeUtils.getIntegerWithVisibilityCheck(module, "maximum_registrationtime_after_start");
        REGISTER_TIME_BEFORE_START = SCFAttributeUtils.getIntegerWithVisibilityCheck(module, "registertime_before_start");

    }

    /**
     * Re-determines the state of the state manager.
     */
    public void invalidate() {
        determineState();
    }

    /**
     * This method calculates and updates the state of the presence registration state machine and is called whenever the state maybe needs to be updated.
     */
    public int determineState() {
        // Set state variables for clarity
        boolean eventIsActive = eventCurrentlyActive();
        // Must run after eventCurrentlyActive(), which rebuilds activeEvents; this check reads
        // that list.
        boolean registeredForEvent = userIsRegisteredForEvent();

        // Determine which state applies
        int state = NO_BLUETOOTH_ENABLED;

        // state starts as NO_BLUETOOTH_ENABLED, and any branch that finds Bluetooth off leaves it
        // there.
        if(eventIsActive) {
            if (registeredForEvent) {
                if(SensorUtils.isBluetoothEnabled()) {
                    // if location services and permissions are available
                    if(SensorUtils.isLocationEnabled() && SensorUtils.isLocationPermissionGranted()) {
                        if (userIsInRangeOfBeacons()) {
                            state = IN_CLASS;
                        }
                        // if the state is outside of beacons such that the event is about to finish
                        else if (eventIsAboutToEnd() && !timerManager.isLeftEarlyTimerActive()) {
                            // Being out of range in the last MAX_AWAY_TIME seconds counts as the
                            // lecture ending, not leaving early. Example: end 10:45 and 900 s
                            // gives 10:30 onwards. A running left-early timer keeps LEFT_EARLY.
                            state = NO_ACTIVE_LECTURE;
                        }
                        // Otherwise the user is outside of beacon range and has left early
                        else {
                            state = LEFT_EARLY;
                        }
                    }
                    else {
                        state = NO_LOCATION_ENABLED;
                    }
                }
            } else {
                // The registration window only matters when the user has not registered yet.
                if (!userCanRegisterForLecture()) {
                    state = CANNOT_REGISTER;
                } else {
                    if(SensorUtils.isBluetoothEnabled()) {
                        // if location services and permissions are available
                        if(SensorUtils.isLocationEnabled() && SensorUtils.isLocationPermissionGranted()) {
                            if (userIsInRangeOfBeacons()) {
                                state = CAN_REGISTER;
                            } else {
                                state = WRONG_ROOM;
                            }
                        }
                        else {
                            state = NO_LOCATION_ENABLED;
                        }
                    }
                }
            }
        }
        else {
            state = NO_ACTIVE_LECTURE;
        }

        // Update listeners if the state changed
        if(state != currentState) {
            // Listeners hear only changes; recomputing the same state notifies no one.
            updateListeners(state);
            currentState = state;
        }

        // Return the determined state
        return state;
    }

    /**
     * This method determines whether the user is currently in range of the regions that are currently being scanned.
     * If there is any region in which it is registered that the user is in, return true.
     *
     * @return True if the user is considered to be in range of the beacons
     */
    private boolean userIsInRangeOfBeacons() {
        // Check with the PresenceRegistrationPresenter if beacons have been intentionally turned off for this activity
        for(StateUpdateListener listener : listeners) {
            // The first presenter listener with IN_RANGE or OUTSIDE_RANGE overrides real
            // detection. DETECT uses the monitored regions. Any other value moves on to the next
            // listener.
            if(listener instanceof PresenceRegistrationPresenter) {
                PresenceRegistrationPresenter p = (PresenceRegistrationPresenter)listener;
                switch(p.beaconState) {
                    case IN_RANGE:
                        return true;
                    case OUTSIDE_RANGE:
                        return false;
                    case DETECT:
                        return !regionsInRange.isEmpty();
                    default:
                        continue;
                }
            }
        }

        return !regionsInRange.isEmpty();
    }

    /**
     * @return True if the user is registered for a presence registration event
     */
    private boolean userIsRegisteredForEvent() {
        boolean registeredForEvent = false;

        // For every active event, check if the user is registered by matching the registered event id's with the active event id's
        for(SCFEvent event : activeEvents) {
            // The registered ids are re-read and parsed from preferences for every active event.
            if(getRegisteredEvents().contains(event.getId())) {
                registeredForEvent = true;
                break;
            }
        }
        return registeredForEvent;
    }

    /**
     * @return The id of the active event that the user is registered for, or -1 if there is none
     */
    public int getRegisteredActiveEventId() {
        for(SCFEvent event : activeEvents) {
            if(getRegisteredEvents().contains(event.getId())) {
                return event.getId();
            }
        }
        return -1;
    }

    /**
     * @return True if the current time lies between the register time before start and the end time of the events
     */
    private boolean eventCurrentlyActive() {
        // Cleared and refilled in place. getActiveEvents returns this same list, so callers see it
        // change on every determineState.
        activeEvents.clear();

        for (SCFEvent event : events) {
            // Active from REGISTER_TIME_BEFORE_START seconds before the start until the end.
            // Example: start 09:00 with 600 s gives 08:50 until the end.
            if (currentTimeIsWithinPeriod(getEventStartTime(event).minusSeconds(REGISTER_TIME_BEFORE_START), getEventEndTime(event))) {
                activeEvents.add(event);
            }
        }
        return !activeEvents.isEmpty();
    }

    /**
     * @return True if the event is about to end based on the maximum away time and end time of the current event
     */
    private boolean eventIsAboutToEnd() {
        LocalDateTime currentTime = getCurrentTime();

        for(SCFEvent activeEvent : activeEvents) {
            // True if any active event is within MAX_AWAY_TIME seconds of its end.
            if (getEventEndTime(activeEvent).minusSeconds(MAX_AWAY_TIME).isBefore(currentTime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True if the current time lies between the register time before event and the register time after event
     */
    private boolean userCanRegisterForLecture() {
        boolean canRegister = false;

        for (SCFEvent event : activeEvents) {
            // The window runs from start-before to start+after. Example: 09:00, 600 s and 900 s
            // gives 08:50 to 09:15. Any one active event is enough.
            if (currentTimeIsWithinPeriod(getEventStartTime(event).minusSeconds(REGISTER_TIME_BEFORE_START), getEventStartTime(event).plusSeconds(REGISTER_TIME_AFTER_START))) {
                canRegister = true;
            }
        }

        return canRegister;
    }


    /**
     * @param start The start time of the period to check
     * @param end The end time of the period to check
     * @return True if the current time is within the passed period
     */
    private boolean currentTimeIsWithinPeriod(LocalDateTime start, LocalDateTime end) {
        LocalDateTime currentTime = getCurrentTime();

        // Both bounds are exclusive, so exactly at start or end gives false.
        return currentTime.isAfter(start) && currentTime.isBefore(end);
    }

    /**
     * This method returns the current time at the timezone set in the app's resources
     * @return The current time
     */
    private LocalDateTime getCurrentTime() {
        // The zone is read from resources on each call. Dropping to LocalDateTime means event
        // times are compared as wall-clock times in that zone.
        DateTimeZone zone = DateTimeZone.forID(VelsazoApplication.getAppContext().getString(R.string.timezone));
        return new DateTime(zone).toLocalDateTime();
    }

    /**
     * This method sets the list of presence registration events for the user to check against.
     *
     * @param events The presence registration events for which the user must register
     */
    public void setEvents(List<SCFEvent> events) {
        // Copied into the field, so later changes to the caller's list do not alter events.
        this.events.clear();
        this.events.addAll(events);
        // The state is recomputed before the scan regions change, while regionsInRange still holds
        // regions seen under the previous events.
        invalidate();
        updateScanningRegions(events);
    }

    /**
     * When called, this method extracts the regions for the specified events and passes them to the beaconHelper class
     * such that the new regions are scanned for.
     *
     * @param events The list of events from which the regions are extracted
     */
    private void updateScanningRegions(Collection<SCFEvent> events) {
        List<Region> regions = new ArrayList<>();

        // Retrieve all new regions
        for (SCFEvent event : events) {
            // Events without a location array contribute no regions.
            if(event.getLocationArray() != null) {
                for (SCFLocation location : event.getLocationArray()) {
                    for (SCFRoom room : location.getRooms()) {
                        for (SCFBeacon beacon : room.getBeacons()) {
                            // Parse the identifiers (uuid, major and minor) of the beacon
                            UUID uuid = UUID.fromString(beacon.getUuid());
                            int major = Integer.valueOf(beacon.getMajor());
                            int minor = Integer.valueOf(beacon.getMinor());

                            // Create a region with the parsed identifiers which can be used when scanning beacons
                            regions.add(new Region("PresenceRegistrationRegion-" + uuid + "-" + major + "-" + minor, Identifier.fromUuid(uuid), Identifier.fromInt(major), Identifier.fromInt(minor)));
                        }
                    }
                }
            }
        }

        // Update the current scanning regions of the beacon helper class
        beaconHelper.updateScanRegions(regions);
    }

    /**
     * This method forces the state manager to remove an event as a registered event from its shared preferences
     *
     * @param eventID The ID of the event which gets removed from the registered events
     */
    public void deregisterEvent(int eventID) {
        List<Integer> registeredEvents = getRegisteredEvents();

        if(registeredEvents.contains(eventID)) {
            // Removal goes by index, because remove(int) with the raw id would treat it as a
            // position. Only the first occurrence is removed.
            registeredEvents.remove(registeredEvents.indexOf(eventID));
            // Rewritten as "id," per entry, e.g. [3, 7] becomes "3,7,". getRegisteredEvents skips
            // the empty piece.
            StringBuilder stringBuilder = new StringBuilder();
            for(Integer id : registeredEvents) {
                stringBuilder.append(id);
                stringBuilder.append(",");
            }

            prefs.edit().putString(REGISTERED_EVENTS, stringBuilder.toString()).apply();
        }
    }

    /**
     * This method forces the state manager to add an event as a registered event to its shared preferences
     *
     * @param eventID The ID of the registered event
     */
    public void registerEvent(int eventID) {
        if(!getRegisteredEvents().contains(eventID)) {
            String events = prefs.getString(REGISTERED_EVENTS, "");
            // Appends ",id", e.g. "" becomes ",12", then ",12,15". The leading empty piece is
            // skipped when reading.
            prefs.edit().putString(REGISTERED_EVENTS, events + "," + eventID).apply();
        }
    }

    /**
     * @return The list of active presence registration events
     */
    public ArrayList<SCFEvent> getActiveEvents() {
        // Returns the live internal list, not a copy.
        return activeEvents;
    }

    /**
     * @return A list of registered events that are taken from the preferences
     */
    public List<Integer> getRegisteredEvents() {
        List<Integer> registeredEvents = new ArrayList<>();
        String events = prefs.getString(REGISTERED_EVENTS, "");

        // split drops trailing empty pieces but keeps leading ones, hence the isEmpty check. A
        // non-numeric piece makes Integer.valueOf throw.
        String[] eventIDs = events.split(",");
        for(String eventID : eventIDs) {
            if(!eventID.isEmpty()) {
                registeredEvents.add(Integer.valueOf(eventID));
            }
        }


        return registeredEvents;
    }

    /**
     * @return The time to the next registration period in milliseconds
     */
    public long getTimeToNextRegistrationPeriod() {

        LocalDateTime currentTime = getCurrentTime();
        ArrayList<SCFEvent> futureEvents = new ArrayList<>();

        for(SCFEvent event : events) {
            // Only events whose registration window has not opened yet.
            if(getEventStartTime(event).minusSeconds(REGISTER_TIME_BEFORE_START).isAfter(currentTime)) {
                futureEvents.add(event);
            }
        }

        if(futureEvents.isEmpty()) {
            // -1 means nothing upcoming. setRefreshTimer ignores non-positive values.
            return -1;
        }
        else {
            // The first event after sorting by SCFEvent.compareTo is used. Only time of day
            // counts: a window opening at 13:50 at 13:20 gives 1,800,000 ms.
            Collections.sort(futureEvents, SCFEvent::compareTo);
            // return the next future event registration time subtracted by the current time such that the difference between these times
            // (under the assumption that you currently do not have an event to register for) yields the time after which you can actually register again

            return getEventStartTime(futureEvents.get(0)).minusSeconds(REGISTER_TIME_BEFORE_START).getMillisOfDay() - currentTime.getMillisOfDay();
        }
    }
    /**
     * @return The time to the end of the current registration period in milliseconds
     */
    public long getTimeToEndRegistrationPeriod() {
        LocalDateTime currentTime = getCurrentTime();
        ArrayList<SCFEvent> currentEvents = new ArrayList<>();

        for(SCFEvent event : events) {
            LocalDateTime endTimeWithRegistrationTime = getEventStartTime(event).plusSeconds(REGISTER_TIME_AFTER_START);

            // Events whose registration window is open now, with exclusive bounds.
            if(getEventStartTime(event).minusSeconds(REGISTER_TIME_BEFORE_START).isBefore(currentTime) && endTimeWithRegistrationTime.isAfter(currentTime)) {
                currentEvents.add(event);
            }
        }

        if(currentEvents.isEmpty()) {
            return -1;
        }
        else {
            Collections.sort(currentEvents, SCFEvent::compareTo);
            // return the next end time after which the registration period is up

            return getEventStartTime(currentEvents.get(0)).plusSeconds(REGISTER_TIME_AFTER_START).getMillisOfDay() - currentTime.getMillisOfDay();
        }
    }

    /**
     * @return The time to the end of the current presence registration period in milliseconds
     */
    public long getTimeToEndEvent() {
        // Uses the first active event, in the order of the events list.
        if(activeEvents.isEmpty()) {
            return -1;
        }
        else {
            LocalDateTime currentTime = getCurrentTime();

            // Return the end time of the current event subtracted by the current time such that you get the remaining time until this event will end
            return getEventEndTime(activeEvents.get(0)).getMillisOfDay() - currentTime.getMillisOfDay();
        }
    }

    /**
     * @param event The event to get the start time from
     * @return The localDateTime object representing the start time of this event for the current day
     */
    private LocalDateTime getEventStartTime(SCFEvent event) {
        return SCFDateTime.eventStringToDate(event, event.getStartTime()).toLocalDateTime();
    }

    /**
     * @param event The event to get the end time from
     * @return The localDateTime object representing the end time of this event for the current day
     */
    private LocalDateTime getEventEndTime(SCFEvent event) {
        return SCFDateTime.eventStringToDate(event, event.getEndTime()).toLocalDateTime();
    }


    @Override
    public Context getApplicationContext() {
        return VelsazoApplication.getAppContext();
    }

    @Override
    public void didEnterRegion(Region region) {
       Log.e(TAG, "Beacon entered region: " + region.toString());
    }

    @Override
    public void didExitRegion(Region region) {
        Log.e(TAG, "Beacon exited region: " + region.toString());
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        Log.e(TAG, "State determined for region: " + region.toString());
        // 0 is the outside state, anything else inside. invalidate() runs only when the set of
        // regions in range actually changes.
        if (i == 0) {
            Log.e(TAG, "State: outside");
            if(regionsInRange.contains(region)) {
                regionsInRange.remove(region);
                invalidate();
            }
        } else {
            Log.e(TAG, "State: inside");
            if(!regionsInRange.contains(region)) {
                regionsInRange.add(region);
                invalidate();
            }
        }
    }


    /**
     * This interface represents the update callback for state updates.
     */
    public interface StateUpdateListener {
        void onStateUpdated(int newState);
    }

    /**
     * This method calls every listener to notify them of the state change
     * @param newState The newly determined state
     */
    private void updateListeners(int newState) {
        // The copy-on-write list lets a listener add or remove listeners during this loop without
        // a ConcurrentModificationException.
        for(StateUpdateListener listener : listeners) {
            listener.onStateUpdated(newState);
        }
    }

    public void addStateUpdateListener(StateUpdateListener listener) {
        this.listeners.add(listener);
    }

    public void removeStateUpdateListener(StateUpdateListener listener) {
        this.listeners.remove(listener);
    }
}
