/*
 * Tells the LargeImageView's listener, if one is set, that loading the image at index failed.
 */
package org.pribenia.android.view;

final class NotifyFailedRunnable implements Runnable {
    final int index;
    final LargeImageView owner;

    NotifyFailedRunnable(LargeImageView owner,int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        if (owner.listener != null)
            owner.listener.onLoadFailed(index);
    }
}
