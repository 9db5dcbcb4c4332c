package org.pribenia.android;

import android.content.Context;

/**
 * Converts dp to pixels for the screen's density, rounded to the nearest pixel.
 */
public final class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dip2px(context, dp);
	}
}
