/*
 * UI step that shows the view's progress bar and sets it to the percentage of downloadedBytes over
 * totalBytes; it does nothing without a bar.
 */
package org.pribenia.android.view;

import android.view.View;

/**
 * 更新下载进度的任务
 */
final class ProgressUpdateTask implements Runnable {
    final AsyncImageView view;

    ProgressUpdateTask(AsyncImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.progressBar != null) {
            view.progressBar.setVisibility(View.VISIBLE);
            int progress = (int) (view.downloadedBytes / view.totalBytes * 100f);
            view.progressBar.setProgress(progress);
        }
    }
}
