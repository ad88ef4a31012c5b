package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What MainActivity.step() and LoginActivity fetch on the way to the food diary: the server
 * settings, the My NewBalance status, the exercise list and its checksum, and the lists of the
 * user's data (daily exercises and consumptions, own products, dishes, applications, favourites,
 * measurements, exercises of a period) and the news message.
 */
public class StartRoutes {

    static void register(StandInServer server) {
        server.openRoute("GET", "settings", StartRoutes::settings);
        server.route("GET", "mynewbalancestatus", StartRoutes::myNewBalanceStatus);
        server.route("GET", "mynewbalancestatus/menu", StartRoutes::myNewBalanceMenuStatus);
        server.route("GET", "activity/checksum", StartRoutes::exercisesChecksum);
        server.route("GET", "activity/date/([^/]+)", StartRoutes::exercises);
        server.route("GET", "dailyactivity", call -> call.replyItems(call.account.dailyExercises.values()));
        server.route("GET", "dailyconsumption", call -> call.replyItems(call.account.dailyConsumptions.values()));
        server.route("GET", "ownproduct", call -> call.replyItems(call.account.ownProducts.values()));
        server.route("GET", "combinedproduct", call -> call.replyItems(call.account.combinedProducts.values()));
        server.route("GET", "account/applications", StartRoutes::applications);
        server.route("GET", "userfavorite", call -> call.replyItems(call.account.favorites.values()));
        server.route("GET", "measurement", call -> call.replyItems(call.account.measurements.values()));
        server.route("GET", "message", StartRoutes::news);
        server.route("GET", "useractivityday/([^/]+)/([^/]+)", StartRoutes::userExerciseDays);
        server.route("GET", "useractivity/([^/]+)/([^/]+)", StartRoutes::userExercises);
    }

    private static void settings(Call call) throws JSONException {
        call.replyJson(new JSONObject()
                .put("IntroduceMnb", call.state.introduceMnb)
                .put("MnbEnabled", call.state.mnbEnabled));
    }

    /**
     * The My NewBalance status (MyNewBalanceStatusParser), computed from the configuration and the
     * measurements: the program week counted from the day it was switched on, and whether the
     * current week (from its weigh-in day) has a measurement.
     */
    public static JSONObject myNewBalanceStatusReply(State state, Account a) throws JSONException {
        JSONObject c = AccountRoutes.configuration(a);
        boolean use = state.mnbEnabled && c.optBoolean("UseMyNewBalance", false);
        JSONObject o = new JSONObject();
        o.put("UseMyNewBalance", use);
        if (use) {
            LocalDate today = Dates.today();
            LocalDate created = Dates.parse(Json.str(c, "CreatedDate"));
            LocalDate current = currentMeasurementDate(c);
            o.put("CurrentWeek", created == null ? 1 : (int) (ChronoUnit.DAYS.between(created, today) / 7) + 1);
            o.put("CurrentWeekHasMeasurement", hasMeasurement(a, current));
            o.put("CurrentWeekMeasurementDate", Dates.json(current));
            o.put("NextMeasurementDate", Dates.json(current.plusDays(7)));
            o.put("PreviousMeasurementDate", Dates.json(current.minusDays(7)));
        } else {
            o.put("CurrentWeek", 0);
            o.put("CurrentWeekHasMeasurement", false);
            o.put("CurrentWeekMeasurementDate", JSONObject.NULL);
            o.put("NextMeasurementDate", JSONObject.NULL);
            o.put("PreviousMeasurementDate", JSONObject.NULL);
        }
        return o;
    }

    /**
     * The day of the current week's weigh-in: the last day on or before today that falls on the
     * configured MeasurementDay (0 Sunday .. 6 Saturday, as .NET counts).
     */
    static LocalDate currentMeasurementDate(JSONObject configuration) {
        int measurementDay = Math.floorMod(configuration.optInt("MeasurementDay", 1), 7);
        LocalDate day = Dates.today();
        while (day.getDayOfWeek().getValue() % 7 != measurementDay) {
            day = day.minusDays(1);
        }
        return day;
    }

    /**
     * True when a measurement lies in the week that starts on day.
     */
    private static boolean hasMeasurement(Account a, LocalDate day) {
        return !Account.between(a.measurements, "CreatedDate", day, day.plusDays(6)).isEmpty();
    }

    private static void myNewBalanceStatus(Call call) throws JSONException {
        call.replyJson(myNewBalanceStatusReply(call.state, call.account));
    }

    /**
     * The menu item shows while My NewBalance is offered; it asks for attention while the current
     * week still lacks a measurement.
     */
    private static void myNewBalanceMenuStatus(Call call) throws JSONException {
        JSONObject status = myNewBalanceStatusReply(call.state, call.account);
        call.replyJson(new JSONObject()
                .put("ShowItem", call.state.mnbEnabled)
                .put("AttentionRequired", status.getBoolean("UseMyNewBalance") && !status.getBoolean("CurrentWeekHasMeasurement")));
    }

    private static JSONArray exerciseArray(State state) {
        JSONArray items = new JSONArray();
        for (JSONObject exercise : state.catalogue.exercises) {
            items.put(exercise);
        }
        return items;
    }

    /**
     * {"Value": MD5 of the exercise list}; it changes only when the catalogue's exercises change,
     * which is when MainActivity fetches them again.
     */
    private static void exercisesChecksum(Call call) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(exerciseArray(call.state).toString().getBytes(StandardCharsets.UTF_8));
        call.replyJson(new JSONObject().put("Value", String.format("%032x", new BigInteger(1, digest))));
    }

    /**
     * GET activity/date/{date}: the exercises (ExerciseParser: Id, Name, MetAdults, MetChildren,
     * Enabled). The catalogue's list does not change with the date.
     */
    private static void exercises(Call call) throws JSONException {
        if (Dates.parse(call.group(1)) == null) {
            call.replyStatus(400);
            return;
        }
        call.replyJson(new JSONObject().put("Items", exerciseArray(call.state)));
    }

    private static void applications(Call call) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject application : call.state.catalogue.applications) {
            String id = application.getString("Id");
            Boolean enabled = call.account.applications.get(id);
            items.add(new JSONObject()
                    .put("Id", id)
                    .put("Name", application.getString("Name"))
                    .put("Enabled", enabled != null ? enabled : application.getBoolean("Enabled")));
        }
        call.replyItems(items);
    }

    private static void news(Call call) throws JSONException {
        JSONObject news = call.state.catalogue.news;
        call.replyJson(new JSONObject()
                .put("MessageTitle", news.getString("MessageTitle"))
                .put("Message", news.getString("Message"))
                .put("MessageDate", news.getString("MessageDate"))
                .put("LinkText", Json.orNull(Json.str(news, "LinkText")))
                .put("LinkUrl", Json.orNull(Json.str(news, "LinkUrl"))));
    }

    /**
     * GET useractivityday/{start}/{end}: every day of the period with HasActivities.
     */
    private static void userExerciseDays(Call call) throws JSONException {
        LocalDate start = Dates.parse(call.group(1));
        LocalDate end = Dates.parse(call.group(2));
        if (start == null || end == null) {
            call.replyStatus(400);
            return;
        }
        Set<LocalDate> days = Account.daysWith(call.account.userExercises, "ActivityDate", start, end);
        JSONArray items = new JSONArray();
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            items.put(new JSONObject().put("Day", Dates.json(day)).put("HasActivities", days.contains(day)));
        }
        call.replyJson(new JSONObject()
                .put("StartDate", Dates.json(start))
                .put("EndDate", Dates.json(end))
                .put("Items", items));
    }

    /**
     * GET useractivity/{start}/{end}: the user's exercises of the period (UserExerciseListParser).
     */
    private static void userExercises(Call call) throws JSONException {
        LocalDate start = Dates.parse(call.group(1));
        LocalDate end = Dates.parse(call.group(2));
        if (start == null || end == null) {
            call.replyStatus(400);
            return;
        }
        JSONArray items = new JSONArray();
        for (JSONObject o : Account.between(call.account.userExercises, "ActivityDate", start, end)) {
            items.put(o);
        }
        call.replyJson(new JSONObject()
                .put("StartDate", Dates.json(start))
                .put("EndDate", Dates.json(end))
                .put("Items", items));
    }
}
