package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request as a handler sees it (path groups, query, body, the caller's account) plus the reply
 * the handler gives. A handler calls exactly one of the reply methods.
 */
public class Call {

    public final State state;
    public final String method;
    public final String path;
    /**
     * Set for a request with a known token, also on open routes; null otherwise.
     */
    public Account account;
    public String token;
    public String deviceId;

    int replyCode = 0;
    byte[] replyBody = null;

    private final Matcher mMatcher;
    private final Map<String, String> mQuery = new HashMap<>();
    private final String mBody;

    Call(State state, String method, String path, Matcher matcher, String rawQuery, String body) throws UnsupportedEncodingException {
        this.state = state;
        this.method = method;
        this.path = path;
        mMatcher = matcher;
        mBody = body;

        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // The app's search encodes a space as "+" (URLEncoder), so form decoding applies.
                mQuery.put(URLDecoder.decode(name, "UTF-8").toLowerCase(), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /**
     * A group of the route's path pattern, 1 being the first.
     */
    public String group(int index) {
        return mMatcher.group(index);
    }

    /**
     * A query parameter (name ignoring case), or null.
     */
    public String query(String name) {
        return mQuery.get(name.toLowerCase());
    }

    /**
     * The request body as a JSON object. An empty body gives an empty object; a body that is not
     * JSON throws, which the server answers with 400.
     */
    public JSONObject body() throws JSONException {
        if (mBody == null || mBody.trim().isEmpty()) {
            return new JSONObject();
        }
        return new JSONObject(mBody);
    }

    /**
     * 200 with a JSON object or array.
     */
    public void replyJson(Object json) {
        replyJson(200, json);
    }

    /**
     * Characters outside ASCII are sent as JSON unicode escapes: JSONParser reads the body with the
     * platform's default charset, which need not be UTF-8.
     */
    public void replyJson(int code, Object json) {
        String text = json.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if (ch > 0x7e) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        replyText(code, sb.toString());
    }

    public void replyText(int code, String text) {
        replyCode = code;
        replyBody = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A status without a body (Content-Length 0). A 200 without a body reaches the app as an Ok
     * response that no parser has seen.
     */
    public void replyStatus(int code) {
        replyCode = code;
        replyBody = null;
    }

    /**
     * HTTP 306, the app's "server message": UrlConnectionHandler reads {"Message": text} with
     * ServerMessageParser and shows the text.
     */
    public void replyMessage(String text) throws JSONException {
        replyJson(306, new JSONObject().put("Message", text));
    }

    /**
     * {"Items": [...]}, the shape of every list the app's list parsers read.
     */
    public void replyItems(Iterable<JSONObject> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        replyJson(new JSONObject().put("Items", array));
    }
}
