package org.pribenia.android.view;

import android.graphics.drawable.BitmapDrawable;

/**
 * 图片缓存
 */
final class BitmapLruCache extends android.support.v4.util.LruCache {
    BitmapLruCache(int size) {
        super(size);
    }

    @Override
    protected final int sizeOf(Object key, Object drawable) {
        // For example, 480x800 ARGB_8888 gives 1920 * 800 / 1024 = 1500. The division truncates.
        return ((BitmapDrawable) drawable).getBitmap().getRowBytes()
                * ((BitmapDrawable) drawable).getBitmap().getHeight() / 1024;
    }
}
