/*
 * Exercises AsyncImageView and ThumbBoxView under Robolectric against WeiboServer. Each test posts
 * generated PNGs through SinaWeiboAPI to get thumbnail URLs, loads them into views, and pumps the
 * main looper with waitFor until the drawables arrive. The first test takes one picture through
 * the network, memory-cache and disk-cache paths in turn, and checks that no file descriptor stays
 * open. The second checks that a grid loads every thumbnail and that a tap starts ImageBoxActivity
 * with the right index and URL. setUp clears the server and the memory cache before each test, so
 * no state carries over.
 */
package org.pribenia.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribenia.lightwb.ImageBoxActivity;
import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import weibostub.WeiboServer;

/** Pictures in list rows, weibo headers and thumbnail grids, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImageLoadingTest {
    /**
     * Static so the static post helper can use it; setUp replaces it before every test.
     */
    static SinaWeiboAPI api;

    @BeforeClass
    public static void startServer() {
        // Started once per class; setUp only resets what it holds.
        WeiboServer.start();
    }

    /** Also used by ImageBoxActivityTest: an empty stand-in, memory cache and a mounted card. */
    @Before
    public void setUp() {
        WeiboServer.reset();
        AsyncImageView.memoryCache.evictAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // signIn returns a token reply for the "pics" user; the no-token API parses it into the
        // token the shared api then posts with.
        api = new SinaWeiboAPI(new SinaWeiboAPI().parseAccessToken(WeiboServer.signIn("pics")));
    }

    /** Posts a weibo with the picture; the picture's thumbnail url. */
    public static String post(byte[] picture) throws Exception {
        RequestParams params = new RequestParams();
        params.put("status", "picture");
        // The posted weibo's JSON carries the thumbnail URL that the views then load.
        return JsonParser.parseString(api.postPicWeibo(params, picture)).getAsJsonObject()
                .get("thumbnail_pic").getAsString();
    }

    /** A PNG of one colour. */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so rgb is a plain 0xRRGGBB colour; the tests tell pictures
        // apart by width, not colour.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Uses a wall-clock deadline because the loads run on other threads, so idling the looper
        // alone does not advance them.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor runs the main-looper tasks due within 20 ms, which delivers results posted
            // back to the UI thread; the sleep gives the loading threads time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    static int width(AsyncImageView view) {
        // Expects the view to end up showing a BitmapDrawable; the width identifies which picture
        // was decoded.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void headerAndRowPicturesComeFromTheServerThenMemoryThenDisk() throws Exception {
        byte[] picture = png(30, 20, 0xFF0000);
        String url = post(picture);
        Activity activity = Robolectric.setupActivity(Activity.class);
        AsyncImageView header = new AsyncImageView(activity);
        header.load(url);
        waitFor(() -> header.getDrawable() != null);
        assertEquals(30, width(header));
        // The disk cache file is exactly as long as the served PNG, so the bytes were stored as
        // received.
        assertEquals(picture.length, new File(header.getFileName()).length());

        // a row showing the same picture gets it from memory at once
        AsyncImageView row = new AsyncImageView(activity);
        // No waitFor here: with the picture already in memoryCache, loadNetwork must set it before
        // returning.
        row.loadNetwork(url);
        assertEquals(30, width(row));

        // out of memory and off the server, it still comes from the disk cache
        AsyncImageView.memoryCache.evictAll();
        // With the memory cache empty and the server reset, the disk cache file is the only
        // remaining source of the picture.
        WeiboServer.reset();
        AsyncImageView again = new AsyncImageView(activity);
        again.load(url);
        waitFor(() -> again.getDrawable() != null);
        assertEquals(30, width(again));

        // a row reads it from the disk cache too, and leaves the file closed
        AsyncImageView.memoryCache.evictAll();
        AsyncImageView rowAgain = new AsyncImageView(activity);
        rowAgain.loadNetwork(url);
        waitFor(() -> rowAgain.getDrawable() != null);
        String file = new File(rowAgain.getFileName()).getCanonicalPath();
        // On Linux, each entry in /proc/self/fd is a symbolic link to what that descriptor has
        // open; none may resolve to the cache file once the load is done.
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(open.anyMatch(fd -> file.equals(link(fd))));
        }
    }

    static String link(Path fd) {
        try {
            // A null result never equals the cache path, so an entry that vanished counts as not
            // holding the file.
            return Files.readSymbolicLink(fd).toString();
        } catch (IOException e) {
            return null; // closed meanwhile
        }
    }

    @Test
    public void gridLoadsEachThumbnailAndOpensTheTappedOne() throws Exception {
        String first = post(png(30, 30, 0x00FF00));
        String second = post(png(40, 40, 0x0000FF));
        Activity activity = Robolectric.setupActivity(Activity.class);
        ThumbBoxView grid = new ThumbBoxView(activity);
        grid.setImageUrls(new String[] { first, second });
        grid.loadImages();
        // One child per URL, created synchronously by loadImages.
        assertEquals(2, grid.getChildCount());
        AsyncImageView tapped = (AsyncImageView) grid.getChildAt(1);
        // Waits for both cells, so the tap below happens with the whole grid loaded.
        waitFor(() -> tapped.getDrawable() != null && grid.getChildAt(0) instanceof AsyncImageView
                && ((AsyncImageView) grid.getChildAt(0)).getDrawable() != null);
        // Child 1 shows the 40 px picture, so the grid keeps the order of the URL array.
        assertEquals(40, width(tapped));

        tapped.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBoxActivity.class.getName(), intent.getComponent().getClassName());
        // The index of the tapped cell: 1, for the second URL.
        assertEquals(1, intent.getIntExtra("currentImage", -1));
        // Built from the tapped cell's own thumbnail URL, not the first one's, by swapping its
        // size segment.
        assertEquals(second.replace("thumbnail", "bmiddle"), intent.getStringExtra("large_image"));
        assertNotNull(intent.getStringArrayExtra("images"));
    }
}
