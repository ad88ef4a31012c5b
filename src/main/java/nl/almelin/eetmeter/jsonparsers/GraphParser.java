/*
 * Copies each item of the Items array into a GraphValue holding caption, value and image name, and
 * returns the list in array order as a Graph response, writing nothing to the DataStore.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.ArrayList;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.GraphValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphParser extends JSONParser<GraphValue> {
    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing Graph");

        ArrayList<GraphValue> values = new ArrayList<>();

        // getJSONArray throws if Items is missing, while an empty array gives an empty list in the
        // response.
        JSONArray graphValues = jsonObject.getJSONArray("Items");

        for (int i = 0; i < graphValues.length(); i++){
            GraphValue value = new GraphValue();

            JSONObject valueObject = graphValues.getJSONObject(i);

            value.caption = stringValue(valueObject, "Caption");
            // Value stays a string and is not converted to a number.
            value.value = stringValue(valueObject, "Value");
            value.imageName = stringValue(valueObject, "ImageName");

            values.add(value);
        }

        response = new ServerResponse<>(ServerResponse.ServerResponseType.Graph, values);
    }
}
