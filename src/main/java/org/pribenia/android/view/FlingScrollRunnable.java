/*
 * Per-frame loop that moves the list to the scroller's current position and reposts itself until
 * the scroller reports the fling done.
 */
package org.pribenia.android.view;

import android.support.v4.view.ViewCompat;

final class FlingScrollRunnable implements Runnable {
    final MyListView view;

    FlingScrollRunnable(MyListView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.scroller.computeScrollOffset()) {
            view.scrollTo(view.scroller.getCurrX(), view.scroller.getCurrY());
            ViewCompat.postOnAnimation(view, this);
        }
    }
}
