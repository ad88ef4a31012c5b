/*
 * Builds the JSON request bodies for accounts, measurements, products, consumptions, exercises,
 * notes, favorites and MyNewBalance settings, with one static overloaded render per type chosen at
 * compile time from the argument's static type. Each method copies fields into a fresh JSONObject
 * under fixed key names, writes some booleans as 1 or 0 and others as JSON true or false, passes
 * dates through DateUtilities.jsonDateString and nests child lists as JSONArrays. Key casing
 * differs between types, for example ID, Id and id, so each key must be kept exactly as written.
 * Nothing is kept between calls.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.List;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.CombinedProductItem;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.OwnProductUnit;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.ContactMessage;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStepUpdate;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStepUpdateItem;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceGoal;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeekNote;
import nl.almelin.eetmeter.dataobjects.NutrientsSettingsItem;
import nl.almelin.eetmeter.dataobjects.UserExercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This is just a helper to render json.
 *
 */
public class JSONRenderer {

    /**
     * Copies the account, password included, under lowerCamel keys, with each flag as 1 for true
     * and 0 for false, so movement true and pregnant false give "movement":1 and "pregnant":0.
     * org.json's put removes the key for a null value, so a field that is null is left out of the
     * output rather than sent as null.
     */
    public static JSONObject render(Account account) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("emailAddress", account.emailAddress);
        json.put("password", account.password);
        json.put("firstName", account.firstName);
        json.put("prefix", account.prefix);
        json.put("surname", account.surname);
        json.put("dateOfBirth", DateUtilities.jsonDateString(account.dateOfBirth));
        json.put("gender", account.gender);
        json.put("movement", account.movement ? 1 : 0);
        json.put("pregnant", account.pregnant ? 1 : 0);
        json.put("breastFeeds", account.breastFeeds ? 1 : 0);
        json.put("length", account.length);
        json.put("weight", account.weight);
        json.put("eatsMeat", account.eatsMeat ? 1 : 0);
        json.put("eatsFish", account.eatsFish ? 1 : 0);

        json.put("useMultipleSnackPeriods", account.useMultipleSnackPeriods ? 1 : 0);

        return json;
    }

    /**
     * Wraps the settings as {"Items":[{"Key":...,"IsSet":...}]} in list order, and an empty list
     * gives "Items":[]. Type erasure makes this the only render overload that can take a List, so
     * another list type needs a method with a different name or parameter type.
     */
    public static JSONObject render(List<NutrientsSettingsItem> nutrientSettingsList) throws JSONException {

        JSONObject json = new JSONObject();

        JSONArray items = new JSONArray();

        for (NutrientsSettingsItem nutrientsSettingsItem : nutrientSettingsList) {
            JSONObject nutrientSettingsItemJson = new JSONObject();
            nutrientSettingsItemJson.put("Key", nutrientsSettingsItem.key);
            nutrientSettingsItemJson.put("IsSet", nutrientsSettingsItem.isSet);
            items.put(nutrientSettingsItemJson);
        }

        json.put("Items", items);
        return json;
    }

    /**
     * The waist circumference is the only conditional field: when its getter returns null, no
     * WaistCircumference key is written, while the other five keys are put unconditionally.
     */
    public static JSONObject render(BmiMeasurement bmiMeasurement) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("BMI", bmiMeasurement.getBmi());
        json.put("CreatedDate", DateUtilities.jsonDateString(bmiMeasurement.getDate()));
        json.put("Length", bmiMeasurement.getLength());
        json.put("ID", bmiMeasurement.getMeasurementID());
        json.put("Weight", bmiMeasurement.getWeight());
        if (bmiMeasurement.getWaistCircumference() != null)
            json.put("WaistCircumference", bmiMeasurement.getWaistCircumference());

        return json;
    }

    /**
     * Writes the product header and then one Items entry per component in list order; each entry
     * carries all four product reference ids side by side, exactly as its getters return them.
     */
    public static JSONObject render(CombinedProduct combinedProduct) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Id", combinedProduct.getCombinedProductID());
        json.put("Name", combinedProduct.getName());
        json.put("NumberOfPortions", combinedProduct.getNumberOfPortions());

        JSONArray items = new JSONArray();

        for (CombinedProductItem item : combinedProduct.getCombinedProductItemList()) {

            JSONObject itemJson = new JSONObject();
            itemJson.put("Id", item.getCombinedProductItemID());
            itemJson.put("Amount", item.getAmount());
            itemJson.put("ProductUnitId", item.getProductUnitID());
            itemJson.put("BrandProductId", item.getBrandProductID());
            itemJson.put("OwnProductUnitId", item.getOwnProductUnitID());
            itemJson.put("BaseProductSynonymId", item.getBaseProductSynonymID());

            items.put(itemJson);
        }

        json.put("Items", items);
        return json;
    }

    /**
     * Writes one consumption entry; IsDaily is sent as 1 or 0 and the date goes through
     * DateUtilities.jsonDateString.
     */
    public static JSONObject render(Consumption consumption) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("ID", consumption.getConsumptionID());
        json.put("Amount", consumption.getAmount());
        json.put("BrandProductID", consumption.getBrandProductID());
        json.put("ConsumptionDate", DateUtilities.jsonDateString(consumption.getDate()));
        json.put("IsDaily", consumption.getIsDaily() ? 1 : 0);
        json.put("OwnProductUnitID", consumption.getOwnProductUnitID());

        json.put("Period", consumption.getPeriod());
        json.put("ProductName", consumption.getProductName());
        json.put("ProductUnitID", consumption.getProductUnitID());

        json.put("BaseProductSynonymID", consumption.getBaseProductSynonymID());
        json.put("UnitName", consumption.getUnitName());

        // Each of the six nutrients falls back to 0 when its getter returns null, so these keys
        // always appear; a null Vezels value is sent as 0 rather than left out.
        json.put("Energie", consumption.getEnergie() != null ? consumption.getEnergie() : 0);
        json.put("Koolhydraten", consumption.getKoolhydraten() != null ? consumption.getKoolhydraten() : 0);
        json.put("Eiwit", consumption.getEiwit() != null ? consumption.getEiwit() : 0);
        json.put("VerzadigdVet", consumption.getVerzadigdVet() != null ? consumption.getVerzadigdVet() : 0);
        json.put("Vet", consumption.getVet() != null ? consumption.getVet() : 0);
        json.put("Vezels", consumption.getVezels() != null ? consumption.getVezels() : 0);
        json.put("PreparationMethodName", consumption.getPreparationMethodName());

        json.put("BrandName", consumption.getBrandName());


        return json;
    }

    /**
     * Copies the contact form fields, including OS version and device model, under lowerCamel keys
     * without any conversion.
     */
    public static JSONObject render(ContactMessage contactMessage) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("emailAddress", contactMessage.emailAddress);
        json.put("name", contactMessage.name);
        json.put("subject", contactMessage.subject);
        json.put("message", contactMessage.message);
        json.put("osVersion", contactMessage.osVersion);
        json.put("deviceModel", contactMessage.deviceModel);
        return json;
    }

    /**
     * Exercise ids and names go out under Activity-prefixed keys, so getExerciseID becomes
     * ActivityID, and both flags are written as 1 or 0.
     */
    public static JSONObject render(UserExercise userExercise) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("ID", userExercise.getUserExerciseID());
        json.put("ActivityID", userExercise.getExerciseID());
        json.put("ActivityName", userExercise.getExerciseName());
        json.put("ActivityDate", DateUtilities.jsonDateString(userExercise.getDate()));
        json.put("BurnedCalories", userExercise.getBurnedCalories());
        json.put("DurationInMinutes", userExercise.getDurationInMinutes());
        json.put("IsDaily", userExercise.getIsDaily() ? 1 : 0);
        json.put("QualifiesForNorm", userExercise.getQualifiesForNorm() ? 1 : 0);

        return json;
    }

    /**
     * Turns the seven weekday flags into a Days array of {"DayOfWeek":n} objects numbered Sunday 0
     * through Saturday 6. With Monday and Friday set the result is
     * [{"DayOfWeek":1},{"DayOfWeek":5}], and with no day set it is an empty array.
     */
    public static JSONObject render(DailyExercise dailyExercise) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("ID", dailyExercise.getDailyExerciseID());
        json.put("ActivityID", dailyExercise.getExerciseID());
        json.put("ActivityName", dailyExercise.getExerciseName());
        json.put("DurationInMinutes", dailyExercise.getDurationInMinutes());

        JSONArray items = new JSONArray();

        // The checks run from Sunday to Saturday, so the array is always in ascending day order.
        if (dailyExercise.getSunday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 0);
            items.put(itemJson);
        }
        if (dailyExercise.getMonday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 1);
            items.put(itemJson);
        }
        if (dailyExercise.getTuesday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 2);
            items.put(itemJson);
        }
        if (dailyExercise.getWednesday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 3);
            items.put(itemJson);
        }
        if (dailyExercise.getThursday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 4);
            items.put(itemJson);
        }
        if (dailyExercise.getFriday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 5);
            items.put(itemJson);
        }
        if (dailyExercise.getSaturday()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("DayOfWeek", 6);
            items.put(itemJson);
        }

        json.put("Days", items);

        return json;
    }

    /**
     * The date goes out under ConsumptionDate here, whereas the exercise day note below uses
     * ActivityDate.
     */
    public static JSONObject render(ConsumptionDayNote consumptionDayNote) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Id", consumptionDayNote.getConsumptionDayNoteID());
        json.put("ConsumptionDate", DateUtilities.jsonDateString(consumptionDayNote.getConsumptionDate()));
        json.put("Note", consumptionDayNote.getNote());

        return json;
    }

    /**
     * Same shape as the consumption day note but keyed by ActivityDate.
     */
    public static JSONObject render(UserExerciseDayNote userExerciseDayNote) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Id", userExerciseDayNote.getUserExerciseDayNoteID());
        json.put("ActivityDate", DateUtilities.jsonDateString(userExerciseDayNote.getExerciseDate()));
        json.put("Note", userExerciseDayNote.getNote());

        return json;
    }

    /**
     * Unlike render(Consumption), no date, nutrient values or IsDaily flag are sent, only the
     * amount, period, product reference ids and display names.
     */
    public static JSONObject render(DailyConsumption dailyConsumption) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Id", dailyConsumption.getDailyConsumptionID());
        json.put("Amount", dailyConsumption.getAmount());
        json.put("Period", dailyConsumption.getPeriod());
        json.put("BrandProductId", dailyConsumption.getBrandProductID());
        json.put("OwnProductUnitId", dailyConsumption.getOwnProductUnitID());
        json.put("ProductUnitId", dailyConsumption.getProductUnitID());
        json.put("BaseProductSynonymId", dailyConsumption.getBaseProductSynonymID());
        json.put("BrandName", dailyConsumption.getBrandName());
        json.put("PreparationMethodName", dailyConsumption.getPreparationMethodName());
        json.put("ProductName", dailyConsumption.getProductName());
        json.put("UnitName", dailyConsumption.getUnitName());

        return json;
    }

    /**
     * The first seven nutrient values use capitalised keys and the rest use lowerCamel keys,
     * followed by a Units array with one entry per unit.
     */
    public static JSONObject render(OwnProduct ownProduct) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Id", ownProduct.getProductID());
        json.put("ProductName", ownProduct.getProductName());
        json.put("ProductGroupId", ownProduct.getProductGroupId());

        json.put("Eiwit", ownProduct.getEiwit());
        json.put("Energie", ownProduct.getEnergie());
        json.put("Koolhydraten", ownProduct.getKoolhydraten());
        json.put("VerzadigdVet", ownProduct.getVerzadigdVet());
        json.put("Vet", ownProduct.getVet());
        json.put("Vezels", ownProduct.getVezels());
        json.put("Zout", ownProduct.getZout());

        json.put("alcohol", ownProduct.getAlcohol());
        json.put("calcium", ownProduct.getCalcium());
        json.put("foliumzuur", ownProduct.getFoliumzuur());
        json.put("ijzer", ownProduct.getIjzer());
        json.put("jodium", ownProduct.getJodium());
        json.put("kalium", ownProduct.getKalium());
        json.put("magnesium", ownProduct.getMagnesium());
        json.put("natrium", ownProduct.getNatrium());
        json.put("nicotinezuur", ownProduct.getNicotinezuur());
        json.put("selenium", ownProduct.getSelenium());
        json.put("vitamineA", ownProduct.getVitamineA());
        json.put("vitamineB1", ownProduct.getVitamineB1());
        json.put("vitamineB12", ownProduct.getVitamineB12());
        json.put("vitamineB2", ownProduct.getVitamineB2());
        json.put("vitamineB6", ownProduct.getVitamineB6());
        json.put("vitamineC", ownProduct.getVitamineC());
        json.put("vitamineD", ownProduct.getVitamineD());
        json.put("vitamineE", ownProduct.getVitamineE());
        json.put("water", ownProduct.getWater());
        json.put("zink", ownProduct.getZink());
        json.put("fosfor", ownProduct.getFosfor());
        json.put("suikers", ownProduct.getSuikers());

        JSONArray items = new JSONArray();

        // Each unit's ProductId is read back through getOwnProduct(), so every unit must be linked
        // to its owning product before rendering.
        for (OwnProductUnit ownProductUnit : ownProduct.getOwnProductUnitList()) {
            JSONObject itemJson = new JSONObject();
            itemJson.put("Id", ownProductUnit.getProductUnitID());
            itemJson.put("ProductId", ownProductUnit.getOwnProduct().getProductID());
            itemJson.put("UnitId", ownProductUnit.getUnitID());
            items.put(itemJson);
        }

        json.put("Units", items);

        return json;
    }

    /**
     * Copies the favorite's public fields directly; the combined-product id is written beside the
     * four product reference ids.
     */
    public static JSONObject render(Favorite favorite) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("Id", favorite.entityId);
        json.put("Amount", favorite.amount);
        json.put("BrandProductId", favorite.brandProductID);
        json.put("OwnProductUnitId", favorite.ownProductUnitID);
        json.put("ProductUnitId", favorite.productUnitID);
        json.put("CombinedProductId", favorite.combinedProductID);
        json.put("BaseProductSynonymId", favorite.baseProductSynonymID);

        return json;
    }

    /**
     * Sends ten settings as their raw values, so the flags go out as JSON true or false rather
     * than the 1 or 0 used for Account. completedDate, createdDate and status, which
     * MyNewBalanceConfigurationParser reads, are not written here.
     */
    public static JSONObject render(MyNewBalanceConfiguration myNewBalanceConfiguration) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("dailyPushTime", myNewBalanceConfiguration.dailyPushTime);
        json.put("measurementDay", myNewBalanceConfiguration.measurementDay);
        json.put("sendDailyPush", myNewBalanceConfiguration.sendDailyPush);
        json.put("sendMonthlyEmail", myNewBalanceConfiguration.sendMonthlyEmail);
        json.put("sendWeeklyPush", myNewBalanceConfiguration.sendWeeklyPush);
        json.put("useHealthOrFitIntegration", myNewBalanceConfiguration.useHealthOrFitIntegration);
        json.put("useMyActivities", myNewBalanceConfiguration.useMyActivities);
        json.put("useMyNewBalance", myNewBalanceConfiguration.useMyNewBalance);
        json.put("weeklyPushDay", myNewBalanceConfiguration.weeklyPushDay);
        json.put("weeklyPushTime", myNewBalanceConfiguration.weeklyPushTime);

        return json;
    }

    /**
     * Uses lowercase keys id and goal, whereas MyNewBalanceGoalParser reads the same values from
     * Id and Goal.
     */
    public static JSONObject render(MyNewBalanceGoal myNewBalanceGoal) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("id", myNewBalanceGoal.goalId);
        json.put("goal", myNewBalanceGoal.goal);

        return json;
    }

    public static JSONObject render(MyNewBalanceConfigurationStepUpdate myNewBalanceConfigurationStepUpdate) throws JSONException {

        JSONObject json = new JSONObject();

        JSONArray items = new JSONArray();

        // Writes one entry per step in list order with IsSet, IsHabit and StepId; an empty items
        // list yields "Items":[].
        for (MyNewBalanceConfigurationStepUpdateItem stepUpdateItem : myNewBalanceConfigurationStepUpdate.items) {
            JSONObject nutrientSettingsItemJson = new JSONObject();
            nutrientSettingsItemJson.put("IsSet", stepUpdateItem.isSet);
            nutrientSettingsItemJson.put("IsHabit", stepUpdateItem.isHabit);
            nutrientSettingsItemJson.put("StepId", stepUpdateItem.stepId);
            items.put(nutrientSettingsItemJson);
        }

        json.put("Items", items);
        return json;
    }

    /**
     * Lowercase keys; the week value is copied as it is.
     */
    public static JSONObject render(MyNewBalanceWeekNote myNewBalanceWeekNote) throws JSONException {

        JSONObject json = new JSONObject();

        json.put("id", myNewBalanceWeekNote.weekNoteId);
        json.put("note", myNewBalanceWeekNote.note);
        json.put("week", myNewBalanceWeekNote.week);

        return json;
    }

}
