/*
 * Runs on the UI thread, posted by loadFromDisk, to tell the LargeImageView's listener, if one is
 * set, that the image at index loaded.
 */
package org.pribenia.android.view;

final class NotifyCheckedRunnable implements Runnable {
    final int index;
    final LargeImageView owner;

    NotifyCheckedRunnable(LargeImageView owner,int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        if(owner.listener!=null){
           owner.listener.onLoadSucceeded(index);
        }
}
}
