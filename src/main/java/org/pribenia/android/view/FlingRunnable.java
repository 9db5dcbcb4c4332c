/*
 * Steps a fling animation, one frame per run. It advances the owner's OverScroller and moves the
 * shared matrix by the change in scroller position since the last frame. It then refreshes
 * displayRect and reposts itself until the scroller stops.
 */
package org.pribenia.android.view;

import android.support.v4.view.ViewCompat;

final class FlingRunnable implements Runnable {
    public int lastY = 0;
    public int lastX = 0;
    final ZoomImageView owner;

    FlingRunnable(ZoomImageView view) {
        this.owner  = view;
    }

    @Override
    public final void run() {
        if (owner.scroller.computeScrollOffset()) {
          int  cy = owner.scroller.getCurrY() - lastY;
         int  cx = owner.scroller.getCurrX() - lastX;
            // onFling resets lastX and lastY to 0, so the first frame only records the start
            // position. Vertical motion is also dropped while the image fits vertically.
            if (lastY == 0 || owner.verticalFit)
                cy = 0;
            if (lastX == 0)
                cx = 0;
            lastX = owner.scroller.getCurrX();
            lastY = owner.scroller.getCurrY();
            // Do the scrolling
            owner.matrix.postTranslate(cx, cy);
            owner.setImageMatrix(owner.matrix);
            owner.matrix.mapRect(owner.displayRect, owner.drawRect);
            // Let ('er rip!
            ViewCompat.postOnAnimation(owner, this);
        }
    }
}
