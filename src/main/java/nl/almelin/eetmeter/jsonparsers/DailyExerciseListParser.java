/*
 * Replaces every local daily exercise with those in Items: it deletes them all, then runs each
 * item through one shared DailyExerciseParser. The response carries only the DailyExerciseList
 * type.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.DailyExercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyExerciseListParser extends JSONParser<DailyExercise>
{
    public void parseJSON(JSONObject parent, DataStore dataStore) throws JSONException
    {
        DailyExerciseParser dailyExerciseParser = new DailyExerciseParser();

        Log.d("JSON", "Parsing DailyExerciseList");

        // Clearing first means that exercises absent from the server reply are removed locally.
        dataStore.deleteAllDailyExercises();

        JSONArray array = parent.getJSONArray("Items");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.getJSONObject(i);

            // Main parser
            dailyExerciseParser.parseJSON(o, dataStore);
        }

        response = new ServerResponse<DailyExercise>(ServerResponse.ServerResponseType.DailyExerciseList);
    }
}
