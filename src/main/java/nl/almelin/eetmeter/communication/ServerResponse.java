/*
 * Wraps the outcome of a server call: an HTTP-level status, a type tag saying what was received,
 * and either a single item or a list of items. Fields default to an Error type, an empty list and
 * success false, so each constructor only overrides what it sets. The originating request and a
 * date range may be attached by the caller.
 */
package nl.almelin.eetmeter.communication;

import java.util.ArrayList;
import java.util.Date;

public class ServerResponse<T> {

    /**
     * Any non-Ok status forces the Error type; with Ok the type keeps its Error default until a
     * caller changes it.
     */
    public ServerResponse(HttpStatusCode statusCode) {
        if (statusCode != HttpStatusCode.Ok)
            this.responseType = ServerResponseType.Error;
        this.statusCode = statusCode;
    }

    public ServerResponse(ServerResponseType responseType) {
        this.statusCode = HttpStatusCode.Ok;
        this.responseType = responseType;
    }

    public ServerResponse(ServerResponseType responseType, T item){
        this.statusCode = HttpStatusCode.Ok;
        this.responseType = responseType;
        this.item = item;
    }

    /**
     * Leaves statusCode null and the type Error.
     */
    public ServerResponse() { }

    /**
     * Replaces the default empty list with the caller's list, which may be null.
     */
    public ServerResponse(ServerResponseType responseType, ArrayList<T> items) {
        this.statusCode = HttpStatusCode.Ok;
        this.responseType = responseType;
        this.items = items;
    }

    public HttpStatusCode statusCode;
    /**
     * Starts as an empty list, so constructors that take no items never leave it null.
     */
    public ArrayList<T> items = new ArrayList<>();
    public T item;
    public Date startDate, endDate;
    public Request request = null;
    public ServerResponseType responseType = ServerResponseType.Error;
    /**
     * Stays false unless a caller sets it; no constructor changes it.
     */
    public Boolean success = false;

    public enum ServerResponseType { NotSet, Account, HandShake, Token, Error, ExercisesChecksum, ExerciseList, Exercise, UserExerciseList, UserExercise, UserExerciseDeleteConfirmation, UserExerciseDaysResponse, UserExerciseDayNote, ConsumptionList, Consumption, ConsumptionDeleteConfirmation, ConsumptionDaysResponse, BmiMeasurements, BmiMeasurementDeleteConfirmation, Graph, DailyConsumption, DailyConsumptionList, DailyConsumptionDeleteConfirmation, DailyExercise, DailyExerciseList, DailyExerciseDeleteConfirmation, UserExerciseQuickPickList, ForgotPasswordMailResponse, DeleteAccountMailResponse, PasswordChangedMailResponse, CombinedProductList, CombinedProduct, BmiMeasurement, ConsumptionDayNote, OwnProductDeleteConfirmation, CombinedProductDeleteConfirmation, ConsumptionDayNoteDeleteConfirmation, UserExerciseDayNoteDeleteConfirmation, OwnProduct, OwnProductList, ProductGroupList, UnitList, UserExerciseGraph, SV5Graphs, SV5Advice, ApplicationList, NutritionalValuesAdvice, SslError, SearchResultList, Favorite, BaseProduct, Product, BrandProduct, FavoriteDeleteConfirmation, FavoriteList, Faq, ContactMessageResult, NutrientsSettingsItemList, ProductUnit, NewsMessage, Recipe, BmiOverview, CombinedProductWithValues, RequestRatingReply, MyNewBalanceConfiguration, MyNewBalanceStatus, MyNewBalanceWeeks, MyNewBalanceOverview, MyNewBalanceGoal, MyNewBalanceWeekNote, MyNewBalanceMenuStatus, MyNewBalanceSteps, MyNewBalanceGoalDeleteConfirmation, Settings, DailyConsumptionsAddToDateReply, TotpRequest }
    public enum HttpStatusCode { Ok, BadRequest, Unauthorized, MethodNotAllowed, NotFound, Conflict, ServerError, UpdateRequired, ServerMessage, InternalServerError, ConnectionTimeout, NotAcceptable }
}
