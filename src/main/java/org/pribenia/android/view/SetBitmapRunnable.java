package org.pribenia.android.view;

final class SetBitmapRunnable implements Runnable {
    final GifPlayRunnable owner;

    SetBitmapRunnable(GifPlayRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Shows whatever frame is in view.loadedBitmap when this runs.
        owner.view.setImageBitmap(owner.view.loadedBitmap);
    }
}
