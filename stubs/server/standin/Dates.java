package standin;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as the stand-in reads and writes them. Replies use "yyyy-MM-dd'T'00:00:00", the pattern of
 * JSONParser.dateValue in the app. Requests are read leniently, because the app formats its dates
 * with helpers from outside the project (DateUtilities.shortDateString in paths, jsonDateString in
 * bodies): yyyy-MM-dd, yyyyMMdd and dd-MM-yyyy are accepted, each with an optional time part.
 */
public final class Dates {

    private static final Pattern YEAR_FIRST = Pattern.compile("^(\\d{4})[-/]?(\\d{2})[-/]?(\\d{2})(?:$|[T ].*)");
    private static final Pattern DAY_FIRST = Pattern.compile("^(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})(?:$|[T ].*)");

    private Dates() {
    }

    /**
     * The day of a date text, or null when it is not one of the accepted forms.
     */
    public static LocalDate parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        try {
            Matcher m = YEAR_FIRST.matcher(s);
            if (m.matches()) {
                return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            }
            m = DAY_FIRST.matcher(s);
            if (m.matches()) {
                return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
            }
        } catch (RuntimeException e) {
            // An impossible day such as 2026-02-30.
        }
        return null;
    }

    public static String json(LocalDate day) {
        return day == null ? null : day + "T00:00:00";
    }

    /**
     * JSON null for no date, so the key stays in the reply.
     */
    public static Object jsonOrNull(LocalDate day) {
        return Json.orNull(json(day));
    }

    public static LocalDate today() {
        return LocalDate.now();
    }
}
