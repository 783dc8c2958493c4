/*
 * Holds a flag that the server may send either as a JSON boolean or as a number, and reduces both
 * forms to one integer and one boolean. MyCustomDeserializer fills it during Gson parsing, and
 * getSaveBoolean and getBooleanValue read it.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.net.ParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.reflect.Type;

public class SaveBoolean {
	private boolean	mBooleanValue	= false;
	private int		mIntValue		= 0;

	public SaveBoolean() {
	}

	public SaveBoolean(boolean booleanValue, int intValue) {
		mBooleanValue = booleanValue;
		mIntValue = intValue;
	}

	/**
	 * Worked cases: true gives 1; false with int 3 gives 3; false with 0 or -2 gives 0.
	 */
	public int getSaveBoolean() {
		int saveBoolean = 0;
		if (mBooleanValue) {
			saveBoolean = 1;
		}
		else {
			if (mIntValue >= 1) {
				saveBoolean = mIntValue;
			}
			else {
				saveBoolean = 0;
			}
		}
		return saveBoolean;
	}

	/**
	 * True exactly when getSaveBoolean is at least 1, so any positive number counts as true.
	 */
	public boolean getBooleanValue() {
		int saveBoolean = getSaveBoolean();
		return saveBoolean >= 1;
	}

	public static class MyCustomDeserializer implements JsonDeserializer<SaveBoolean> {

		@Override
		public SaveBoolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// These false and zero starting values are what the result holds if reading fails.
			boolean booleanValue = false;
			int intValue = 0;

			try {
				// A number reads as false through getAsBoolean, so it is read as the integer.
				if (json.getAsJsonPrimitive().isNumber()) intValue = json.getAsInt(); else booleanValue = json.getAsBoolean();
			} catch (ParseException e) {
				MelonLog.i("MyCustomDeserializer", "ParseException " + e.toString());
				try {
					intValue = json.getAsInt();
				} catch (ParseException e1) {
					MelonLog.i("MyCustomDeserializer", "ParseException " + e1.toString());
				}
			}
			return new SaveBoolean(booleanValue, intValue);
		}
	}

	@Override
	public String toString() {
		return "SaveBoolean [mBooleanValue=" + mBooleanValue + ", mIntValue=" + mIntValue + "]";
	}
}
