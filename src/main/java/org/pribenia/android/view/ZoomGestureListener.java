/*
 * Handles double tap, fling and drag for a ZoomImageView. Each one changes the shared matrix and
 * remaps drawRect into displayRect, so later gestures see the new bounds. Double tap toggles
 * between a 2x zoom and the fitted layout, and onDown stops any running fling. onFling drives the
 * OverScroller through FlingRunnable, and onScroll pans within the image edges.
 */
package org.pribenia.android.view;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomImageView view;

    ZoomGestureListener(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        float x =  e
                .getX();
        float y = e
                .getY();
        // From scale 1 the factor 2.0f / scale is 2, so the image doubles and scale becomes 2. If
        // the whole image already fits inside the view, it zooms about the view's vertical center
        // instead of the tapped y.
        if (!view.zoomed) {
            Rect rect = new Rect();
            view.displayRect.round(rect);
            if (view.viewRect.contains(new RectF(rect)))
                y = view.viewRect.centerY();

            view.scaleAt(2.0f / view.scale, x, y);
            view.scale = 2.0f / view.scale;
            view.zoomed = true;
            view.focusX = x;
            view.focusY = y;
            view.horizontalFit = false;
            // verticalFit stays true only while the zoomed image's top is still below the view's
            // top.
            if (view.viewRect.top < view.displayRect.top) {
                view.verticalFit = true;
            } else
                view.verticalFit = false;
        } else {
            // Undoes the zoom about the stored focus, then shifts the image back toward its
            // initial left, top and bottom positions before remapping displayRect.
            view.scaleAt(1 / view.scale, view.focusX, view.focusY);
            view.scale = 1;
            view.zoomed = false;
            view.horizontalFit = true;

            if (view.displayRect.left != 0)
                view.matrix.postTranslate(0
                                - view.displayRect.left,
                        0);
            if (view.displayRect.top > view.initialTop)
                view.matrix.postTranslate(0, 0
                        - (view.displayRect.top - view.initialTop));
            if (view.displayRect.height() < view.viewRect.height()
                    && view.displayRect.bottom < view.initialRect.bottom) {
                view.matrix.postTranslate(
                        0,
                        (view.initialRect.bottom - view.displayRect.bottom));
            }
            if (view.displayRect.height() > view.viewRect.height()
                    && view.displayRect.bottom < view.viewRect.bottom)
                view.matrix.postTranslate(0,
                        view.viewRect.bottom
                                - view.displayRect.bottom);
            view.setImageMatrix(view.matrix);
            view.matrix.mapRect(view.displayRect, view.drawRect);
        }
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent arg0) {
        // Touching down stops a running fling, so the finger takes over at once.
        view.scroller.abortAnimation();
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                  float velocityX, float velocityY) {
        Rect rect = new Rect();
        view.displayRect.round(rect);
        // Flings only when the image extends past the view. The scroller works in displayRect
        // coordinates: an image 1500 wide in a view 1000 wide gives minX -500 and maxX 0, and the
        // y range is built the same way.
        if (!view.viewRect.contains(new RectF(rect))) {
            if (view.horizontalFit && view.verticalFit)
                return false;
            view.scroller.abortAnimation();
            // Zeroing these makes FlingRunnable treat its first frame as the starting point
            // instead of a jump.
            view.flingRunnable.lastY = 0;
            view.flingRunnable.lastX = 0;
            view.scroller.fling((int) view.displayRect.left,
                    (int) view.displayRect.top, (int) velocityX,
                    (int) velocityY, (int) -(view.displayRect.right
                                    - view.displayRect.left - view.viewRect.right),
                    0, (int) -(view.displayRect.bottom
                                    - view.displayRect.top - view.viewRect.bottom), 0, 0, 0);
            ViewCompat.postOnAnimation(view, view.flingRunnable);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX,
                                   float distanceY) {
        // Scroll distances are old minus new position, so they are negated to move the image with
        // the finger. Movement is dropped along a fitted axis. A step that would pull an edge
        // inside the view is cancelled whole: with top -10 and cy 15, the sum 5 is at least 0, so
        // cy becomes 0 and top stays -10.
        float cx = -distanceX;
        float cy = -distanceY;
        if (view.horizontalFit) {
            cx = 0;
        }
        if (view.verticalFit) {
            cy = 0;
        }
        if (view.displayRect.top + cy >= 0 && cy > 0) {
            cy = 0;
        }
        if (view.displayRect.bottom + cy <= view.viewRect.bottom
                && cy < 0) {
            cy = 0;
        }
        if ((view.displayRect.left + cx >= 0) && cx > 0) {
            cx = 0;
        }
        if (view.displayRect.right + cx <= view.viewRect.right
                && cx < 0) {
            cx = 0;
        }
        view.matrix.postTranslate(cx, cy);
        view.setImageMatrix(view.matrix);
        view.matrix.mapRect(view.displayRect, view.drawRect);
        return true;
    }
}
