/*
 * Exposes an event's names, start date, buildings and comma-joined invitee and attendee lists as
 * display strings for views.
 */
package com.velsazo.framework.presenters;

import com.velsazo.framework.timetable.SCFEvent;

import java.util.ArrayList;

/**
 * Utility class that presents the SCFEvent object to any kind of View
 *
 * @see SCFEvent
 */
public class SCFEventPresenter extends SCFPresenter {

    protected SCFEvent event;

    public SCFEventPresenter(SCFEvent event) {
        this.event = event;
        this.presentableItems = new ArrayList<>();
    }

    public String getNameLong(){
        return event.getNameLong();
    }

    public String getNameShort(){
        return event.getNameShort();
    }

    public String getStartDate(){
        return event.getDate();
    }

    public String getInvitees(){
        return implodeStringArray(event.getInvitees());
    }

    public String getAttendees(){
        return implodeStringArray(event.getAttendees());
    }

    /**
     * Joins the non-null entries with ", "; a null or empty array yields "", and {"A", null, "B"}
     * yields "A, B".
     */
    private String implodeStringArray(String[] stringArray){
        String result = "";
        if(stringArray !=  null && stringArray.length > 0){
            int index = 0;
            for(String attendee : stringArray){
                if(attendee != null){
                    // The separator is placed before each entry after position zero, so none
                    // trails the last name.
                    if(index > 0 && index != stringArray.length) result +=", ";
                    result += attendee;
                }
                index++;
            }
        }
        return result;
    }

    public String getBuildings(){
        return event.getBuildings();
    }

}
