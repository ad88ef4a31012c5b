/*
 * Copies the Value string of the reply into a new ExercisesChecksum and returns it as an
 * ExercisesChecksum response, without touching the DataStore.
 */
package nl.almelin.eetmeter.jsonparsers;

import android.util.Log;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.ExercisesChecksum;

import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesChecksumParser extends JSONParser<ExercisesChecksum> {

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        // getString throws JSONException when Value is missing, so no response is set then.
        String md5 = jsonObject.getString("Value");

        Log.d("JSON", String.format("Parsing ExercisesChecksumParser: %s", md5));

        response = new ServerResponse<>(ServerResponse.ServerResponseType.ExercisesChecksum);
        response.item = new ExercisesChecksum();
        response.item.checksum = md5;
    }
}
