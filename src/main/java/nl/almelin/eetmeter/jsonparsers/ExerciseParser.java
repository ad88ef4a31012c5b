/*
 * Parses one exercise object and inserts or replaces it through the session's exercise DAO. It
 * updates the stored exercise with the same id when one exists and creates a new one otherwise.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.Exercise;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseParser extends JSONParser<Exercise> {

    @Override
    public void parseJSON(JSONObject entry, DataStore dataStore) throws JSONException {

        String exerciseId = entry.getString("Id");

        Log.d("JSON", String.format("Parsing Exercise: %s", exerciseId));

        // Set only when still null, so when ExerciseListParser reuses one instance for many items,
        // the first Exercise response is kept.
        if(response == null){
            response = new ServerResponse<>(ServerResponse.ServerResponseType.Exercise);
        }

        Exercise exercise = dataStore.exercise(exerciseId);

        if(exercise == null){
            exercise = new Exercise();
            exercise.setExerciseID(exerciseId);
        }

        exercise.setName(entry.getString("Name"));

        exercise.setMetAdults(doubleValue(entry, "MetAdults"));
        // A JSON null MetChildren is stored as 0 and never passed to doubleValue.
        exercise.setMetChildren(entry.isNull("MetChildren") ? 0 : doubleValue(entry, "MetChildren"));

        exercise.setEnabled(booleanValue(entry, "Enabled"));

        // insertOrReplace writes both the reused and the newly created exercise, so this one call
        // covers update and insert.
        dataStore.getSession().getExerciseDao().insertOrReplace(exercise);
    }
}
