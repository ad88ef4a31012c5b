/*
 * Builds a Settings object from a settings reply and sets response to a new ServerResponse tagged
 * Settings that holds it. The store is neither read nor written.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the two Mnb flags into a Settings object.
 */
public class SettingsParser extends JSONParser<Settings>
{

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException
    {
        Settings settings = new Settings();

        Log.d("JSON", "Parsing settings");

        settings.introduceMnb = booleanValue(json, "IntroduceMnb");
        settings.mnbEnabled = booleanValue(json, "MnbEnabled");

        // The diamond lets the compiler infer the Settings type argument from the declared type of
        // the response field.
        response = new ServerResponse<>(ServerResponseType.Settings, settings);
    }
}
