package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My NewBalance area: saving a measurement (the onboarding's PUT measurement), the program's weeks
 * and the weekly overview with its e-mail, week notes, the goal and the small steps. Weeks are
 * numbered as GET myNewBalanceStatus counts them: week n is the n-th week of the program, and
 * each starts on its weigh-in day (the configured MeasurementDay), the current week on the one
 * StartRoutes.currentMeasurementDate gives.
 */
public class MnbRoutes {

    private static final Locale DUTCH = new Locale("nl", "NL");
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("d MMMM yyyy", DUTCH);

    static void register(StandInServer server) {
        server.route("GET", "mynewbalanceweeks", MnbRoutes::weeks);
        server.route("GET", "mynewbalanceoverview/(-?\\d+)", MnbRoutes::overview);
        server.route("POST", "mynewbalanceoverview/(-?\\d+)/email", MnbRoutes::emailOverview);
        server.route("GET", "mynewbalanceweeknote/(-?\\d+)", MnbRoutes::weekNote);
        server.route("PUT", "mynewbalanceweeknote", MnbRoutes::saveWeekNote);
        server.route("DELETE", "mynewbalanceweeknote/([^/]+)", MnbRoutes::deleteWeekNote);
        server.route("GET", "mynewbalancegoal", MnbRoutes::goal);
        server.route("PUT", "mynewbalancegoal", MnbRoutes::saveGoal);
        server.route("POST", "mynewbalancegoal/complete", MnbRoutes::completeGoal);
        server.route("DELETE", "mynewbalancegoal/([^/]+)", MnbRoutes::deleteGoal);
        server.route("GET", "mynewbalancestep", call -> call.replyItems(steps(call.state, call.account)));
        server.route("POST", "mynewbalancestep", MnbRoutes::saveSteps);
    }

    /**
     * The program's current week, 0 while My NewBalance is off.
     */
    private static int currentWeek(State state, Account a) throws JSONException {
        return StartRoutes.myNewBalanceStatusReply(state, a).getInt("CurrentWeek");
    }

    /**
     * The weigh-in day that starts the given week.
     */
    private static LocalDate weekStart(State state, Account a, int week) throws JSONException {
        LocalDate current = StartRoutes.currentMeasurementDate(AccountRoutes.configuration(a));
        return current.minusWeeks(currentWeek(state, a) - week);
    }

    /**
     * GET myNewBalanceWeeks: weeks 1 up to the current one (MeasurementDate, StartOfWeek as the
     * week's number); none while the program is off.
     */
    private static void weeks(Call call) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        int current = currentWeek(call.state, call.account);
        for (int week = 1; week <= current; week++) {
            items.add(new JSONObject()
                    .put("MeasurementDate", Dates.json(weekStart(call.state, call.account, week)))
                    .put("StartOfWeek", week));
        }
        call.replyItems(items);
    }

    /**
     * GET mynewbalanceoverview/{week}?darkmode=&anchor=&infohidden=&tiphidden=&stepshidden=: the
     * week's page (Html, MeasurementDate, StartOfWeek). It states what the stand-in computed for the
     * week: the measurement and its change, the days with consumptions and exercises, the goal,
     * the small steps and the note, with the mnb:// links the app handles.
     */
    private static void overview(Call call) throws JSONException {
        Account a = call.account;
        int week = Integer.parseInt(call.group(1));
        int current = currentWeek(call.state, a);
        JSONObject reply = new JSONObject().put("StartOfWeek", week);
        if (week < 1 || week > current) {
            reply.put("MeasurementDate", JSONObject.NULL);
            reply.put("Html", page(current == 0
                    ? "<p>Mijn balans staat uit.</p>"
                    : "<p>Van week " + week + " zijn geen gegevens.</p>"));
            call.replyJson(reply);
            return;
        }
        LocalDate start = weekStart(call.state, a, week);
        LocalDate end = start.plusDays(6);
        reply.put("MeasurementDate", Dates.json(start));

        StringBuilder html = new StringBuilder();
        html.append("<h1>Week ").append(week).append("</h1>");
        html.append("<p>Van ").append(LONG_DATE.format(start)).append(" tot en met ").append(LONG_DATE.format(end)).append(".</p>");

        if (!"true".equals(call.query("infohidden"))) {
            html.append("<div id=\"info\"><p>Weeg jezelf elke week op je weegdag en houd elke dag bij wat je eet.</p>")
                    .append("<a href=\"mnb://info/hide\">Verbergen</a></div>");
        }

        // The measurement of the week and its change since the one before.
        List<JSONObject> measurements = Account.between(a.measurements, "CreatedDate", start, end);
        List<JSONObject> before = Account.between(a.measurements, "CreatedDate", LocalDate.MIN.plusDays(1), start.minusDays(1));
        html.append("<h2>Gewicht</h2>");
        if (measurements.isEmpty()) {
            html.append("<p>Deze week is er nog geen meting.</p>")
                    .append("<a href=\"mnb://bmi/").append(start).append("\">Gewicht invullen</a>");
        } else {
            JSONObject m = measurements.get(measurements.size() - 1);
            html.append(String.format(DUTCH, "<p id=\"weight\">Gewicht %.1f kg, BMI %.1f (%s).</p>",
                    m.getDouble("Weight"), m.getDouble("Bmi"), LONG_DATE.format(Dates.parse(m.getString("CreatedDate")))));
            if (!before.isEmpty()) {
                double change = m.getDouble("Weight") - before.get(before.size() - 1).getDouble("Weight");
                html.append(String.format(DUTCH, "<p id=\"change\">Verschil met de vorige meting: %+.1f kg.</p>", change));
            }
        }

        // What was kept in the diaries.
        int foodDays = Account.daysWith(a.consumptions, "ConsumptionDate", start, end).size();
        int exerciseDays = Account.daysWith(a.userExercises, "ActivityDate", start, end).size();
        html.append("<h2>Eetmeter</h2>");
        html.append("<p id=\"fooddays\">Je hebt op ").append(foodDays).append(" van de 7 dagen bijgehouden wat je at.</p>");
        html.append("<p id=\"exercisedays\">Je hebt op ").append(exerciseDays).append(" van de 7 dagen bewogen.</p>");
        html.append("<a href=\"mnb://nutrients\">Voedingsstoffen</a> <a href=\"mnb://sv5\">Schijf van Vijf</a>");

        if (!"true".equals(call.query("tiphidden"))) {
            String tip = foodDays < 7
                    ? "Tip: vul elke dag je eetdagboek in, ook op drukke dagen."
                    : "Tip: je hebt alle dagen bijgehouden. Kijk eens welke stap je nog wilt zetten.";
            html.append("<div id=\"tip\"><p>").append(tip).append("</p>")
                    .append("<a href=\"mnb://tip/new\">Andere tip</a> <a href=\"mnb://tip/hide\">Verbergen</a></div>");
        }

        // The goal.
        html.append("<h2>Mijn doel</h2>");
        JSONObject goal = a.myNewBalanceGoal;
        if (goal == null) {
            html.append("<p>Je hebt geen doel.</p>");
        } else if (goal.has("CompletedDate")) {
            html.append("<p id=\"goal\">Doel bereikt op ").append(LONG_DATE.format(Dates.parse(goal.getString("CompletedDate"))))
                    .append(": ").append(goal.optString("Goal")).append("</p>");
        } else {
            html.append("<p id=\"goal\">").append(goal.optString("Goal")).append("</p>")
                    .append("<a href=\"mnb://goal/complete\">Doel bereikt</a> <a href=\"mnb://goal/delete\">Doel verwijderen</a>");
        }

        // The small steps.
        if (!"true".equals(call.query("stepshidden"))) {
            html.append("<h2>Kleine stapjes</h2><ul>");
            int active = 0;
            for (JSONObject step : steps(call.state, a)) {
                if (step.getBoolean("IsActive")) {
                    active++;
                    html.append("<li><a href=\"mnb://step/").append(step.getString("Id")).append("\">")
                            .append(step.getString("Title")).append("</a> (").append(step.getInt("NumberOfWeeks")).append(" weken)</li>");
                }
            }
            html.append("</ul><p id=\"steps\">").append(active).append(" van de 3 stapjes gekozen.</p>")
                    .append("<a href=\"mnb://steps\">Stapjes kiezen</a> <a href=\"mnb://steps/info\">Uitleg</a> ")
                    .append("<a href=\"mnb://steps/hide\">Verbergen</a>");
        }

        // The note.
        JSONObject note = a.myNewBalanceWeekNotes.get(week);
        html.append("<h2>Notitie</h2><p id=\"note\">")
                .append(note == null || note.isNull("Note") ? "Geen notitie." : note.getString("Note"))
                .append("</p><a href=\"mnb://note/").append(week).append("\">Notitie bewerken</a>");

        html.append("<p><a href=\"mnb://mail/").append(week).append("\">Mail dit overzicht</a> ")
                .append("<a href=\"mnb://off\">Stoppen met Mijn balans</a></p>");

        reply.put("Html", page(html.toString()));
        call.replyJson(reply);
    }

    private static String page(String body) {
        return "<html><body>" + body + "</body></html>";
    }

    /**
     * POST mynewbalanceoverview/{week}/email: the stand-in notes the week as mailed; the app reads
     * no body.
     */
    private static void emailOverview(Call call) {
        call.account.myNewBalanceEmailedWeeks.add(Integer.parseInt(call.group(1)));
        call.replyStatus(200);
    }

    /**
     * GET mynewbalanceweeknote/{week}: the week's note; a week without one gets a new, empty note
     * (MyNewBalanceWeekNoteParser needs an Id).
     */
    private static void weekNote(Call call) throws JSONException {
        int week = Integer.parseInt(call.group(1));
        JSONObject note = call.account.myNewBalanceWeekNotes.get(week);
        if (note == null) {
            note = new JSONObject().put("Id", State.newId()).put("Week", week).put("Note", JSONObject.NULL);
        }
        call.replyJson(note);
    }

    /**
     * PUT mynewbalanceweeknote {id, note, week}: stores the week's note.
     */
    private static void saveWeekNote(Call call) throws JSONException {
        JSONObject body = call.body();
        Integer week = Json.integer(body, "week");
        if (week == null) {
            call.replyStatus(400);
            return;
        }
        String id = Json.str(body, "id");
        JSONObject note = new JSONObject()
                .put("Id", id != null ? id : State.newId())
                .put("Week", week)
                .put("Note", Json.orNull(Json.str(body, "note")));
        call.account.myNewBalanceWeekNotes.put(week, note);
        call.replyJson(note);
    }

    /**
     * DELETE mynewbalanceweeknote/{id}. DeleteConfirmationReplyParser has no type for a week note,
     * so the reply has no body.
     */
    private static void deleteWeekNote(Call call) throws JSONException {
        boolean removed = call.account.myNewBalanceWeekNotes.values().removeIf(n -> n.optString("Id").equals(call.group(1)));
        call.replyStatus(removed ? 200 : 404);
    }

    /**
     * GET myNewBalanceGoal: the open goal (Id, Goal); without one the reply has no body.
     */
    private static void goal(Call call) throws JSONException {
        JSONObject goal = call.account.myNewBalanceGoal;
        if (goal == null || goal.has("CompletedDate")) {
            call.replyStatus(200);
        } else {
            call.replyJson(new JSONObject().put("Id", goal.getString("Id")).put("Goal", goal.optString("Goal")));
        }
    }

    /**
     * PUT mynewbalancegoal {id, goal}: sets the user's goal, replacing any earlier one.
     */
    private static void saveGoal(Call call) throws JSONException {
        JSONObject body = call.body();
        String text = Json.str(body, "goal");
        if (text == null) {
            call.replyStatus(400);
            return;
        }
        String id = Json.str(body, "id");
        JSONObject goal = new JSONObject().put("Id", id != null ? id : State.newId()).put("Goal", text);
        call.account.myNewBalanceGoal = goal;
        call.replyJson(new JSONObject(goal.toString()));
    }

    /**
     * POST mynewbalancegoal/complete: marks the open goal as reached today; the app reads no body.
     */
    private static void completeGoal(Call call) throws JSONException {
        JSONObject goal = call.account.myNewBalanceGoal;
        if (goal == null || goal.has("CompletedDate")) {
            call.replyStatus(404);
            return;
        }
        goal.put("CompletedDate", Dates.json(Dates.today()));
        call.replyStatus(200);
    }

    /**
     * DELETE mynewbalancegoal/{id}: DeleteConfirmationReplyParser's type 11 is the goal.
     */
    private static void deleteGoal(Call call) throws JSONException {
        JSONObject goal = call.account.myNewBalanceGoal;
        if (goal == null || !goal.getString("Id").equals(call.group(1))) {
            call.replyStatus(404);
            return;
        }
        call.account.myNewBalanceGoal = null;
        call.replyJson(new JSONObject().put("Id", call.group(1)).put("Type", 11));
    }

    /**
     * The catalogue's small steps with the user's choices, as MyNewBalanceStepsParser reads them:
     * Id (the user's step), StepId, Title, SortOrder, IsActive, IsHabit, Date (the day it was
     * chosen), NumberOfWeeks (whole weeks since then, 0 for a step not chosen) and
     * NumberOfCompanions (other users who have chosen the step).
     */
    private static List<JSONObject> steps(State state, Account a) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject step : state.catalogue.smallSteps) {
            String stepId = step.getString("StepId");
            JSONObject own = userStep(a, stepId);
            boolean active = own.getBoolean("IsActive");
            LocalDate date = Dates.parse(Json.str(own, "Date"));
            int companions = 0;
            for (Account other : state.accounts()) {
                JSONObject o = other.myNewBalanceSteps.get(stepId);
                if (other != a && o != null && o.getBoolean("IsActive")) {
                    companions++;
                }
            }
            items.add(new JSONObject()
                    .put("Id", own.getString("Id"))
                    .put("StepId", stepId)
                    .put("Title", step.getString("Title"))
                    .put("SortOrder", step.getInt("SortOrder"))
                    .put("IsActive", active)
                    .put("IsHabit", own.getBoolean("IsHabit"))
                    .put("Date", Dates.jsonOrNull(date))
                    .put("NumberOfWeeks", active && date != null ? (int) (ChronoUnit.DAYS.between(date, Dates.today()) / 7) : 0)
                    .put("NumberOfCompanions", companions));
        }
        return items;
    }

    private static JSONObject userStep(Account a, String stepId) throws JSONException {
        JSONObject own = a.myNewBalanceSteps.get(stepId);
        if (own == null) {
            own = new JSONObject().put("Id", State.newId()).put("StepId", stepId)
                    .put("IsActive", false).put("IsHabit", false).put("Date", JSONObject.NULL);
            a.myNewBalanceSteps.put(stepId, own);
        }
        return own;
    }

    /**
     * POST mynewbalancestep {Items: [{IsSet, IsHabit, StepId}]}: a step that is set counts its
     * weeks from today; the app reads no body.
     */
    private static void saveSteps(Call call) throws JSONException {
        JSONArray items = call.body().optJSONArray("Items");
        if (items == null) {
            call.replyStatus(400);
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String stepId = Json.str(item, "StepId");
            if (stepId == null) {
                continue;
            }
            JSONObject own = userStep(call.account, stepId);
            boolean set = Json.bool(item, "IsSet", false);
            if (set && !own.getBoolean("IsActive")) {
                own.put("Date", Dates.json(Dates.today()));
            }
            own.put("IsActive", set);
            own.put("IsHabit", Json.bool(item, "IsHabit", false));
        }
        call.replyStatus(200);
    }
}
