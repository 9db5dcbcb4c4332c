/*
 * Intercepts touches at the activity's dispatch level to drag the whole content view to the right.
 * A down within 20 dp of the left edge arms the gesture, and a move past the touch slop turns it
 * into a drag; from then on, moves only slide the content and never reach the views. Lifting past
 * a third of the width finishes the activity; otherwise the content snaps back. edgeDown, dragging
 * and downX carry state between the events of one gesture.
 */
package org.pribenia.lightwb;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A screen that a swipe from its left edge slides away and closes, with shadowDrawable drawn
 * along the sliding edge. Swiping is on only when a shadow is set.
 */
public class SwipeBackActivity extends BaseActivity {

	Drawable shadowDrawable;
	private View shadowView;
	private boolean edgeDown, dragging;
	private float downX;

	public void setShadowResource(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (shadowDrawable == null)
			return super.dispatchTouchEvent(ev);
		View content = findViewById(android.R.id.content);
		// Computed for every action, but meaningful only after a down has set downX; the down case
		// itself does not use it.
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			edgeDown = downX < dpToPx(20);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only rightward motion counts, so leftward or purely vertical moves never start a
			// drag.
			if (edgeDown && !dragging && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
				dragging = true;
				// The views below have already seen the down and perhaps some moves. A copy turned
				// into ACTION_CANCEL tells them the gesture is taken, so a pressed row or a
				// scrolling list stops acting on it.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (dragging) {
				// Clamped at 0, so dragging back past the start point cannot push the content left
				// of its place.
				slideTo(content, Math.max(0, dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			edgeDown = false;
			if (dragging) {
				dragging = false;
				// content.getWidth() / 3 is integer division: on content 1080 px wide, the drag
				// must pass 360 px. A cancel always snaps back, however far the drag went.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3)
					finish();
				else
					slideTo(content, 0);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void slideTo(View content, float x) {
		if (shadowView == null) {
			// Created on the first slide only and added to the decor view, so it sits beside the
			// content rather than inside it.
			shadowView = new View(this);
			shadowView.setBackground(shadowDrawable);
			((ViewGroup) getWindow().getDecorView()).addView(shadowView,
					new ViewGroup.LayoutParams(dpToPx(12), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		content.setTranslationX(x);
		// Keeps the 12 dp strip just left of the content's left edge; e.g. at 3x density with x =
		// 100 px, the strip is 36 px wide and spans 64 to 100 px.
		shadowView.setTranslationX(x - dpToPx(12));
	}
}
