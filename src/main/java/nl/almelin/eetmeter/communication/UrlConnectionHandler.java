/*
 * Performs one HTTP request, described by a Request object, on a background thread and hands the
 * resulting ServerResponse back to a ServiceClient. onPreExecute tells the client the request has
 * begun. doInBackground builds the URL, headers and body, sends them, and turns the status code or
 * any exception into a ServerResponse. onPostExecute passes that response, with the request
 * attached, to the client and closes its progress dialog. Each instance is bound to the single
 * request given to its constructor.
 */
package nl.almelin.eetmeter.communication;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import nl.almelin.eetmeter.Log;
import nl.almelin.eetmeter.MyApplication;
import nl.almelin.eetmeter.UserSettings;
import nl.almelin.eetmeter.jsonparsers.ServerMessageParser;

public class UrlConnectionHandler extends
		AsyncTask<Void, Void, ServerResponse> {

	private ServiceClient mServiceClient;
	private String mApplicationVersion = null;
	private final int mVersionCode;
	private String mBasePath = null;
	private String mAndroidID = null;
	/**
	 * Holds the one host passed to the constructor; setBaseUrl reads the current host from it.
	 */
	private HostNameCollection mHostNames = new HostNameCollection();

	private Request mRequest;

	public UrlConnectionHandler(ServiceClient client, String androidId,
			String applicationVersion,int versionCode, String hostName, String basePath,
			Boolean useSSL, Request request) {
		mServiceClient = client;
		mAndroidID = androidId;
		mApplicationVersion = applicationVersion;
		mVersionCode = versionCode;
		mBasePath = basePath;
		mHostNames.add(new HostName(hostName, useSSL));
		mRequest = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mServiceClient.beginProgressForRequest(mRequest);
	}

	@Override
	protected ServerResponse doInBackground(Void... params) {
		ServerResponse retVal = null;
		Request req = mRequest;

		try {
			StringBuilder urlBuilder = new StringBuilder();
			if (!(req.url.startsWith("http://") || req.url.startsWith("https://"))) {
				setBaseUrl(urlBuilder);
			}
			urlBuilder.append(req.url);
			URL url = new URL(urlBuilder.toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			try {
				// Limits only the connect phase to 60 seconds; no read timeout is set here.
				urlConnection.setConnectTimeout(60000);

				urlConnection.setRequestProperty("Version",
						mApplicationVersion);
				urlConnection.setRequestProperty("Build",
						String.format("%d", mVersionCode));
				urlConnection.setRequestProperty("Platform", "Android");

				// Authentication requests are sent without this header even when a user token is
				// stored.
				if ((UserSettings.hasUserToken())
						&& (!req.isAuthenticationRequest)) {
					urlConnection
							.setRequestProperty(
									"Authorization",
									String.format("Basic %s:%s",
											UserSettings.getUserToken(),
											mAndroidID));
				}

				Log.d("HttpHandler",
						String.format("URL: %s", urlBuilder.toString()));

				switch (req.method) {
				case Get: {
					urlConnection.setRequestMethod("GET");

					break;
				}
				case Delete:
				case Post:
				// DELETE, POST and PUT share the body-writing path; when postData is null, the
				// request goes out with no body.
				case Put: {
					if (req.method == HttpMethod.Post) {
						urlConnection.setRequestMethod("POST");
					} else if (req.method == HttpMethod.Delete) {
						urlConnection.setRequestMethod("DELETE");
					} else {
						urlConnection.setRequestMethod("PUT");
					}

					if (req.postData != null) {
						final String postData = req.postData.toString();

						urlConnection.setDoInput(true);

						urlConnection.setDoOutput(true);
						
						urlConnection.setRequestProperty("Content-type",
								"application/json");
						// Getting the output stream opens the connection; the writer is flushed
						// and closed before getResponseCode, so the whole body is sent first.
						OutputStream os = urlConnection.getOutputStream();
						BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(os, "UTF-8"));
						writer.write(postData);
						writer.flush();
						writer.close();
						os.close();
					}

					break;
				}
				}

				urlConnection.connect();

				// Each status handled below maps to its own HttpStatusCode; any other code,
				// including other 2xx and 5xx codes, is reported as InternalServerError.
				int state = urlConnection.getResponseCode();

				/* Http 200 - Ok */
				if (state == 200) { // 200 - Ok
					int conLength = urlConnection.getContentLength();

					// The parser is skipped only when the server reports a Content-Length of 0.
					// Chunked responses report -1 and are passed on to the parser.
					if (conLength != 0 && req.parser != null) {
						req.parser.parseJSON(
								urlConnection.getInputStream(),
								urlConnection.getContentLength(), MyApplication.getApplication().getDataStore());
						// The parser builds its own response object, and success is then set on
						// whichever response this branch chose.
						retVal = req.parser.response;
					} else {
						retVal = new ServerResponse(ServerResponse.HttpStatusCode.Ok);
						retVal.responseType = ServerResponse.ServerResponseType.NotSet;
					}

					// Only the 200 branch sets success here.
					retVal.success = true;

					/* Http 404 - Not Found */
				} else if (state == 404) {
					retVal = new ServerResponse(ServerResponse.HttpStatusCode.NotFound);

					/* Servermelding */
				} else if (state == 306) {
					// A 306 reply carries a server message body, which is read with
					// ServerMessageParser rather than the request's parser.
					retVal = readServerMessageResponse(urlConnection);
					/* Http 405 - Method not allowed */
				} else if (state == 405) {
					retVal = new ServerResponse(
							ServerResponse.HttpStatusCode.MethodNotAllowed);

					/* Http 406 - Not Acceptable */
				} else if (state == 406) {
					retVal = new ServerResponse(
							ServerResponse.HttpStatusCode.NotAcceptable);

					/* Http 409 - Conflict */
				} else if (state == 409) {
					retVal = new ServerResponse(ServerResponse.HttpStatusCode.Conflict);

					/* Http 401 - Unauthorized */
				} else if (state == 401) {
					retVal = new ServerResponse(
							ServerResponse.HttpStatusCode.Unauthorized);

					/* Http 400 - BadRequest */
				} else if (state == 400) {
					retVal = new ServerResponse(
							ServerResponse.HttpStatusCode.BadRequest);

					/* Program needs to be updated */
				} else if (state == 426) {
					retVal = new ServerResponse(
							ServerResponse.HttpStatusCode.UpdateRequired);

					/* Http 504 - Connection Timeout */
				} else if (state == 504) {
					retVal = new ServerResponse(
							ServerResponse.HttpStatusCode.ConnectionTimeout);

					/* Catch alle overige statescodes */
				} else {
					retVal = new ServerResponse(ServerResponse.HttpStatusCode.InternalServerError);
				}
			} finally {
				// Disconnect runs in finally, so the connection is released on a normal return and
				// on an exception, before the outer catch maps that exception.
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			retVal = new ServerResponse();
			
			if(e instanceof SSLException){
				retVal.responseType = ServerResponse.ServerResponseType.SslError;
			} else if(e instanceof UnknownHostException) {
				retVal.responseType = ServerResponse.ServerResponseType.Error;
				retVal.statusCode = ServerResponse.HttpStatusCode.ConnectionTimeout;
			} else {
				retVal.responseType = ServerResponse.ServerResponseType.Error;
				retVal.statusCode = ServerResponse.HttpStatusCode.ServerError;
			}
		}

		// Attaching the request lets the client match this response to what was sent.
		retVal.request = req;
		
		return retVal;
	}

	@Override
	protected void onPostExecute(final ServerResponse serverResponse) {
		super.onPostExecute(serverResponse);

		try {
			mServiceClient.responseReceived(serverResponse,
					serverResponse.request);

			mServiceClient.dismissProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends scheme, host address and base path; the caller appends the request URL after this.
	 */
	private void setBaseUrl(StringBuilder urlBuilder) {
		HostName host = mHostNames.getCurrentHost();

		if (host.secure)
			urlBuilder.append("https://");
		else
			urlBuilder.append("http://");

		urlBuilder.append(host.address);
		urlBuilder.append(mBasePath);
	}
	
	/**
	 * Parses a 306 reply body into a response and marks it as ServerMessage; parser errors
	 * propagate to the catch in doInBackground.
	 */
	private ServerResponse readServerMessageResponse(HttpURLConnection urlConnection) throws Exception
	{
		ServerResponse retVal;
		int conLength = urlConnection.getContentLength();
		ServerMessageParser parser = new ServerMessageParser();
		parser.parseJSON(urlConnection.getInputStream(),
				conLength, MyApplication.getApplication().getDataStore());
		retVal = parser.response;
		retVal.statusCode = ServerResponse.HttpStatusCode.ServerMessage;
		
		return retVal;
	}
}
