/*
 * Background loop that gets GIF bytes from the view's cache file, or downloads them while
 * publishing progress and writes them back. It then decodes them with FrameDecoder and posts
 * frames to the UI thread. Playback continues until the view is recycled or gifMovie becomes null.
 * It shares totalBytes, downloadedBytes, imageBytes, gifMovie and loadedBitmap with
 * AsyncImageView.
 */
package org.pribenia.android.view;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.gif.decoder.core.FrameDecoder;

final class GifPlayRunnable implements Runnable {
    final AsyncImageView view;
    final String url;

    GifPlayRunnable(AsyncImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            // Null means no cached copy, so the network path runs.
            byte[] imageBytes = view.readCacheFile();
            if (imageBytes == null) {
                URL imageUrl = new URL(url);
                //与url建立链接
                conn = (HttpURLConnection) imageUrl.openConnection();
                //设置超时
                conn.setConnectTimeout(8000);
                //读取数据,没有Content-Length时为-1
                view.totalBytes = conn.getContentLength();
                InputStream inputStream = conn.getInputStream();
                BufferedInputStream buffer = new BufferedInputStream(inputStream);
                // Data is read in 20 KB chunks.
                byte[] bytes = new byte[20480];
                int len;
                //用于缓存从url读取的数据
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                System.gc();
                // Recycling the view stops the read early; the partial bytes are still handed to
                // the decoder below.
                while ((len = buffer.read(bytes)) != -1 && !view.recycled) {
                    // 将Buffer中的数据写到outputStream对象中
                    outStream.write(bytes, 0, len);
                    // postInvalidate is used because this runs off the UI thread, letting the view
                    // redraw with the new byte count.
                    view.downloadedBytes = outStream.size();
                    view.postInvalidate();
                }
                // 使用ByteArrayOutputStream.toByteArray()生成新的byte[]数组
                imageBytes = outStream.toByteArray();
                inputStream.close();
                conn.disconnect();
                outStream.close();
                // Only written to the cache file when the view was not recycled during the read.
                if (!view.recycled) view.writeCacheFile(imageBytes);
            }

            //对图片进行解码
            view.imageBytes = imageBytes;
            view.gifMovie = new FrameDecoder();
            // Frames are played only when read returns 0.
            if (view.gifMovie.read(imageBytes) == 0) {
                view.gifMovie.advance();
                // The first frame is ready before ResetLoadingRunnable clears the loading status.
                view.loadedBitmap = view.gifMovie.getNextFrame();
                view.post(new ResetLoadingRunnable(this));
                // Ends when the view is recycled or gifMovie becomes null.
                while (!view.recycled && view.gifMovie != null) {
                    view.loadedBitmap = view.gifMovie.getNextFrame();
                    // The runnable reads view.loadedBitmap when it runs, so it may show a later frame.
                    view.post(new SetBitmapRunnable(this));
                    view.gifMovie.advance();
                    // Sleeping each frame's own delay keeps the GIF's timing; an interrupt ends
                    // playback through the catch.
                    Thread.sleep(view.gifMovie.getNextDelay());
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Disconnects again in case an exception skipped the earlier disconnect.
            if (conn != null) conn.disconnect();
        }
    }
}
