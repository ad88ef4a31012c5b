package nl.predes.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. All dates are local time; a "day" is a Date at midnight. An int date is the day
 * written as yyyyMMdd (e.g. 20240315), so int dates sort like the days they stand for.
 * Conversions return null for a null argument.
 */
public class DateUtilities {

    /** Date and time as the server writes and reads them in JSON (as JSONParser reads them) */
    private static final String JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** Day as the server takes it in request paths */
    private static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * A fixed 24-hour day. It serves only for rounded differences between midnights, as in
     * daysBetween.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /** Today at midnight */
    public static Date day() {
        return day(new Date());
    }

    /** The day of the given date, at midnight */
    public static Date day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY, not HOUR: clearing HOUR would keep AM_PM, so 15:00 would become 12:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The day of the given time in milliseconds, at midnight */
    public static Date day(long time) {
        return day(new Date(time));
    }

    /**
     * Calendar.add carries into months and years (31 January plus 1 day gives 1 February) and
     * keeps the time of day.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The day is clamped to the new month's length: 31 January plus 1 month gives 28 or 29
     * February.
     */
    public static Date addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /** The first day of the date's month, at midnight */
    public static Date firstDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Starts from midnight, so the result is a day as well.
        calendar.setTime(day(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** The last day of the date's month, at midnight */
    public static Date lastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(date));
        // getActualMaximum follows the month and leap years: 31 for March, 29 for February 2024.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /** Number of days from start to end (0 for the same day, negative when end lies before start) */
    public static int daysBetween(Date start, Date end) {
        // Rounded, so a day of 23 or 25 hours (summer time) still counts as one day
        return (int) Math.round((double) (day(end).getTime() - day(start).getTime()) / MILLIS_PER_DAY);
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Year, month and day are compared, so different times on one day match.
        return toIntDate(date1) == toIntDate(date2);
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        return year(date1) == year(date2) && month(date1) == month(date2);
    }

    public static int year(Date date) {
        return get(date, Calendar.YEAR);
    }

    /** The month, 0-based (January is 0), as in Calendar */
    public static int month(Date date) {
        return get(date, Calendar.MONTH);
    }

    public static int dayOfMonth(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /** Day of the week counted from Monday: Monday is 0, Sunday is 6 */
    public static int dayOfWeek(Date date) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7: Monday gives (2 + 5) % 7 = 0 and Sunday
        // gives (1 + 5) % 7 = 6.
        return (get(date, Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** Day of the week as .NET's DayOfWeek: Sunday is 0, Saturday is 6 */
    public static int dotNetDayOfWeek(Date date) {
        // Sunday gives 1 - 1 = 0, Saturday gives 7 - 1 = 6.
        return get(date, Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** ISO week number: weeks start on Monday, week 1 holds the first Thursday of the year */
    public static int weekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        // These two settings replace the locale's week rules. Friday 1 January 2021 then falls in
        // week 53.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /** The day as an int date, e.g. 15 March 2024 gives 20240315 */
    public static int toIntDate(Date date) {
        // Month is 0-based, hence the + 1: 15 March 2024 gives 2024 * 10000 + 3 * 100 + 15 =
        // 20240315.
        return year(date) * 10000 + (month(date) + 1) * 100 + dayOfMonth(date);
    }

    /** The int date (yyyyMMdd) as a day at midnight */
    public static Date fromIntDate(Integer intDate) {
        if (intDate == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so the result is midnight with no leftover
        // milliseconds.
        calendar.clear();
        // 20240315 / 10000 = 2024, (20240315 / 100) % 100 - 1 = 2 (March, 0-based), 20240315 % 100
        // = 15. The calendar is lenient, so 20240231 gives 2 March instead of failing.
        calendar.set(intDate / 10000, (intDate / 100) % 100 - 1, intDate % 100);
        return calendar.getTime();
    }

    /** Parses a server date (yyyy-MM-ddTHH:mm:ss); null when the text is null or not such a date */
    public static Date parseDate(String dateString) {
        if (dateString == null)
            return null;

        try {
            // A new formatter per call, as SimpleDateFormat is not thread-safe. Locale.US keeps
            // the digits ASCII. The text is read as local time, and anything after the seconds,
            // such as a zone or fractions, is ignored.
            return new SimpleDateFormat(JSON_DATE_FORMAT, Locale.US).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses a server date into an int date; null when it cannot be parsed */
    public static Integer parseToIntDate(String dateString) {
        Date date = parseDate(dateString);
        // The time of day is dropped.
        return date == null ? null : toIntDate(date);
    }

    /** The date as the server reads it in JSON (yyyy-MM-ddTHH:mm:ss) */
    public static String jsonDateString(Date date) {
        if (date == null)
            return null;

        // No zone is written; the server gets local time.
        return new SimpleDateFormat(JSON_DATE_FORMAT, Locale.US).format(date);
    }

    /** The int date as the server reads it in JSON, at midnight */
    public static String jsonDateString(Integer intDate) {
        return jsonDateString(fromIntDate(intDate));
    }

    /** The day as used in request paths (yyyy-MM-dd) */
    public static String shortDateString(Date date) {
        if (date == null)
            return null;

        return new SimpleDateFormat(SHORT_DATE_FORMAT, Locale.US).format(date);
    }

    /** The int date as used in request paths (yyyy-MM-dd) */
    public static String shortDateString(Integer intDate) {
        return shortDateString(fromIntDate(intDate));
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
