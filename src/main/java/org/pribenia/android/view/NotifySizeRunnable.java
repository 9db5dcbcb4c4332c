package org.pribenia.android.view;

/**
 * Skipped once the owner is recycled. Otherwise it forwards the two sizes and then reports
 * onImageLoaded(0, 0).
 */
final class NotifySizeRunnable implements Runnable {
    final float loadedSize;
    final float largeSize;
    final LargeImageView owner;

    NotifySizeRunnable(LargeImageView owner,
                                   float largeSize, float loadedSize) {
        this.owner = owner;
        this.largeSize = largeSize;
        this.loadedSize = loadedSize;
    }

    @Override
    public final void run() {
        if (!owner.recycled) {
            if (owner.listener != null) {
               owner.listener.onImageSizeChanged(largeSize, loadedSize);
            }
            if(owner.onImageLoaded!=null){
               owner.onImageLoaded.onImageLoaded(0, 0);
            }
        }
    }
}
