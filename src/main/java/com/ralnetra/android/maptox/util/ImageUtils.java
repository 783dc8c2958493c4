package com.ralnetra.android.maptox.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.pojos.ImageSizeType;

import java.io.File;

/**
 * Downloaded images live in one cache directory. An image downloaded from a URL is stored under
 * the URL's file name (getImageFileName), or under its folder and file name
 * (getImageFileNameByDirByName) when callers ask for a custom name.
 */
public class ImageUtils {

	private static final String CACHE_DIR_NAME = "images";

	private static final int BLUR_SCALE = 4;

	private static final int BLUR_RADIUS = 6;

	/**
	 * The image cache directory, created if missing; null before the application is created.
	 */
	public static String getCacheDirPath() {
		Context context = MapsToSnowApplication.getAppContext();
		if (context == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The last path segment of the URL, without query: "http://h/images/pins/12.png?x=1" gives
	 * "12.png". Null for an empty URL.
	 */
	public static String getImageFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String path = stripQuery(url);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Folder and file name of the URL joined by "_": "http://h/images/areas/3/logo.png" gives
	 * "3_logo.png", so equal file names in different folders do not clash.
	 */
	public static String getImageFileNameByDirByName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String path = stripQuery(url);
		int nameStart = path.lastIndexOf('/');
		String name = path.substring(nameStart + 1);
		if (nameStart <= 0) {
			return name;
		}
		String dir = path.substring(path.lastIndexOf('/', nameStart - 1) + 1, nameStart);
		return TextUtils.isEmpty(dir) || dir.contains(":") ? name : dir + "_" + name;
	}

	/**
	 * The cache file of a URL image as named by getImageFileName; null for an empty URL.
	 */
	public static String getImagePathByURL(String url) {
		String fileName = getImageFileName(url);
		String dir = getCacheDirPath();
		if (TextUtils.isEmpty(fileName) || dir == null) {
			return null;
		}
		return dir + "/" + fileName;
	}

	/**
	 * The cache file of an image name that already carries its extension.
	 */
	public static String getImagePathNoExtension(String fileName) {
		return getCacheDirPath() + "/" + fileName;
	}

	/**
	 * The name under which a file fetched by name is stored in the cache directory.
	 */
	public static String getImagePath(String fileName) {
		return getImageFileName(fileName);
	}

	public static Bitmap getBitamapByURL(String url, int width, int height) {
		String path = getImagePathByURL(url);
		return path == null ? null : decodeBitmapFromFile(path, width, height);
	}

	/**
	 * Decodes the file scaled down by a power of two while it stays at least width x height; a
	 * size of 0 or less decodes at full size. Null if the file is missing or not an image.
	 */
	public static Bitmap decodeBitmapFromFile(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The file's Uri if the file exists, else the Uri of the drawable resource.
	 */
	public static Uri getImageUri(String path, int drawableRes) {
		if (path != null && new File(path).exists()) {
			return Uri.fromFile(new File(path));
		}
		Context context = MapsToSnowApplication.getAppContext();
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + drawableRes);
	}

	/**
	 * The file path behind a file or content Uri (e.g. a gallery pick); null if there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * The drawable named prefix + size, e.g. "coupon" and TINY give R.drawable.coupontiny;
	 * "default" + size when there is none.
	 */
	public static int getResourceImageId(String prefix, ImageSizeType sizeType) {
		Context context = MapsToSnowApplication.getAppContext();
		int id = 0;
		if (!TextUtils.isEmpty(prefix)) {
			id = context.getResources().getIdentifier(prefix + sizeType, "drawable", context.getPackageName());
		}
		if (id == 0) {
			id = context.getResources().getIdentifier("default" + sizeType, "drawable", context.getPackageName());
		}
		return id;
	}

	/**
	 * A blurred copy at a quarter of the size: box blur, horizontal then vertical. Null for a
	 * null bitmap.
	 */
	public static Bitmap getFastBlurBitmap(Bitmap original) {
		if (original == null) {
			return null;
		}
		int width = Math.max(1, original.getWidth() / BLUR_SCALE);
		int height = Math.max(1, original.getHeight() / BLUR_SCALE);
		Bitmap bitmap = Bitmap.createScaledBitmap(original, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] blurred = new int[pixels.length];
		boxBlur(pixels, blurred, width, height, 1, width);
		boxBlur(blurred, pixels, height, width, width, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Averages each pixel with its BLUR_RADIUS neighbours along one direction: step is the
	 * distance between neighbours, lineStep the distance between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
					int p = in[start + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
					count++;
				}
				out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}

	private static String stripQuery(String url) {
		int query = url.indexOf('?');
		return query >= 0 ? url.substring(0, query) : url;
	}
}
