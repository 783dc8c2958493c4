package com.ralnetra.android.maptox.servercommunication;

import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.ServerRequest;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.IOException;

/**
 * Sends every request of the app. The request keeps its status and body, so callers read them
 * from the request after sendRequest returns.
 */
public class ServerCommunicator {

	private static ServerCommunicator sInstance;

	private ServerCommunicator() {
	}

	public static synchronized ServerCommunicator getInstance() {
		if (sInstance == null) {
			sInstance = new ServerCommunicator();
		}
		return sInstance;
	}

	/**
	 * Throws when the request could not be made (no status is read then, it stays -1) or when the
	 * server answered with a 5xx status (the status stays readable on the request).
	 */
	public void sendRequest(ServerRequest request) throws CommunicationException {
		try {
			request.send();
		} catch (IOException e) {
			MelonLog.e("ServerCommunicator", "Request failed: " + e.toString());
			throw new CommunicationException(e);
		}
		int status = request.getHttpStatusCode();
		if (status >= 500) {
			throw new CommunicationException("Server error: " + status);
		}
	}
}
