/*
 * Base for parsers that turn one server reply into a typed result stored in the public response
 * field. The stream overload reads the whole body into a string, maps the literal body "null" to
 * Java null, builds a JSONObject from the string and hands it to the subclass's
 * parseJSON(JSONObject, DataStore), which fills response. The protected helpers each read one key
 * and fall back to null or a default when the key is missing or JSON null, so subclasses can read
 * optional fields without their own checks.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONParser<T> {

    /**
     * Being static, one formatter is shared by every parser instance; the pattern has no zone
     * field, so times are read in the default time zone, and Locale.US fixes the parsing rules
     * whatever the device language.
     */
    private static SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public ServerResponse<T> response;

    public void parseJSON(InputStream stream, long lenght, DataStore store) throws JSONException, IOException {

        InputStreamReader in = new InputStreamReader(stream);
        // The length is only a capacity hint; a value above Integer.MAX_VALUE wraps when cast, and
        // a negative length falls back to the default capacity.
        StringBuffer sb = lenght >= 0 ? new StringBuffer((int) lenght) : new StringBuffer();
        int read;
        char cbuf[] = new char[1024];
        // Reads 1024-char chunks until read returns -1 at end of stream; the reader decodes with
        // the platform default charset.
        while ((read = in.read(cbuf, 0, cbuf.length)) > 0) {
            sb.append(cbuf, 0, read);
        }

        String data = sb.toString();
        // Only a body that is exactly the text null is mapped to Java null, since equals is used;
        // surrounding whitespace prevents the match.
        if (data != null && data.equals("null"))
            data = null;

        parseJSON(data,store);
    }

    public void parseJSON(String data, DataStore store) throws JSONException {
        JSONObject json = new JSONObject(data);
        parseJSON(json, store);
    }

    public abstract void parseJSON(JSONObject json, DataStore store) throws JSONException;

    protected Date dateValue(JSONObject json, String key) throws JSONException {
        Date value = null;
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // returns a null Date.
            if (!json.isNull(key)) {
                String dateString = json.getString(key);

                // DateFormat.parse fails only when nothing at the start matches, so trailing text
                // such as a ".123" fraction is ignored; a value that does not match at all is
                // swallowed below and null is returned.
                value = _format.parse(dateString);
            }
        } catch (ParseException e) {
        }

        return value;
    }

    protected Boolean booleanValue(JSONObject json, String key) throws JSONException {
        return booleanValue(json, key, false);
    }

    protected Boolean booleanValue(JSONObject json, String key, Boolean defaultValue) throws JSONException {
        boolean value = defaultValue;
        if (!json.isNull(key)) {
            value = json.getBoolean(key);
        }
        return value;
    }

    protected Double doubleValue(JSONObject json, String key) throws JSONException {
        return doubleValue(json, key, null);
    }

    protected Double doubleValue(JSONObject json, String key, Double defaultValue) throws JSONException {
        Double value = null;
        if (!json.isNull(key)) {
            // optDouble gives NaN when the value cannot be read as a number, so "abc" returns
            // defaultValue, while "2.5" or 2.5 goes on to getDouble and returns 2.5.
            value = json.optDouble(key);
            if (value.isNaN())
                value = defaultValue;
            else
                value = json.getDouble(key);
        }
        return value;
    }

    protected Integer intValue(JSONObject json, String key) throws JSONException {
        return intValue(json, key, 0);
    }

    protected Integer intValue(JSONObject json, String key, Integer defaultValue) throws JSONException {
        int value = defaultValue;
        if (!json.isNull(key)) {
            // Unlike doubleValue, a present but non-numeric value makes getInt throw JSONException
            // instead of falling back to the default.
            value = json.getInt(key);
        }
        return value;
    }

    protected String stringValue(JSONObject json, String key) throws JSONException {
        String value = null;
        if (!json.isNull(key)) {
            value = json.getString(key);

        }
        return value;
    }

}
