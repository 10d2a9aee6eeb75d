/*
 * Formats Joda-Time DateTime values into display and API strings, converting most of them into the
 * device default time zone before printing. Public helpers either print one instant with a fixed
 * or given pattern, pick a relative phrase such as today or minutes ago, or describe a from–until
 * span. The three span methods share one branching order (same calendar date, then same year and
 * month, then same year, then different years) and hand off to private builders that join
 * localized resource strings from the Context with formatted dates. Every public method that takes
 * a DateTime returns an empty string when that argument, or either span end, is null.
 */
package com.velsazo.framework.utils;

import android.content.Context;

import com.velsazo.framework.R;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SCFDateTimePrinter {

    /**
     * Prints the instant in the device default zone using the caller's pattern, so the local
     * wall-clock time is shown whatever zone the DateTime carries; dateTimeToTimeString and
     * dateTimeToDateString reuse it.
     */
    public static String printLocalTime(DateTime dateTime, String pattern) {

        if(dateTime != null) {
            return DateTimeFormat.forPattern(pattern)
                    .withZone(DateTimeZone.getDefault())
                    .print(dateTime);
        }
        return "";
    }

    /**
     * Minute precision with a literal T separator and no seconds or zone offset, so a value at
     * half past seven local time prints as yyyy-MM-dd followed by T07:30.
     */
    public static String dateToNSApiString(DateTime dateTime) {

        if(dateTime != null) {
            return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm")
                    .withZone(DateTimeZone.getDefault())
                    .print(dateTime);
        }
        return "";
    }

    /**
     * Day first, zero-padded and dash separated, in the device zone.
     */
    public static String dateToStr(DateTime dateTime) {

        if(dateTime != null) {
            return DateTimeFormat.forPattern("dd-MM-yyyy")
                    .withZone(DateTimeZone.getDefault())
                    .print(dateTime);
        }
        return "";
    }

    /**
     * The quoted T and Z are printed as literal characters, while the hour, minute and second come
     * from the device default zone.
     */
    public static String dateToPrettyStr(DateTime dateTime) {

        if(dateTime != null) {
            return DateTimeFormat.forPattern("dd-MM-yyyy'T'HH:mm:ss'Z'")
                    .withZone(DateTimeZone.getDefault())
                    .print(dateTime);
        }
        return "";
    }

    /**
     * Parses stringDate through SCFDateTime.parseDateTimeInUTC, then prints that instant in the
     * device default zone with the given pattern; the declared ParseException is left to the
     * caller.
     */
    public static String timeStampConverter(String stringDate, String pattern) throws ParseException {
        return DateTimeFormat.forPattern(pattern)
                .withZone(DateTimeZone.getDefault())
                .print(SCFDateTime.parseDateTimeInUTC(stringDate));
    }

    /**
     * Returns the localized yesterday or today word for those two calendar days, and otherwise the
     * full date with an unpadded day and the month name.
     */
    public static String dateTimeToGeneralString(DateTime dateTime, Context context) {

        if(dateTime != null) {
            DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("d MMMM yyyy")
                    .withZone(DateTimeZone.getDefault());

            // This counts calendar days in the device default zone. Any value on the previous
            // date gives -1 ("yesterday") and any value on the current date gives 0 ("today").
            int days = Days.daysBetween(LocalDate.now(DateTimeZone.getDefault()),
                    dateTime.withZone(DateTimeZone.getDefault()).toLocalDate()).getDays();

            // Any other day count, including 1 for tomorrow and every larger gap in either
            // direction, falls through to the full date.
            switch (days) {
                case -1:
                    return context.getString(R.string.yesterday);

                case 0:
                    return context.getString(R.string.today);

                default:
                    return dateTimeFormat.print(dateTime);
            }
        }

        return "";
    }

    /**
     * Picks a relative phrase from the time elapsed between dateTime and now, testing from the
     * finest unit to the coarsest so the first matching threshold wins. Unlike
     * dateTimeToGeneralString, Days.daysBetween on two DateTimes counts whole 24-hour periods
     * rather than calendar dates.
     */
    public static String dateTimeToGeneralDetailString(DateTime dateTime, Context context) {

        if(dateTime != null) {
            DateTime now = DateTime.now().withZone(DateTimeZone.getDefault());
            DateTime dt = dateTime.withZone(DateTimeZone.getDefault());
            int minutes = Minutes.minutesBetween(dt, now).getMinutes();
            int hours = Hours.hoursBetween(dt, now).getHours();
            int days = Days.daysBetween(dt, now).getDays();

            // Example: a value 30 hours earlier gives minutes 1800, hours 30 and days 1, so the
            // first two tests fail and the yesterday_at branch prints its time. A value in the
            // future gives negative counts, which are below 60 and take this branch.
            if(minutes < 60) {
                return String.format(context.getString(R.string.minutes_ago), String.valueOf(minutes));
            }
            else if(hours < 24) {
                return String.format(context.getString(R.string.hours_ago), String.valueOf(hours));
            }
            else if(days == 1) {
                // This HH:mm formatter has no zone of its own, so it prints in dt's zone, which
                // was already set to the device default.
                return String.format(context.getString(R.string.yesterday_at), DateTimeFormat.forPattern("HH:mm").print(dt));
            }
            else if(days >= 2 && days <= 6) {
                return String.format(context.getString(R.string.days_ago_at), String.valueOf(days), DateTimeFormat.forPattern("HH:mm").print(dt));
            }
            else {
                return String.format(context.getString(R.string.date_at),
                        DateTimeFormat.forPattern("d MMMM yyyy")
                            .withZone(DateTimeZone.getDefault())
                            .print(dt),
                        DateTimeFormat.forPattern("HH:mm")
                                .print(dt));
            }
        }
        return "";
    }

    /**
     * The leading space in the time pattern is what separates date and time in the concatenated
     * result.
     */
    public static String dateTimeToDetailString(DateTime dateTime) {
        if (dateTime != null) {
            DateTimeFormatter date = DateTimeFormat.forPattern("d MMMM yyyy")
                    .withZone(DateTimeZone.getDefault());
            DateTimeFormatter lTime = DateTimeFormat.forPattern(" HH:mm")
                    .withZone(DateTimeZone.getDefault());
            return date.print(dateTime) + lTime.print(dateTime);
        }
        return "";
    }

    /**
     * Branching compares LocalDates taken in each DateTime's own zone, not the device zone, so a
     * span is classed by the calendar dates its values carry. Example: from on the 29th of one
     * month and until on the 2nd of a later month in the same year fails the first two tests and
     * yields the multi-month form.
     */
    public static String dateTimeToTimeSpanGeneralString(DateTime from, DateTime until) {

        if(from != null && until != null) {
            LocalDate dtEnd = until.toLocalDate();
            LocalDate dtBegin = from.toLocalDate();

            if(dtBegin.equals(dtEnd)) {
                // the event occurs during one day
                return generalOneDayPeriodString(from);
            }
            else if(dtBegin.year().equals(dtEnd.year())) {
                // the event occurs during multiples days with the same month and year
                if(dtBegin.monthOfYear().equals(dtEnd.monthOfYear()))
                    return generalMultiDayPeriodString(from, until);

                // the event occurs during multiples months
                return generalMultiMonthPeriodString(from, until);
            }

            // the event occurs during multiples years
            return generalMultiYearPeriodString(from, until);
        }
        return "";
    }

    /**
     * Same branching as dateTimeToTimeSpanGeneralString; spans longer than a day print the date
     * range first, then on a new line a daily from–until window built from the two ends' times of
     * day.
     */
    public static String dateTimeToDailyTimeSpanDetailString(DateTime from, DateTime until, Context context) {

        if(from != null && until != null) {
            LocalDate dtEnd = until.toLocalDate();
            LocalDate dtBegin = from.toLocalDate();

            if(dtBegin.equals(dtEnd)) {
                // the event occurs during one day
                return detailOneDayPeriodString(from, until, context);
            }
            else if(dtBegin.year().equals(dtEnd.year())) {
                // the event occurs during multiples days with the same month and year
                if(dtBegin.monthOfYear().equals(dtEnd.monthOfYear()))
                    return detailMultiDayDailyPeriodString(from, until, context);

                // the event occurs during multiples months
                return detailMultiMonthDailyPeriodString(from, until, context);
            }

            // the event occurs during multiples years
            return detailMultiYearDailyPeriodString(from, until, context);
        }
        return "";
    }

    /**
     * Same branching again, but spans longer than a day attach each end's own time with the
     * time_at resource instead of a daily window; only the single-day builder is shared with the
     * daily variant.
     */
    public static String dateTimeToTimeSpanDetailString(DateTime from, DateTime until, Context context) {

        if(from != null && until != null) {
            LocalDate dtEnd = until.toLocalDate();
            LocalDate dtBegin = from.toLocalDate();

            if(dtBegin.equals(dtEnd)) {
                // the event occurs during one day
                return detailOneDayPeriodString(from, until, context);
            }
            else if(dtBegin.year().equals(dtEnd.year())) {
                // the event occurs during multiples days with the same month and year
                if(dtBegin.monthOfYear().equals(dtEnd.monthOfYear()))
                    return detailMultiDayPeriodString(from, until, context);

                // the event occurs during multiples months
                return detailMultiMonthPeriodString(from, until, context);
            }

            // the event occurs during multiples years
            return detailMultiYearPeriodString(from, until, context);
        }
        return "";
    }

    private static String generalOneDayPeriodString(DateTime from) {
        //returns: 20 July 2017
        return DateTimeFormat.forPattern("d MMMM yyyy")
                .withZone(DateTimeZone.getDefault())
                .print(from);
    }

    /**
     * Day numbers come straight from each DateTime's own fields in its own zone, and month and
     * year text use the default locale; only until's month and year are printed because the caller
     * has already ensured both ends share them.
     */
    private static String generalMultiDayPeriodString(DateTime from, DateTime until) {
        //returns: 25 - 29 August 2017
        return String.valueOf(from.getDayOfMonth()) + " - " +String.valueOf(until.getDayOfMonth()) + " " + until.monthOfYear().getAsText() + " " +  until.year().getAsText();
    }

    /**
     * Prints both months but only until's year, relying on the caller's same-year check.
     */
    private static String generalMultiMonthPeriodString(DateTime from, DateTime until) {
        //returns: 29 June - 2 September 2017
        return String.valueOf(from.getDayOfMonth()) + " " + from.monthOfYear().getAsText() + " - " + String.valueOf(until.getDayOfMonth()) + " " + until.monthOfYear().getAsText() + " " +  until.year().getAsText();
    }

    /**
     * Each end carries its full date, which is needed because the years differ.
     */
    private static String generalMultiYearPeriodString( DateTime from, DateTime until) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM yyyy")
                .withZone(DateTimeZone.getDefault());
        //returns: 29 June 2017 - 2 September 2018
        return fString.print(from) + " - " + fString.print(until);
    }

    /**
     * The trailing space in the date pattern and the spaces around HH:mm pad the time_from and
     * time_until resource strings, which are concatenated without separators of their own.
     */
    private static String detailOneDayPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM yyyy ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July 2017 from 7:30 until 8:30
        return fString.print(from) + context.getString(R.string.time_from) + tString.print(from) + context.getString(R.string.time_until) + tString.print(until);
    }

    /**
     * The year is taken from from and appended once after until's day and month, separated by the
     * trailing space in the d MMMM pattern.
     */
    private static String detailMultiDayDailyPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July until 3 August 2017 \n daily from 7:30 until 8:30
        return fString.print(from) + context.getString(R.string.time_until) + " " + fString.print(until) + from.year().getAsText() + "\n" + context.getString(R.string.time_daily) + " " +
                context.getString(R.string.time_from) + tString.print(from) + context.getString(R.string.time_until) + tString.print(until);
    }

    /**
     * Body matches detailMultiDayDailyPeriodString, since the day-and-month pattern already names
     * both months and the shared year comes from from.
     */
    private static String detailMultiMonthDailyPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July until 3 August 2017 \n daily from 7:30 until 8:30
        return fString.print(from) + context.getString(R.string.time_until) + " " + fString.print(until) + from.year().getAsText() + "\n" + context.getString(R.string.time_daily) + " " +
                context.getString(R.string.time_from) + tString.print(from) + context.getString(R.string.time_until) + tString.print(until);
    }

    private static String detailMultiYearDailyPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM yyyy ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July 2017 until 3 August 2018 \n daily from 7:30 until 8:30
        return fString.print(from) + context.getString(R.string.time_until) + " " + fString.print(until) + "\n" + context.getString(R.string.time_daily) + " " +
                context.getString(R.string.time_from) + tString.print(from) + context.getString(R.string.time_until) + tString.print(until);
    }

    /**
     * The single year from from is printed after the first time, before time_until; until shows
     * only its day, month and time because the caller ensures both ends share the year.
     */
    private static String detailMultiDayPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July at 22:30 2017 until 3 August at 10:30
        return fString.print(from) + context.getString(R.string.time_at) + tString.print(from) + from.year().getAsText() + " " + context.getString(R.string.time_until) + " " + fString.print(until) +
                context.getString(R.string.time_at) + tString.print(until);

    }

    /**
     * Identical to detailMultiDayPeriodString, because the day-and-month pattern already names the
     * different months.
     */
    private static String detailMultiMonthPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July at 22:30 2017 until 3 August at 10:30
        return fString.print(from) + context.getString(R.string.time_at) + tString.print(from) + from.year().getAsText() + " " + context.getString(R.string.time_until) + " " + fString.print(until) +
                context.getString(R.string.time_at) + tString.print(until);
    }

    /**
     * Both ends carry a full date with year, since they fall in different years.
     */
    private static String detailMultiYearPeriodString(DateTime from, DateTime until, Context context) {
        DateTimeFormatter fString = DateTimeFormat.forPattern("d MMMM yyyy ")
                .withZone(DateTimeZone.getDefault());
        DateTimeFormatter tString = DateTimeFormat.forPattern(" HH:mm ")
                .withZone(DateTimeZone.getDefault());
        //returns: 20 July 2017 at 22:30 until 3 August 2018 at 10:30
        return fString.print(from) + context.getString(R.string.time_at) + tString.print(from) + context.getString(R.string.time_until) + " " + fString.print(until) +
                context.getString(R.string.time_at) + tString.print(until);
    }

    public static String dateTimeToTimeString(DateTime dateTime) {
        return printLocalTime(dateTime, "HH:mm");
    }

    /**
     * Unlike the other date formats here this zero-pads the day; a null input still returns an
     * empty string through printLocalTime.
     */
    public static String dateTimeToDateString(DateTime dateTime) {
        return printLocalTime(dateTime, "dd MMMM yyyy");
    }
}
