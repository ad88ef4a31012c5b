/*
 * Talks to the app's HTTP service. Each public call builds a relative path, an optional JSON body
 * and a parser, and all of them end in one sendUrl overload that wraps these in a Request for a
 * new UrlConnectionHandler. Replies pass through responseReceived(response, request), which
 * updates shared state (account, settings, favorites cache, My New Balance status) and then hands
 * the reply to the caller's handler. It shows an error alert when a Context handler declines the
 * reply. Locally changed records are pushed one at a time: doTriggerSync sends one queued item
 * with this client as handler, and the one-argument responseReceived sends the next.
 */
package nl.almelin.eetmeter.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.BaseProduct;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;
import nl.almelin.eetmeter.dataobjects.ContactMessage;
import nl.almelin.eetmeter.dataobjects.EntityCache;
import nl.almelin.eetmeter.dataobjects.Favorite;
import nl.almelin.eetmeter.dataobjects.IProductUnit;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfigurationStepUpdate;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceGoal;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceMenuStatus;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceStatus;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceWeekNote;
import nl.almelin.eetmeter.dataobjects.NutrientsSettingsItem;
import nl.almelin.eetmeter.dataobjects.Product;
import nl.almelin.eetmeter.dataobjects.ServerError;
import nl.almelin.eetmeter.dataobjects.Settings;
import nl.almelin.eetmeter.dataobjects.UserExercise;
import nl.almelin.eetmeter.jsonparsers.AccountParser;
import nl.almelin.eetmeter.jsonparsers.AccountTokenParser;
import nl.almelin.eetmeter.jsonparsers.ApplicationListParser;
import nl.almelin.eetmeter.jsonparsers.BaseProductParser;
import nl.almelin.eetmeter.jsonparsers.BmiMeasurementListParser;
import nl.almelin.eetmeter.jsonparsers.BmiMeasurementParser;
import nl.almelin.eetmeter.jsonparsers.BmiWaistOverviewParser;
import nl.almelin.eetmeter.jsonparsers.BrandProductParser;
import nl.almelin.eetmeter.jsonparsers.CombinedProductListParser;
import nl.almelin.eetmeter.jsonparsers.CombinedProductParser;
import nl.almelin.eetmeter.jsonparsers.CombinedProductWithValuesParser;
import nl.almelin.eetmeter.jsonparsers.ConsumptionDayListParser;
import nl.almelin.eetmeter.jsonparsers.ConsumptionDayNoteParser;
import nl.almelin.eetmeter.jsonparsers.ConsumptionListParser;
import nl.almelin.eetmeter.jsonparsers.ConsumptionParser;
import nl.almelin.eetmeter.jsonparsers.DailyConsumptionListParser;
import nl.almelin.eetmeter.jsonparsers.DailyConsumptionParser;
import nl.almelin.eetmeter.jsonparsers.DailyConsumptionsAddToDateReplyParser;
import nl.almelin.eetmeter.jsonparsers.DailyExerciseListParser;
import nl.almelin.eetmeter.jsonparsers.DailyExerciseParser;
import nl.almelin.eetmeter.jsonparsers.DeleteConfirmationReplyParser;
import nl.almelin.eetmeter.jsonparsers.ExerciseListParser;
import nl.almelin.eetmeter.jsonparsers.ExerciseQuickPickListParser;
import nl.almelin.eetmeter.jsonparsers.ExercisesChecksumParser;
import nl.almelin.eetmeter.jsonparsers.FaqParser;
import nl.almelin.eetmeter.jsonparsers.FavoriteListParser;
import nl.almelin.eetmeter.jsonparsers.FavoriteParser;
import nl.almelin.eetmeter.jsonparsers.GraphParser;
import nl.almelin.eetmeter.jsonparsers.ImageParser;
import nl.almelin.eetmeter.jsonparsers.JSONParser;
import nl.almelin.eetmeter.jsonparsers.JSONRenderer;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceConfigurationParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceGoalParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceMenuStatusParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceOverviewParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceStatusParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceStepsParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceWeekNoteParser;
import nl.almelin.eetmeter.jsonparsers.MyNewBalanceWeeksParser;
import nl.almelin.eetmeter.jsonparsers.NewsMessageParser;
import nl.almelin.eetmeter.jsonparsers.NutrientsSettingsItemListParser;
import nl.almelin.eetmeter.jsonparsers.NutritionalValuesAdviceParser;
import nl.almelin.eetmeter.jsonparsers.OwnProductListParser;
import nl.almelin.eetmeter.jsonparsers.OwnProductParser;
import nl.almelin.eetmeter.jsonparsers.PasswordChangedReplyParser;
import nl.almelin.eetmeter.jsonparsers.PasswordRequestedReplyParser;
import nl.almelin.eetmeter.jsonparsers.ProductGroupListParser;
import nl.almelin.eetmeter.jsonparsers.ProductUnitParser;
import nl.almelin.eetmeter.jsonparsers.RecipeParser;
import nl.almelin.eetmeter.jsonparsers.RequestRatingParser;
import nl.almelin.eetmeter.jsonparsers.SV5AdviceParser;
import nl.almelin.eetmeter.jsonparsers.SV5GraphsParser;
import nl.almelin.eetmeter.jsonparsers.SearchResultListParser;
import nl.almelin.eetmeter.jsonparsers.SettingsParser;
import nl.almelin.eetmeter.jsonparsers.TotpRequestParser;
import nl.almelin.eetmeter.jsonparsers.UnitListParser;
import nl.almelin.eetmeter.jsonparsers.UserExerciseDayListParser;
import nl.almelin.eetmeter.jsonparsers.UserExerciseDayNoteParser;
import nl.almelin.eetmeter.jsonparsers.UserExerciseListParser;
import nl.almelin.eetmeter.jsonparsers.UserExerciseParser;
import nl.almelin.eetmeter.mynewbalance.NotificationManager;

import org.json.JSONException;
import org.json.JSONObject;

import static nl.predes.utilities.DateUtilities.jsonDateString;
import static nl.predes.utilities.DateUtilities.shortDateString;
import static nl.almelin.eetmeter.mynewbalance.DateTime.addHours;
import static nl.almelin.eetmeter.mynewbalance.DateTime.now;

public class ServiceClient implements IResponseHandler {

    /**
     * Static, so one progress dialog is shared by every ServiceClient and every request.
     * beginProgressForRequest creates it only while this is null and otherwise only changes its
     * message, and dismissProgressDialog nulls it after dismissing it.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Matching is exact and case-sensitive. isHiddenPreparationMethod only tests membership, so a
     * value spelled or cased differently is not treated as hidden.
     */
    private static final Set<String> sHiddenPreparationMethods = new HashSet<>(Arrays.asList(
            "Gebruiksklaar", "Niet van toepassing", "N.v.t."
    ));
    /**
     * The connection settings are fixed at construction and handed unchanged to every
     * UrlConnectionHandler that sendUrl creates.
     */
    private final int mVersionCode;
    private final String mHostName;
    private final String mBasePath;
    private final Boolean mSecure;
    /**
     * Holds the items of the current sync run. doTriggerSync fills, drains and clears it only
     * while holding mSyncLock, and hasItemsToSync checks its count under the same lock.
     */
    private final SyncQueue _queue;
    /**
     * Replaced whenever a Settings reply passes through responseReceived, and null until then.
     * logout does not reset it.
     */
    public Settings settings;
    /**
     * Read only by getMyNewBalanceOverview. Each non-null date earlier than three hours after now
     * turns the matching query flag to "true".
     */
    public Date myNewBalanceInfoHiddenOn = null;
    public Date myNewBalanceTipHiddenOn = null;
    public Date myNewBalanceSmallStepsHiddenOn = null;
    /**
     * Both status fields are set by MyNewBalanceMenuStatus and MyNewBalanceStatus replies in
     * responseReceived and reset to null by logout, so their getters return null before the first
     * such reply.
     */
    private MyNewBalanceMenuStatus _myNewBalanceMenuStatus;
    private MyNewBalanceStatus _myNewBalanceStatus;
    /**
     * Set by Account and Token replies in responseReceived. It is null before any login and again
     * after logout.
     */
    private Account mAccount = null;
    private String mApplicationVersion = null;
    private String mAndroidID = null;
    /**
     * Only emptied in the code shown: cancelRequests removes one handler's requests and logout
     * clears it entirely.
     */
    private final RequestQueue mQueue = new RequestQueue();
    /**
     * The handler to notify once a sync run has nothing left to send. This client itself is never
     * stored here, and the field is cleared after the handler has been told.
     */
    private IResponseHandler mSyncResponseHandler = null;
    /**
     * True while one sync request is outstanding. It is read and written only inside mSyncLock, so
     * doTriggerSync and the one-argument responseReceived always agree on its value.
     */
    private Boolean mSyncRunning = false;
    private final Object mSyncLock = new Object();
    /**
     * Filled by Favorite and FavoriteList replies, trimmed by deleteFavorite and emptied by
     * logout. getFavorites serves from it whenever it is not empty.
     */
    private EntityCache<Favorite> _favoritesCache;
    /**
     * Read by getBaseProduct and getBaseProductOnProductUnitId so they can answer without a
     * request.
     */
    private EntityCache<BaseProduct> _baseProductCache;

    /**
     * Stores the device ID, which later goes into the login and register bodies as deviceId or
     * DeviceId, together with the host settings used for every request. No request is sent here.
     */
    public ServiceClient(
            final String deviceId,
            final String applicationVersion,
            final int versionCode,
            final String hostName,
            final String basePath,
            final Boolean useSsl
    ) {
        // Both caches start empty, so the first getFavorites goes to the network and the first
        // getBaseProduct for any ID fetches.
        _favoritesCache = new EntityCache<Favorite>();
        _baseProductCache = new EntityCache<BaseProduct>();
        _queue = new SyncQueue();

        _myNewBalanceMenuStatus = null;
        _myNewBalanceStatus = null;

        mApplicationVersion = applicationVersion;
        mAndroidID = deviceId;
        mVersionCode = versionCode;
        mHostName = hostName;
        mBasePath = basePath;
        mSecure = useSsl;
    }

    public MyNewBalanceMenuStatus myNewBalanceMenuStatus() {
        return _myNewBalanceMenuStatus;
    }

    /**
     * Static, so callers can test a preparation method without a client. For example, "N.v.t."
     * gives true while "n.v.t." gives false.
     */
    public static boolean isHiddenPreparationMethod(String preparationMethod) {
        return sHiddenPreparationMethods.contains(preparationMethod);
    }

    public MyNewBalanceStatus myNewBalanceStatus() {
        return _myNewBalanceStatus;
    }

    /**
     * The sendUrl overloads only fill in defaults (method Get, no body, useSync false) and all end
     * in the six-argument overload.
     */
    private void sendUrl(final String relativeUrl,
                         final JSONParser parser,
                         final IResponseHandler responseHandler) {
        sendUrl(relativeUrl, parser, responseHandler, false);
    }

    private void sendUrl(final String relativeUrl,
                         final JSONParser parser,
                         final IResponseHandler responseHandler,
                         final Boolean useSync) {
        sendUrl(relativeUrl, HttpMethod.Get, parser, responseHandler, useSync);
    }

    private void sendUrl(final String relativeUrl,
                         final HttpMethod method,
                         final JSONParser parser,
                         final IResponseHandler responseHandler) {
        this.sendUrl(relativeUrl, method, parser, responseHandler, false);
    }

    private void sendUrl(final String relativeUrl,
                         final HttpMethod method,
                         final JSONParser parser,
                         final IResponseHandler responseHandler,
                         final Boolean useSync) {
        sendUrl(relativeUrl, method, null, parser, responseHandler, useSync);
    }

    private void sendUrl(final String relativeUrl,
                         final HttpMethod method,
                         final JSONObject data,
                         final JSONParser parser,
                         final IResponseHandler responseHandler) {

        sendUrl(relativeUrl, method, data, parser, responseHandler, false);
    }

    /**
     * The only overload that sends. It wraps the arguments in a Request and builds a fresh
     * UrlConnectionHandler for each call, holding this client, the device and version identifiers,
     * the host settings and the request, then calls execute().
     */
    private void sendUrl(final String relativeUrl,
                         final HttpMethod method,
                         final JSONObject data,
                         final JSONParser parser,
                         final IResponseHandler responseHandler,
                         final Boolean useSync) {

        final Request r = new Request(relativeUrl, method, parser, data, responseHandler, useSync);

        UrlConnectionHandler urlConnection = new UrlConnectionHandler(
                this,
                mAndroidID,
                mApplicationVersion,
                mVersionCode,
                mHostName,
                mBasePath,
                mSecure,
                r
        );
        urlConnection.execute();

    }

    /**
     * Returns null for null input. The string's UTF-8 bytes are encoded as URL-safe Base64, '='
     * padding is turned into spaces, and trim() strips those from the end together with any line
     * break. For example, "ab" encodes to "YWI=" and comes back as "YWI". Returns "" if UTF-8 is
     * unsupported.
     */
    @SuppressWarnings("unused")
    private String base64UrlEncode(final String stringToEncode) {
        if (stringToEncode == null) {
            return null;
        }
        try {
            return Base64.encodeToString(
                    stringToEncode.getBytes("UTF-8"),
                    Base64.URL_SAFE
            ).replace('=', ' ').trim();
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * URLEncoder writes spaces as '+', which are then swapped for "%20". For example, "a b&c"
     * becomes "a%20b%26c". Returns null if UTF-8 is unsupported.
     */
    private String urlEncode(final String stringToEncode) {
        try {
            return URLEncoder.encode(stringToEncode, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public Account account() {
        return mAccount;
    }

    /**
     * Synchronized on this client. It removes from mQueue every request that belongs to the given
     * handler.
     */
    public synchronized void cancelRequests(final IResponseHandler handler) {
        mQueue.removeRequestsForHandler(handler);
    }

    public String getApplicationVersion() {
        return mApplicationVersion;
    }

    /**
     * Posts Amount and Period to the combined product's addtodailyconsumptions path and reads the
     * reply as a daily-consumption list. A JSONException from building the body reaches the caller
     * before anything is sent.
     */
    public void addCombinedProductToDailyConsumptions(final String combinedProductID,
                                                      final Double amount,
                                                      final Integer period,
                                                      final IResponseHandler responseHandler) throws JSONException {

        JSONObject jo = new JSONObject();
        jo.put("Amount", amount);
        jo.put("Period", period);

        sendUrl(
                String.format("combinedproduct/%s/addtodailyconsumptions", combinedProductID),

                HttpMethod.Post,
                jo,
                new DailyConsumptionListParser(),
                responseHandler
        );
    }

    /**
     * Same shape as the daily variant, but the body also carries the consumption date in JSON date
     * form and the reply is read as a consumption list.
     */
    public void addCombinedProductToDiary(final String combinedProductID,
                                          final Double amount,
                                          final Date consumptionDate,
                                          final Integer period,
                                          final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ConsumptionDate", jsonDateString(consumptionDate));
        jo.put("Amount", amount);
        jo.put("Period", period);

        sendUrl(
                String.format("combinedproduct/%s/addtodiary", combinedProductID),
                HttpMethod.Post,
                jo,
                new ConsumptionListParser(),
                responseHandler
        );
    }

    /**
     * Only the activity date goes into the body, and the reply is read as a user-exercise list.
     */
    public void addDialyActivitiesToDiary(final Date activityDate,
                                          final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ActivityDate", jsonDateString(activityDate));

        sendUrl(
                "dailyactivity/addtodiary",
                HttpMethod.Post,
                jo,
                new UserExerciseListParser(),
                responseHandler
        );
    }

    /**
     * The reply goes through DailyConsumptionsAddToDateReplyParser rather than a plain consumption
     * list.
     */
    public void addDialyConsumptionsToDiary(final Date consumptionDate,
                                            final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ConsumptionDate", jsonDateString(consumptionDate));

        sendUrl(
                "dailyconsumption/addtodiary",
                HttpMethod.Post,
                jo,
                new DailyConsumptionsAddToDateReplyParser(),
                responseHandler
        );
    }

    /**
     * Posts amount, date and period to the recipe's addtodate path, and the created consumptions
     * come back as a list.
     */
    public void addRecipe(final String recipeID,
                          final Date consumptionDate,
                          final Double amountToConsume,
                          final Integer period,
                          final IResponseHandler responseHandler) throws JSONException {
        final JSONObject jo = new JSONObject();
        jo.put("Amount", amountToConsume);
        jo.put("ConsumptionDate", jsonDateString(consumptionDate));
        jo.put("Period", period);

        sendUrl(
                String.format("recipe/%s/addtodate", recipeID),
                HttpMethod.Post,
                jo,
                new ConsumptionListParser(),
                responseHandler
        );
    }

    /**
     * Uses PUT with both passwords in the body, and the reply is read by
     * PasswordChangedReplyParser.
     */
    public void changePassword(final String oldPassword,
                               final String newPassword,
                               final IResponseHandler responseHandler) throws JSONException {

        JSONObject jo = new JSONObject();
        jo.put("OldPassword", oldPassword);
        jo.put("NewPassword", newPassword);

        sendUrl(
                "account/changepassword",
                HttpMethod.Put,
                jo,
                new PasswordChangedReplyParser(),
                responseHandler
        );
    }

    public void checkReviewRequest(final IResponseHandler responseHandler) throws JSONException {
        sendUrl("account/rating", HttpMethod.Get, new RequestRatingParser(), responseHandler);
    }

    /**
     * A DELETE that still carries a body holding the password. Its key is lower-case "password",
     * unlike the capitalised keys of most other bodies here.
     */
    public void deleteAccount(
            final String password,
            final IResponseHandler responseHandler) throws JSONException {
        final JSONObject jo = new JSONObject();
        jo.put("password", password);
        sendUrl(
                "account",
                HttpMethod.Delete,
                jo,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    /**
     * Each delete by ID builds "<resource>/<id>" and reads the reply with
     * DeleteConfirmationReplyParser. For example, measurementID "42" gives "measurement/42".
     */
    public void deleteBmiMeasurement(
            final String measurementID,
            final IResponseHandler responseHandler) {
        sendUrl(
                String.format("measurement/%s", measurementID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    public void deleteCombinedProduct(
            final String combinedProductID,
            final IResponseHandler responseHandler
    ) {
        sendUrl(
                String.format("combinedproduct/%s", combinedProductID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    public void deleteConsumption(
            final String consumptionID,
            final IResponseHandler responseHandler) {
        sendUrl(
                String.format("consumption/%s", consumptionID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    public void deleteUserExercise(String userExerciseID,
                                   IResponseHandler responseHandler) {
        sendUrl(
                String.format("useractivity/%s", userExerciseID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    /**
     * The path needs both the note ID and its short date, so the whole note is passed. The parser
     * also receives the note.
     */
    public void deleteConsumptionDayNote(final ConsumptionDayNote consumptionDayNote,
                                         final IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "consumptiondaynote/%s/%s",
                        consumptionDayNote.getConsumptionDayNoteID(),
                        shortDateString(consumptionDayNote.getConsumptionDate())
                ),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(consumptionDayNote),
                responseHandler
        );
    }

    /**
     * Like deleteConsumptionDayNote, the path combines the note ID with the exercise date, and the
     * note goes to the parser.
     */
    public void deleteUserExerciseDayNote(UserExerciseDayNote userExerciseDayNote,
                                          IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "useractivitydaynote/%s/%s",
                        userExerciseDayNote.getUserExerciseDayNoteID(),
                        shortDateString(userExerciseDayNote.getExerciseDate())
                ),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(userExerciseDayNote),
                responseHandler
        );
    }

    public void deleteDailyConsumption(final String dailyConsumptionID,
                                       final IResponseHandler responseHandler) {
        sendUrl(
                String.format("dailyconsumption/%s", dailyConsumptionID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    /**
     * Logs the ID under the Tracing tag before sending, which helps follow daily-activity deletes
     * made by the sync loop.
     */
    public void deleteDailyExercise(final String dailyExerciseID,
                                    final IResponseHandler responseHandler) {
        Log.d("Tracing", "Queue url 'deleteDailyExercise' for " + dailyExerciseID);
        sendUrl(
                String.format("dailyactivity/%s", dailyExerciseID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    /**
     * The entry leaves _favoritesCache before the request is sent, so a cached getFavorites no
     * longer lists it whatever the server replies.
     */
    public void deleteFavorite(final String favoriteId,
                               final IResponseHandler responseHandler) {
        _favoritesCache.remove(favoriteId);

        sendUrl(
                String.format("userfavorite/%s", favoriteId),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    public void deleteMyNewBalanceGoal(String id, IResponseHandler responseHandler) {
        sendUrl(
                String.format("mynewbalancegoal/%s", id),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    public void deleteMyNewBalanceWeekNote(final String mynewBalanceWeekNoteID,
                                           final IResponseHandler responseHandler) {
        sendUrl(
                String.format("mynewbalanceweeknote/%s", mynewBalanceWeekNoteID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    public void deleteOwnProduct(final String ownProductID,
                                 final IResponseHandler responseHandler) {
        sendUrl(
                String.format("ownproduct/%s", ownProductID),
                HttpMethod.Delete,
                new DeleteConfirmationReplyParser(),
                responseHandler
        );
    }

    /**
     * A DELETE on account/totp with no body and no parser.
     */
    public void deleteTotp(IResponseHandler responseHandler) {
        sendUrl(
                "account/totp",
                HttpMethod.Delete,
                null,
                responseHandler
        );
    }

    /**
     * A POST with no body and no parser. The week number fills the path, so week 3 gives
     * "mynewbalanceoverview/3/email".
     */
    public void emailMyNewBalanceOverview(Integer myNewBalanceWeek,
                                          IResponseHandler responseHandler) {
        sendUrl(String.format("mynewbalanceoverview/%d/email", myNewBalanceWeek),
                HttpMethod.Post, null, responseHandler);
    }

    /**
     * A GET with no parser.
     */
    public void emailNutrientsMonthOverview(IResponseHandler responseHandler) {
        sendUrl("emailnutrientsmonthoverview", HttpMethod.Get, null, responseHandler);
    }

    /**
     * The body key is lower-case emailAddress, and the reply is read by
     * PasswordRequestedReplyParser.
     */
    public void forgotPassword(final String emailAddress,
                               final IResponseHandler responseHandler) throws JSONException {
        final JSONObject jo = new JSONObject();
        jo.put("emailAddress", emailAddress);

        sendUrl(
                "account/requestpassword",
                HttpMethod.Post,
                jo,
                new PasswordRequestedReplyParser(),
                responseHandler
        );

    }

    public void getAccount(IResponseHandler responseHandler) {
        sendUrl("account", new AccountParser(), responseHandler);
    }

    public void getUserPreferenceNutrient(final IResponseHandler responseHandler) {
        sendUrl("userpreferencenutrient", new NutrientsSettingsItemListParser(), responseHandler);
    }

    /**
     * The whole list is rendered into one JSON body and posted. The reply is parsed with the same
     * list parser that getUserPreferenceNutrient uses.
     */
    public void saveUserPreferenceNutrient(final List<NutrientsSettingsItem> nutrientsSettingsItems,
                                           final IResponseHandler responseHandler) throws JSONException {
        sendUrl(
                "userpreferencenutrient",
                HttpMethod.Post,
                JSONRenderer.render(nutrientsSettingsItems),
                new NutrientsSettingsItemListParser(),
                responseHandler
        );
    }

    public void getApplications(IResponseHandler responseHandler) {
        sendUrl("account/applications", new ApplicationListParser(), responseHandler);
    }

    public void getBmiMeasurements(IResponseHandler responseHandler) {
        sendUrl("measurement", new BmiMeasurementListParser(), responseHandler);
    }

    /**
     * Dark mode is fixed at 0 in the query.
     */
    public void getBmiOverview(IResponseHandler responseHandler) {
        sendUrl("bmiwaist/overview?darkmode=0", new BmiWaistOverviewParser(), responseHandler);
    }

    /**
     * Without forceRefresh, a cached product is passed to responseHandler at once, on the calling
     * thread, as a BaseProduct reply, and no request goes out. With forceRefresh or on a cache
     * miss it is fetched instead.
     */
    public void getBaseProduct(
            final String baseProductID,
            final boolean forceRefresh,
            IResponseHandler responseHandler) {
        if (!forceRefresh && _baseProductCache.exists(baseProductID)) {
            responseHandler.responseReceived(
                    new ServerResponse<BaseProduct>(
                            ServerResponse.ServerResponseType.BaseProduct,
                            _baseProductCache.get(baseProductID)
                    )
            );
        } else {
            sendUrl(
                    String.format("baseproduct/%s", baseProductID),
                    new BaseProductParser(),
                    responseHandler
            );
        }
    }

    /**
     * Without forceRefresh, it scans every cached base product, each of its products and each
     * unit. It answers with the first base product holding a unit whose entity ID equals
     * productUnitId and returns before any request. With forceRefresh, or when nothing matches, it
     * asks the server by unit ID.
     */
    public void getBaseProductOnProductUnitId(
            final String productUnitId,
            final boolean forceRefresh,
            IResponseHandler responseHandler) {
        if (!forceRefresh) {
            List<BaseProduct> products = _baseProductCache.getAll();
            for (BaseProduct baseProduct : products) {
                for (Product product : baseProduct.products) {
                    for (IProductUnit productUnit : product.productUnits) {
                        if (productUnit.getEntityId().equals(productUnitId)) {
                            responseHandler.responseReceived(
                                    new ServerResponse<BaseProduct>(
                                            ServerResponse.ServerResponseType.BaseProduct,
                                            baseProduct
                                    )
                            );
                            return;
                        }
                    }
                }
            }
        }
        sendUrl(
                String.format("baseproduct/unit/%s", productUnitId),
                new BaseProductParser(),
                responseHandler
        );
    }

    public void getBrandProduct(final String brandProductID,
                                final IResponseHandler responseHandler) {
        sendUrl(
                String.format("brandproduct/%s", brandProductID),
                new BrandProductParser(),
                responseHandler
        );
    }

    /**
     * The EAN is put into the path as given and parsed like a brand product fetched by ID.
     */
    public void getBrandProductOnEan(final String ean,
                                     final IResponseHandler responseHandler) {
        sendUrl(
                String.format("brandproduct/ean/%s", ean),
                new BrandProductParser(),
                responseHandler
        );
    }

    public void getCombinedProducts(IResponseHandler responseHandler) {
        sendUrl("combinedproduct", new CombinedProductListParser(), responseHandler);
    }

    /**
     * Same path as deleteCombinedProduct but sent as a GET, with a parser that includes the
     * nutritional values.
     */
    public void getCombinedProductWithValues(final String combinedProductID,
                                             final IResponseHandler responseHandler) {
        sendUrl(
                String.format("combinedproduct/%s", combinedProductID),
                new CombinedProductWithValuesParser(),
                responseHandler
        );
    }

    /**
     * If any local change still awaits sync, this starts a sync run and sends no request, so
     * responseHandler gets nothing from this call. It is only called when the data is fetched. The
     * other getters that call hasItemsToSync follow the same pattern.
     */
    public void getConsumptionDayNote(final Date consumptionDate,
                                      final IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl(
                    String.format("consumptiondaynote/%s", shortDateString(consumptionDate)),
                    new ConsumptionDayNoteParser(consumptionDate),
                    responseHandler
            );
        }
    }

    public void getConsumptions(Date startDate, Date endDate,
                                IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl(
                    String.format("consumption/%s/%s", shortDateString(startDate), shortDateString(endDate)),
                    new ConsumptionListParser(),
                    responseHandler
            );
        }
    }

    /**
     * A single day is fetched as a range whose start and end are both consumptionDate.
     */
    public void getConsumptions(final Date consumptionDate,
                                final IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            getConsumptions(consumptionDate, consumptionDate, responseHandler);
        }
    }

    /**
     * Unlike getConsumptions, no sync check comes first, so this always sends.
     */
    public void getConsumptionDays(final Date startDate,
                                   final Date endDate,
                                   final IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "consumptionday/%s/%s",
                        shortDateString(startDate),
                        shortDateString(endDate)
                ),
                new ConsumptionDayListParser(),
                responseHandler
        );
    }

    public void getUserExerciseDays(final Date startDate,
                                    final Date endDate,
                                    final IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "useractivityday/%s/%s",
                        shortDateString(startDate),
                        shortDateString(endDate)
                ),
                new UserExerciseDayListParser(),
                responseHandler
        );

    }

    public void getDailyConsumptions(final IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl("dailyconsumption", new DailyConsumptionListParser(), responseHandler);
        }
    }

    public void getDailyExercises(final IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl("dailyactivity", new DailyExerciseListParser(), responseHandler);
        }
    }

    /**
     * A null faqID asks for the whole "faq" list, and any other value asks for "faq/<id>".
     */
    public void getFaq(final String faqID, IResponseHandler responseHandler) {
        sendUrl(
                faqID != null ? String.format("faq/%s", faqID) : "faq",
                new FaqParser(),
                responseHandler
        );
    }

    /**
     * Goes to the network when forceNettwork is set or the cache is empty. Otherwise the cached
     * favorites are sorted and passed straight to responseHandler as a FavoriteList reply, on the
     * calling thread.
     */
    public void getFavorites(
            IResponseHandler responseHandler,
            boolean forceNettwork
    ) {
        if (forceNettwork || _favoritesCache.size() == 0) {
            sendUrl(
                    "userfavorite",
                    new FavoriteListParser(),
                    responseHandler
            );
        } else {
            ArrayList<Favorite> favorites = _favoritesCache.getAll();
            // Compares favorites by product name with String.compareTo, null names counting as "".
            // The order is case-sensitive, so "Zwieback" sorts before "appel" because upper-case
            // letters come first.
            Collections.sort(favorites, new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        if (o1 instanceof Favorite && o2 instanceof Favorite) {
                            String pn1 = ((Favorite) o1).productName == null ? "" : ((Favorite) o1).productName;
                            String pn2 = ((Favorite) o2).productName == null ? "" : ((Favorite) o2).productName;
                            return pn1.compareTo(pn2);
                        }
                    } catch (Exception e) {
                    }

                    return -1;
                }
            });

            responseHandler.responseReceived(
                    new ServerResponse<Favorite>(
                            ServerResponse.ServerResponseType.FavoriteList,
                            favorites
                    )
            );
        }
    }

    /**
     * Counts cached favorites, so the number reflects the last list or single-favorite replies and
     * local deletes, not a fresh server count. Returns 0 if there is no cache.
     */
    public int getFavoriteCount() {
        if (_favoritesCache == null) {
            return 0;
        } else {
            return _favoritesCache.size();
        }
    }

    public void getGraph(final IResponseHandler responseHandler) {
        sendUrl("graph", new GraphParser(), responseHandler);
    }

    public void getMyNewBalanceConfiguration(final IResponseHandler responseHandler) {
        sendUrl(
                "myNewBalanceConfiguration",
                new MyNewBalanceConfigurationParser(),
                responseHandler
        );
    }

    public void getMyNewBalanceGoal(IResponseHandler responseHandler) {
        sendUrl(
                "myNewBalanceGoal",
                new MyNewBalanceGoalParser(),
                responseHandler
        );
    }

    public void getMyNewBalanceMenuStatus(final IResponseHandler handler) {
        sendUrl(
                "mynewbalancestatus/menu",
                new MyNewBalanceMenuStatusParser(),
                handler
        );
    }

    /**
     * Overload for menu handlers. responseReceived recognises the IMenuResponseHandler and calls
     * updateMenu after storing the new menu status.
     */
    public void getMyNewBalanceMenuStatus(final IMenuResponseHandler handler) {
        sendUrl(
                "mynewbalancestatus/menu",
                new MyNewBalanceMenuStatusParser(),
                handler
        );
    }

    public void getMyNewBalanceNote(final Integer myNewBalanceWeek,
                                    final IResponseHandler responseHandler) {
        sendUrl(
                String.format("mynewbalanceweeknote/%d", myNewBalanceWeek),
                new MyNewBalanceWeekNoteParser(),
                responseHandler
        );
    }

    public void getMyNewBalanceStatus(final IResponseHandler responseHandler) {
        sendUrl("myNewBalanceStatus", new MyNewBalanceStatusParser(), responseHandler);
    }

    /**
     * darkMode becomes "true" or "false". Each hidden flag is "true" when its date is set and lies
     * before now plus three hours. For example, a tip hidden yesterday sends tiphidden=true, while
     * a null date sends false.
     */
    public void getMyNewBalanceOverview(final Integer myNewBalanceWeek,
                                        final Boolean darkMode,
                                        final String anchor,
                                        final IResponseHandler responseHandler) {
        sendUrl(String.format(
                "mynewbalanceoverview/%d?darkmode=%s&anchor=%s&infohidden=%s&tiphidden=%s&stepshidden=%s",
                myNewBalanceWeek,
                darkMode ? "true" : "false",
                "",
                myNewBalanceInfoHiddenOn != null && myNewBalanceInfoHiddenOn.before(addHours(now(), 3)) ? "true" : "false",
                myNewBalanceTipHiddenOn != null && myNewBalanceTipHiddenOn.before(addHours(now(), 3)) ? "true" : "false",
                myNewBalanceSmallStepsHiddenOn != null && myNewBalanceSmallStepsHiddenOn.before(addHours(now(), 3)) ? "true" : "false"
                ),
                new MyNewBalanceOverviewParser(),
                responseHandler
        );
    }

    public void getMyNewBalanceWeeks(final IResponseHandler responseHandler) {
        sendUrl("myNewBalanceWeeks", new MyNewBalanceWeeksParser(), responseHandler);
    }

    public void getMyNewBalanceSteps(final IResponseHandler responseHandler) {
        sendUrl("mynewbalancestep", new MyNewBalanceStepsParser(), responseHandler);
    }

    public void getNews(final IResponseHandler responseHandler) {
        sendUrl("message", new NewsMessageParser(), responseHandler);
    }

    /**
     * Both dates use the short date form, and the profile string is placed in the path as given.
     */
    public void getNutritionalValuesAdvice(final Date startDate,
                                           final Date endDate,
                                           final String profile,
                                           final IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "nutritionalvalues/advice/%s/%s/%s",
                        shortDateString(startDate),
                        shortDateString(endDate),
                        profile
                ),
                new NutritionalValuesAdviceParser(),
                responseHandler
        );
    }

    public void getOwnProducts(final IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl("ownproduct", new OwnProductListParser(), responseHandler);
        }
    }

    /**
     * Chooses by host prefix: a host starting with "api" gives "", one starting with "test" gives
     * "t", and any other gives "d". For example, "testserver" yields "t".
     */
    public String getServerType() {
        return mHostName.startsWith("api") ? "" : (mHostName.startsWith("test") ? "t" : "d");
    }

    public void getProductGroups(IResponseHandler responseHandler) {
        sendUrl("productgroup", new ProductGroupListParser(), responseHandler);
    }

    public void getProductUnit(final String productUnitID,
                               final IResponseHandler responseHandler) {
        sendUrl(
                String.format("productunit/%s", productUnitID),
                new ProductUnitParser(),
                responseHandler
        );
    }

    public void getRecipe(final String recipeID,
                          final IResponseHandler responseHandler) {
        sendUrl(
                String.format("recipe/%s", recipeID),
                new RecipeParser(),
                responseHandler
        );
    }

    public void getSettings(final IResponseHandler responseHandler) {
        sendUrl("settings", new SettingsParser(), responseHandler);
    }

    /**
     * preparationMethod is put into the path as given, without URL encoding.
     */
    public void getSv5Advice(final Date date,
                             final String preparationMethod,
                             final IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "sv5/advice/%s/%s",
                        shortDateString(date),
                        preparationMethod
                ),
                new SV5AdviceParser(),
                responseHandler
        );

    }

    public void getExercisesChecksum(final IResponseHandler responseHandler) {
        sendUrl(
                "activity/checksum",
                new ExercisesChecksumParser(),
                responseHandler
        );
    }

    /**
     * Fetches the exercise list valid on the given date, using the short date form in the path.
     */
    public void getExercises(final Date date, final IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "activity/date/%s",
                        shortDateString(date)
                ),
                new ExerciseListParser(),
                responseHandler
        );
    }

    public void getTotpKey(IResponseHandler responseHandler) {
        sendUrl("account/totp", new TotpRequestParser(), responseHandler);
    }

    /**
     * Guarded by the same sync check as the consumption getters. When items are pending, only a
     * sync run starts.
     */
    public void getUserExercises(
            final Date startDate,
            final Date endDate,
            final IResponseHandler responseHandler
    ) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl(
                    String.format(
                            "useractivity/%s/%s",
                            shortDateString(startDate),
                            shortDateString(endDate)
                    ),
                    new UserExerciseListParser(),
                    responseHandler
            );
        }
    }

    /**
     * A same-day range. The sync check happens inside the range overload.
     */
    public void getUserExercises(final Date date, final IResponseHandler responseHandler) {
        getUserExercises(date, date, responseHandler);
    }

    /**
     * The date goes to the parser as well as into the path, and the call is guarded by the sync
     * check like the other day-note getter.
     */
    public void getUserExerciseDayNote(final Date date, final IResponseHandler responseHandler) {
        if (hasItemsToSync()) {
            triggerSync();
        } else {
            sendUrl(
                    String.format(
                            "useractivitydaynote/%s",
                            shortDateString(date)
                    ),
                    new UserExerciseDayNoteParser(date),
                    responseHandler
            );
        }
    }

    /**
     * Only weeks and width go into the path, so 4 weeks at 600 pixels gives
     * "useractivitydaysummary/lastweek/4/600". The height is given to ImageParser instead. This
     * uses the overload with an explicit useSync of false.
     */
    public void getUserExerciseGraph(
            int periodInWeeks,
            int width,
            int height,
            IResponseHandler responseHandler) {
        sendUrl(
                String.format(
                        "useractivitydaysummary/lastweek/%d/%d",
                        periodInWeeks, width
                ),
                new ImageParser(height),
                responseHandler,
                false
        );
    }

    public void getExerciseQuickPicks(IResponseHandler responseHandler) {
        sendUrl("useractivity/quickpick", new ExerciseQuickPickListParser(), responseHandler);
    }

    public void getSV5Graphs(final IResponseHandler responseHandler) {
        sendUrl("sv5/graphs", new SV5GraphsParser(), responseHandler);
    }

    public void getUnits(final IResponseHandler responseHandler) {
        sendUrl("unit", new UnitListParser(), responseHandler);
    }

    /**
     * Under mSyncLock, this is true if the running sync queue still has items to process.
     * Otherwise it builds a fresh list from the DataStore through getItemsThatNeedToBeSynced, so
     * each call with an empty queue reads the store.
     */
    public Boolean hasItemsToSync() {
        synchronized (mSyncLock) {
            if (_queue.numberOfitemsToProcess() > 0) return true;
            return getItemsThatNeedToBeSynced().size() > 0;
        }
    }

    /**
     * Builds a throwaway SyncQueue from the same six DataStore lists that doTriggerSync uses and
     * drains it, leaving _queue untouched. The result is a snapshot of pending records.
     */
    public ArrayList<SyncQueueItem> getItemsThatNeedToBeSynced() {
        DataStore db = MyApplication.getApplication().getDataStore();

        SyncQueue queue = new SyncQueue();
        queue.queueItems(db.consumptionDayNotesThatNeedToBeSynced());
        queue.queueItems(db.combinedProductsThatNeedToBeSynced());
        queue.queueItems(db.dailyExercisesThatNeedToBeSynced());
        queue.queueItems(db.dailyConsumptionsThatNeedToBeSynced());
        queue.queueItems(db.ownProductsThatNeedToBeSynced());
        queue.queueItems(db.userExerciseDayNotesThatNeedToBeSynced());

        return queue.dequeueAll();
    }

    /**
     * All three login calls pass useSync true, unlike plain requests. responseReceived stores any
     * Account or Token reply in mAccount.
     */
    public void login(
            final String emailAddress,
            final String password,
            final IResponseHandler responseHandler
    ) throws JSONException {

        final JSONObject jo = new JSONObject();
        jo.put("deviceId", mAndroidID);
        jo.put("emailAddress", emailAddress);
        jo.put("password", password);

        sendUrl(
                "account/credentials",
                HttpMethod.Post,
                jo,
                new AccountParser(),
                responseHandler,
                true
        );
    }

    public void login(
            final String emailAddress,
            final String password,
            final String totpCode,
            final IResponseHandler responseHandler
    ) {

        // A JSONException while filling the body is ignored, so this overload never throws and
        // sends whatever keys were added.
        final JSONObject jo = new JSONObject();

        try {
            jo.put("deviceId", mAndroidID);
            jo.put("emailAddress", emailAddress);
            jo.put("password", password);
            jo.put("totpCode", totpCode);
        } catch (JSONException e) {
        }

        sendUrl(
                "account/credentials",
                HttpMethod.Post,
                jo,
                new AccountParser(),
                responseHandler,
                true
        );
    }

    /**
     * Sends a stored token plus the device ID to account/token, and the reply is read by
     * AccountTokenParser.
     */
    public void login(
            final String token,
            final IResponseHandler responseHandler
    ) throws JSONException {
        final JSONObject jo = new JSONObject();
        jo.put("deviceId", mAndroidID);
        jo.put("token", token);

        sendUrl(
                "account/token",
                HttpMethod.Post,
                jo,
                new AccountTokenParser(),
                responseHandler,
                true
        );
    }

    /**
     * Pending requests are dropped before the account state is cleared, so queued requests are not
     * sent after logout. The favorites cache is cleared; the base-product cache is kept.
     */
    public void logout() {
        mQueue.clear();

        UserSettings.clearSettings();

        _favoritesCache.clear();
        // account() returns null from here until a later Account or Token reply. The settings
        // field and the three hidden-on dates are not reset.
        mAccount = null;
        _myNewBalanceStatus = null;
        _myNewBalanceMenuStatus = null;
    }

    /**
     * The account is rendered and nested under "Account" beside DeviceId and UseMyNewBalance. No
     * parser is given, and useSync is true as in login.
     */
    public void register(final Account accountToSave,
                         final boolean useMyNewBalance,
                         final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("DeviceId", mAndroidID);
        jo.put("Account", JSONRenderer.render(accountToSave));
        jo.put("UseMyNewBalance", useMyNewBalance);

        sendUrl("account/registeraccount", HttpMethod.Post, jo, null, responseHandler, true);
    }

    /**
     * Uses the same AccountParser as the login calls.
     */
    public void saveAccount(final Account accountToSave,
                            final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(accountToSave);

        sendUrl("account", HttpMethod.Put, jo, new AccountParser(), responseHandler);
    }

    public void saveBmiMeasurement(final BmiMeasurement bmiMeasurementToSave,
                                   final IResponseHandler responseHandler) throws JSONException {

        JSONObject jo = JSONRenderer.render(bmiMeasurementToSave);

        sendUrl("measurement", HttpMethod.Put, jo, new BmiMeasurementParser(), responseHandler);
    }

    /**
     * The save methods share one shape: render the object with JSONRenderer, PUT it to its
     * resource path, and parse the reply with the matching single-item parser. A JSONException
     * from rendering reaches the caller before any request.
     */
    public void saveCombinedProduct(final CombinedProduct combinedProductToSave,
                                    final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(combinedProductToSave);

        sendUrl("combinedproduct", HttpMethod.Put, jo, new CombinedProductParser(), responseHandler);
    }

    public void saveConsumption(final Consumption consumptionToSave,
                                final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(consumptionToSave);

        sendUrl("consumption", HttpMethod.Put, jo, new ConsumptionParser(), responseHandler);

    }

    public void saveUserExercise(final UserExercise userExerciseToSave,
                                 final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(userExerciseToSave);

        sendUrl("useractivity", HttpMethod.Put, jo, new UserExerciseParser(), responseHandler);
    }

    /**
     * Builds a UserExercise from separate values (activityDate is an Integer, not a Date) and
     * sends it the same way as the other overload.
     */
    public void saveUserExercise(
            final String userExerciseId,
            final String exerciseId,
            final Integer activityDate,
            final Integer activityDurationInMinutes,
            final boolean isDailyActivity,
            final IResponseHandler responseHandler
    ) throws JSONException {
        UserExercise userExerciseToSave = new UserExercise();
        userExerciseToSave.setUserExerciseID(userExerciseId);
        userExerciseToSave.setExerciseID(exerciseId);
        userExerciseToSave.setDate(activityDate);
        userExerciseToSave.setDurationInMinutes(activityDurationInMinutes);
        userExerciseToSave.setIsDaily(isDailyActivity);

        JSONObject jo = JSONRenderer.render(userExerciseToSave);

        sendUrl("useractivity", HttpMethod.Put, jo, new UserExerciseParser(), responseHandler);
    }

    public void saveConsumptionDayNote(final ConsumptionDayNote consumptionDayNoteToSave,
                                       final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(consumptionDayNoteToSave);

        sendUrl(
                "consumptiondaynote",
                HttpMethod.Put,
                jo,
                new ConsumptionDayNoteParser(),
                responseHandler
        );
    }

    public void saveUserExerciseDayNote(UserExerciseDayNote userExerciseDayNoteToSave,
                                        IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(userExerciseDayNoteToSave);

        sendUrl(
                "useractivitydaynote",
                HttpMethod.Put,
                jo,
                new UserExerciseDayNoteParser(),
                responseHandler
        );
    }

    public void saveDailyConsumption(final DailyConsumption dailyConsumptionToSave,
                                     final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(dailyConsumptionToSave);

        sendUrl(
                "dailyconsumption",
                HttpMethod.Put,
                jo,
                new DailyConsumptionParser(),
                responseHandler
        );
    }

    public void saveDailyExercise(final DailyExercise dailyExerciseToSave,
                                  final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(dailyExerciseToSave);

        sendUrl("dailyactivity", HttpMethod.Put, jo, new DailyExerciseParser(), responseHandler);
    }

    public void saveFavorite(final Favorite favoriteToSave,
                             final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(favoriteToSave);

        sendUrl("userfavorite", HttpMethod.Put, jo, new FavoriteParser(), responseHandler);
    }

    public void saveMyNewBalanceConfiguration(
            final MyNewBalanceConfiguration myNewBalanceConfiguration,
            final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(myNewBalanceConfiguration);

        sendUrl(
                "mynewbalanceconfiguration",
                HttpMethod.Put,
                jo,
                new MyNewBalanceConfigurationParser(),
                responseHandler);
    }

    /**
     * A JSONException from rendering is swallowed, so nothing is sent and responseHandler is never
     * called. saveMyNewBalanceSteps and saveMyNewBalanceWeekNote behave the same way.
     */
    public void saveMyNewBalanceGoal(
            MyNewBalanceGoal myNewBalanceGoal,
            IResponseHandler responseHandler
    ) {
        try {
            JSONObject jo = JSONRenderer.render(myNewBalanceGoal);

            sendUrl(
                    "mynewbalancegoal",
                    HttpMethod.Put,
                    jo,
                    new MyNewBalanceGoalParser(),
                    responseHandler);

        } catch (JSONException e) {
        }
    }

    /**
     * Posted rather than put, and with no parser.
     */
    public void saveMyNewBalanceSteps(MyNewBalanceConfigurationStepUpdate stepUpdate,
                                      IResponseHandler responseHandler) {
        try {
            JSONObject jo = JSONRenderer.render(stepUpdate);
            sendUrl(
                    "mynewbalancestep",
                    HttpMethod.Post,
                    jo,
                    null,
                    responseHandler);
        } catch (
                JSONException e) {
        }
    }

    public void saveMyNewBalanceWeekNote(final MyNewBalanceWeekNote myNewBalanceWeekNoteToSave,
                                         final IResponseHandler responseHandler) {
        try {
            JSONObject jo = JSONRenderer.render(myNewBalanceWeekNoteToSave);

            sendUrl(
                    "mynewbalanceweeknote",
                    HttpMethod.Put,
                    jo,
                    new MyNewBalanceWeekNoteParser(),
                    responseHandler
            );
        } catch (JSONException e) {
        }
    }

    public void saveOwnProduct(final OwnProduct ownProductToSave,
                               final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(ownProductToSave);

        sendUrl("ownproduct", HttpMethod.Put, jo, new OwnProductParser(), responseHandler);
    }

    /**
     * Only the boolean goes into the body, sent by PUT with no parser.
     */
    public void saveUserSettingMultipleSnackPeriods(final boolean useMultipleSnackPeriods,
                                                    final IResponseHandler responseHandler
    ) throws JSONException {

        final JSONObject jo = new JSONObject();
        jo.put("UseMultipleSnackPeriods", useMultipleSnackPeriods);

        sendUrl(
                "accountconfiguration/snackperiods",
                HttpMethod.Put,
                jo,
                null,
                responseHandler
        );
    }

    /**
     * The query is form-encoded, so spaces become '+' here ("rye bread" becomes "rye+bread"),
     * unlike urlEncode. If encoding fails, the raw query is used. The numeric path segment is 32
     * when searchInRecipes is true and 31 otherwise.
     */
    public void search(final String query,
                       final Boolean searchInRecipes,
                       final IResponseHandler responseHandler) {
        String q = query;
        try {
            q = URLEncoder.encode(q, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        sendUrl(
                String.format(
                        Locale.getDefault(),
                        "search/%d?query=%s",
                        searchInRecipes ? 32 : 31,
                        q
                ),
                new SearchResultListParser(),
                responseHandler
        );
    }

    /**
     * Posted with no parser.
     */
    public void sendContactMessage(final ContactMessage messageToSend,
                                   final IResponseHandler responseHandler) throws JSONException {
        JSONObject jo = JSONRenderer.render(messageToSend);

        sendUrl("contactform", HttpMethod.Post, jo, null, responseHandler);
    }

    /**
     * If putting the status fails, an empty JSON object is still sent.
     */
    public void setMyNewBalanceActivationStatus(Integer myNewBalanceActivationStatus,
                                                IResponseHandler responseHandler) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("MyNewBalanceActivationStatus", myNewBalanceActivationStatus);
        } catch (JSONException e) {
        }

        sendUrl(
                "accountconfiguration/mynewbalanceactivationstatus",
                HttpMethod.Put,
                jo,
                null,
                responseHandler
        );
    }

    /**
     * A POST with neither body nor parser.
     */
    public void setMyNewBalanceGoalComplete(IResponseHandler responseHandler) {
        sendUrl("mynewbalancegoal/complete", HttpMethod.Post, null, null, responseHandler);
    }

    /**
     * The body key is "Code", and the reply uses TotpRequestParser, the same parser as getTotpKey.
     */
    public void verifyTotpCode(String totpCode, IResponseHandler responseHandler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("Code", totpCode);
        } catch (JSONException e) {
        }
        sendUrl(
                "account/totp",
                HttpMethod.Post,
                jo,
                new TotpRequestParser(),
                responseHandler
        );
    }

    /**
     * Starts a run with no handler to notify. Because the handler is null, any handler stored by
     * an earlier run is replaced.
     */
    public Boolean triggerSync() {
        return triggerSync(null);
    }

    public Boolean triggerSync(IResponseHandler responseHandler) {
        return doTriggerSync(responseHandler);
    }

    /**
     * Sends at most one pending record per call and returns true when a request went out. Under
     * mSyncLock, it returns false at once if a sync request is outstanding. If _queue is not
     * mid-run, it refills _queue and starts a new run, then dequeues one item and sends it with
     * this client as handler. Because responseReceived(response, request) passes that reply to
     * this client's one-argument responseReceived, which calls here again, records go out strictly
     * one after another.
     */
    private Boolean doTriggerSync(IResponseHandler responseHandler) {
        Log.d("Tracing", "Trigger sync.");

        // Fetched before taking the lock. The store is only read if a new run has to be filled.
        DataStore db = MyApplication.getApplication().getDataStore();

        Log.d("Tracing", "Waiting for lock...");
        synchronized (mSyncLock) {
            Log.d("Tracing", "Have lock");
            // Only one outstanding sync request at a time. A second trigger while one is in flight
            // changes nothing, not even the stored handler.
            if (mSyncRunning) {
                Log.d("Tracing", "Sync already running, abort!");
                return false;
            }

            Log.d("Tracing", "Start sync.");
            // This client itself is never stored, so the final reply of a run is not forwarded
            // back to it.
            if (responseHandler != this) {
                mSyncResponseHandler = responseHandler;
            }

            try {

                // Filled only between runs, from the six DataStore lists in this order. Later
                // calls within the run just dequeue.
                if (!_queue.running) {
                    _queue.queueItems(db.consumptionDayNotesThatNeedToBeSynced());
                    _queue.queueItems(db.combinedProductsThatNeedToBeSynced());
                    _queue.queueItems(db.dailyExercisesThatNeedToBeSynced());
                    _queue.queueItems(db.dailyConsumptionsThatNeedToBeSynced());
                    _queue.queueItems(db.ownProductsThatNeedToBeSynced());
                    _queue.queueItems(db.userExerciseDayNotesThatNeedToBeSynced());

                    _queue.startNewRun();
                    Log.d("Tracing", "Queued " + _queue.size() + " items.");
                }

                SyncQueueItem item = _queue.dequeueItem();
                // An empty queue ends the run: the flags are reset, and false tells the caller in
                // responseReceived that the stored handler should now receive the last reply.
                if (item == null) {
                    Log.d("Tracing", "Nothing to dequeue, done.");
                    // Nothing more to do.
                    _queue.running = false;
                    _queue.clear();
                    Log.d("Tracing", "Set sync running to false.");
                    mSyncRunning = false;

                    return false;
                }

                Log.d("Tracing", "Item dequeued, process it.");

                // Counted before sending, so an item whose request then fails still shows the
                // attempt.
                item.attempts++;
                item.triedThisRun = true;

                // Each item type maps to its save or delete call with this client as handler. Most
                // deletes need only item.dataId, but the two day-note types pass the whole note
                // because their delete path also needs the date.
                switch (item.itemType) {

                    case ConsumptionDayNote:
                        if (item.getNeedsToBeDeleted()) {
                            deleteConsumptionDayNote((ConsumptionDayNote) item.data, this);
                        } else {
                            saveConsumptionDayNote((ConsumptionDayNote) item.data, this);
                        }
                        break;

                    case CombinedProduct:
                        if (item.getNeedsToBeDeleted()) {
                            deleteCombinedProduct(item.dataId, this);
                        } else {
                            saveCombinedProduct((CombinedProduct) item.data, this);
                        }
                        break;

                    case Consumption:
                        if (item.getNeedsToBeDeleted()) {
                            deleteConsumption(item.dataId, this);
                        } else {
                            saveConsumption((Consumption) item.data, this);
                        }
                        break;

                    case DailyActivity:
                        Log.d("Tracing", "Processing daily activity.");
                        if (item.getNeedsToBeDeleted()) {
                            Log.d("Tracing", "Delete: " + item.dataId);
                            deleteDailyExercise(item.dataId, this);
                        } else {
                            Log.d("Tracing", "Save daily activity.");
                            saveDailyExercise((DailyExercise) item.data, this);
                        }
                        break;

                    case DailyConsumption:
                        if (item.getNeedsToBeDeleted()) {
                            deleteDailyConsumption(item.dataId, this);
                        } else {
                            saveDailyConsumption((DailyConsumption) item.data, this);
                        }
                        break;


                    case OwnProduct:
                        if (item.getNeedsToBeDeleted()) {
                            deleteOwnProduct(item.dataId, this);
                        } else {
                            saveOwnProduct((OwnProduct) item.data, this);
                        }
                        break;

                    case UserActivity:
                        if (item.getNeedsToBeDeleted()) {
                            deleteUserExercise(item.dataId, this);
                        } else {
                            saveUserExercise((UserExercise) item.data, this);
                        }
                        break;

                    case UserActivityDayNote:
                        if (item.getNeedsToBeDeleted()) {
                            deleteUserExerciseDayNote((UserExerciseDayNote) item.data, this);
                        } else {
                            saveUserExerciseDayNote((UserExerciseDayNote) item.data, this);
                        }
                        break;
                }

                Log.d("Tracing", "Set sync running to true.");
                // Set only after a request was sent. The next item waits until responseReceived
                // clears this flag when the reply arrives.
                mSyncRunning = true;
                return true;
            } catch (Exception ex) {
                Log.e("Sync", "Error while syncing");
            }
            return false;
        }
    }

    /**
     * First updates shared state from the reply type, then offers the reply to the request's own
     * handler. Only when that handler returns false and the reply is an Error does this step in,
     * showing an alert if the handler is a Context. Sync requests use this client as handler,
     * whose one-argument responseReceived always returns true, so their errors never raise a
     * dialog.
     */
    public void responseReceived(final ServerResponse response, final Request requestThatResponseBelongsTo) {
        Log.d("Tracing", "Response received for request.");
        switch (response.responseType) {
            // Both kinds of login reply replace the stored account.
            case Account:
            case Token:
                mAccount = (Account) response.item;
                break;

            case Favorite:
                _favoritesCache.set((Favorite) response.item);
                break;

            // A list reply replaces the cache wholesale, so favorites missing from the server's
            // list disappear from it.
            case FavoriteList:
                _favoritesCache.clear();
                for (Favorite f : (List<Favorite>) response.items) {
                    _favoritesCache.set(f);
                }
                break;

            // Only a Context handler can supply the context that NotificationManager needs. When
            // useMyNewBalance is off, cancelAll is called on a manager built from that context.
            case MyNewBalanceConfiguration:
                if (requestThatResponseBelongsTo.responseHandler instanceof Context) {
                    MyNewBalanceConfiguration c = (MyNewBalanceConfiguration) response.item;
                    if (!c.useMyNewBalance) {
                        // Remove message(s) of this type...
                        NotificationManager m = new NotificationManager((Context) requestThatResponseBelongsTo.responseHandler);
                        m.cancelAll();
                    }
                }
                break;

            // Stored whatever the handler is. Notifications are cancelled as above when the status
            // says the feature is off and the handler is a Context.
            case MyNewBalanceStatus:
                _myNewBalanceStatus = (MyNewBalanceStatus) response.item;
                if (requestThatResponseBelongsTo.responseHandler instanceof Context && !_myNewBalanceStatus.useMyNewBalance) {
                    NotificationManager m = new NotificationManager((Context) requestThatResponseBelongsTo.responseHandler);
                    m.cancelAll();
                }
                break;

            // Menu handlers are told to redraw after the status is stored, so updateMenu can read
            // it through myNewBalanceMenuStatus().
            case MyNewBalanceMenuStatus:
                _myNewBalanceMenuStatus = (MyNewBalanceMenuStatus) response.item;
                if (requestThatResponseBelongsTo.responseHandler instanceof IMenuResponseHandler) {
                    ((IMenuResponseHandler) requestThatResponseBelongsTo.responseHandler).updateMenu();
                }
                break;

            // The public settings field is refreshed here for every Settings reply.
            case Settings:
                settings = (Settings) response.item;
                break;

            // An Activity handler gets a dialog that cannot be cancelled, and its only button
            // finishes the Activity. Other handlers get nothing here beyond their own
            // responseReceived call.
            case SslError:
                if (Activity.class.isInstance(requestThatResponseBelongsTo.responseHandler)) {
                    Activity context = (Activity) requestThatResponseBelongsTo.responseHandler;

                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.ssl_connection_error_title)
                            .setMessage(R.string.ssl_connection_error_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.close, (dialogInterface, i) -> context.finish())
                            .show();
                }

                break;
        }

        // The handler's return value decides whether the default error alert appears: true means
        // the handler has dealt with the reply.
        if (!requestThatResponseBelongsTo.responseHandler.responseReceived(response)) {
            switch (response.responseType) {
                case Error:
                    if (Context.class.isInstance(requestThatResponseBelongsTo.responseHandler)) {
                        // ServerError is taken only when the reply item is one, and is null
                        // otherwise.
                        ServerError error = response.item == null ? null : ServerError.class.isInstance(response.item) ? (ServerError) response.item : null;
                        Context context = (Context) requestThatResponseBelongsTo.responseHandler;

                        AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
                        // The dialog text follows the status code: the server's own message, an
                        // update-required text, a network-unreachable text, or a generic server
                        // message for any other code.
                        switch (response.statusCode) {
                            case ServerMessage:
                                dialog.setMessage(error.errorMessage);
                                break;
                            case UpdateRequired:
                                dialog.setMessage(context.getString(R.string.error426));
                                dialog.setTitle(context.getString(R.string.titleError426));
                                break;
                            case ConnectionTimeout:
                                dialog.setMessage(context.getString(R.string.networknotreachable));
                                dialog.setTitle(context.getString(R.string.networknotreachabletitle));
                                break;
                            default:
                                dialog.setMessage(context.getString(R.string.serverMessage));
                                dialog.setTitle(context.getString(R.string.serverMessageTitle));

                        }
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                                (dialog1, which) -> dialog1.dismiss());

                        dialog.show();
                    }
            }
        }
    }

    /**
     * Finds a context from the handler: the handler itself when it is a Context, or the context of
     * a Fragment's view when that view exists, else null. The UI work is posted to the main
     * looper, where Android dialogs must be handled, so this may be called from any thread.
     */
    public void beginProgressForRequest(final Request request) {
        final Context context =
                Context.class.isInstance(request.responseHandler) ? (Context) request.responseHandler :
                        Fragment.class.isInstance(request.responseHandler) ?
                                ((Fragment) request.responseHandler).getView() != null ?
                                        ((Fragment) request.responseHandler).getView().getContext() :
                                        null :
                                null;
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                // If no dialog is wanted or there is no context, any open dialog is closed. Sync
                // requests land here, since this client is not a Context and its
                // showProgressDialog returns false.
                if (!request.responseHandler.showProgressDialog() || context == null) {
                    dismissProgressDialog();
                } else {
                    // Handlers implementing ResponseHandlerProvidingProgressMessage may supply
                    // their own text. A null text falls back to the default progress string.
                    CharSequence progressText = request.responseHandler instanceof ResponseHandlerProvidingProgressMessage
                            ? ((ResponseHandlerProvidingProgressMessage) request.responseHandler).getProgressMessage()
                            : null;

                    if (progressText == null)
                        progressText = context.getString(R.string.progress_text);

                    // Only one dialog exists. A new one is shown with a title chosen for GET or
                    // for any other method, and later requests while it exists only change the
                    // message. A failure to show is ignored, and the field then stays null.
                    if (mProgressDialog == null) {
                        try {
                            mProgressDialog = ProgressDialog.show(
                                    context,
                                    context.getString(
                                            request.method == HttpMethod.Get
                                                    ? R.string.progress_title_get :
                                                    R.string.progress_title_post
                                    ),
                                    progressText
                            );
                        } catch (Exception ex) {
                        }
                    } else {
                        mProgressDialog.setMessage(progressText);
                    }
                }

            });
        } catch (Exception ex) {
            Log.d("ERROR", ex.getMessage());
        }
    }

    /**
     * Drives the sync loop. When a sync request is outstanding, the flag is cleared first because
     * triggerSync would otherwise refuse to run, and then the next item is sent. The nested
     * triggerSync takes mSyncLock again, which Java's reentrant monitors allow. Errors and
     * successes are handled alike: the run goes on, and when nothing is left, the last reply,
     * error or not, goes to the stored handler once and the handler is cleared.
     */
    public Boolean responseReceived(final ServerResponse response) {
        Log.d("Tracing", "Response received.");
        synchronized (mSyncLock) {
            if (mSyncRunning) {
                Log.d("Tracing", "Set sync running to false.");
                mSyncRunning = false;
                switch (response.responseType) {
                    case Error:
                        Log.e("ServiceClient", "Error response in trigger sync.");
                        if (triggerSync(mSyncResponseHandler)) {
                            Log.d("Tracing", "Response received - Trigger sync - OK.");
                            break;
                        } else {
                            Log.d("Tracing", "Response received - Trigger sync - Nothing more to do.");
                            if (mSyncResponseHandler != null && mSyncResponseHandler != this) {
                                mSyncResponseHandler.responseReceived(response);
                                mSyncResponseHandler = null;
                            }
                        }
                        break;

                    default:
                        Log.d("Tracing", "Response received - Trigger sync.");
                        if (triggerSync(mSyncResponseHandler)) {
                            Log.d("Tracing", "Response received - Trigger sync - OK.");
                        } else {
                            Log.d("Tracing", "Response received - Trigger sync - Nothing more to do.");
                            if (mSyncResponseHandler != null && mSyncResponseHandler != this) {
                                mSyncResponseHandler.responseReceived(response);
                                mSyncResponseHandler = null;
                            }
                        }
                        break;
                }
            }
        }

        // Always true, so responseReceived(response, request) never shows its default error dialog
        // for requests this client handles itself.
        return true;
    }

    /**
     * Nulls the field only together with a dismiss. A dialog that is not showing keeps its
     * reference, and beginProgressForRequest then reuses it through setMessage.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * This client never asks for a progress dialog, which keeps sync requests from showing one in
     * beginProgressForRequest.
     */
    public Boolean showProgressDialog() {
        return false;
    }

}
