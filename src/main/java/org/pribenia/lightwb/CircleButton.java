/*
 * An image button that paints a circle with a red shadow behind its usual drawing.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageButton;

final class CircleButton extends ImageButton {

	MainActivity activity;

	Paint shadowPaint;

	public CircleButton(MainActivity activity, Context context) {
		super(context);
		shadowPaint = new Paint();

		this.activity = activity;

		shadowPaint.setAntiAlias(true);
		// The shadow blur radius is 5 dp, with no horizontal offset and a 1 px downward offset.
		shadowPaint.setShadowLayer(activity.dpToPx(5), 0.0F, 1.0F, Color.RED);
	}

	@Override
	public final void draw(Canvas canvas) {
		// The radius is 32 dp minus 6 dp, that is 26 dp, centred on the view; drawing before
		// super.draw keeps the image on top.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, activity.dpToPx(32) - activity.dpToPx(6), shadowPaint);
		super.draw(canvas);
	}

}
