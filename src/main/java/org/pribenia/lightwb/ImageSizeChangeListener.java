package org.pribenia.lightwb;

import android.view.ViewGroup;

import org.pribenia.android.view.OnImageLoadedListener;

/**
 * Sizes the picture to the screen's width, keeping its shape, so the frame can be dragged over a
 * picture taller than the screen.
 */
final class ImageSizeChangeListener implements OnImageLoadedListener {
    final ImageViewActivity activity;

    ImageSizeChangeListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(int width, int height) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = activity.imageView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * height / width;
        activity.imageView.setLayoutParams(params);
    }
}
