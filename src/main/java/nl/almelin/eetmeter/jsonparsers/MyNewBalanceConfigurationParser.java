/*
 * Reads the MyNewBalance settings reply into a new MyNewBalanceConfiguration and stores it as
 * response.item, creating the typed response on first use. Missing or null keys become 0 for
 * integers and false for flags through the base-class helpers, and the two dates are read as
 * strings and converted by DateUtilities.parseToIntDate. The DataStore argument is not used.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.MyNewBalanceConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBalanceConfigurationParser extends JSONParser<MyNewBalanceConfiguration> {

    @Override
    public void parseJSON(JSONObject json, DataStore store) throws JSONException {
        Log.d("JSON", "Parsing MyNewBalanceConfiguration");

        // The response is created only once per parser, so parsing again with the same instance
        // keeps it and replaces its item.
        if (response == null) {
            response = new ServerResponse<MyNewBalanceConfiguration>(ServerResponse.ServerResponseType.MyNewBalanceConfiguration);
        }

        MyNewBalanceConfiguration myNewBalanceConfiguration = new MyNewBalanceConfiguration();

        // stringValue gives null when the key is missing or JSON null, and parseToIntDate receives
        // that null as it is.
        myNewBalanceConfiguration.completedDate = DateUtilities.parseToIntDate(stringValue(json, "CompletedDate"));
        myNewBalanceConfiguration.createdDate = DateUtilities.parseToIntDate(stringValue(json, "CreatedDate"));
        myNewBalanceConfiguration.dailyPushTime = intValue(json, "DailyPushTime");
        myNewBalanceConfiguration.measurementDay = intValue(json, "MeasurementDay");
        myNewBalanceConfiguration.sendDailyPush = booleanValue(json, "SendDailyPush");
        myNewBalanceConfiguration.sendMonthlyEmail = booleanValue(json, "SendMonthlyEmail");
        myNewBalanceConfiguration.sendWeeklyPush = booleanValue(json, "SendWeeklyPush");
        myNewBalanceConfiguration.status = intValue(json, "Status");
        myNewBalanceConfiguration.useHealthOrFitIntegration = booleanValue(json, "UseHealthOrFitIntegration");
        myNewBalanceConfiguration.useMyActivities = booleanValue(json, "UseMyActivities");
        myNewBalanceConfiguration.useMyNewBalance = booleanValue(json, "UseMyNewBalance");
        myNewBalanceConfiguration.weeklyPushDay = intValue(json, "WeeklyPushDay");
        myNewBalanceConfiguration.weeklyPushTime = intValue(json, "WeeklyPushTime");

        response.item = myNewBalanceConfiguration;
    }

}
