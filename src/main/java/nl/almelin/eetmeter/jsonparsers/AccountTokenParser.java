/*
 * Reuses the full account parse and then reads the Token key again onto the resulting Account, so
 * its output is the same Account-typed response as AccountParser's.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.dataobjects.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountTokenParser extends AccountParser {

    public AccountTokenParser() {
        super();
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Log.d("JSON", "Parsing account token");
        super.parseJSON(jsonObject, dataStore);
        // response.item is the Account that super.parseJSON has just stored.
        Account account = response.item;
        account.token = stringValue(jsonObject, "Token");
    }
}
