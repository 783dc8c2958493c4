/*
 * Turns the server's tracking flag strings into three tracking states through a Gson deserializer.
 * Each state is also mapped to an integer for the database.
 */
package com.ralnetra.android.maptox.pojos;

import android.net.ParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public enum TrackingAreaStatus {
	TRACK, NO_TRACK, DELIGATE;

	private static final String YES = "yes";
	private static final String NO = "no";
	private static final String DELEGATE = "delegate";

	public static class MyCustomDeserializer implements
			JsonDeserializer<TrackingAreaStatus> {
		@Override
		public TrackingAreaStatus deserialize(final JsonElement element, // piece of json
				final Type arg1, final JsonDeserializationContext arg2) {
			// Only an exact, case-sensitive "yes" or "no" gives TRACK or NO_TRACK. The string
			// "delegate", any other string and a ParseException all give DELIGATE.
			try {
				final String trackStatus = element.getAsString();
				if (trackStatus.equals(YES)) {
					return TRACK;
				} else if (trackStatus.equals(NO)) {
					return NO_TRACK;
				} else if (trackStatus.equals(DELEGATE)) {
					return DELIGATE;
				} else {
					return DELIGATE;
				}
			} catch (final ParseException e) {
				return DELIGATE;
			}
		}
	}
	
	public static int getTrackingStatusForDatabase(TrackingAreaStatus status){
		// TRACK is stored as 1, NO_TRACK as 0 and DELIGATE as -1. A null status throws
		// NullPointerException.
		return status.equals(TrackingAreaStatus.TRACK) 
				? 1 
						: (status.equals(TrackingAreaStatus.NO_TRACK) 
								? 0 
										: -1);
	}
}
