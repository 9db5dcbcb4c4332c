/*
 * Callbacks for image box events: page scroll state and selection, large image size against loaded
 * size, and per-position load success or failure.
 */
package org.pribenia.android.view;

/**
 * 监听图片箱各项事件
 */
public interface ImageEventListener {
    void onPageScrollStateChanged(int state);

    void onPageSelected(int position);

    void onImageSizeChanged(float largeSize, float loadedSize);

    void onLoadSucceeded(int position);

    void onLoadFailed(int position);
}
