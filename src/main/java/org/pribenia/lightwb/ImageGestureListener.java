package org.pribenia.lightwb;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drags and flings the frame over the picture, within the picture's edges. A fling runs on the
 * static scroller, which MyFrame.computeScroll follows.
 */
final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewActivity activity;

    ImageGestureListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    private int maxScrollX() {
        return Math.max(0, activity.imageView.getWidth() - ImageViewActivity.frame.getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, activity.imageView.getHeight() - ImageViewActivity.frame.getHeight());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        ImageViewActivity.scroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ImageViewActivity.MyFrame frame = ImageViewActivity.frame;
        int x = Math.min(maxScrollX(), Math.max(0, frame.getScrollX() + (int) distanceX));
        int y = Math.min(maxScrollY(), Math.max(0, frame.getScrollY() + (int) distanceY));
        frame.scrollTo(x, y);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ImageViewActivity.MyFrame frame = ImageViewActivity.frame;
        ImageViewActivity.scroller.fling(frame.getScrollX(), frame.getScrollY(), (int) -velocityX,
                (int) -velocityY, 0, maxScrollX(), 0, maxScrollY());
        frame.postInvalidateOnAnimation();
        return true;
    }
}
