/*
 * Background step that first tries the view's disk cache and posts a hit to the handler. On a miss
 * it queues a FetchDrawableTask on the shared pool unless the view is already loading.
 */
package org.pribenia.android.view;

import android.graphics.drawable.Drawable;

final class DownloadTask implements Runnable {
    final AsyncImageView view;

    DownloadTask(AsyncImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // Captured now so the later equality check in ApplyDrawableRunnable compares against the
        // URL this task started with.
        final String url = view.url;
        //先检查图片是否存在于本地磁盘
        final Drawable cached = view.loadFromDisk();
        //可以在本地找到图片
        if (cached != null) {
            //给主线程的handler设置一个runnable来在主线程中更新图片
            synchronized (AsyncImageView.class) {
                view.handler.post(new SetDrawableRunnable(this, cached));
            }
        } else {
            FetchDrawableTask fetchTask = new FetchDrawableTask(this, url);
            // While isLoading is set, the fetch task is built but never queued.
            if (!view.isLoading) {
                AsyncImageView.threadPool.execute(fetchTask);
            }
        }
    }
}
