package org.pribenia.lightwb;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the frame's touches to the pinch detector, keeping the fingers' centre, and, while no
 * pinch is going on, to the drag and fling detector.
 */
final class ImageViewTouchListener implements View.OnTouchListener {
    final ImageViewActivity activity;

    ImageViewTouchListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1)
            activity.updateCenter(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        activity.scaleDetector.onTouchEvent(event);
        if (!activity.scaleDetector.isInProgress())
            activity.gestureDetector.onTouchEvent(event);
        return true;
    }
}
