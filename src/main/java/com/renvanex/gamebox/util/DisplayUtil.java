/*
 * Static screen size and density; dip2px converts dp to pixels with whatever density is current.
 */
package com.renvanex.gamebox.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics; read from the system until the update dialog sets them.
 */
public class DisplayUtil {

	/**
	 * Read once, at class load, from the system display metrics.
	 */
	public static int Winwidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int Winheight = Resources.getSystem().getDisplayMetrics().heightPixels;
	private static float density = Resources.getSystem().getDisplayMetrics().density;
	private static float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;

	public static void setDensity(float value) {
		density = value;
	}

	public static void setScaledDensity(float value) {
		scaledDensity = value;
	}

	public static void setWinSize(int w, int h) {
		Winwidth = w;
		Winheight = h;
	}

	public static int dip2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dp * density + 0.5f);
	}
}
