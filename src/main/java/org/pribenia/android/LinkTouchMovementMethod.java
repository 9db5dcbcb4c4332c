/*
 * Replaces LinkMovementMethod's touch handling for spanned text. A press on a ClickableSpan
 * selects the span's text, and a release over it fires the span's onClick. A press or release away
 * from any link clears the selection and returns false. One instance is created lazily and shared,
 * and Linkifier installs it on the views it links.
 */
package org.pribenia.android;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Linkable Ontouch Movementmethod,用来处理SpanableText正确的点击链接行为
 * 
 */
public final class LinkTouchMovementMethod extends LinkMovementMethod {
	/**
	 * Holds the shared instance; it stays null until the first getInstance call.
	 */
	private static LinkTouchMovementMethod instance; 

	public static MovementMethod getInstance() {
		if (instance == null) {
			return instance = new LinkTouchMovementMethod();
		} else {
			return instance;
		}
	}

	// 按下和抬起事件落在ClickableSpan上时自行处理,没有链接时返回false
	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// This turns view coordinates into layout coordinates: subtract the padding around the
			// text, then add the scroll offset. For example, a touch at x=50 with 10 px left
			// padding and scrollX 30 lands at layout x=70.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();
			x += widget.getScrollX();
			y += widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			// getSpans(off, off) returns the spans that cover the character at the touched offset;
			// if several overlap, only the first is used.
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// 抬起时触发链接的点击
					link[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
							buffer.getSpanEnd(link[0]));
				}
				return true;
			} else {
				Selection.removeSelection(buffer);
				return false;
			}
		}
		// Other actions, such as MOVE and CANCEL, go to LinkMovementMethod unchanged.
		return super.onTouchEvent(widget, buffer, event);
	}
}
