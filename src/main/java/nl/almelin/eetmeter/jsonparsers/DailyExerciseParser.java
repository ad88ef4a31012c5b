/*
 * Copies one daily exercise from server JSON into a local DailyExercise, found by its Id or
 * created with it, and saves it with insertOrReplace. Besides duration and activity, it sets seven
 * weekday flags from the Days array. The response is created only on first use and never gets an
 * item.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.DailyExercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyExerciseParser extends JSONParser<DailyExercise>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        Log.d("JSON", String.format("Parsing DailyExercise: %s", parent.getString("Id")));

        if (response == null)
        {
            response = new ServerResponse<DailyExercise>(ServerResponse.ServerResponseType.DailyExercise);
        }

        // A missing Id has already thrown in the log call above, so nothing is looked up or stored
        // for such a record.
        String dailyExerciseID = parent.getString("Id");

        DailyExercise localDailyExercise = dataStore.dailyExercise(dailyExerciseID);

        if (localDailyExercise == null)
        {
            localDailyExercise = new DailyExercise();

            localDailyExercise.setDailyExerciseID(dailyExerciseID);
        }

        localDailyExercise.setNeedsToBeDeleted(false);
        localDailyExercise.setNeedsToBeSynced(false);
        localDailyExercise.setDurationInMinutes(intValue(parent, "DurationInMinutes"));
        localDailyExercise.setExerciseID(stringValue(parent, "ActivityId"));
        localDailyExercise.setExerciseName(stringValue(parent, "ActivityName"));

        // All seven days are reset before Days is read, so a day dropped on the server does not
        // stay set from the previously stored record.
        localDailyExercise.setSunday(false);
        localDailyExercise.setMonday(false);
        localDailyExercise.setTuesday(false);
        localDailyExercise.setWednesday(false);
        localDailyExercise.setThursday(false);
        localDailyExercise.setFriday(false);
        localDailyExercise.setSaturday(false);

        // getJSONArray throws JSONException when Days is missing, so such an exercise is not
        // stored.
        JSONArray days = parent.getJSONArray("Days");

        for (int i = 0; i < days.length(); i++)
        {
            int day = intValue(days.getJSONObject(i), "DayOfWeek");

            // DayOfWeek values 1 to 6 map to Monday through Saturday, and any other value,
            // including 0 or 7, sets Sunday. For example, Days with 1, 3 and 0 sets Monday,
            // Wednesday and Sunday.
            switch (day)
            {
                case 1:
                    localDailyExercise.setMonday(true);
                    break;

                case 2:
                    localDailyExercise.setTuesday(true);
                    break;

                case 3:
                    localDailyExercise.setWednesday(true);
                    break;

                case 4:
                    localDailyExercise.setThursday(true);
                    break;

                case 5:
                    localDailyExercise.setFriday(true);
                    break;

                case 6:
                    localDailyExercise.setSaturday(true);
                    break;

                default:
                    localDailyExercise.setSunday(true);
                    break;
            }
        }

        dataStore.getSession().getDailyExerciseDao().insertOrReplace(localDailyExercise);
    }
}
