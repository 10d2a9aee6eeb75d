package com.velsazo.framework.utils;

import com.velsazo.framework.timetable.SCFEvent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

public class SCFDateTime {

    public static DateTime parseDateTimeInUTC(String dateTimeString) {
        // The whole string must match one of these patterns, or parsing throws and the catch below
        // handles it. "d MMMM yyyy" reads month names in the default locale.
        DateTimeParser[] parsers = {
                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm").getParser(),
                DateTimeFormat.forPattern("dd-MM-yyyy'T'HH:mm:ss'Z'").getParser(),
                ISODateTimeFormat.dateTimeParser().getParser(),
                DateTimeFormat.forPattern("d MMMM yyyy").getParser(),
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser(),
                DateTimeFormat.forPattern("dd-MM-yyyy").getParser()
            };
        // Text without an offset is read as UTC, and the result is in UTC.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers).toFormatter().withZoneUTC();

        try {
            return formatter.parseDateTime(dateTimeString);

        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public static DateTime parseDateTime(String dateTimeString) {
        DateTimeParser[] parsers = {
                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm").getParser(),
                DateTimeFormat.forPattern("dd-MM-yyyy'T'HH:mm:ss'Z'").getParser(),
                ISODateTimeFormat.dateTimeParser().getParser(),
                DateTimeFormat.forPattern("d MMMM yyyy").getParser(),
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser(),
                DateTimeFormat.forPattern("dd-MM-yyyy").getParser()
        };
        // No zone is set, so text without an offset is read in the device's default zone. A
        // NullPointerException, which the UTC variant catches, is not caught here.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers).toFormatter();

        try {
            return formatter.parseDateTime(dateTimeString);

        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Gets the current UTC time.
     * @return The current UTC time as DateTime object.
     */
    public static DateTime getCurrentUTCTime() {
        return new DateTime(DateTimeZone.UTC);
    }

    /**
     * Gets the current local time.
     * @return The current local time as DateTime object.
     */
    public static DateTime getCurrentLocalTime() {
        return DateTime.now();
    }

    /**
     * Converts a String date to a DateTime object
     * @param event The event
     * @return The DateTime object
     */
    public static DateTime eventStringToUTCDate(SCFEvent event) {
        // Joins date and start time with a space: "dd-MM-yyyy" + " " + "HH:mm" matches the first
        // pattern. A null start time becomes the text "null" and parses to null.
        return parseDateTimeInUTC(event.getDate() + " " + event.getStartTime());
    }

    @SuppressWarnings("unused")
    public static DateTime eventStringToDate(SCFEvent event, String time) {
        return parseDateTimeInUTC(event.getDate() + " " + time);
    }

    /**
     * Gets the DateTime object of the start of Monday of the current week (next week on weekends).
     * @return DateTime object
     */
    public static DateTime getDateTimeOfMondayCurrentWeek() {
        // withDayOfWeek stays within the Monday-to-Sunday week, so on a Sunday snapping to Monday
        // would go back six days. On weekends the date moves a week ahead first.
        DateTime today = DateTime.now();
        if (today.getDayOfWeek() == DateTimeConstants.SATURDAY || today.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            today = today.plusWeeks(1);
        }
        return today.withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
    }

    /**
     * Set the time of the DateTime object to the end of the day
     * @param calendar Target DateTime object
     * @return DateTime object set at the end of the day
     */
    private static DateTime calenderSetTimeToMidnight(DateTime calendar) {
        // Seconds and milliseconds are kept, so 14:07:33 becomes 23:59:33.
        return calendar.withHourOfDay(23).withMinuteOfHour(59);
    }

    /**
     * Gets the start of Monday of the current week (next week on weekends).
     * @return Seconds since the epoch
     */
    public static long getMillisOfMondayCurrentWeek() {
        // withZone leaves the instant unchanged. Dividing by 1000 gives seconds, despite the
        // method name.
        return getDateTimeOfMondayCurrentWeek().withZone(DateTimeZone.UTC).getMillis() / 1000L;
    }

    /**
     * Gets Sunday of the current week; on weekends, 23:59 on Sunday of next week.
     * @return Seconds since the epoch
     */
    public static long getMillisOfSundayCurrentWeek() {
        DateTime today = DateTime.now();
        if (today.getDayOfWeek() == DateTimeConstants.SATURDAY || today.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            today = calenderSetTimeToMidnight(today.plusWeeks(1));
        }
        // On weekdays the current clock time is kept, so the result is Sunday at that time rather
        // than 23:59.
        return today.withDayOfWeek(DateTimeConstants.SUNDAY).withZone(DateTimeZone.UTC).getMillis() / 1000L;
    }

    /**
     * Gets the current time, or the start of Monday next week on weekends.
     * @return Seconds since the epoch
     */
    public static long getMillisForUpcomingActivities() {
        DateTime today = DateTime.now();
        DateTime result = today; // On weekdays the current time is used
        if (today.getDayOfWeek() == DateTimeConstants.SATURDAY || today.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            result = today.plusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay();
        }
        return result.withZone(DateTimeZone.UTC).getMillis() / 1000L;
    }
}
