/*
 * Switches the view to a software layer; posting it makes the change run on the UI thread.
 */
package org.pribenia.android.view;

import android.view.View;

/**
 * 将视图切换为软件绘制图层
 */
final class SoftwareLayerRunnable implements Runnable {
    final AsyncImageView view;

    SoftwareLayerRunnable(AsyncImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
