/*
 * Makes a stretch of text act as a link: a click starts the activity class given at construction
 * and passes one string extra. The span is drawn with an underline in the paint's link color.
 */
package org.pribenia.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * IntentSpan可以响应点击来跳转到指定的Activity
 */
public final class IntentSpan extends ClickableSpan {
	// Activity类,点击后要跳转的Activity
	private Class<?> targetClass;
	// 跳转的数据可以用key-value方式进行Extra数据传递
	private String extraKey, extraValue;

	/**
	 * 创建一个IntentSpan对象
	 * 
	 * @param targetActivityClass
	 *            跳转的目标Activity类
	 * @param key
	 *            跳转的时候传递一个Extra数据，这是key的定义
	 * @param value
	 *            Extra数据的value定义
	 */
	public IntentSpan(Class<?> targetActivityClass, String key, String value) {
		extraKey = key;
		extraValue = value;
		targetClass = targetActivityClass;
	}

	@Override
	public final void onClick(View widget) {
		Context context = widget.getContext();
		Intent intent = new Intent(context, targetClass);
		// The extra is stored under extraKey, and the target activity reads extraValue back with
		// that key.
		intent.putExtra(extraKey, extraValue);

		context.startActivity(intent);
	}

	@Override
	public final void updateDrawState(TextPaint tp) {
		// linkColor is whatever color the TextView put on the paint, so the link follows the
		// view's styling instead of a fixed color.
		tp.setColor(tp.linkColor);
		tp.setUnderlineText(true);
	}
}
