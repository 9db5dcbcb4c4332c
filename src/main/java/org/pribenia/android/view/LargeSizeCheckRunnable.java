/*
 * Reads the Content-Length of the URL with "bmiddle" replaced by "large" and compares it with the
 * bytes already loaded. When they match, it renames the cache file to the "large" name and clears
 * loadFailed; otherwise it sets loadFailed. In both cases it posts both sizes.
 */
package org.pribenia.android.view;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查服务端大图与已下载图片的大小是否一致
 */
final class LargeSizeCheckRunnable implements Runnable {
    final LargeImageView view;

    LargeSizeCheckRunnable(LargeImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(view.url.replace("bmiddle", "large"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(15000);
            // Reading a header makes the request and takes only the response headers; the body is
            // never read.
            String length = conn.getHeaderField("Content-Length");
            conn.disconnect();
            // A missing header throws, and the catch below means postSizeNotification is never called.
            float contentLength = Integer.parseInt(length);
            // Example: a header of 204800 with totalBytes 204800 takes the rename branch.
            if (contentLength == view.totalBytes) {
                File file = new File(view.cachePath);
                // The file is renamed with the same replacement that cachePath gets next, so both
                // name the same file.
                file.renameTo(new File(view.cachePath.replace("bmiddle", "large")));
                view.loadFailed = false;
                view.cachePath = view.cachePath.replace("bmiddle", "large");
            } else {
                view.loadFailed = true;
            }
            LargeImageView.postSizeNotification(view, contentLength, view.totalBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
