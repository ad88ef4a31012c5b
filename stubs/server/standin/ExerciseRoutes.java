package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exercises area: the user's exercises (useractivity PUT/DELETE and quickpick), the daily
 * exercises (dailyactivity PUT/DELETE and addtodiary), the exercise day notes
 * (useractivitydaynote) and the week graph (useractivitydaysummary, a PNG). The lists themselves
 * (GET useractivity/{s}/{e}, useractivityday, dailyactivity, activity) are in StartRoutes.
 */
public class ExerciseRoutes {

    /**
     * Type of DeleteConfirmationReplyParser for each kind of record.
     */
    private static final int DELETED_DAILY_EXERCISE = 7;
    private static final int DELETED_USER_EXERCISE_DAY_NOTE = 8;
    private static final int DELETED_USER_EXERCISE = 9;

    /**
     * DisclaimerType of an exercise (UserExerciseParser): 0 counts toward the norm, 1 too light
     * to count, 2 the user is too young for it (it has no MET value for children).
     */
    private static final int DISCLAIMER_NONE = 0;
    private static final int DISCLAIMER_DOES_NOT_QUALIFY = 1;
    private static final int DISCLAIMER_TOO_YOUNG = 2;

    /**
     * An exercise of at least this MET value counts toward the norm for moderate exercise.
     */
    private static final double MODERATE_MET = 3.0;

    /**
     * The most quick picks handed out.
     */
    private static final int QUICK_PICKS = 10;

    /**
     * The largest graph drawn, in pixels either way; a larger size in the path is scaled down to it.
     */
    private static final int MAX_GRAPH_SIZE = 4000;

    static void register(StandInServer server) {
        server.route("PUT", "useractivity", ExerciseRoutes::saveUserExercise);
        server.route("GET", "useractivity/quickpick", ExerciseRoutes::quickPicks);
        server.route("DELETE", "useractivity/([^/]+)", ExerciseRoutes::deleteUserExercise);
        FoodRoutes.registerDayNotes(server, "useractivitydaynote", "ActivityDate", DELETED_USER_EXERCISE_DAY_NOTE, a -> a.userExerciseDayNotes);
        server.route("PUT", "dailyactivity", ExerciseRoutes::saveDailyExercise);
        server.route("DELETE", "dailyactivity/([^/]+)", ExerciseRoutes::deleteDailyExercise);
        server.route("POST", "dailyactivity/addtodiary", ExerciseRoutes::addDailyExercisesToDiary);
        server.route("GET", "useractivitydaysummary/lastweek/(\\d+)/(\\d+)", ExerciseRoutes::weekGraph);
    }

    public static JSONObject exercise(State state, String id) {
        for (JSONObject exercise : state.catalogue.exercises) {
            if (exercise.optString("Id").equals(id)) {
                return exercise;
            }
        }
        return null;
    }

    /**
     * A user exercise in the shape UserExerciseParser reads. The burned calories follow from the
     * MET value (the children's one under 18), the account's weight and the minutes; an exercise
     * counts toward the norm from MODERATE_MET on.
     */
    public static JSONObject userExercise(Account a, String id, JSONObject exercise, LocalDate day, int minutes, boolean isDaily) throws JSONException {
        boolean child = a.dateOfBirth != null && Period.between(a.dateOfBirth, Dates.today()).getYears() < 18;
        Double met = Json.dbl(exercise, child ? "MetChildren" : "MetAdults");
        int disclaimer;
        if (met == null) {
            disclaimer = DISCLAIMER_TOO_YOUNG;
        } else if (met < MODERATE_MET) {
            disclaimer = DISCLAIMER_DOES_NOT_QUALIFY;
        } else {
            disclaimer = DISCLAIMER_NONE;
        }
        double calories = met == null ? 0 : met * a.weight * minutes / 60.0;
        return new JSONObject()
                .put("Id", id)
                .put("ActivityDate", Dates.json(day))
                .put("ActivityId", exercise.getString("Id"))
                .put("ActivityName", exercise.getString("Name"))
                .put("BurnedCalories", Json.round(calories))
                .put("DurationInMinutes", minutes)
                .put("IsDaily", isDaily)
                .put("QualifiesForNorm", disclaimer == DISCLAIMER_NONE)
                .put("DisclaimerType", disclaimer);
    }

    /**
     * PUT useractivity with JSONRenderer.render(UserExercise) (keys with "ID"): a new Id adds, a
     * known one replaces. The name and calories come from the catalogue, not from the app. 400 for
     * a duration that is not above 0, 404 for an unknown exercise.
     */
    private static void saveUserExercise(Call call) throws JSONException {
        JSONObject body = call.body();
        LocalDate day = Dates.parse(Json.str(body, "ActivityDate"));
        int minutes = Json.integer(body, "DurationInMinutes", 0);
        if (day == null || minutes <= 0) {
            call.replyStatus(400);
            return;
        }
        JSONObject exercise = exercise(call.state, Json.str(body, "ActivityId"));
        if (exercise == null) {
            call.replyStatus(404);
            return;
        }
        String id = Json.str(body, "Id");
        JSONObject o = userExercise(call.account, id != null ? id : State.newId(), exercise, day, minutes,
                Json.bool(body, "IsDaily", false));
        call.account.userExercises.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    private static void deleteUserExercise(Call call) throws JSONException {
        String id = call.group(1);
        if (call.account.userExercises.remove(id) == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_USER_EXERCISE));
    }

    /**
     * GET useractivity/quickpick: the exercise and duration pairs the user entered most often
     * (ExerciseQuickPickListParser: ActivityId, ActivityName, DurationInMinutes), most often
     * first, then the latest first.
     */
    private static void quickPicks(Call call) throws JSONException {
        Map<String, JSONObject> picks = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> latest = new LinkedHashMap<>();
        for (JSONObject o : call.account.userExercises.values()) {
            String key = Json.str(o, "ActivityId") + "/" + Json.integer(o, "DurationInMinutes", 0);
            picks.putIfAbsent(key, new JSONObject()
                    .put("ActivityId", Json.str(o, "ActivityId"))
                    .put("ActivityName", Json.str(o, "ActivityName"))
                    .put("DurationInMinutes", Json.integer(o, "DurationInMinutes", 0)));
            counts.merge(key, 1, Integer::sum);
            String date = Json.str(o, "ActivityDate");
            if (latest.get(key) == null || date.compareTo(latest.get(key)) > 0) {
                latest.put(key, date);
            }
        }
        List<String> keys = new ArrayList<>(picks.keySet());
        keys.sort((a, b) -> counts.get(a).equals(counts.get(b))
                ? latest.get(b).compareTo(latest.get(a))
                : counts.get(b) - counts.get(a));
        List<JSONObject> items = new ArrayList<>();
        for (String key : keys.subList(0, Math.min(QUICK_PICKS, keys.size()))) {
            items.add(picks.get(key));
        }
        call.replyItems(items);
    }

    // ***** Daily exercises *****

    /**
     * PUT dailyactivity with JSONRenderer.render(DailyExercise) (sent by the sync queue): Days
     * holds {DayOfWeek} with 0 for Sunday to 6 for Saturday, as .NET counts. 404 for an unknown
     * exercise.
     */
    private static void saveDailyExercise(Call call) throws JSONException {
        JSONObject body = call.body();
        JSONObject exercise = exercise(call.state, Json.str(body, "ActivityId"));
        if (exercise == null) {
            call.replyStatus(404);
            return;
        }
        JSONArray days = new JSONArray();
        JSONArray sent = body.optJSONArray("Days");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            days.put(new JSONObject().put("DayOfWeek", Json.integer(sent.getJSONObject(i), "DayOfWeek", 0)));
        }
        String id = Json.str(body, "Id");
        JSONObject o = new JSONObject()
                .put("Id", id != null ? id : State.newId())
                .put("ActivityId", exercise.getString("Id"))
                .put("ActivityName", exercise.getString("Name"))
                .put("DurationInMinutes", Json.integer(body, "DurationInMinutes", 0))
                .put("Days", days);
        call.account.dailyExercises.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    /**
     * DELETE dailyactivity/{id}, sent by the sync queue, so one already gone is confirmed too.
     */
    private static void deleteDailyExercise(Call call) throws JSONException {
        String id = call.group(1);
        call.account.dailyExercises.remove(id);
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_DAILY_EXERCISE));
    }

    /**
     * True when a daily exercise is done on the day's weekday.
     */
    static boolean isPerformedOn(JSONObject daily, LocalDate day) {
        int dayOfWeek = day.getDayOfWeek().getValue() % 7;
        JSONArray days = daily.optJSONArray("Days");
        for (int i = 0; days != null && i < days.length(); i++) {
            if (Json.integer(days.optJSONObject(i), "DayOfWeek", -1) == dayOfWeek) {
                return true;
            }
        }
        return false;
    }

    /**
     * POST dailyactivity/addtodiary {ActivityDate}: each daily exercise of the day's weekday becomes
     * an exercise of the day (IsDaily). The reply is the day's whole list (UserExerciseListParser).
     */
    private static void addDailyExercisesToDiary(Call call) throws JSONException {
        LocalDate day = Dates.parse(Json.str(call.body(), "ActivityDate"));
        if (day == null) {
            call.replyStatus(400);
            return;
        }
        for (JSONObject daily : call.account.dailyExercises.values()) {
            JSONObject exercise = exercise(call.state, Json.str(daily, "ActivityId"));
            if (exercise != null && isPerformedOn(daily, day)) {
                JSONObject o = userExercise(call.account, State.newId(), exercise, day,
                        Json.integer(daily, "DurationInMinutes", 0), true);
                call.account.userExercises.put(o.getString("Id"), o);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject o : Account.between(call.account.userExercises, "ActivityDate", day, day)) {
            items.put(o);
        }
        call.replyJson(new JSONObject()
                .put("StartDate", Dates.json(day))
                .put("EndDate", Dates.json(day))
                .put("Items", items));
    }

    // ***** Week graph *****

    /**
     * The minutes per day of the last seven days up to today that count toward the norm.
     */
    static int[] minutesOfLastWeek(Account a) {
        LocalDate today = Dates.today();
        int[] minutes = new int[7];
        for (JSONObject o : Account.between(a.userExercises, "ActivityDate", today.minusDays(6), today)) {
            int disclaimer = Json.integer(o, "DisclaimerType", DISCLAIMER_NONE);
            if (disclaimer == DISCLAIMER_NONE || disclaimer == 4) {
                LocalDate day = Dates.parse(Json.str(o, "ActivityDate"));
                minutes[6 - (int) (today.toEpochDay() - day.toEpochDay())] += Json.integer(o, "DurationInMinutes", 0);
            }
        }
        return minutes;
    }

    /**
     * GET useractivitydaysummary/lastweek/{a}/{b}: a PNG of a by b pixels (the app sends its
     * wanted width and height in these places) with one bar per day of the last week, its height
     * the day's minutes, and a line at the 30 minutes a day of the norm.
     */
    private static void weekGraph(Call call) throws IOException {
        int width = Math.min(MAX_GRAPH_SIZE, Math.max(1, Integer.parseInt(call.group(1))));
        int height = Math.min(MAX_GRAPH_SIZE, Math.max(1, Integer.parseInt(call.group(2))));
        int[] minutes = minutesOfLastWeek(call.account);
        int top = 60;
        for (int m : minutes) {
            top = Math.max(top, m);
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        int slot = width / 7;
        for (int i = 0; i < 7; i++) {
            int bar = (int) ((long) minutes[i] * height / top);
            g.setColor(minutes[i] >= 30 ? new Color(0x4C, 0xAF, 0x50) : new Color(0xFF, 0x98, 0x00));
            g.fillRect(i * slot + slot / 6, height - bar, slot * 2 / 3, bar);
        }
        g.setColor(new Color(0x39, 0x47, 0x55));
        int norm = height - 30 * height / top;
        g.drawLine(0, norm, width, norm);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // Call has no reply for bytes; the body is set as replyText would set it.
        call.replyCode = 200;
        call.replyBody = out.toByteArray();
    }
}
