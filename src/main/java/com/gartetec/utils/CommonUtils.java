package com.gartetec.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.gartetec.ads.common.ScreenMetrics;

import java.net.URI;
import java.sql.Timestamp;

/** Common helpers. */
public final class CommonUtils {

	/**
	 * Only static helpers live here, so the class cannot be instantiated.
	 */
	private CommonUtils() {
	}

	/**
	 * Convert pixels to dp: px / density.
	 * @param px Size in pixels
	 * @param context Context
	 * @return Size in dp
	 */
	public static float pxToDp(float px, Context context) {
		// At density 2.0, 100 px gives 50 dp. The result is an unrounded float.
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Convert dp to pixels: dp * density.
	 * @param dp Size in dp
	 * @param context Context
	 * @return Size in pixels
	 */
	public static float dpToPx(float dp, Context context) {
		// At density 1.5, 10 dp gives 15.0 px. The caller rounds when it needs whole pixels.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Get the size of the display in pixels.
	 * @param context Context
	 * @return Screen metrics
	 */
	public static ScreenMetrics getScreenMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ScreenMetrics(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Get the status bar height from the system "status_bar_height" dimen.
	 * @param context Context
	 * @return Height in pixels, 0 if the dimen does not exist
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the dimen is missing. Checking for that avoids the
		// exception getDimensionPixelSize would throw for id 0.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/**
	 * Time between two timestamps.
	 * @param a Timestamp
	 * @param b Timestamp
	 * @return a - b in milliseconds
	 */
	public static long timeDifference(Timestamp a, Timestamp b) {
		// The result is negative when a is earlier than b.
		return a.getTime() - b.getTime();
	}

	/**
	 * URI as URL text.
	 * @param uri URI
	 * @return URL text, null for a null URI
	 */
	public static String toUrl(URI uri) {
		return uri == null ? null : uri.toString();
	}

}
