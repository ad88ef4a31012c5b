/*
 * Maps one JSON object onto a NewsMessage, copying the link text, link URL, message and title as
 * strings and parsing MessageDate into a java.util.Date.
 */
package nl.almelin.eetmeter.jsonparsers;

import java.util.Date;

import nl.predes.utilities.DateUtilities;
import nl.almelin.eetmeter.DataStore;
import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.communication.ServerResponse;
import nl.almelin.eetmeter.dataobjects.NewsMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsMessageParser extends JSONParser<NewsMessage> {

  public void parseJSON(JSONObject jsonObj, DataStore dataStore) throws JSONException {
    Log.d("JSON", "Parsing NewsMessage");
    NewsMessage newsMessage = new NewsMessage();

    newsMessage.linkText = stringValue(jsonObj, "LinkText");
    newsMessage.linkUrl = stringValue(jsonObj, "LinkUrl");
    newsMessage.message = stringValue(jsonObj, "Message");
    newsMessage.messageTitle = stringValue(jsonObj, "MessageTitle");

    // When parseDate yields null, the fixed fallback on the next line is used, so messageDate is
    // never null after this method.
    Date d = DateUtilities.parseDate(stringValue(jsonObj, "MessageDate"));
    // fall back to 2016-01-01 00:00 UTC
    newsMessage.messageDate = (d == null) ? new Date(1451606400000L) : d;
    // Each call replaces response outright rather than reusing an earlier one.
    response = new ServerResponse<>(ServerResponse.ServerResponseType.NewsMessage, newsMessage);
  }

}
