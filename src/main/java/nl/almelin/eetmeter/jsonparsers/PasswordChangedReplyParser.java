/*
 * Reads the boolean "Success" from a password-change reply. It returns it in a
 * PasswordChangedMailResponse-typed response whose item is a new, empty Account.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangedReplyParser extends JSONParser {

	public void parseJSON(JSONObject jsonObj, DataStore dataStore)
			throws JSONException {
		Account account = new Account();
		Log.d("JSON", "Parsing password changed reply");
		response = new ServerResponse<>(
				ServerResponse.ServerResponseType.PasswordChangedMailResponse, account);
		// The flag is set after construction, and each call replaces any earlier response.
		response.success = booleanValue(jsonObj, "Success");
	}

}
