/*
 * Converts sizes and sets images for views, using the application context for display metrics.
 */
package com.ralnetra.android.maptox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralnetra.android.maptox.MapsToSnowApplication;

public class DisplayUtil {

	/**
	 * Scales by screen density and rounds. For example, 7 dp at density 1.5 gives 10.5, which
	 * rounds to 11 px.
	 */
	public static int convertDpToPx(float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				MapsToSnowApplication.getAppContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Shows the image file at full size; nothing changes when the file cannot be decoded.
	 */
	public static void setFullImageFromFilePath(String filePath, ImageView imageView) {
		if (filePath == null || imageView == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
