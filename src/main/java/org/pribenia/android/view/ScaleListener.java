/*
 * Applies pinch zoom to a ZoomImageView. onScale multiplies the shared scale and posts the same
 * factor to the matrix around the gesture focus. onScaleEnd snaps the image back against the view
 * edges and recomputes the fit flags that scrolling and flinging read.
 */
package org.pribenia.android.view;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ZoomImageView view;

    ScaleListener(ZoomImageView view) {
      this.view =view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        // Keeps the cumulative scale at or above 1. With scale 2 and factor 0.4 the product 0.8 is
        // below 1, so the factor becomes 0.5 and scale lands at exactly 1.
        if (view.scale * scale < 1)
            scale = 1 / view.scale;
        view.scale *= scale;
        view.focusX = detector.getFocusX();
        view.focusY = detector.getFocusY();
        // While the image is shorter than the view, zooming about the view's vertical center keeps
        // it centered.
        if (view.viewRect.height() > view.displayRect.height()) {
            view.focusY = view.viewRect.centerY();
        }
        view.matrix.postScale(scale, scale, view.focusX, view.focusY);
        view.setImageMatrix(view.matrix);
        view.zoomed = true;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        view.matrix.mapRect(view.displayRect, view.drawRect);
        if (view.scale > 1)
            view.horizontalFit = false;
        if (view.displayRect.height() > view.viewRect.height())
            view.verticalFit = false;

        // Closes any gap at the left or right first. Then it either centers a shorter image
        // vertically or closes gaps at the top and bottom of a taller one.
        if (view.displayRect.left > 0)
            view.matrix.postTranslate(0
                    - view.displayRect.left, 0);
        if (view.displayRect.right < view.viewRect.right)
            view.matrix.postTranslate((view.viewRect.right
                            - view.displayRect.right), 0);
        if (view.displayRect.height() < view.viewRect.height()) {
            float distance = view.viewRect.centerY()
                    - view.displayRect.centerY();
            view.matrix.postTranslate(0, distance);
        } else {
            if (view.displayRect.top > view.viewRect.top)
                view.matrix.postTranslate(0, 0
                        - view.displayRect.top);
            if (view.displayRect.bottom < view.viewRect.bottom)
                view.matrix.postTranslate(0,
                        view.viewRect.bottom
                                - view.displayRect.bottom);
        }
        view.matrix.mapRect(view.displayRect, view.drawRect);
        view.setImageMatrix(view.matrix);

        // Truncating both sides to int lets a sub-pixel difference still count as a fit.
        if ((int) view.displayRect.width() <= (int) view.viewRect.width()) {
            view.horizontalFit = true;
        }
        if ((int) view.displayRect.height() <= (int) view.viewRect
                .height()) {
            view.verticalFit = true;
        }
        if (view.horizontalFit)
            view.zoomed = false;
    }
}
