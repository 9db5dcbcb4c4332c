package org.pribenia.lightwb;

import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

/**
 * Pinch zoom: grows or shrinks the picture and scrolls the frame so that the point between the
 * fingers (centerX, centerY) stays where it is.
 */
final class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ImageViewActivity activity;

    ImageScaleListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        ViewGroup.LayoutParams params = activity.imageView.getLayoutParams();
        params.width = (int) (params.width * factor);
        params.height = (int) (params.height * factor);
        activity.imageView.setLayoutParams(params);
        ImageViewActivity.frame.scrollTo(
                (int) ((ImageViewActivity.frame.getScrollX() + activity.centerX) * factor - activity.centerX),
                (int) ((ImageViewActivity.frame.getScrollY() + activity.centerY) * factor - activity.centerY));
        return true;
    }
}
