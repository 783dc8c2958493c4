/*
 * Static logging facade in which each one-argument level method passes its message under a fixed
 * default tag to the two-argument form and to a file helper that names a default file. The
 * addFormatedFileLog methods wrap values in braces and log them at info level. The GPS
 * test-configuration path appends raw text to a .txt file named after the tag, in a fixed app-data
 * directory on external storage.
 */
package com.ralnetra.android.maptox.util;

import android.location.Location;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MelonLog {
	
	/**
	 * Tag used by every one-argument level method, both for the log call and for the file helper.
	 */
	private static final String DEFAULT_TAG = "TEST";

	private static final boolean DEBUG = false;

	public static void d(String message) {
		d(DEFAULT_TAG, message);
		logToFile(DEFAULT_TAG, message);
	}

	public static void e(String message) {
		e(DEFAULT_TAG, message);
		logToFile(DEFAULT_TAG, message);
	}

	public static void w(String message) {
		w(DEFAULT_TAG, message);
		logToFile(DEFAULT_TAG, message);
	}

	public static void i(String message) {
		i(DEFAULT_TAG, message);
		logToFile(DEFAULT_TAG, message);
	}

	public static void v(String message) {
		v(DEFAULT_TAG, message);
		logToFile(DEFAULT_TAG, message);
	}

	public static void d(String tag, String message) {

	}

	public static void e(String tag, String message) {

	}

	public static void w(String tag, String message) {
	}

	public static void i(String tag, String message) {
	}

	public static void v(String tag, String message) {
	}

	/**
	 * Puts a leading space, then each element in braces, and logs the result at info level under
	 * the given tag. Example: {"a","b"} becomes " {a}{b}". An empty array gives a single space.
	 */
	public static void addFormatedFileLog(String TAG, String[] addition) {
		StringBuilder builder = new StringBuilder();
		builder.append(" ");

		for (int i = 0; i < addition.length; i++) {
			builder.append("{");
			builder.append(addition[i]);
			builder.append("}");
		}

		MelonLog.i(TAG, builder.toString());

	}

	/**
	 * Single-value form of the same layout: "x" becomes " {x}".
	 */
	public static void addFormatedFileLog(String TAG, String addition) {
		MelonLog.i(TAG, " {" + addition + "}");
	}

	/**
	 * Logs to the default file "maptosnow_log"
	 * @param tag
	 * @param message
	 */
	private static void logToFile(String tag, String message) {
		logToFile(tag, message, "maptosnow_log");
	}
	
    private static void logToFile(String tag, String message, String fileName) {
        
    }
        
	public static void writeGpsLogFile(Location location, boolean realAltitudeUsed, double mRealAltitude,
			double mRealLatitude, double mRealLongitude, CharSequence weKilledLocation) {
		
	}

	public static void formatedLogFile(String tag, String message) {

	}

	public static void formatedGPSLogFile(String tag, String message) {

	}

	/**
	 * The tag becomes the file name and the message is written unchanged with no separator added,
	 * so callers must include their own line breaks.
	 */
	public static void formatedGPSTestConfigurationLogFile(String tag, String message) {

		writeSharedPreferences(tag, message);

	}

	private static void writeSharedPreferences(String fileName, String data) {
		// Data is written only while external storage is mounted. Otherwise it is dropped without
		// any message.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String root = Environment.getExternalStorageDirectory().getPath();
			File dir = new File(root + "/Android/data/com.melonmobile.android.mapToBike");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Example: tag "gpsConfig" gives gpsConfig.txt in that directory. Append mode keeps
			// earlier content.
			File myFile = new File(dir.getPath() + "/" + fileName + ".txt");

			FileOutputStream fstream = null;
			try {
				fstream = new FileOutputStream(myFile, true);

				BufferedOutputStream in = new BufferedOutputStream(fstream, 8192);

				// getBytes encodes with the platform default charset.
				in.write((data).getBytes());

				in.flush();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the underlying stream here covers a write that fails before the buffered
				// stream is closed. Closing a FileOutputStream that is already closed has no
				// effect.
				if (fstream != null) {
					try {
						fstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Cause identifiers shared with callers. They are plain camel-case words, so they can go into
	 * log lines as they are.
	 */
	public static final String LOG_FILTER_CAUSE_TIME_OFFSET = "timeBetweenPoints";
	public static final String LOG_FILTER_CAUSE_MAX_SPEED = "maxSpeed";
	public static final String LOG_FILTER_CAUSE_MAX_ACCURACY = "accuracyFilter";
	public static final String LOG_FILTER_CAUSE_MIN_DIFF_SPEED = "minDiffSpeed";
	public static final String LOG_FILTER_CAUSE_MAX_ALTITUDE_DIFF = "maxAltitudeDiff";
	public static final String LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MIN = "lastPointDistanceMin";
	public static final String LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MAX = "lastPointDistanceMax";
	public static final String LOG_FILTER_CAUSE_NO_ALTITUDE = "noAltitude";
	public static final String LOG_FILTER_CAUSE_LAST_VALID_POINT_DISTANCE = "lastValidPointDistance";


}
