/*
 * Reads the two menu flags into a MyNewBalanceMenuStatus kept as response.item, creating the
 * response on first use.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceMenuStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceMenuStatusParser extends JSONParser<MyNewBalanceMenuStatus> {

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException {
        Log.d("JSON", "Parsing MyNewBalanceMenuStatus");

        if (response == null) {
            response = new ServerResponse<MyNewBalanceMenuStatus>(ServerResponse.ServerResponseType.MyNewBalanceMenuStatus);
        }

        MyNewBalanceMenuStatus myNewBalanceMenuStatus = new MyNewBalanceMenuStatus();

        // A missing or null key reads as false. A present value that is neither a boolean nor the
        // text true or false makes getBoolean throw JSONException.
        myNewBalanceMenuStatus.attentionRequired = booleanValue(json, "AttentionRequired");
        myNewBalanceMenuStatus.showItem = booleanValue(json, "ShowItem");

        response.item = myNewBalanceMenuStatus;
    }

}
