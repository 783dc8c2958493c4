/*
 * Appends plain-text lines to a log file in the app's private files directory, opening and closing
 * the file on every call. logStatisticsObject sends the getter values of a tracker statistics
 * object through that same append path. It brackets them with a header line and a footer line.
 */
package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes statistics data into txt file located at
 * /data/data/packagename/files/maptoxGpsLog.txt
 * 
 * 
 */

public class LogUtil {

	/**
	 * Adds a line to the log
	 * 
	 * @param text
	 */
	public static void appendLog(String text) {
		// The path is rebuilt from the application context on every call, so the context must
		// exist before any logging. The file name is fixed, so all callers share one log.
		String filePath = MapsToSnowApplication.getAppContext().getFilesDir().getPath().toString() + "/"
				+ "maptoxGpsLog.txt";
		File logFile = new File(filePath);

		// A creation failure is only printed. The write below is still attempted, and FileWriter
		// in append mode can create the file itself.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Append mode keeps earlier lines, and closing the writer right away flushes the line
		// before returning. IO errors are printed, never thrown, so logging does not interrupt the
		// caller.
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the statistics values in the log
	 * 
	 * @param statistics
	 * @param description
	 */
	public static void logStatisticsObject(TrackerStatistics statistics, String description) {
		// Each text already ends in \n and appendLog adds its own line separator, so every entry
		// is followed by a blank line in the file.
		appendLog("LOGGING STATISTICS OBJECT DATA: \n");
		appendLog("DESCRIPTION: " + description + "\n");

		// A null statistics object is logged as a single marker line instead of being
		// dereferenced. The footer is written in both cases.
		if (statistics == null) {
			appendLog("Statistics is null\n");
		} else {
			appendLog("getTotalTime: " + statistics.getTotalTime() + "\n");
			appendLog("getAccumulatedAverageSpeed: " + statistics.getAccumulatedAverageSpeed() + "\n");
			appendLog("getAcumulatedAltitudeDown: " + statistics.getAcumulatedAltitudeDown() + "\n");
			appendLog("getAcumulatedAltitudeUp: " + statistics.getAcumulatedAltitudeUp() + "\n");
			appendLog("getAltitudeDown: " + statistics.getAltitudeDown() + "\n");
			appendLog("getAltitudeTotal: " + statistics.getAltitudeTotal() + "\n");
			appendLog("getAltitudeUp: " + statistics.getAltitudeUp() + "\n");
			appendLog("getAverageSpeedAccumulationCounter: " + statistics.getAverageSpeedAccumulationCounter() + "\n");
			appendLog("getAvgSpeed: " + statistics.getAvgSpeed() + "\n");
			appendLog("getDirectionTendancy: " + statistics.getDirectionTendancy() + "\n");
			appendLog("getDistanceTotal: " + statistics.getDistanceTotal() + "\n");
			appendLog("getAccumulatedAverageSpeed: " + statistics.getAccumulatedAverageSpeed() + "\n");
			appendLog("getPauseEnterTime: " + statistics.getPauseEnterTime() + "\n");
			appendLog("getStartTime: " + statistics.getStartTime() + "\n");
			appendLog("getStopTime: " + statistics.getStopTime() + "\n");
			appendLog("getTopAltitude: " + statistics.getTopAltitude() + "\n");
			appendLog("getTopSpeed: " + statistics.getTopSpeed() + "\n");
		}

		appendLog("END OF LOGGING STATISTICS OBJECT DATA \n");

	}

}
