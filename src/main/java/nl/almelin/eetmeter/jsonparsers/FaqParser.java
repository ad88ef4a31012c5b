/*
 * Wraps the required Html string of the reply in a Faq and returns it as a Faq response, storing
 * nothing.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Faq;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqParser extends JSONParser<Faq> {
    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing Faq");

        Faq faq = new Faq();
        // A missing Html key throws before the response is created.
        faq.html = jsonObject.getString("Html");

        response = new ServerResponse<>(ServerResponse.ServerResponseType.Faq, faq);
    }
}
