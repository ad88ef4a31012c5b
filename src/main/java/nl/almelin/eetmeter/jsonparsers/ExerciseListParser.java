/*
 * Replaces the stored exercise list with the one in the reply. It clears all exercises through the
 * DataStore, passes each object of the Items array to one shared ExerciseParser that saves it, and
 * then sets an ExerciseList response.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.Exercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseListParser extends JSONParser<Exercise> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        ExerciseParser exerciseParser = new ExerciseParser();

        Log.d("JSON", "Parsing ExerciseList");

        // Clearing first means exercises absent from the reply do not survive. If Items is
        // missing, getJSONArray throws after the table is already empty.
        dataStore.deleteAllExercises();

        JSONArray exercises = jsonObject.getJSONArray("Items");

        for (int i = 0; i < exercises.length(); i++){
            exerciseParser.parseJSON(exercises.getJSONObject(i), dataStore);
        }

        response = new ServerResponse<>(ServerResponse.ServerResponseType.ExerciseList);
    }
}
