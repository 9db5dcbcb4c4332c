/*
 * Shows one image full screen and lets the user pan and zoom it. Touch events on the frame go to
 * ImageViewTouchListener, and pinch and fling gestures go to ImageScaleListener and
 * ImageGestureListener; all three receive this activity. A fling moves the static scroller, and
 * MyFrame.computeScroll copies the scroller's position onto the frame on every draw. The progress
 * bar sits in its own overlay window, added the first time focus changes and removed in onDestroy.
 * savePic writes the loaded image to the public Pictures folder as a JPEG.
 */
package org.pribenia.lightwb;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

import org.pribenia.android.view.AsyncImageView;

public class ImageViewActivity extends Activity {
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    /**
     * These are static so the static nested MyFrame can reach them without an outer instance. Each
     * onCreate overwrites them with the newest activity's objects.
     */
    static OverScroller scroller;
    static MyFrame frame;
    private ProgressBar progressBar;
    private WindowManager windowManager;
    AsyncImageView imageView;
    float centerX;
    float centerY;

    // Stores the midpoint between the two given points.
    void updateCenter(float x1, float y1, float x2, float y2) {
        // Either branch gives (x1 + x2) / 2. For example, x1 = 300 and x2 = 100 gives (300 - 100)
        // / 2 + 100 = 200.
        if (x1 > x2) {
            centerX = (x1 - x2) / 2.0F + x2;
        } else {
            centerX = (x2 - x1) / 2.0F + x1;
        }
        if (y1 > y2) {
            centerY = (y1 - y2) / 2.0F + y2;
        } else {
            centerY = (y2 - y1) / 2.0F + y1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        String imageUrl = getIntent().getStringExtra("large_image");
        imageView = (AsyncImageView) findViewById(R.id.weiboImage);
        progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
        frame = (MyFrame) findViewById(R.id.frameLayout);
        scroller = new OverScroller(frame.getContext());
        // A friction lower than the default lets flings keep moving for longer before they stop.
        scroller.setFriction(0.005f);
        imageView.setOnImageLoaded(new ImageSizeChangeListener(this));
        // For a URL ending in ".gif", the "thumbnail" variant is shown first with progress while
        // the full GIF loads in the background. Any other URL is loaded uncached with progress.
        if (!imageUrl.matches(".*\\.gif$"))
            imageView.loadUncached(imageUrl, progressBar);
        else {
            imageView.loadWithProgress(imageUrl.replace("bmiddle", "thumbnail"), progressBar);
            imageView.loadInBackground(imageUrl);
        }
        frame.setOnTouchListener(new ImageViewTouchListener(this));
        scaleDetector = new ScaleGestureDetector(frame.getContext(), new ImageScaleListener(this));
        gestureDetector = new GestureDetector(frame.getContext(),new ImageGestureListener(this));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageView.recycle();
        // windowManager is assigned only in onWindowFocusChanged, when the bar is added
        if (windowManager != null)
            windowManager.removeView(progressBar);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The parent check adds the bar only once, even though focus can change many times.
        if(progressBar.getParent() == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.x = 0;
            // y is the action bar height minus half the bar's height, which centres the bar on the
            // action bar's bottom edge. For example, a 112 px action bar and an 8 px bar give a
            // span from 108 to 116.
            params.y = (getActionBar().getHeight()-(progressBar.getMinimumWidth()/2));
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // The overlay window does not take key focus, so input stays with the activity.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.LEFT| Gravity.TOP;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = progressBar.getMinimumWidth();
            windowManager.addView(progressBar,params);
        }
    }




    /**
     * The unused View parameter gives this method the shape of a click handler. Only .jpg is used
     * here, whatever the image type.
     */
    public void savePic(View view) {
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/lightwb/";
            File file =  new File(path);
            file.mkdirs();
            if (imageView.savePic(new BufferedOutputStream(new FileOutputStream(path  + new Date().getTime() + ".jpg"))))
                Toast.makeText(this, "图片保存成功，路径为 " + path, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
        }
    }

    public static class MyFrame extends FrameLayout{

        public MyFrame(Context context) {
            super(context);
        }

        public MyFrame(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyFrame(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void computeScroll() {
            // Skipped in the layout editor, where onCreate never runs and the static scroller is
            // unset.
            if (!isInEditMode()) {
                // computeScrollOffset returns true while a fling or scroll is still running, and
                // computeScroll is called again on each redraw, so the frame follows the scroller
                // until it stops.
                if (scroller.computeScrollOffset()) {
                    frame.scrollTo(scroller.getCurrX(),scroller.getCurrY());
                }
            }
        }
    }

}
