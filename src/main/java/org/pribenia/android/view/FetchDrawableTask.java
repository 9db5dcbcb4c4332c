/*
 * Pool task that downloads through the view and posts the result, null included, to the view's
 * handler for the URL check in ApplyDrawableRunnable.
 */
package org.pribenia.android.view;

import android.graphics.drawable.Drawable;

final class FetchDrawableTask implements Runnable {
    final DownloadTask owner;
    final String url;

    FetchDrawableTask(DownloadTask owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        final Drawable fetched = owner.view.download();
        synchronized (AsyncImageView.class) {
            owner.view.handler.post(new ApplyDrawableRunnable(this, fetched));
        }
    }
}
