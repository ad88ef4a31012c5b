/*
 * Turns one account JSON object into an Account and wraps it in an Account-typed ServerResponse
 * held in the inherited response field, which callers read after parseJSON returns. Each field is
 * read by key through the inherited value helpers, and the DataStore argument is not used.
 * AccountTokenParser runs this method first and then sets the token on the result.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.Account;
import nl.almelin.eetmeter.dataobjects.GenderType;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceActivationStatus;
import nl.almelin.eetmeter.dataobjects.TotpState;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser  extends JSONParser<Account> {
    public AccountParser() {
        super();
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        Account account = new Account();
        Log.d("JSON", "Parsing account");

        account.emailAddress = stringValue(jsonObject, "EmailAddress");
        account.dateOfBirth = dateValue(jsonObject, "DateOfBirth");
        account.firstName = stringValue(jsonObject, "FirstName");
        account.prefix = stringValue(jsonObject, "Prefix");
        account.surname = stringValue(jsonObject, "Surname");
        // Only the value 0 maps to Male; any other number, such as 1 or 2, gives Female, and the
        // passed default of 0 also leads to Male.
        account.gender = intValue(jsonObject, "Gender", 0) == 0 ? GenderType.Male : GenderType.Female;

        account.movement = booleanValue(jsonObject, "Movement");
        account.length = intValue(jsonObject, "Length", 0);
        account.weight = doubleValue(jsonObject, "Weight", 0.0);
        account.token = stringValue(jsonObject, "Token");
        account.breastFeeds = booleanValue(jsonObject, "BreastFeeds");
        account.eatsFish = booleanValue(jsonObject, "EatsFish");
        account.eatsMeat = booleanValue(jsonObject, "EatsMeat");
        account.pregnant = booleanValue(jsonObject, "Pregnant");
        account.useMultipleSnackPeriods = booleanValue(jsonObject, "UseMultipleSnackPeriods");
        // The activation status is looked up from its numeric id with 0 passed as the default,
        // whereas TotpState below uses the intValue overload without a default.
        account.myNewBalanceActivationStatus = MyNewBalanceActivationStatus.fromId(intValue(jsonObject, "MyNewBalanceActivationStatus", 0));
        account.isMyNewBalanceAvailable = booleanValue(jsonObject, "IsMyNewBalanceAvailable");
        account.totpState = TotpState.fromId(intValue(jsonObject, "TotpState"));

        // The response is assigned only after every field has been read, so a JSONException from
        // any helper leaves response as it was before the call.
        this.response = new ServerResponse<>(ServerResponseType.Account, account);
    }
}
