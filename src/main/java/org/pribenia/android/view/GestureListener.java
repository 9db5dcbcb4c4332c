/*
 * Gesture callbacks for MyListView. While the list is pulled past its top, a scroll moves it by
 * half the finger distance and sets the pull state against a 90dp threshold.
 */
package org.pribenia.android.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.pribenia.android.DensityUtil;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final MyListView view;

    GestureListener(MyListView view) {
        this.view = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Re-applies the last non-null listener stored by MyListView.setOnItemClickListener on
        // every down.
        view.setOnItemClickListener(view.itemClickListener);
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;
        if (view.getScrollY() < 0 || MyListView.atListTop) {
            // Half of distanceY gives drag resistance; negative scrollY means the content is
            // pulled down.
            view.scrollBy(0, (int) (distanceY * 0.5));
            // While refreshing, the header state is frozen.
            if (view.overScrollState != MyListView.REFRESHING) {
                // Example: at density 2, pulling more than 180px marks the pull as over the
                // threshold.
                if (-view.getScrollY() > DensityUtil.dpToPx(view.getContext(), 90)) {
                    view.setOverScrollState(MyListView.OVER_THRESHOLD);
                } else {
                    view.setOverScrollState(MyListView.UNDER_THRESHOLD);
                }
            }
            result = true;
        }
        return result;
    }
}
