package com.ralnetra.android.maptox.pojos;

import android.net.ParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 
 * This is used to determine the ski to piste POI's density to the level of ski
 * piste difficulty {@link #EASY},{@link #MIDDLE} or {@link #EXTREME}
 * 
 * 
 */
public enum PinDifficulty {

	/**
	 * Value for the easiest of piste or POI
	 */
	EASY(0),
	/**
	 * Value for the normal of piste or POI
	 */
	MIDDLE(1),
	/**
	 * Value for the hardest of piste or POI
	 */
	EXTREME(2);

	/**
	 * Compared case-sensitively against server strings in the deserializer.
	 */
	private static final String MIDDLE_STRING = "middle";
	private static final String EXTREME_STRING = "extreme";

	private final int mDifficultyIndex;

	/**
	 * Index is 0 to 2, the same values getByIndex maps back.
	 */
	public int getIndex() {
		return mDifficultyIndex;
	}

	/**
	 * Needs an instance to call, though the result does not depend on it; any index outside 0 to 2
	 * maps to EASY.
	 */
	public PinDifficulty getByIndex(int difficulty) {
		PinDifficulty result = null;
		switch (difficulty) {
		case 0:
			result = EASY;
			break;
		case 1:
			result = MIDDLE;
			break;
		case 2:
			result = EXTREME;
			break;

		default:
			result = EASY;
			break;
		}
		return result;
	}

	/**
	 * Create a new {@link PinDifficulty} object while handling its integer index
	 * 
	 * @param SlopesDifficultyIndex
	 */
	PinDifficulty(final int SlopesDifficultyIndex) {
		mDifficultyIndex = SlopesDifficultyIndex;
	}

	/**
	 * An inner class implemented to deserialize the json objects received from
	 * server to manage their translation and conversion to {@link PinDifficulty}
	 * enumerations. it implemented {@link JsonDeserializer} interface with
	 * overriding {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)}
	 * method while handeling the manipulation of json values to be converted.
	 * 
	 */
	public static class MyCustomDeserializer implements
			JsonDeserializer<PinDifficulty> {
		@Override
		public PinDifficulty deserialize(
				final JsonElement element, // piece of json
				final Type arg1, final JsonDeserializationContext arg2) {
			// Only android.net.ParseException is caught; other exceptions from getAsString
			// propagate to the caller.
			try {
				final String SlopesDifficulty = element.getAsString();
				// Only exact "extreme" and "middle" select those levels; every other string,
				// including "easy", becomes EASY.
				if (SlopesDifficulty.equals(EXTREME_STRING)) {
					return EXTREME;
				} else if (SlopesDifficulty.equals(MIDDLE_STRING)) {
					return MIDDLE;
				} else {
					return EASY;
				}
			} catch (final ParseException e) {
				return EASY;
			}
		}

	}
}
