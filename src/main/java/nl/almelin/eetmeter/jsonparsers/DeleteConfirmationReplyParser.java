/*
 * Handles the server's reply confirming a deletion. It reads the record id and a numeric type
 * code, turns the code into a DeleteConfirmationType, and stores a matching ServerResponse in the
 * inherited response field. Seven types also remove the local copy: consumptions, consumption day
 * notes, daily consumptions, daily exercises, user exercise day notes, own products and combined
 * products. That removal uses the session's DAO when the constructor received an object of that
 * class, and the DataStore's delete-by-id methods otherwise. The five remaining types only get a
 * response with success set to true.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.CombinedProduct;
import nl.almelin.eetmeter.dao.Consumption;
import nl.almelin.eetmeter.dao.ConsumptionDayNote;
import nl.almelin.eetmeter.dao.DailyConsumption;
import nl.almelin.eetmeter.dao.DailyExercise;
import nl.almelin.eetmeter.dao.OwnProduct;
import nl.almelin.eetmeter.dao.UserExerciseDayNote;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConfirmationReplyParser extends JSONParser {

    /**
     * Optional object handed in by the caller. It is used only when its runtime class matches the
     * confirmed type, so a null or mismatched object falls back to deletion by the reply's id.
     */
    private Object mObjectToDelete;

    /**
     * With no object, every local deletion in parseJSON goes through the DataStore's by-id
     * methods.
     */
    public DeleteConfirmationReplyParser(){
        mObjectToDelete = null;
    }

    public DeleteConfirmationReplyParser(Object objectToDelete){
        mObjectToDelete = objectToDelete;
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        // getString throws JSONException when Id is absent, so such a reply stops here before any
        // response is built or anything is deleted.
        String id = jsonObject.getString("Id");

        Log.d("JSON", String.format("Parsing DeleteConfirmationReply: %s", id));

        // The code runs through fromInteger, which turns any unlisted number into Account, so an
        // unexpected code never leaves the switch without a match.
        DeleteConfirmationType type = DeleteConfirmationType.fromInteger(intValue(jsonObject, "Type"));

        // Always true here, and only copied into response.success by the Account, UserExercise,
        // BmiMeasurement, Favorite and MyNewBalanceGoal cases.
        Boolean deleteSuccess = true;

        // Known local objects are deleted directly; otherwise the record is looked up by id
        switch (type) {
            case Account:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.DeleteAccountMailResponse);
                response.success = deleteSuccess;
                break;
            case Consumption:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.ConsumptionDeleteConfirmation);

                // The passed object's own id is not compared with the reply's id. Whenever it is a
                // Consumption it is the row deleted, and otherwise the reply's id selects the row.
                if(mObjectToDelete != null && mObjectToDelete instanceof Consumption) {
                    dataStore.getSession().getConsumptionDao().delete((Consumption) mObjectToDelete);
                } else {
                    dataStore.deleteConsumption(id);
                }
                break;
            case UserExercise:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.UserExerciseDeleteConfirmation);
                response.success = deleteSuccess;
                break;
            case BmiMeasurement:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.BmiMeasurementDeleteConfirmation);
                response.success = deleteSuccess;
                break;
            case ConsumptionDayNote:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.ConsumptionDayNoteDeleteConfirmation);

                if(mObjectToDelete != null && mObjectToDelete instanceof ConsumptionDayNote) {
                    dataStore.getSession().getConsumptionDayNoteDao().delete((ConsumptionDayNote) mObjectToDelete);
                } else {
                    dataStore.deleteConsumptionDayNote(id);
                }
                break;
            case DailyConsumption:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.DailyConsumptionDeleteConfirmation);

                if(mObjectToDelete != null && mObjectToDelete instanceof DailyConsumption) {
                    dataStore.getSession().getDailyConsumptionDao().delete((DailyConsumption) mObjectToDelete);
                } else {
                    dataStore.deleteDailyConsumption(id);
                }
                break;
            case DailyExercise:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.DailyExerciseDeleteConfirmation);

                if(mObjectToDelete != null && mObjectToDelete instanceof DailyExercise) {
                    dataStore.getSession().getDailyExerciseDao().delete((DailyExercise) mObjectToDelete);
                } else {
                    dataStore.deleteDailyExercise(id);
                }
                break;
            case UserExerciseDayNote:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.UserExerciseDayNote);

                if(mObjectToDelete != null && mObjectToDelete instanceof UserExerciseDayNote) {
                    dataStore.getSession().getUserExerciseDayNoteDao().delete((UserExerciseDayNote) mObjectToDelete);
                } else {
                    dataStore.deleteUserExerciseDayNote(id);
                }
                break;
            case OwnProduct:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.OwnProductDeleteConfirmation);

                if(mObjectToDelete != null && mObjectToDelete instanceof OwnProduct) {
                    dataStore.getSession().getOwnProductDao().delete((OwnProduct) mObjectToDelete);
                } else {
                    dataStore.deleteOwnProduct(id);
                }
                break;
            case CombinedProduct:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.CombinedProductDeleteConfirmation);

                if(mObjectToDelete != null && mObjectToDelete instanceof CombinedProduct) {
                    dataStore.getSession().getCombinedProductDao().delete((CombinedProduct) mObjectToDelete);
                } else {
                    dataStore.deleteCombinedProduct(id);
                }
                break;
            case Favorite:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.FavoriteDeleteConfirmation);
                response.success = deleteSuccess;
                break;
            case MyNewBalanceGoal:
                response = new ServerResponse<>(ServerResponse.ServerResponseType.MyNewBalanceGoalDeleteConfirmation);
                response.success = deleteSuccess;
                break;
        }
    }

    /**
     * Kinds of record a delete confirmation can name. Declaration order does not follow the wire
     * codes: DailyExercise has ordinal 9 but code 7, and UserExercise has ordinal 7 but code 9.
     * Conversion must therefore go through fromInteger, not ordinal().
     */
    enum DeleteConfirmationType {
        Account,
        BmiMeasurement,
        Consumption,
        DailyConsumption,
        OwnProduct,
        CombinedProduct,
        ConsumptionDayNote,
        UserExercise,
        UserExerciseDayNote,
        DailyExercise,
        Favorite,
        MyNewBalanceGoal;

        /**
         * Maps the server's type code to a constant. For example, 7 gives DailyExercise, 9 gives
         * UserExercise and 11 gives MyNewBalanceGoal.
         */
        public static DeleteConfirmationType fromInteger(int value){
            switch (value) {
                case 1:
                    return BmiMeasurement;
                case 2:
                    return Consumption;
                case 3:
                    return DailyConsumption;
                case 4:
                    return OwnProduct;
                case 5:
                    return CombinedProduct;
                case 6:
                    return ConsumptionDayNote;
                case 7:
                    return DailyExercise;
                case 8:
                    return UserExerciseDayNote;
                case 9:
                    return UserExercise;
                case 10:
                    return Favorite;
                case 11:
                    return MyNewBalanceGoal;
                // Code 0 and every unlisted value, such as -1 or 12, both yield Account, so an
                // unknown code is handled as an account deletion.
                case 0:
                default:
                    return Account;
            }
        }

    }
}
