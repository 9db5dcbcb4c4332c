// Stand-in for the outside GIF decoder, which can't be had: it hands the work on to Glide's StandardGifDecoder.
package com.gif.decoder.core;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes the frames of a GIF one after another, starting over after the last.
 */
public class FrameDecoder {
    private final StandardGifDecoder decoder = new StandardGifDecoder(new Buffers());

    /**
     * @return 0 when the bytes are a GIF that can be played
     */
    public int read(byte[] data) {
        return decoder.read(data);
    }

    public void advance() {
        decoder.advance();
    }

    public Bitmap getNextFrame() {
        return decoder.getNextFrame();
    }

    /**
     * @return the delay in milliseconds before the frame after the current one
     */
    public int getNextDelay() {
        return decoder.getNextDelay();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * Fresh bitmaps and arrays for each frame; the released ones are left to the garbage collector.
     */
    private static final class Buffers implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
