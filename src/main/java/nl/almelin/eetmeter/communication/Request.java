/*
 * Bundles everything needed to issue one server call: the URL, the verb, the parser for the reply,
 * an optional JSON body, the handler that receives the result, and whether it is an authentication
 * request.
 */
package nl.almelin.eetmeter.communication;

import nl.almelin.eetmeter.jsonparsers.JSONParser;

import org.json.JSONObject;

public class Request {

    public String url;
    public HttpMethod method;
    public JSONParser parser;
    public JSONObject postData;
    public IResponseHandler responseHandler;
    public Boolean isAuthenticationRequest;
    /**
     * Not set by the constructor, so it stays null unless a caller assigns it.
     */
    public Object itemToExtend;

    public Request(String url, HttpMethod method, JSONParser parser, JSONObject postData, IResponseHandler responseHandler, Boolean isAuthenticationRequest) {
        this.url = url;
        this.method = method;
        this.parser = parser;
        this.postData = postData;
        this.responseHandler = responseHandler;
        this.isAuthenticationRequest = isAuthenticationRequest;
    }
}
