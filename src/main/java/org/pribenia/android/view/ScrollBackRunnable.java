/*
 * Per-frame loop for the release spring-back. It scrolls to the scroller's position each frame and
 * reposts itself until the 400ms startScroll run ends.
 */
package org.pribenia.android.view;

import android.support.v4.view.ViewCompat;

final class ScrollBackRunnable implements Runnable {
    final MyListView view;

    ScrollBackRunnable(MyListView view) {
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
