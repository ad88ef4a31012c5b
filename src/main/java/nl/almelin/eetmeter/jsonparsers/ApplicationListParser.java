/*
 * Converts the Items array of a response into a list of Application objects and wraps that list in
 * an ApplicationList response; the DataStore is not used.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.ArrayList;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationListParser extends JSONParser<Application> {

    public ApplicationListParser() {
        super();
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing application items");

        // getJSONArray throws JSONException when Items is missing or not an array, so the parse
        // fails rather than yielding an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("Items");
        ArrayList<Application> applications = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject productObject = jsonArray.getJSONObject(i);
            Application application = new Application();

            // Id and Enabled use strict getters that throw on a missing or mistyped value, while
            // Name goes through the helper; one bad entry aborts the whole list.
            application.applicationID = productObject.getString("Id");
            application.applicationName = stringValue(productObject, "Name");
            application.enabled = productObject.getBoolean("Enabled");
            applications.add(application);
        }

        this.response = new ServerResponse<>(ServerResponseType.ApplicationList, applications);
    }

}
