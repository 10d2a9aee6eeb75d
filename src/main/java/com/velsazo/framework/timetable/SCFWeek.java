/*
 * A Monday-to-Sunday window that starts at the current week and moves by whole weeks. Each move
 * rebuilds both bounds from the new Monday and refreshes the week number, and weeks are ordered by
 * that number alone.
 */
package com.velsazo.framework.timetable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class SCFWeek extends SCFPeriod implements Comparable<SCFWeek> {

    protected DateTime monday;
    protected DateTime sunday;
    protected boolean isCurrentWeek;
    protected int weekNumber;


    public SCFWeek() {
        DateTime now = DateTime.now();
        // Milliseconds keep the values from the current moment.
        monday = now.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withDayOfWeek(DateTimeConstants.MONDAY);
        // Same week as monday, since Joda's withDayOfWeek stays inside the current Monday-based
        // week, ending at 23:59:59.
        sunday = now.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withDayOfWeek(DateTimeConstants.SUNDAY);
        isCurrentWeek = true;

        setWeekOfYear(monday);
    }

    /**
     * Advances to the next week.
     */
    @Override
    public void nextPeriod() {
        // week
        setPeriod(1);
    }

    @Override
    public void previousPeriod() {
        // week
        setPeriod(-1);
    }

    public DateTime getMonday() {
        return monday;
    }

    public DateTime getSunday() {
        return sunday;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    /**
     * Shifts from the current Monday by the given number of weeks. For example, -1 moves back one
     * week, and both bounds are recomputed from that date.
     */
    private void setPeriod(int week) {
        DateTime now = monday.plusWeeks(week);
        monday = now.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withDayOfWeek(DateTimeConstants.MONDAY);
        sunday = now.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withDayOfWeek(DateTimeConstants.SUNDAY);

        setWeekOfYear(monday);
    }

    private void setWeekOfYear(DateTime localDateTime) {
        weekNumber = localDateTime.getWeekOfWeekyear();
    }

    /**
     * Only week numbers are compared, so week 10 of two different years compares as 0.
     */
    @Override
    public int compareTo(SCFWeek compareWeek) {
        if (getWeekNumber() < compareWeek.getWeekNumber()) {
            return -1;
        } else if (getWeekNumber() == compareWeek.getWeekNumber()) {
            return 0;
        }
        return 1;
    }
}
