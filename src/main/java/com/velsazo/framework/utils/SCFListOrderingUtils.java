/*
 * Maps a list-display setting key to the matching text of a timetable event.
 */
package com.velsazo.framework.utils;

import com.velsazo.framework.timetable.SCFEvent;

public class SCFListOrderingUtils {

    /**
     * Unknown keys return "-"; the date case joins start and end times as "start - end".
     */
    public static String lookupEventItem(String item, SCFEvent event) {

        switch (item) {
            case "listview_show_short_name":
                return event.getNameShort();

            case "listview_show_long_name":
                return event.getNameLong();

            case "listview_show_locations":
                return event.getLocations();

            case "listview_show_date":
                return event.getStartTime() + " - " + event.getEndTime();

            default:
                return "-";
        }
    }
}
