/*
 * LRU cache of bitmap drawables keyed by string, with capacity counted in kilobytes of pixel data
 * instead of entries.
 */
package org.pribenia.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * 图片缓存
 */
final class BitmapLruCache extends LruCache<String, BitmapDrawable> {
    BitmapLruCache(int size) {
        super(size);
    }

    @Override
    protected final int sizeOf(String key, BitmapDrawable drawable) {
        // Row bytes times height is the bitmap's byte size, then divided into KB.
        return drawable.getBitmap().getRowBytes() * drawable.getBitmap().getHeight() / 1024;
    }
}
