/*
 * Each constant describes one tracker tile by its title string, icon drawable, DecimalFormat
 * pattern for the value and unit string. Pages of the flipper are cut from the declaration order
 * of the constants. getTilesForPage returns one page's slice, and getCount gives the number of
 * pages; both must be called with the same panesPerPage. The pattern constants are shared with
 * ViewHelper and UserProfileUiHelper, which format values with them and also show them as
 * placeholder text.
 */
package com.lorvidor.android.corelibrary.tracker.ui;

import com.ralnetra.android.maptox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This Enum decides which tiles are visible in the flipper and which data is held in every single tile.
 *
 */
public enum TrackerEnumTiles {

	/**
	 * Returned by getFirstTile, and the only tile whose value keeps one fraction digit.
	 */
	DISTANCE_TOTAL {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_kmTotal;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_tracker_full_km;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_ONE_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitKilometer;
		}
	},
	ALTITUDE_TOTAL {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_altitude_total;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_tracker_full_altitude;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitMeter;
		}
	},
	ALTITUDE_DOWN {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_altitude_down;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_icon_tracker_altitude_slope;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitMeter;
		}
	},
	ALTITUDE_UP {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_altitude_up;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_icon_tracker_altitude_lift;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitMeter;
		}
	},
	TOP_SPEED {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_topSpeed;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_tracker_top_speed;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitKilometerPerHours;
		}
	},
	AVG_SPEED {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_avgSpeed;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_tracker_avg_speed;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitKilometerPerHours;
		}
	},
	TOP_ALTITUDE {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_topAltitude;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_tracker_highest_point;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitMeter;
		}
	},

	/**
	 * Reuses the average speed icon. Declared last, so it falls on the final page; ViewHelper
	 * hides it in the user profile.
	 */
	CURRENT_SPEED {
		@Override
		public int getTitleResource() {
			return R.string.core_lib_current_speed;
		}

		@Override
		public int getDrawableResource() {
			return R.drawable.core_lib_icon_tracker_avg_speed;
		}

		@Override
		public String getValueResource() {
			return DECIMAL_NO_FRACTION_DIGIT;
		}

		@Override
		public int getUnitResource() {
			return R.string.core_lib_shortUnitKilometerPerHours;
		}
	};
	/**
	 * Some patterns repeat: DECIMAL_FORMAT and DECIMAL_TWO_FRACTION_DIGIT are both "0.00".
	 * ViewHelper also writes "0.0" and "0" straight into tiles as empty values.
	 */
	final public static String DECIMAL_FORMAT = "0.00";
	final public static String DECIMAL_FORMAT_NO_FRACTION = "##";
	final public static String DECIMAL_FORMAT_SINGLE = "0.0";
	final public static String DECIMAL_TWO_FRACTION_DIGIT = "0.00";
	/**
	 * Forces at least one integer digit and exactly one fraction digit, so 12.34 formats as "12.3"
	 * and 0 as "0.0".
	 */
	final public static String DECIMAL_ONE_FRACTION_DIGIT = "0.0";
	final public static String DECIMAL_NO_FRACTION_DIGIT = "0";

	public abstract int getTitleResource();

	public abstract int getDrawableResource();

	/**
	 * Returns a DecimalFormat pattern string, not a resource id.
	 */
	public abstract String getValueResource();

	public abstract int getUnitResource();

	/**
	 * Slices values() by index. With 8 constants and panesPerPage 3, position 2 gives start 6 and
	 * end 9, so it adds values[6] and values[7]. Index 8 then throws, and the result has two
	 * tiles. A position past the last page, or a negative one, returns an empty list.
	 */
	public static List<TrackerEnumTiles> getTilesForPage(int position, int panesPerPage) {
		List<TrackerEnumTiles> data = new ArrayList<>();
		int startIndex = position * panesPerPage;
		int endIndex = startIndex + panesPerPage;
		TrackerEnumTiles[] values = values();

		for (int i = startIndex; i < endIndex; i++) {
			// The caught ArrayIndexOutOfBoundsException is how the loop stops at the end of the
			// array, so the last page may be short.
			try {
				data.add(values[i]);
			} catch (Exception e) {
				break;
			}
		}
		return data;
	}

	/**
	 * Rounds the division up. With 8 constants and 3 per page, 8 / 3 = 2 with remainder 2, so it
	 * returns 3 pages. A panesPerPage of 0 throws ArithmeticException.
	 */
	public static int getCount(int panesPerPage) {
		int maxPanes = values().length / panesPerPage;
		if ((values().length % panesPerPage) > 0) {
			maxPanes++;
		}
		return maxPanes;
	}

    /**
     * Provides the tile, which should be visible first inside the flipper
     */
    public static TrackerEnumTiles getFirstTile() {
		return DISTANCE_TOTAL;
	}
}
