/*
 * Maps one BMI measurement object onto a BmiMeasurement through its setters and stores it as the
 * item of a new BmiMeasurement response, replacing any earlier response. BmiMeasurementListParser
 * reuses one instance of this parser for every list entry and reads the item after each call.
 */
package nl.almelin.eetmeter.jsonparsers;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.communication.ServerResponse.ServerResponseType;
import nl.almelin.eetmeter.dataobjects.BmiMeasurement;

import org.json.JSONException;
import org.json.JSONObject;

public class BmiMeasurementParser extends JSONParser<BmiMeasurement> {

    public BmiMeasurementParser() {
        super();
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
        // The id is read first so that it can be logged before the other fields are parsed.
        String bmiMeasurementID = stringValue(jsonObject, "Id");
        Log.d("JSON", String.format("Parsing BmiMeasurement: %s", bmiMeasurementID));

        BmiMeasurement bmiMeasurement = new BmiMeasurement();
        bmiMeasurement.setMeasurementID(bmiMeasurementID);

        // CreatedDate is parsed as a date and then converted to the int date form that setDate
        // takes and that the list parser sorts on.
        bmiMeasurement.setDate(DateUtilities.toIntDate(dateValue(jsonObject, "CreatedDate")));
        bmiMeasurement.setBmi(doubleValue(jsonObject, "Bmi"));
        bmiMeasurement.setColor(intValue(jsonObject, "Color"));
        bmiMeasurement.setLength(intValue(jsonObject, "Length"));
        bmiMeasurement.setWeight(doubleValue(jsonObject, "Weight"));
        bmiMeasurement.setAdvice(stringValue(jsonObject, "Advice"));
        // The JSON key Description feeds the advice description.
        bmiMeasurement.setAdviceDescription(stringValue(jsonObject, "Description"));
        bmiMeasurement.setWaistCircumference(doubleValue(jsonObject, "WaistCircumference"));

        response = new ServerResponse<>(ServerResponseType.BmiMeasurement);
        response.item = bmiMeasurement;
    }
}
