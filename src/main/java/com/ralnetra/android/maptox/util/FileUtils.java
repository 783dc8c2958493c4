package com.ralnetra.android.maptox.util;

import android.os.Environment;

import com.ralnetra.android.maptox.MapsToSnowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * Reader over a file of the app's assets, e.g. "offline_data/pins.json"; null if it cannot be
	 * opened.
	 */
	public static BufferedReader getAssetsFileBufferedReader(String fileName) {
		try {
			return new BufferedReader(new InputStreamReader(MapsToSnowApplication.getAppContext().getAssets().open(fileName), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reader over a file of the external storage, e.g. "/Pictures/x.txt"; null if it cannot be
	 * opened.
	 */
	public static BufferedReader getFileBufferedReader(String filePath) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), filePath);
			return new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
