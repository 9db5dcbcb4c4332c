/*
 * Holds one reusable long-duration Toast, created with empty text for callers to fill.
 */
package org.pribenia.android;

import android.content.Context;
import android.widget.Toast;

/**
 * 用来持有并复用Toast
 * 
 */
public final class ToastHolder {
	// 复用Toast对象
	public Toast toast;

	public ToastHolder(Context context) {
		toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
	}
}
