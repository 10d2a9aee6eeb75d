package com.velsazo.framework.presenters;

import android.content.res.Resources;

import com.velsazo.framework.R;
import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFLocation;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.framework.utils.SCFUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

/**
 * setEvents and setResources must be called before the availability, occupied and status getters.
 * Those getters read events and res without null checks.
 */
public class SCFLocationPresenter extends SCFPresenter {

    /**
     * Status enum
     */
    private enum Status {AVAILABLE, NOTAVAILABLE, EXPIRED, UNKNOWN}

    /**
     * Collection reference of the location
     */
    protected SCFLocation location;

    /**
     * ArrayList reference of the list of events
     */
    protected ArrayList<SCFEvent> events;

    /**
     * Resources reference, used for the status and unknown strings
     */
    private Resources res;

    /**
     * Status reference
     */
    private Status status;

    /**
     * The intendedPeriodType for pretty printing the difference the user can use a room
     */
    private PeriodType periodType;

    private SCFSearchResult searchResult;

    public SCFLocationPresenter(SCFLocation location) {
        // Seconds and millis are dropped, so printed durations stop at minutes. For example,
        // 5,430,000 ms (1 h 30 min 30 s) prints as 1 hour and 30 minutes.
        periodType = PeriodType.standard().withSecondsRemoved().withMillisRemoved();

        this.location = location;
        presentableItems = new ArrayList<SCFDetailItem>();

        // Only getAvailabilityItem recalculates status. Until it has run, the available and
        // occupied getters all return "-".
        status = Status.UNKNOWN;
    }

    public void setEvents( ArrayList<SCFEvent> events){
        this.events = events;
    }

    public void setResources( Resources res){
        this.res = res;
    }

    public void setSearchResult (SCFSearchResult searchResult){
        this.searchResult = searchResult;
    }


    /**
     * Present the location building name
     *
     * @return Building string
     * @see SCFLocation#getBuilding()
     */
    public String getName() {
        return location.getBuilding();
    }

    /**
     * Present the room capacity
     *
     * @return Capacity string id
     */
    public String getRoomCapacity(){
        String capacity;
        // Only the first room is read. A capacity of 0 is shown as "-", the same as having no
        // rooms.
        if(location.getRooms() != null && location.getRooms().length > 0) {
            capacity = "" + location.getRooms()[0].getCapacity();
        }else{
            capacity = "-";
        }

        // returns unknown instead of 0 persons
        if(capacity.equals("0")){
            return "-";
        }

        return capacity;
    }

    /**
     * Presents the next room name
     *
     * @return Room name string id
     */
    public String getRoomName() {
        //check to see if location is a room
        if (location.getRooms() != null && location.getRooms().length > 0) {
            String roomName = "" + location.getRooms()[0].getName();

            return roomName;
        }

        // return unknown
        return "-";
    }

    /**
     * Presents the next groups who are gonna use the location next
     *
     * @return use next string id
     */
    public String getNextGroups() {

        // The first element of events is taken as the next event. An empty list gives "-".
        if(events.size() == 0){
            return "-";
        }
        SCFEvent nextEvent = events.get(0);
        return SCFUtils.implodeArray(nextEvent.getAttendees());

    }

    /**
     * Present how long the location is available
     *
     * @return available for string id
     */
    public String getAvailableFor() {
        if (events.size() != 0 && status == Status.AVAILABLE) {
            SCFEvent nextEvent = events.get(0);
            DateTime now = SCFDateTime.getCurrentUTCTime();
            // If the first event has already started, an empty string is returned instead of "-".
            if (nextEvent.getStartDate().isAfter(now)) {
                // Milliseconds from now until the next event starts. A start 2 h 15 min 45 s away
                // prints as 2 hours and 15 minutes.
                long diff = nextEvent.getStartDate().getMillis() - SCFDateTime.getCurrentUTCTime().getMillis();
                Period period = new Period(diff, periodType);
                PeriodFormatter formatter = PeriodFormat.wordBased();
                return formatter.print(period);
            }
            return "";
        }
        return "-";
    }

    /**
     * Present the time when the room is available
     *
     * @return available until string id
     */
    public String getAvailableUntil() {
        if (events.size() != 0 && status == Status.AVAILABLE) {
            SCFEvent nextEvent = events.get(0);
            String _startdate = SCFDateTimePrinter.printLocalTime(nextEvent.getStartDate(), "dd MMMM yyyy HH:mm");
            return _startdate;
        }
        return "-";
    }

    /**
     * Present how long the location stays occupied
     *
     * @return occupied for string id
     */
    public String getOccupiedFor() {
        if (events.size() != 0 && status == Status.NOTAVAILABLE) {
            // res must be set before this runs, even when no gap is found.
            String unknown = res.getString(R.string.unknown);
            // Walks consecutive pairs to find the first event that has a positive length, has not
            // ended yet and ends before its successor starts. The last index is skipped because it
            // has no successor.
            // With a single event, or with no such gap, the unknown string is returned.
            for (int index = 0; index < events.size(); index++) {
                if (index != events.size() - 1) {
                    SCFEvent nextEvent = events.get(index);
                    SCFEvent nextNextEvent = events.get(index + 1);

                    if (nextEvent.getEndDate().isBefore(nextNextEvent.getStartDate()) && nextEvent.getStartDate().isBefore(nextEvent.getEndDate())
                            && nextEvent.getEndDate().isAfter(SCFDateTime.getCurrentUTCTime())) {
                        // Milliseconds from now until that event ends, printed in hours and
                        // minutes the same way as in getAvailableFor.
                        long diff = nextEvent.getEndDate().getMillis() - SCFDateTime.getCurrentUTCTime().getMillis();
                        Period period = new Period(diff, periodType);
                        PeriodFormatter formatter = PeriodFormat.wordBased();
                        return formatter.print(period);
                    }
                }
            }
            return unknown;
        }
        return "-";
    }

    /**
     * Presents the time when the room stays occupied
     *
     * @return occupied until string id
     */
    public String getOccupiedUntil() {
        if (events.size() != 0 && status == Status.NOTAVAILABLE) {
            String unknown = res.getString(R.string.unknown);
            // Uses the same gap rule as getOccupiedFor, so both report the same event's end.
            for (int index = 0; index < events.size(); index++) {
                if (index != events.size() - 1) {
                    SCFEvent nextEvent = events.get(index);
                    SCFEvent nextNextEvent = events.get(index + 1);
                    if (nextEvent.getEndDate().isBefore(nextNextEvent.getStartDate()) && nextEvent.getStartDate().isBefore(nextEvent.getEndDate())
                            && nextEvent.getEndDate().isAfter(SCFDateTime.getCurrentUTCTime())) {
                        return SCFDateTimePrinter.printLocalTime(nextEvent.getEndDate(), "dd MMMM yyyy HH:mm");
                    }
                }
            }
            return unknown;
        }
        return "-";
    }

    /**
     * Get the availability status.
     */
    private void getAvailability(ArrayList<SCFEvent> _events) {
        // A running event sets NOTAVAILABLE and stops the scan. Otherwise each event overwrites
        // status, so the last event in the list decides between AVAILABLE and EXPIRED. An empty
        // list leaves status unchanged.
        DateTime currentTime = SCFDateTime.getCurrentUTCTime();
        for (SCFEvent event : _events) {
            if (currentTime.isBefore(event.getStartDate())) {
                status = Status.AVAILABLE;
            } else if (currentTime.isBefore(event.getEndDate()) && currentTime.isAfter(event.getStartDate())) {
                status = Status.NOTAVAILABLE;
                break;
            } else {
                status = Status.EXPIRED;
            }
        }
    }

    /**
     * Present the colored location status
     *
     * @return location status string id
     */
    public SCFDetailItem getAvailabilityItem() {
        // Recomputes status on every call. The other availability getters depend on the value set
        // here.
        getAvailability(this.events);
        SCFDetailItem result = new SCFDetailItem();
        switch (status) {
            case AVAILABLE:
                result.setTitleId(R.string.detail_location_status);
                result.setColor(R.color.status_available);
                result.setDetail(res.getString(R.string.detail_location_status_available));
                break;
            case NOTAVAILABLE:
                result.setTitleId(R.string.detail_location_status);
                result.setColor(R.color.status_unavailable);
                result.setDetail(res.getString(R.string.detail_location_status_notavailable));
                break;
            case EXPIRED:
                result.setTitleId(R.string.detail_location_status);
                result.setColor(R.color.status_expired);
                result.setDetail(res.getString(R.string.detail_location_status_expired));
                break;
            default:
                result.setTitleId(R.string.detail_location_status);
                result.setColor(R.color.status_unknown);
                result.setDetail(res.getString(R.string.detail_location_status_unknown));
                break;
        }
        return result;
    }

    public String getCapacity(){
        // Reads the search result, not the room. A missing capacity or "0" shows as "-".
        if(searchResult != null && searchResult.getCapacity() != null) {
            String capacity = searchResult.getCapacity();
            if (capacity.equals("0")) return "-";
            return capacity;
        }
        return "-";
    }
}
