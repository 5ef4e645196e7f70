package com.lorbevel.AerialShot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Screen measures shared by the views, and the one-time set-up done at the app's start.
 */
public class Utils {

	private static DisplayMetrics metrics;
	private static int wheelSize;

	/**
	 * Keeps the display metrics and sets up the shared image loader once.
	 */
	public static void start(Context context) {
		metrics = context.getResources().getDisplayMetrics();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static float getScreenDpi() {
		return metrics.densityDpi;
	}

	/** Millimetres on the screen to pixels. */
	public static float toPixels(float mm) {
		return mm / 25.4F * getScreenDpi();
	}

	public static void setWheelSize(int size) {
		wheelSize = size;
	}

	public static int getWheelSize() {
		return wheelSize;
	}

	/** A square copy of the bitmap with sides of size pixels (at least one). */
	public static Bitmap scaleBitmap(Bitmap bitmap, float size) {
		int side = Math.max(1, (int) size);
		return Bitmap.createScaledBitmap(bitmap, side, side, true);
	}
}
