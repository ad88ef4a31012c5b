/*
 * Rebuilds the stored exercise quick picks from the Items array. It deletes all existing ones,
 * then builds one UserExerciseQuickPick per item with activity id, name, minutes and a display
 * label. Each is saved through the session's DAO, and a UserExerciseQuickPickList response is set
 * at the end.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.R;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dao.UserExerciseQuickPick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseQuickPickListParser extends JSONParser<UserExerciseQuickPick> {

    @Override
    public void parseJSON(JSONObject entry, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing UserExerciseQuickPickList");

        // Clearing before parsing means an empty array leaves no quick picks, and a missing Items
        // key throws after the clear.
        dataStore.deleteAllUserExerciseQuickPicks();

        JSONArray quickPickEntries = entry.getJSONArray("Items");

        for(int i = 0; i < quickPickEntries.length(); i++) {
            JSONObject quickPickObject = quickPickEntries.getJSONObject(i);

            UserExerciseQuickPick quickPick = new UserExerciseQuickPick();
            quickPick.setExerciseId(stringValue(quickPickObject, "ActivityId"));
            quickPick.setExerciseName(stringValue(quickPickObject, "ActivityName"));
            // optInt gives 0 when DurationInMinutes is missing or not numeric.
            quickPick.setDurationInMinutes(quickPickObject.optInt("DurationInMinutes"));

            // The string resource serves as the format pattern, with the minutes as its one
            // argument.
            String duration = String.format(dataStore.getContext().
                    getString(R.string.listitem_myexercisesdiary_column_duration), quickPick.getDurationInMinutes());

            // The label is the name followed by the duration text in parentheses; for example,
            // name Walking and duration text D give Walking (D).
            quickPick.setValue(
                    String.format("%s (%s)", quickPick.getExerciseName(), duration));

            dataStore.getSession().getUserExerciseQuickPickDao().insertOrReplace(quickPick);
        }

        response = new ServerResponse<>(ServerResponse.ServerResponseType.UserExerciseQuickPickList);
    }
}
