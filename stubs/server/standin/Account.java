package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One account of the stand-in: login data, profile, configuration and the user's data. The user's
 * records are kept as JSON objects in the shape the app's parsers read (keys "Id", "ProductName",
 * ...), keyed by their Id, so a GET can hand them back as they are.
 */
public class Account {

    public final String id = UUID.randomUUID().toString();

    // Login
    public String emailAddress;
    public String password;
    /**
     * Tokens handed out by logins, each still valid; the value is the device id it was given to.
     */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /**
     * TotpState of the app: 0 NotSet, 1 Unverified (secret handed out, not yet confirmed), 2 Set.
     */
    public int totpState = 0;
    public String totpSecret;
    /**
     * How often a new password was asked for through account/requestpassword.
     */
    public int passwordRequests = 0;

    // Profile
    public String firstName;
    public String prefix;
    public String surname;
    public LocalDate dateOfBirth;
    /**
     * 0 male, 1 female (AccountParser: 0 is Male, anything else Female).
     */
    public int gender = 0;
    public boolean movement;
    public int length;
    public double weight;
    public boolean pregnant;
    public boolean breastFeeds;
    public boolean eatsMeat = true;
    public boolean eatsFish = true;

    // Configuration
    public boolean useMultipleSnackPeriods;
    /**
     * MyNewBalanceActivationStatus of the app: 0 NoActionRequired, 1 ShowIntroduction, 2 StartOnboarding.
     */
    public int myNewBalanceActivationStatus = 0;
    /**
     * The My NewBalance configuration in reply shape (MyNewBalanceConfigurationParser keys).
     */
    public JSONObject myNewBalanceConfiguration;
    /**
     * Enabled flag per application id (account/applications); ids not here use the catalogue's flag.
     */
    public final Map<String, Boolean> applications = new HashMap<>();

    // The user's data, in reply shape, by Id.
    public final Map<String, JSONObject> consumptions = new LinkedHashMap<>();
    /**
     * Notes by day (one note per day), as yyyy-MM-dd.
     */
    public final Map<String, JSONObject> consumptionDayNotes = new LinkedHashMap<>();
    public final Map<String, JSONObject> dailyConsumptions = new LinkedHashMap<>();
    public final Map<String, JSONObject> favorites = new LinkedHashMap<>();
    /**
     * Own products as OwnProductParser reads them; each unit carries Id, UnitId, UnitName and
     * GramsPerUnit.
     */
    public final Map<String, JSONObject> ownProducts = new LinkedHashMap<>();
    /**
     * Dishes (combined products) as CombinedProductParser reads them: Id, Name, NumberOfPortions and
     * Items with Id, Amount, ProductUnitId, BrandProductId, OwnProductUnitId, BaseProductSynonymId.
     */
    public final Map<String, JSONObject> combinedProducts = new LinkedHashMap<>();
    /**
     * BMI measurements as BmiMeasurementParser reads them (Id, CreatedDate, Bmi, Length, Weight, ...).
     */
    public final Map<String, JSONObject> measurements = new LinkedHashMap<>();
    /**
     * Exercises of the user as UserExerciseParser reads them (Id, ActivityDate, ActivityId, ...).
     */
    public final Map<String, JSONObject> userExercises = new LinkedHashMap<>();
    /**
     * Daily exercises as DailyExerciseParser reads them (Id, ActivityId, ActivityName, Days, ...).
     */
    public final Map<String, JSONObject> dailyExercises = new LinkedHashMap<>();
    /**
     * Exercise day notes by day (yyyy-MM-dd).
     */
    public final Map<String, JSONObject> userExerciseDayNotes = new LinkedHashMap<>();
    // Nutrients and BMI (NutrientRoutes)
    /**
     * The user's choice of nutrients to show (userpreferencenutrient), by key; keys not here
     * follow NutrientRoutes.shownByDefault.
     */
    public final Map<String, Boolean> nutrientPreferences = new LinkedHashMap<>();
    /**
     * The days on which the month overview was e-mailed (emailnutrientsmonthoverview).
     */
    public final List<LocalDate> monthOverviewMails = new ArrayList<>();
    // My NewBalance (MnbRoutes)
    /**
     * The goal as MyNewBalanceGoalParser reads it (Id, Goal), with CompletedDate once reached; null
     * without a goal.
     */
    public JSONObject myNewBalanceGoal;
    /**
     * Week notes by week number, as MyNewBalanceWeekNoteParser reads them (Id, Week, Note).
     */
    public final Map<Integer, JSONObject> myNewBalanceWeekNotes = new LinkedHashMap<>();
    /**
     * The user's small steps by StepId: Id, StepId, IsActive, IsHabit and Date (the day it was set).
     */
    public final Map<String, JSONObject> myNewBalanceSteps = new LinkedHashMap<>();
    /**
     * The weeks whose overview was sent by e-mail, in order.
     */
    public final List<Integer> myNewBalanceEmailedWeeks = new ArrayList<>();

    /**
     * Room for areas added later: named collections of records by Id.
     */
    private final Map<String, Map<String, JSONObject>> mMore = new HashMap<>();

    Account(String emailAddress, String password) {
        this.emailAddress = emailAddress;
        this.password = password;
    }

    /**
     * A named collection of records by Id, created on first use.
     */
    public Map<String, JSONObject> more(String name) {
        return mMore.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    /**
     * The records of a collection whose date field lies from start to end (both included), in
     * date order.
     */
    public static List<JSONObject> between(Map<String, JSONObject> records, String dateKey, LocalDate start, LocalDate end) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject o : records.values()) {
            LocalDate day = Dates.parse(Json.str(o, dateKey));
            if (day != null && !day.isBefore(start) && !day.isAfter(end)) {
                result.add(o);
            }
        }
        result.sort((a, b) -> Dates.parse(Json.str(a, dateKey)).compareTo(Dates.parse(Json.str(b, dateKey))));
        return result;
    }

    /**
     * The days from start to end on which a record of the collection falls.
     */
    public static Set<LocalDate> daysWith(Map<String, JSONObject> records, String dateKey, LocalDate start, LocalDate end) {
        Set<LocalDate> days = new LinkedHashSet<>();
        for (JSONObject o : between(records, dateKey, start, end)) {
            days.add(Dates.parse(Json.str(o, dateKey)));
        }
        return days;
    }
}
