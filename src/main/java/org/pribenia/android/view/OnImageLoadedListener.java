/*
 * Callback that receives the pixel width and height of a bitmap once an image view has shown it.
 */
package org.pribenia.android.view;

public interface OnImageLoadedListener {
    public void onImageLoaded(int width, int height);
}
