/*
 * Base class for the app's HTTP requests. Each subclass gives a URL and a connection with its
 * method set, and parses the body in getServerResponse(). send() builds that connection, reads the
 * body stream, the status code and the content encoding, and getEntityReader() then turns the
 * stored stream into text. For requests with form fields, getConnectionObject(HttpURLConnection)
 * joins the sorted fields into a key=value string. It may add an Authorization header of token
 * plus HMAC-SHA1 signature over the method, URL and that string, then writes the string as the
 * body. getEntityReader() depends on state that only send() sets, so send() must run first.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.util.HttpValueKeyParam;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class ServerRequest {
	/**
	 * Stays -1 until send() reaches its finally block, which stores the result of
	 * getResponseCode().
	 */
	protected int mHttpstatusCode = -1;
	/**
	 * Body stream of the last send(): the normal input stream, or the error stream when
	 * getInputStream() threw.
	 */
	protected InputStream mResponse;
	/**
	 * Content-Encoding of the last response, checked by getEntityReader() for gzip;
	 * HttpURLConnection gives null when the header is absent.
	 */
	private String contentEncoding = "";
	final SharedPreferencesManager mSharedPrefs = new SharedPreferencesManager();

	/**
	 * Subclasses set the HTTP method here and usually finish with
	 * getConnectionObject(HttpURLConnection), as DeleteServerRequest does.
	 */
	protected abstract HttpURLConnection getConnectionObject() throws IOException;

	protected abstract String fullURL();

	/**
	 * Common first step for subclasses: opens a connection to fullURL() and sets the User-Agent,
	 * leaving method, timeouts and body to the caller.
	 */
	protected HttpURLConnection getHttpURLConnectionObject() throws IOException {
		URL urlObject = new URL(fullURL());
		HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
		conn.setRequestProperty("User-Agent", getUserAgent());

		return conn;
	}

	/**
	 * Building the connection may already write the request body, so send() only has to read the
	 * response. Status and encoding are read in finally, so they are recorded whether the body
	 * came from the normal or the error stream.
	 */
	public void send() throws IOException {
		HttpURLConnection connection = getConnectionObject();
		try {
			// 90000 ms is 90 seconds, both for connecting and for each read.
			connection.setConnectTimeout(90000);
			connection.setReadTimeout(90000);

			// HttpURLConnection throws here for error statuses; the error body is then read from
			// the error stream.
			mResponse = connection.getInputStream();

		} catch (Exception e) {
			MelonLog.i("loginTest", e.toString());
			mResponse = connection.getErrorStream();
		} finally {
			mHttpstatusCode = connection.getResponseCode();
			contentEncoding = connection.getContentEncoding();
		}
	}

	public int getHttpStatusCode() {
		return mHttpstatusCode;
	}

	/**
	 * Inflates mResponse through GZIPInputStream when the encoding equals gzip ignoring case, and
	 * otherwise reads it directly; both readers use the platform default charset. Returns null if
	 * the gzip stream cannot be created, for example when the body lacks a gzip header.
	 */
	protected BufferedReader getEntityReader() {
		BufferedReader reader = null;
		try {
			if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
				InputStream gzipStream = new GZIPInputStream(mResponse);
				Reader decoder = new InputStreamReader(gzipStream);
				reader = new BufferedReader(decoder);
			} else {
				reader = new BufferedReader(new InputStreamReader(mResponse));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 * The signature covers the method already set on the connection, so subclasses must call
	 * setRequestMethod before this runs.
	 */
	protected void addRequestSignatureIfNeeded(HttpURLConnection connection, String parameterString) {

		if (isRequestAuthorization()) {
			String authenticationHeader = getAuthenticationHeader(parameterString, connection.getRequestMethod(), connection.getURL().toString());
			if (authenticationHeader != null) {
				connection.setRequestProperty("Authorization", authenticationHeader);
			}
		}
	}

	/**
	 * The header value is the access token, a colon and the signature. The signature is the
	 * lowercase-hex HMAC-SHA1 of the base string, and those hex characters are then
	 * Base64-encoded. With useSignature() false a token abc gives "abc:", and a null token gives a
	 * value starting with the colon. Returns null when isRequestAuthorization() is false or the
	 * HMAC step throws.
	 */
	protected String getAuthenticationHeader(String parameterString, String httpMethodName, String url) {
		String signatureBase = getSignatureBaseString(httpMethodName, url, parameterString);
		String accessToken;
		accessToken = SessionManager.getUserToken().getToken();
		try {
			String hexFromHmacSha1 = hmacSha1(signatureBase, "YOUR_CONSUMER_KEY");
			String signature = "";
			if (useSignature()) {
				signature = Base64.encodeToString(hexFromHmacSha1.getBytes(), Base64.NO_WRAP);
			}
			if (isRequestAuthorization()) {
				if (accessToken == null) {
					accessToken = "";
				}
				return accessToken + ":" + signature;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the base string of this message. The base string is a URL encoded
	 * concatenation of the HTTP request method, the request URL and the request
	 * parameters.
	 * 
	 * @param httpMethodName
	 *        The HTTP method name.
	 * @param url
	 *        The url
	 * @param parameterString
	 *        The request parameters
	 * @return The base string.
	 */
	public String getSignatureBaseString(String httpMethodName, String url, String parameterString) {
		String signatureBase = null;

		try {
			StringBuilder signatureBasedStringBuilder = new StringBuilder();

			// First value
			signatureBasedStringBuilder.append(httpMethodName.toUpperCase(Locale.ENGLISH));
			signatureBasedStringBuilder.append("&");
			// Second value
			String encodedUrl = URLEncoder.encode(url, "UTF-8");
			signatureBasedStringBuilder.append(encodedUrl);
			signatureBasedStringBuilder.append("&");
			// Third value
			if (!TextUtils.isEmpty(parameterString)) {
				String encodedParameterString = URLEncoder.encode(parameterString, "UTF-8");
				signatureBasedStringBuilder.append(encodedParameterString);
			}

			signatureBase = signatureBasedStringBuilder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return signatureBase;
	}

	protected boolean isUrlEncodedHeader() {
		return false;
	}

	/**
	 * With no form fields the parameter string and entity are null, so nothing is written and GET
	 * requests send no body. A write failure is logged and the connection is still returned.
	 */
	public HttpURLConnection getConnectionObject(HttpURLConnection requestedConnection) throws UnsupportedEncodingException {
		requestedConnection.setConnectTimeout(90000);
		requestedConnection.setReadTimeout(90000);
		if (isUrlEncodedHeader()) {
			requestedConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
		if (isGzip()) {
		}
		List<HttpValueKeyParam> encodedParams = getHttpValueKeyParamsList(getUrlEncodedForm());
		String parameterString = getParameterString(encodedParams);
		String entity = getEncodedEntity(parameterString);
		// Signing runs before getOutputStream() because request headers can no longer be set once
		// that call has connected.
		addRequestSignatureIfNeeded(requestedConnection, parameterString);

		if (entity != null) {
			try {
				OutputStream os = requestedConnection.getOutputStream();
				try {
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

					writer.write(entity);

					writer.flush();
					writer.close();
				} finally {
					os.close();
				}

			} catch (IOException e) {
				MelonLog.i("Exception while getting Connection object. Exception: " + e.toString());
				e.printStackTrace();

			}
		}
		return requestedConnection;
	}

	/**
	 * Called after signing, so the + to %20 replacement appears only in the written body, not in
	 * the signed string.
	 */
	private String getEncodedEntity(String entityValue) {
		if (entityValue == null) {
			return null;
		}

		String entity;
		if (expectSpacesInPayload()) {
			entity = entityValue.replace("+", "%20");
		} else {
			entity = entityValue;
		}
		return entity;
	}

	/**
	 * Subclasses with a request body override this; null means no body and no signed parameters.
	 */
	protected ContentValues getUrlEncodedForm() {
		return null;
	}

	/**
	 * Sorts the list in place by HttpValueKeyParam's own ordering, so the same fields give the
	 * same signed string whatever order ContentValues yields them in. The pairs are joined with &,
	 * with no & after the last. A null or empty list gives null.
	 */
	private String getParameterString(List<HttpValueKeyParam> params) {
		String result = null;
		if (params != null && !params.isEmpty()) {
			Collections.sort(params);

			StringBuilder parameterString = new StringBuilder();
			Iterator<HttpValueKeyParam> parameters = params.iterator();
			HttpValueKeyParam encodedParam;

			while (parameters.hasNext()) {
				encodedParam = parameters.next();
				parameterString.append(encodedParam.mKey);
				parameterString.append("=");
				parameterString.append(encodedParam.mValue);

				if (parameters.hasNext()) {
					parameterString.append("&");
				}
			}
			result = parameterString.toString();
		}
		return result;
	}

	protected static void showPayloadContent(ContentValues result) {
	}

	protected void printResponse() {
	}

	/**
	 * Subclasses append paths such as account directly to this value, so it has to end with a
	 * separator.
	 */
	protected String getBaseUrl() {
		return mSharedPrefs.getServerUrl();
	}

	/**
	 * Every value is cast to String, so a non-String entry in the ContentValues throws
	 * ClassCastException; null or empty input gives an empty list.
	 */
	private List<HttpValueKeyParam> getHttpValueKeyParamsList(ContentValues params) throws UnsupportedEncodingException {
		List<HttpValueKeyParam> paramList = new ArrayList<>();

		if (params != null && params.size() != 0) {
			for (Map.Entry<String, Object> param : params.valueSet()) {
				paramList.add(new HttpValueKeyParam(param.getKey(), (String) param.getValue()));
			}
		}

		return paramList;
	}

	/**
	 * Both strings are turned into bytes with the platform default charset, and the 20-byte MAC
	 * comes back as 40 hex characters.
	 */
	private static String hmacSha1(String value, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		String type = "HmacSHA1";
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
		Mac mac = Mac.getInstance(type);
		mac.init(secret);
		byte[] bytes = mac.doFinal(value.getBytes());
		return bytesToHex(bytes);
	}

	/**
	 * Each byte becomes two characters, high nibble first: 0xA3 masks to v=163, giving
	 * hexArray[10]='a' then hexArray[3]='3'. The 0xFF mask stops negative bytes from
	 * sign-extending.
	 */
	private static String bytesToHex(byte[] bytes) {

		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[ j ] & 0xFF;
			hexChars[ j * 2 ] = hexArray[ v >>> 4 ];
			hexChars[ j * 2 + 1 ] = hexArray[ v & 0x0F ];
		}
		return new String(hexChars);
	}

	private static final char[] hexArray = "0123456789abcdef".toCharArray();

	protected boolean isGzip() {
		return false;
	}

	/**
	 * Subclasses parse the body through getEntityReader(), so this is only meaningful after
	 * send().
	 */
	abstract public ServerResponse getServerResponse();

	/**
	 * Subclasses return true to get the Authorization header; by default requests are sent without
	 * it.
	 */
	protected boolean isRequestAuthorization() {
		return false;
	}

	/**
	 * Returning false keeps the token in the Authorization value but leaves the signature part
	 * empty.
	 */
	protected boolean useSignature() {
		return true;
	}

	protected boolean expectSpacesInPayload() {
		return false;
	}

	/**
	 * Built from a fixed prefix, the installed versionName, fixed build text and the stored push
	 * registration id. If the package info is not found, only the prefix is returned. It is logged
	 * on every call, and each connection built makes one call.
	 */
	private String getUserAgent() {
		StringBuilder userAgent = new StringBuilder("BIKE Android app version: ");
		// GCM
		try {
			PackageInfo pInfo = MapsToSnowApplication.getAppContext().getPackageManager().getPackageInfo(MapsToSnowApplication.getAppContext().getPackageName(), 0);
			String version = pInfo.versionName;
			userAgent.append(version);
			userAgent.append(" RELEASE ");
			userAgent.append(" git_hash: ").append(" ").append("#1775290 2016.06.13 Version 2.0.2");
			userAgent.append(" push_notification_id: ").append(mSharedPrefs.getGcmRegistrationId());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MelonLog.i("GCM", userAgent.toString());
		return userAgent.toString();
	}
}
