/*
 * Runs on the handler's thread after a network fetch. It applies the drawable only if the view
 * still wants the URL the fetch began with. When it does, it restarts the fade and reports the
 * bitmap size to the load listener.
 */
package org.pribenia.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

final class ApplyDrawableRunnable implements Runnable {
    final FetchDrawableTask task;
    final Drawable drawable;

    ApplyDrawableRunnable(FetchDrawableTask task, Drawable drawable) {
        this.task = task;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // Status is cleared before the URL check, so even a stale result ends the loading state.
        task.owner.view.status = 0;
        // A mismatch means the view was bound to another URL meanwhile, so the drawable is dropped
        // but the progress bar is still hidden below.
        if (task.url.equals(task.owner.view.url)) {
            task.owner.view.fadeAnimator.cancel();
            task.owner.view.fadeAnimator.start();
            task.owner.view.setImageDrawable(drawable);
            if (task.owner.view.onImageLoaded != null && !task.owner.view.recycled) {
                if (drawable != null) {
                    task.owner.view.onImageLoaded.onImageLoaded(
                            ((BitmapDrawable) drawable).getBitmap().getWidth(),
                            ((BitmapDrawable) drawable).getBitmap().getHeight());
                }
            }
        }
        if (task.owner.view.progressBar != null) {
            task.owner.view.progressBar.setVisibility(View.GONE);
        }
    }
}
