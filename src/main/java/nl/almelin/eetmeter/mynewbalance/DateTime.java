package nl.almelin.eetmeter.mynewbalance;

import java.util.Calendar;
import java.util.Date;

import nl.predes.utilities.DateUtilities;

/**
 * Date helpers for the MyNewBalance code: the current moment, today and adding hours.
 */
public class DateTime {

    /** The current date and time */
    public static Date now() {
        return new Date();
    }

    /** Today at midnight (local time) */
    public static Date today() {
        return DateUtilities.day();
    }

    /**
     * Works in the default time zone and returns a new Date; the given date is left unchanged.
     * Negative hours go back in time.
     */
    public static Date addHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }
}
