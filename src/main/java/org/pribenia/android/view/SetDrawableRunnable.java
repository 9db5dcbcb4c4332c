/*
 * UI step for a disk-cache hit. It clears the loading status, shows the drawable, reports its
 * bitmap size and hides the progress bar. Unlike ApplyDrawableRunnable, it makes no URL check.
 */
package org.pribenia.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

final class SetDrawableRunnable implements Runnable {
    final DownloadTask owner;
    final Drawable drawable;

    SetDrawableRunnable(DownloadTask owner, Drawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        owner.view.status = 0;
        // The progress bar is hidden only inside this guard, so a null drawable leaves it showing.
        if (drawable != null) {
            owner.view.setImageDrawable(drawable);
            if (owner.view.onImageLoaded != null) {
                owner.view.onImageLoaded.onImageLoaded(
                        ((BitmapDrawable) drawable).getBitmap().getWidth(),
                        ((BitmapDrawable) drawable).getBitmap().getHeight());
            }
            if (owner.view.progressBar != null) {
                owner.view.progressBar.setVisibility(View.GONE);
            }
        }

    }
}
