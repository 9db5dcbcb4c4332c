/*
 * Exercises the picture box and the single-picture screen with native graphics, so pictures are
 * really decoded. The pictures are posted to WeiboServer through ImageLoadingTest's helpers. A
 * test opens the box with an intent holding either an "images" array plus a "currentImage" index,
 * or a single "large_image". It then waits until the page's LargeImageView holds a drawable loaded
 * from a file whose name contains "large", and the decoded bitmap's width shows which picture or
 * size was fetched. The later tests cover the menu's larger-picture, save and share items, GIF
 * playback from a sized and an unsized response, and the single-picture screen's drag, pinch zoom
 * and save.
 */
package org.pribenia.lightwb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pribenia.android.view.ImageLoadingTest.png;
import static org.pribenia.android.view.ImageLoadingTest.post;
import static org.pribenia.android.view.ImageLoadingTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribenia.android.view.AsyncImageView;
import org.pribenia.android.view.ImageLoadingTest;
import org.pribenia.android.view.LargeImageView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import weibostub.WeiboServer;

/** The picture box (ImageBoxActivity) and the single-picture screen (ImageViewActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImageBoxActivityTest {
    @BeforeClass
    public static void startServer() {
        WeiboServer.start();
    }

    @Before
    public void setUp() {
        // The instance is thrown away at once, so any lasting effect of ImageLoadingTest's setup
        // must be static or held on the server.
        new ImageLoadingTest().setUp();
    }

    static ImageBoxActivity open(Intent intent) {
        // The component is set explicitly because the tests' intents carry only extras.
        // setClassName changes the intent it is called on and returns it.
        return Robolectric.buildActivity(ImageBoxActivity.class,
                intent.setClassName("org.pribenia.lightwb", ImageBoxActivity.class.getName())).setup().get();
    }

    /** The page's view once its picture shows and its size has been checked against the large one. */
    static LargeImageView loaded(ImageBoxActivity box, int page) throws Exception {
        // The checks are ordered so nothing is read before it exists: the list is long enough,
        // then the entry is non-null, then its drawable is set. The file-name test keeps the wait
        // going until the large picture has replaced whatever showed first.
        waitFor(() -> box.imageViews.size() > page && box.imageViews.get(page) != null
                && box.imageViews.get(page).getDrawable() != null
                && box.imageViews.get(page).getFileName().contains("large"));
        return box.imageViews.get(page);
    }

    static int width(LargeImageView view) {
        // Throws ClassCastException if the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void opensAtTheTappedPictureAndPages() throws Exception {
        // Widths of 30, 40 and 50 make each page's width identify its picture; currentImage 1
        // opens on the 40-pixel one.
        String[] images = { post(png(30, 30, 0xFF0000)), post(png(40, 40, 0x00FF00)), post(png(50, 50, 0x0000FF)) };
        ImageBoxActivity box = open(new Intent().putExtra("images", images).putExtra("currentImage", 1));
        assertEquals(40, width(loaded(box, 1)));

        ((ViewPager) box.findViewById(R.id.aib_horizontalScrollView)).setCurrentItem(2);
        // Moving the ViewPager to page 2 loads that page, which decodes to width 50.
        assertEquals(50, width(loaded(box, 2)));
    }

    @Test
    public void theLargerPictureIsOfferedOnlyWhereThereIsOne() throws Exception {
        // A 60 by 40 picture.
        ImageBoxActivity box = open(new Intent().putExtra("large_image", post(png(60, 40, 0x808080))));
        loaded(box, 0);
        // the stand-in's large picture is the one shown, so none larger is offered
        assertFalse(box.toolbar.getMenu().findItem(R.id.action_search).isVisible());

        // a wide one is shown at the stand-in's bmiddle width, and the large one is offered
        byte[] picture = png(600, 40, 0x808080);
        ImageBoxActivity wide = open(new Intent().putExtra("large_image", post(picture)));
        // Both conditions are awaited, because the menu item may become visible before or after
        // the first drawable is set.
        waitFor(() -> wide.toolbar.getMenu().findItem(R.id.action_search).isVisible()
                && wide.imageViews.get(0).getDrawable() != null);
        LargeImageView view = wide.imageViews.get(0);
        // The posted picture is 600 pixels wide, but the first one shown is 440.
        assertEquals(440, width(view));
        shadowOf(wide).clickMenuItem(R.id.action_search);
        // After the larger picture is chosen, the view's file reaches the posted byte count and
        // getStatus returns 0, so the whole file has arrived and the load has ended.
        waitFor(() -> new File(view.getFileName()).length() == picture.length && view.getStatus() == 0);
    }

    @Test
    public void savesThePictureToPicturesLightwbOnce() throws Exception {
        byte[] picture = png(30, 30, 0x123456);
        ImageBoxActivity box = open(new Intent().putExtra("large_image", post(picture)));
        loaded(box, 0);
        shadowOf(box).clickMenuItem(R.id.action_save);
        // listFiles gives no order, so comparing the first file relies on the directory holding
        // only this one.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lightwb");
        assertArrayEquals(picture, Files.readAllBytes(dir.listFiles()[0].toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存成功"));

        // Saving the same picture a second time shows a different toast and writes no second copy.
        shadowOf(box).clickMenuItem(R.id.action_save);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheShownPicture() throws Exception {
        ImageBoxActivity box = open(new Intent().putExtra("large_image", post(png(30, 30, 0xABCDEF))));
        LargeImageView view = loaded(box, 0);
        // ShareActionProvider keeps its share intent in the support library's
        // ActivityChooserModel, which is not public. Its static get is therefore called by
        // reflection, with the provider's default history file name, to reach that model.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, box, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        // The share intent is set only after the picture loads, so the test waits until the model
        // holds one.
        waitFor(() -> invoke(getIntent, model) != null);
        Intent share = (Intent) invoke(getIntent, model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream shared is the file URI of the file the view loaded.
        assertEquals(Uri.fromFile(new File(view.getFileName())), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Wraps reflection failures in an AssertionError so the call can be used inside a lambda,
     * which cannot throw checked exceptions.
     */
    static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gifsPlay() throws Exception {
        // Builds a two-frame 8 by 8 GIF in memory, red then blue, with the JDK's ImageIO GIF
        // writer.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        writer.setOutput(ImageIO.createImageOutputStream(gif));
        writer.prepareWriteSequence(null);
        for (int rgb : new int[] { 0xFF0000, 0x0000FF }) {
            BufferedImage frame = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = frame.getGraphics();
            graphics.setColor(new java.awt.Color(rgb));
            graphics.fillRect(0, 0, 8, 8);
            // each frame shows for 100 ms
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
            IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");
            ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "10");
            metadata.setFromTree("javax_imageio_gif_image_1.0", tree);
            writer.writeToSequence(new IIOImage(frame, null, metadata), null);
        }
        writer.endWriteSequence();
        ((javax.imageio.stream.ImageOutputStream) writer.getOutput()).close();
        String url = post(gif.toByteArray());
        // The posted URL keeps the .gif ending.
        assertTrue(url.endsWith(".gif"));
        // the same picture from a server that sends it with no length
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", ex -> {
            // A length of 0 tells the JDK server to send the body chunked, so no Content-Length
            // header is sent.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(gif.toByteArray());
            ex.close();
        });
        chunked.start();
        // Port 0 let the system choose a port, so the real address is read back to build the URL.
        InetSocketAddress address = chunked.getAddress();

        for (String image : new String[] { url,
                "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/a.gif" }) {
            ImageBoxActivity box = open(new Intent().putExtra("large_image", image));
            Set<Integer> shown = new HashSet<>();
            // On every poll the centre pixel is sampled, with alpha masked off by 0xFFFFFF, and
            // each colour seen is recorded. The wait ends only once both red and blue have
            // appeared, which requires the frames to advance.
            waitFor(() -> {
                LargeImageView view = box.imageViews.get(0);
                if (view.getDrawable() != null)
                    shown.add(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4) & 0xFFFFFF);
                return shown.contains(0xFF0000) && shown.contains(0x0000FF);
            });
            assertEquals(2, box.imageViews.get(0).getGifMovie().getFrameCount());
            box.imageViews.get(0).recycle(); // ends the playing thread
        }
        // A delay of 0 stops the server without waiting for open exchanges.
        chunked.stop(0);
    }

    @Test
    public void singlePictureScreenZoomsDragsAndSaves() throws Exception {
        // A 40 by 200 picture, five times as tall as it is wide.
        byte[] picture = png(40, 200, 0x654321);
        // If the posted URL contains "thumbnail", that part is replaced with "bmiddle"; otherwise
        // the URL is unchanged.
        String url = post(picture).replace("thumbnail", "bmiddle");
        Intent intent = new Intent().setClassName("org.pribenia.lightwb", ImageViewActivity.class.getName())
                .putExtra("large_image", url);
        ImageViewActivity screen = Robolectric.buildActivity(ImageViewActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        AsyncImageView image = screen.imageView;
        int screenWidth = screen.getResources().getDisplayMetrics().widthPixels;
        waitFor(() -> image.getDrawable() != null && image.getWidth() == screenWidth);
        // Fitted to the screen width, the height follows the picture's 1:5 ratio: a screen width w
        // gives a height of 5w.
        assertEquals(screenWidth * 5, image.getHeight());

        View frame = ImageViewActivity.frame;
        long t = SystemClock.uptimeMillis();
        // A one-finger drag from y = 300 up to y = 100 scrolls the frame down by 200.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, t, t, 100, 300));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, t, t + 10, 100, 200));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, t, t + 20, 100, 100));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, t, t + 30, 100, 100));
        assertEquals(200, frame.getScrollY());

        t += 1000;
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, t, t, 60, 200));
        // 1 << 8 places pointer index 1 in the action's pointer-index bits, so this adds the
        // second finger. The fingers start 200 apart, at x = 60 and x = 260. Each move spreads
        // them 20 further, until they are 300 apart at x = 10 and x = 310, which zooms the picture
        // wider than the screen.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, t, t + 10, 60, 200, 260, 200));
        for (int i = 1; i <= 5; i++)
            frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, t, t + 10 + 10 * i, 60 - 10 * i, 200, 260 + 10 * i, 200));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, t, t + 80, 10, 200, 310, 200));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, t, t + 90, 10, 200));
        waitFor(() -> image.getWidth() > screenWidth);

        // savePic takes a View; null is passed here.
        screen.savePic(null);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lightwb");
        assertArrayEquals(picture, Files.readAllBytes(dir.listFiles()[0].toPath()));
        // its bytes are written once only
        screen.savePic(null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

        // closed before its window gets focus
        Robolectric.buildActivity(ImageViewActivity.class, intent).setup().destroy();
    }

    /** A touch event with one or two fingers at the given x, y pairs. */
    static MotionEvent touch(int action, long down, long time, float... xy) {
        // xy holds x, y pairs, and n is the pointer count; an odd trailing value is ignored. Each
        // pointer's id equals its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, a touchscreen source and flags 0.
        return MotionEvent.obtain(down, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
