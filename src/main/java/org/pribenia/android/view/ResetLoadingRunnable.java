/*
 * Posted by GifPlayRunnable after the first frame decodes, clearing the view's status on the UI
 * thread.
 */
package org.pribenia.android.view;

final class ResetLoadingRunnable implements Runnable {
    final GifPlayRunnable owner;

    ResetLoadingRunnable(GifPlayRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.view.status = 0;
    }
}
