package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nutrients, Schijf van 5 and BMI: the month overview graph and its e-mail, the nutritional-values
 * advice of a day or week, the nutrient preference (userpreferencenutrient), the Schijf van 5 day
 * advice and day graphs, and the BMI measurements with their overview. Every answer is worked out
 * from the user's consumptions (nutrients from the catalogue, see Portion) and measurements; the
 * advice texts are plain HTML that state the figures.
 */
public class NutrientRoutes {

    /**
     * Delete confirmation type of a BMI measurement (DeleteConfirmationReplyParser).
     */
    static final int DELETED_BMI_MEASUREMENT = 1;

    private static final Locale DUTCH = new Locale("nl", "NL");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * How a nutrient is judged against its daily reference: at least (MIN), at most (MAX) or
     * close to it (RANGE).
     */
    enum Kind { MIN, MAX, RANGE }

    /**
     * A nutrient of Catalogue.NUTRIENT_KEYS with its Dutch name, unit and daily reference.
     */
    static class Nutrient {
        final String key;
        final String name;
        final String unit;
        final double reference;
        final Kind kind;

        Nutrient(String key, String name, String unit, double reference, Kind kind) {
            this.key = key;
            this.name = name;
            this.unit = unit;
            this.reference = reference;
            this.kind = kind;
        }
    }

    /**
     * Daily references for an adult; Energie is that of a woman (a man's is 2500 kcal).
     */
    static final Map<String, Nutrient> NUTRIENTS = new LinkedHashMap<>();

    static {
        Nutrient[] list = {
                new Nutrient("Energie", "Energie", "kcal", 2000, Kind.RANGE),
                new Nutrient("Eiwit", "Eiwit", "g", 60, Kind.MIN),
                new Nutrient("Koolhydraten", "Koolhydraten", "g", 260, Kind.RANGE),
                new Nutrient("Suikers", "Suikers", "g", 90, Kind.MAX),
                new Nutrient("Vet", "Vet", "g", 70, Kind.RANGE),
                new Nutrient("VerzadigdVet", "Verzadigd vet", "g", 20, Kind.MAX),
                new Nutrient("Vezels", "Vezels", "g", 30, Kind.MIN),
                new Nutrient("Zout", "Zout", "g", 6, Kind.MAX),
                new Nutrient("Alcohol", "Alcohol", "g", 10, Kind.MAX),
                new Nutrient("Calcium", "Calcium", "mg", 1000, Kind.MIN),
                new Nutrient("Foliumzuur", "Foliumzuur", "\u00b5g", 300, Kind.MIN),
                new Nutrient("Fosfor", "Fosfor", "mg", 550, Kind.MIN),
                new Nutrient("IJzer", "IJzer", "mg", 11, Kind.MIN),
                new Nutrient("Jodium", "Jodium", "\u00b5g", 150, Kind.MIN),
                new Nutrient("Kalium", "Kalium", "mg", 3500, Kind.MIN),
                new Nutrient("Magnesium", "Magnesium", "mg", 350, Kind.MIN),
                new Nutrient("Natrium", "Natrium", "mg", 2400, Kind.MAX),
                new Nutrient("Nicotinezuur", "Nicotinezuur", "mg", 16, Kind.MIN),
                new Nutrient("Selenium", "Selenium", "\u00b5g", 70, Kind.MIN),
                new Nutrient("VitamineA", "Vitamine A", "\u00b5g", 800, Kind.MIN),
                new Nutrient("VitamineB1", "Vitamine B1", "mg", 1.1, Kind.MIN),
                new Nutrient("VitamineB2", "Vitamine B2", "mg", 1.4, Kind.MIN),
                new Nutrient("VitamineB6", "Vitamine B6", "mg", 1.5, Kind.MIN),
                new Nutrient("VitamineB12", "Vitamine B12", "\u00b5g", 2.8, Kind.MIN),
                new Nutrient("VitamineC", "Vitamine C", "mg", 75, Kind.MIN),
                new Nutrient("VitamineD", "Vitamine D", "\u00b5g", 10, Kind.MIN),
                new Nutrient("VitamineE", "Vitamine E", "mg", 12, Kind.MIN),
                new Nutrient("Water", "Water", "g", 2500, Kind.RANGE),
                new Nutrient("Zink", "Zink", "mg", 9, Kind.MIN)
        };
        for (Nutrient n : list) {
            NUTRIENTS.put(n.key, n);
        }
    }

    /**
     * The nutrients shown until the user chooses: those a consumption carries.
     */
    static boolean shownByDefault(String key) {
        for (String k : Catalogue.CONSUMPTION_NUTRIENT_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Schijf van 5 groups of the catalogue's product groups with the advised grams a day; a group
     * without advice (0) lies outside the Schijf van 5.
     */
    static final Map<String, Double> SV5_ADVICE = new LinkedHashMap<>();

    static {
        SV5_ADVICE.put("pg-groentefruit", 450.0);
        SV5_ADVICE.put("pg-brood", 210.0);
        SV5_ADVICE.put("pg-zuivel", 350.0);
        SV5_ADVICE.put("pg-kaas", 40.0);
        SV5_ADVICE.put("pg-overig", 0.0);
    }

    static void register(StandInServer server) {
        server.route("GET", "graph", NutrientRoutes::graph);
        server.route("GET", "emailnutrientsmonthoverview", NutrientRoutes::emailMonthOverview);
        server.route("GET", "nutritionalvalues/advice/([^/]+)/([^/]+)/([^/]+)", NutrientRoutes::nutritionalValuesAdvice);
        server.route("GET", "userpreferencenutrient", call -> call.replyJson(preferenceList(call.account)));
        server.route("POST", "userpreferencenutrient", NutrientRoutes::savePreferences);
        server.route("GET", "sv5/advice/([^/]+)/([^/]+)", NutrientRoutes::sv5Advice);
        server.route("GET", "sv5/graphs", NutrientRoutes::sv5Graphs);
        server.route("PUT", "measurement", NutrientRoutes::saveMeasurement);
        server.route("DELETE", "measurement/([^/]+)", NutrientRoutes::deleteMeasurement);
        server.route("GET", "bmiwaist/overview", NutrientRoutes::bmiOverview);
    }

    // ***** Nutrient totals *****

    /**
     * The reference of a nutrient for the account (a man's energy is 2500 kcal).
     */
    static double reference(Account a, Nutrient n) {
        if (n.key.equals("Energie") && a.gender == 0) {
            return 2500;
        }
        return n.reference;
    }

    /**
     * Totals of every nutrient key over the consumptions of the period, from the catalogue's
     * values per 100 g. A consumption whose product is gone counts with the nutrients it carries.
     */
    static Map<String, Double> totals(State state, Account a, List<JSONObject> consumptions) throws JSONException {
        Map<String, Double> totals = new LinkedHashMap<>();
        for (String key : Catalogue.NUTRIENT_KEYS) {
            totals.put(key, 0.0);
        }
        for (JSONObject c : consumptions) {
            Portion p = Portion.of(state, a, c);
            double amount = Json.dbl(c, "Amount", 0);
            for (String key : Catalogue.NUTRIENT_KEYS) {
                double value = p != null ? p.value(key, amount) : Json.dbl(c, key, 0);
                totals.put(key, totals.get(key) + value);
            }
        }
        return totals;
    }

    /**
     * The shown nutrients in the order of the preference list.
     */
    static List<Nutrient> shownNutrients(Account a) {
        List<Nutrient> result = new ArrayList<>();
        for (Nutrient n : NUTRIENTS.values()) {
            if (isShown(a, n.key)) {
                result.add(n);
            }
        }
        return result;
    }

    static boolean isShown(Account a, String key) {
        Boolean set = a.nutrientPreferences.get(key);
        return set != null ? set : shownByDefault(key);
    }

    /**
     * The average a day as a percentage of the reference.
     */
    static long percentage(Account a, Nutrient n, double perDay) {
        return Math.round(perDay * 100.0 / reference(a, n));
    }

    /**
     * green_bar when the average meets the advice, orange_bar when it is somewhat off, red_bar
     * when it is far off.
     */
    static String barName(Nutrient n, long percentage) {
        switch (n.kind) {
            case MIN:
                return percentage >= 100 ? "green_bar" : percentage >= 67 ? "orange_bar" : "red_bar";
            case MAX:
                return percentage <= 100 ? "green_bar" : percentage <= 133 ? "orange_bar" : "red_bar";
            default:
                long off = Math.abs(percentage - 100);
                return off <= 10 ? "green_bar" : off <= 25 ? "orange_bar" : "red_bar";
        }
    }

    static String judgement(Nutrient n, long percentage) {
        switch (barName(n, percentage)) {
            case "green_bar":
                return "volgens het advies";
            case "orange_bar":
                return percentage < 100 ? "iets te weinig" : "iets te veel";
            default:
                return percentage < 100 ? "te weinig" : "te veel";
        }
    }

    /**
     * A value with its unit, with one decimal below 100 (Dutch decimal comma).
     */
    static String amount(double value, String unit) {
        String number = value >= 100 ? String.format(DUTCH, "%.0f", value) : String.format(DUTCH, "%.1f", value);
        return number + " " + unit;
    }

    // ***** Month overview *****

    /**
     * The month overview covers the last 30 days up to today.
     */
    static LocalDate monthStart() {
        return Dates.today().minusDays(29);
    }

    /**
     * GET graph: {Items: [{Caption, Value, ImageName}]} (GraphParser), one row per shown nutrient
     * with its average a day over the days of the last 30 that have consumptions. No items without
     * consumptions.
     */
    private static void graph(Call call) throws JSONException {
        Account a = call.account;
        LocalDate start = monthStart();
        LocalDate end = Dates.today();
        List<JSONObject> consumptions = Account.between(a.consumptions, "ConsumptionDate", start, end);
        int days = Account.daysWith(a.consumptions, "ConsumptionDate", start, end).size();

        List<JSONObject> items = new ArrayList<>();
        if (days > 0) {
            Map<String, Double> totals = totals(call.state, a, consumptions);
            for (Nutrient n : shownNutrients(a)) {
                double perDay = totals.get(n.key) / days;
                long percentage = percentage(a, n, perDay);
                items.add(new JSONObject()
                        .put("Caption", n.name)
                        .put("Value", amount(perDay, n.unit) + " (" + percentage + "%)")
                        .put("ImageName", barName(n, percentage)));
            }
        }
        call.replyItems(items);
    }

    /**
     * GET emailnutrientsmonthoverview: records the mail (the day it was asked for) and answers 200
     * without a body.
     */
    private static void emailMonthOverview(Call call) {
        call.account.monthOverviewMails.add(Dates.today());
        call.replyStatus(200);
    }

    // ***** Nutritional-values advice *****

    /**
     * GET nutritionalvalues/advice/{start}/{end}/{profile}: {Html} with, per shown nutrient, the
     * total and the average a day of the period against the advice. The profile (the lamel the
     * page reports, "0" by default) does not change the figures.
     */
    private static void nutritionalValuesAdvice(Call call) throws JSONException {
        LocalDate start = Dates.parse(call.group(1));
        LocalDate end = Dates.parse(call.group(2));
        if (start == null || end == null || end.isBefore(start)) {
            call.replyStatus(400);
            return;
        }
        Account a = call.account;
        List<JSONObject> consumptions = Account.between(a.consumptions, "ConsumptionDate", start, end);
        int days = Account.daysWith(a.consumptions, "ConsumptionDate", start, end).size();
        long periodDays = ChronoUnit.DAYS.between(start, end) + 1;

        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<h3>Advies voedingswaarden ")
                .append(start.equals(end) ? start.format(DAY) : start.format(DAY) + " t/m " + end.format(DAY))
                .append("</h3>");
        if (days == 0) {
            html.append("<p>Je hebt in deze periode nog niets in je eetdagboek gezet.</p>");
        } else {
            html.append("<p>").append(consumptions.size()).append(" consumpties op ").append(days)
                    .append(days == 1 ? " dag" : " dagen").append(" van de ").append(periodDays)
                    .append(periodDays == 1 ? " dag" : " dagen").append(".</p>");
            html.append("<table><tr><th>Voedingsstof</th><th>Totaal</th><th>Per dag</th><th>Advies per dag</th><th>Oordeel</th></tr>");
            Map<String, Double> totals = totals(call.state, a, consumptions);
            for (Nutrient n : shownNutrients(a)) {
                double total = totals.get(n.key);
                double perDay = total / days;
                long percentage = percentage(a, n, perDay);
                html.append("<tr><td>").append(n.name)
                        .append("</td><td>").append(amount(total, n.unit))
                        .append("</td><td>").append(amount(perDay, n.unit))
                        .append("</td><td>").append(n.kind == Kind.MAX ? "hoogstens " : n.kind == Kind.MIN ? "minstens " : "")
                        .append(amount(reference(a, n), n.unit))
                        .append("</td><td>").append(percentage).append("%, ").append(judgement(n, percentage))
                        .append("</td></tr>");
            }
            html.append("</table>");
        }
        appendFaqLink(call.state, html, 0);
        html.append("</body></html>");
        call.replyJson(new JSONObject().put("Html", html.toString()));
    }

    /**
     * A faq:// link to an item of the catalogue's FAQ.
     */
    private static void appendFaqLink(State state, StringBuilder html, int index) throws JSONException {
        if (state.catalogue.faq.size() > index) {
            JSONObject faq = state.catalogue.faq.get(index);
            html.append("<p><a href=\"faq://").append(faq.getString("Id")).append("\">")
                    .append(faq.getString("Question")).append("</a></p>");
        }
    }

    // ***** Nutrient preference *****

    /**
     * {Items: [{Key, IsSet, SortOrder}]} (NutrientsSettingsItemListParser) for every nutrient.
     */
    static JSONObject preferenceList(Account a) throws JSONException {
        JSONArray items = new JSONArray();
        int sortOrder = 1;
        for (Nutrient n : NUTRIENTS.values()) {
            items.put(new JSONObject()
                    .put("Key", n.key)
                    .put("IsSet", isShown(a, n.key))
                    .put("SortOrder", sortOrder++));
        }
        return new JSONObject().put("Items", items);
    }

    /**
     * POST userpreferencenutrient {Items: [{Key, IsSet}]} (JSONRenderer): stores the flags of the
     * known keys and answers the whole list.
     */
    private static void savePreferences(Call call) throws JSONException {
        JSONArray items = call.body().optJSONArray("Items");
        if (items == null) {
            call.replyStatus(400);
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String key = Json.str(item, "Key");
            if (key != null && NUTRIENTS.containsKey(key)) {
                call.account.nutrientPreferences.put(key, Json.bool(item, "IsSet", false));
            }
        }
        call.replyJson(preferenceList(call.account));
    }

    // ***** Schijf van 5 *****

    /**
     * The product group of a consumption's product (the base product's, or the own product's), or
     * null.
     */
    static String productGroupId(State state, Account a, JSONObject c) throws JSONException {
        Catalogue catalogue = state.catalogue;
        String brandProductId = Json.str(c, "BrandProductId");
        if (brandProductId != null) {
            JSONObject brand = catalogue.brandProducts.get(brandProductId);
            JSONObject base = brand == null ? null : catalogue.productBase.get(brand.getString("ProductId"));
            return base == null ? null : Json.str(base, "ProductGroupId");
        }
        String ownProductUnitId = Json.str(c, "OwnProductUnitId");
        if (ownProductUnitId != null) {
            for (JSONObject own : a.ownProducts.values()) {
                JSONArray units = own.optJSONArray("Units");
                for (int i = 0; units != null && i < units.length(); i++) {
                    if (ownProductUnitId.equals(Json.str(units.getJSONObject(i), "Id"))) {
                        return Json.str(own, "ProductGroupId");
                    }
                }
            }
            return null;
        }
        String productUnitId = Json.str(c, "ProductUnitId");
        JSONObject base = productUnitId == null ? null : catalogue.baseProductWithUnit(productUnitId);
        return base == null ? null : Json.str(base, "ProductGroupId");
    }

    /**
     * The Schijf van 5 figures of a day: the grams eaten per product group (every Schijf van 5
     * group, then the other groups eaten) with the names of the products of each group.
     */
    static class Sv5Day {
        final List<JSONObject> consumptions;
        final Map<String, Double> grams = new LinkedHashMap<>();
        final Map<String, List<String>> products = new LinkedHashMap<>();

        Sv5Day(State state, Account a, LocalDate day) throws JSONException {
            for (String groupId : SV5_ADVICE.keySet()) {
                grams.put(groupId, 0.0);
                products.put(groupId, new ArrayList<>());
            }
            consumptions = Account.between(a.consumptions, "ConsumptionDate", day, day);
            for (JSONObject c : consumptions) {
                Portion p = Portion.of(state, a, c);
                String groupId = productGroupId(state, a, c);
                if (p == null || groupId == null) {
                    continue;
                }
                if (!grams.containsKey(groupId)) {
                    grams.put(groupId, 0.0);
                    products.put(groupId, new ArrayList<>());
                }
                grams.put(groupId, grams.get(groupId) + Json.dbl(c, "Amount", 0) * p.gramsPerUnit);
                if (!products.get(groupId).contains(p.displayName())) {
                    products.get(groupId).add(p.displayName());
                }
            }
        }

        /**
         * The grams eaten of a group as a percentage of its advice (a group with advice only).
         */
        long percentage(String groupId) {
            return Math.round(grams.get(groupId) * 100.0 / SV5_ADVICE.get(groupId));
        }
    }

    /**
     * GET sv5/advice/{date}/{preparationMethod}: {Html} with the grams eaten that day per product
     * group against the Schijf van 5 advice, naming the products of each group.
     */
    private static void sv5Advice(Call call) throws JSONException {
        LocalDate day = Dates.parse(call.group(1));
        if (day == null) {
            call.replyStatus(400);
            return;
        }
        Sv5Day figures = new Sv5Day(call.state, call.account, day);
        List<JSONObject> consumptions = figures.consumptions;
        Map<String, Double> grams = figures.grams;
        Map<String, List<String>> products = figures.products;

        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<h3>Schijf van 5, ").append(day.format(DAY)).append("</h3>");
        if (consumptions.isEmpty()) {
            html.append("<p>Je hebt op deze dag nog niets in je eetdagboek gezet.</p>");
        } else {
            html.append("<table><tr><th>Voedselgroep</th><th>Gegeten</th><th>Advies</th><th>Producten</th></tr>");
            for (Map.Entry<String, Double> e : grams.entrySet()) {
                double advice = SV5_ADVICE.getOrDefault(e.getKey(), 0.0);
                html.append("<tr><td>").append(groupName(call.state, e.getKey()))
                        .append("</td><td>").append(String.format(DUTCH, "%.0f g", e.getValue()))
                        .append("</td><td>");
                if (advice > 0) {
                    long percentage = figures.percentage(e.getKey());
                    html.append(String.format(DUTCH, "%.0f g", advice)).append(" (").append(percentage).append("%)");
                } else {
                    html.append("buiten de Schijf van 5");
                }
                html.append("</td><td>").append(String.join(", ", products.get(e.getKey()))).append("</td></tr>");
            }
            html.append("</table>");
        }
        html.append("</body></html>");
        call.replyJson(new JSONObject().put("Html", html.toString()));
    }

    /**
     * GET sv5/graphs: {ConsumptionDate, SummaryHtml, OtherHtml} (SV5GraphsParser) of today, from
     * the figures of the day advice: SummaryHtml the grams eaten per group, OtherHtml a bar per
     * group against its advice. A day without consumptions has no graphs (null).
     */
    private static void sv5Graphs(Call call) throws JSONException {
        LocalDate day = Dates.today();
        Sv5Day figures = new Sv5Day(call.state, call.account, day);
        Object summary = JSONObject.NULL;
        Object other = JSONObject.NULL;
        if (!figures.consumptions.isEmpty()) {
            StringBuilder table = new StringBuilder("<html><body><table>");
            StringBuilder bars = new StringBuilder("<html><body><table>");
            for (Map.Entry<String, Double> e : figures.grams.entrySet()) {
                String name = groupName(call.state, e.getKey());
                table.append("<tr><td>").append(name).append("</td><td>")
                        .append(String.format(DUTCH, "%.0f g", e.getValue())).append("</td></tr>");
                double advice = SV5_ADVICE.getOrDefault(e.getKey(), 0.0);
                bars.append("<tr><td>").append(name).append("</td><td>");
                if (advice > 0) {
                    long percentage = figures.percentage(e.getKey());
                    bars.append("<div style=\"height:12px;width:").append(Math.min(100, percentage))
                            .append("%;background:").append(percentage >= 100 ? "#4CAF50" : "#FF9800").append("\"></div>")
                            .append(percentage).append("% van ").append(String.format(DUTCH, "%.0f g", advice));
                } else {
                    bars.append("buiten de Schijf van 5");
                }
                bars.append("</td></tr>");
            }
            summary = table.append("</table></body></html>").toString();
            other = bars.append("</table></body></html>").toString();
        }
        call.replyJson(new JSONObject().put("ConsumptionDate", Dates.json(day))
                .put("SummaryHtml", summary).put("OtherHtml", other));
    }

    static String groupName(State state, String groupId) {
        for (JSONObject group : state.catalogue.productGroups) {
            if (group.optString("Id").equals(groupId)) {
                return group.optString("Name");
            }
        }
        return groupId;
    }

    // ***** BMI *****

    /**
     * Weight (kg) divided by the square of the length (m), to one decimal.
     */
    static double bmi(int lengthCm, double weightKg) {
        double m = lengthCm / 100.0;
        return Math.round(weightKg / (m * m) * 10.0) / 10.0;
    }

    static String bmiAdvice(double bmi) {
        if (bmi < 18.5) {
            return "Ondergewicht";
        } else if (bmi < 25) {
            return "Gezond gewicht";
        } else if (bmi < 30) {
            return "Overgewicht";
        }
        return "Ernstig overgewicht";
    }

    static String bmiDescription(double bmi) {
        if (bmi < 18.5) {
            return "Je BMI is lager dan 18,5.";
        } else if (bmi < 25) {
            return "Je BMI ligt tussen 18,5 en 25.";
        } else if (bmi < 30) {
            return "Je BMI ligt tussen 25 en 30.";
        }
        return "Je BMI is 30 of hoger.";
    }

    /**
     * ARGB colour of the advice: green for a healthy weight, red from 30, orange otherwise.
     */
    static int bmiColor(double bmi) {
        if (bmi >= 18.5 && bmi < 25) {
            return 0xFF4CAF50;
        } else if (bmi < 30) {
            return 0xFFFF9800;
        }
        return 0xFFC62828;
    }

    /**
     * The health risk of a waist circumference for an adult man (gender 0) or woman.
     */
    static String waistAdvice(Account a, double waist) {
        double raised = a.gender == 0 ? 94 : 80;
        double high = a.gender == 0 ? 102 : 88;
        if (waist < raised) {
            return "gezond";
        } else if (waist <= high) {
            return "verhoogd risico";
        }
        return "sterk verhoogd risico";
    }

    /**
     * A measurement as BmiMeasurementParser reads it, with the BMI and its advice computed.
     */
    public static JSONObject measurement(String id, LocalDate day, int length, double weight, Double waist) throws JSONException {
        double bmi = bmi(length, weight);
        return new JSONObject()
                .put("Id", id)
                .put("CreatedDate", Dates.json(day))
                .put("Length", length)
                .put("Weight", weight)
                .put("WaistCircumference", Json.orNull(waist))
                .put("Bmi", bmi)
                .put("Color", bmiColor(bmi))
                .put("Advice", bmiAdvice(bmi))
                .put("Description", bmiDescription(bmi));
    }

    /**
     * PUT measurement with JSONRenderer.render(BmiMeasurement) (BMI, CreatedDate, Length, ID,
     * Weight, WaistCircumference). The app's BMI is not used. A known ID, or else another
     * measurement of the same day, is replaced (one measurement a day); otherwise one is added.
     * The reply is the measurement (BmiMeasurementParser).
     */
    private static void saveMeasurement(Call call) throws JSONException {
        JSONObject body = call.body();
        LocalDate day = Dates.parse(Json.str(body, "CreatedDate"));
        Integer length = Json.integer(body, "Length");
        Double weight = Json.dbl(body, "Weight");
        if (day == null || length == null || length <= 0 || weight == null || weight <= 0) {
            call.replyStatus(400);
            return;
        }
        Account a = call.account;
        String id = Json.str(body, "ID");
        if (id == null || !a.measurements.containsKey(id)) {
            id = null;
            for (JSONObject o : Account.between(a.measurements, "CreatedDate", day, day)) {
                id = o.getString("Id");
            }
        }
        JSONObject o = measurement(id != null ? id : State.newId(), day, length, weight, Json.dbl(body, "WaistCircumference"));
        a.measurements.put(o.getString("Id"), o);
        call.replyJson(o);
    }

    /**
     * DELETE measurement/{id}: {Id, Type 1}; 404 when it is not there.
     */
    private static void deleteMeasurement(Call call) throws JSONException {
        String id = call.group(1);
        if (call.account.measurements.remove(id) == null) {
            call.replyStatus(404);
            return;
        }
        call.replyJson(new JSONObject().put("Id", id).put("Type", DELETED_BMI_MEASUREMENT));
    }

    /**
     * GET bmiwaist/overview?darkmode=0: {Html, GraphHtml} (BmiWaistOverviewParser). Html gives the
     * last measurement with its BMI and, when measured, the waist; GraphHtml lists every
     * measurement's BMI in date order as a bar.
     */
    private static void bmiOverview(Call call) throws JSONException {
        Account a = call.account;
        List<JSONObject> measurements = Account.between(a.measurements, "CreatedDate", LocalDate.MIN, LocalDate.MAX);

        StringBuilder html = new StringBuilder("<html><body>");
        StringBuilder graph = new StringBuilder("<html><body>");
        if (measurements.isEmpty()) {
            html.append("<p>Je hebt nog geen meting ingevoerd.</p>");
            graph.append("<p>Nog geen metingen.</p>");
        } else {
            JSONObject last = measurements.get(measurements.size() - 1);
            LocalDate day = Dates.parse(Json.str(last, "CreatedDate"));
            int length = Json.integer(last, "Length", 0);
            double weight = Json.dbl(last, "Weight", 0);
            double bmi = bmi(length, weight);
            html.append("<p>Meting van ").append(day.format(DAY)).append(": lengte ").append(length)
                    .append(" cm, gewicht ").append(String.format(DUTCH, "%.1f", weight)).append(" kg.</p>");
            html.append("<p>BMI ").append(String.format(DUTCH, "%.1f", bmi)).append(": ")
                    .append(bmiAdvice(bmi).toLowerCase()).append(". ").append(bmiDescription(bmi)).append("</p>");
            Double waist = Json.dbl(last, "WaistCircumference");
            if (waist != null) {
                html.append("<p>Middelomtrek ").append(String.format(DUTCH, "%.1f", waist)).append(" cm: ")
                        .append(waistAdvice(a, waist)).append(".</p>");
            }
            graph.append("<table>");
            for (JSONObject o : measurements) {
                double b = Json.dbl(o, "Bmi", 0);
                graph.append("<tr><td>").append(Dates.parse(Json.str(o, "CreatedDate")).format(DAY))
                        .append("</td><td><div style=\"width:").append(Math.round(b * 4)).append("px\">")
                        .append(String.format(DUTCH, "%.1f", b)).append("</div></td></tr>");
            }
            graph.append("</table>");
        }
        html.append("</body></html>");
        graph.append("</body></html>");
        call.replyJson(new JSONObject().put("Html", html.toString()).put("GraphHtml", graph.toString()));
    }
}
