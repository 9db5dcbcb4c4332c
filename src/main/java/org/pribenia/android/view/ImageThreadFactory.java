/*
 * Pool thread factory that wraps each task in a plain new thread.
 */
package org.pribenia.android.view;

import java.util.concurrent.ThreadFactory;

final class ImageThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r);
    }
}
