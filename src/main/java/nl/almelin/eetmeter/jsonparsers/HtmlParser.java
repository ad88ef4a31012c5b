/*
 * Reads a raw response body as text instead of parsing JSON, and wraps it in an HtmlResponse
 * tagged with the response type given to the constructor. The stream overload does all the work,
 * while the JSONObject overload is empty.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.HtmlResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlParser extends JSONParser<HtmlResponse> {
    /**
     * Set by the caller, so one class can serve several plain-text replies.
     */
    private ServerResponse.ServerResponseType responseType;

    public HtmlParser(ServerResponse.ServerResponseType responseType) {
        this.responseType = responseType;
    }

    @Override
    public void parseJSON(InputStream byteStream, long contentLength, DataStore dataStore) throws JSONException, IOException {
        // No charset is given, so the platform default decodes the bytes.
        InputStreamReader reader = new InputStreamReader(byteStream);

        // Content length may be unknown (negative)
        StringBuffer buffer = new StringBuffer((int)Math.max(contentLength, 0));
        int read;
        char[] readBuffer = new char[1024];

        // read returns -1 at end of stream, which ends the loop, and each chunk of up to 1024
        // chars is appended in order.
        while ((read = reader.read(readBuffer, 0, 1024)) > 0) {
            buffer.append(readBuffer, 0, read);
        }

        String html = buffer.toString();

        HtmlResponse htmlResponse = new HtmlResponse();
        htmlResponse.html = html;

        response = new ServerResponse<>();
        response.item = htmlResponse;
        response.responseType = responseType;
    }

    @Override
    public void parseJSON(JSONObject jsonObject, DataStore dataStore) throws JSONException {
    }
}
