package org.pribenia.android.view;

/**
 * Skipped once the owner is recycled. Otherwise it forwards the scroll and then reports
 * onImageLoaded(0, 0).
 */
final class NotifyScrollRunnable implements Runnable {
    final float posY;
    final float posX;
    final LargeImageView owner;

    NotifyScrollRunnable(LargeImageView owner,
                                   float posX, float posY) {
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void run() {
        if (!owner.recycled) {
            if (owner.listener != null) {
               owner.listener.onImageSizeChanged(posX, posY);
            }
            if(owner.onImageLoaded!=null){
               owner.onImageLoaded.onImageLoaded(0, 0);
            }
        }
    }
}
