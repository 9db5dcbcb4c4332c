/*
 * Shows a swipeable gallery of images whose URLs arrive as an intent extra, and offers actions to
 * load a larger version, save, or share the current page. The imageViews list is indexed by page
 * position and shared by the page callbacks, the menu actions and cleanup. The hasLarge flag
 * records whether a larger image is worth offering for the current page. Page-selection, load and
 * size callbacks update hasLarge and call invalidateOptionsMenu, which then runs
 * onPrepareOptionsMenu to show or hide action_search. A single progress bar is added over the
 * content and handed to each load.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.pribenia.android.DensityUtil;
import org.pribenia.android.view.ImageEventListener;
import org.pribenia.android.view.LargeImageView;
import org.pribenia.android.view.OnImageLoadedListener;
import org.pribenia.android.view.ZoomImageView;

public class ImageBoxActivity extends BaseActivity implements ImageEventListener, OnImageLoadedListener, ViewPager.OnPageChangeListener {
    private static final CharSequence TITLE = "微博图片";
    private ViewPager pager;
    private PagerTitleStrip titleStrip;
    private ProgressBar progressBar;
    private ViewGroup decorView;
    private ShareActionProvider shareProvider;
    int currentIndex;
    String[] images;
    private boolean hasLarge = false;

    /**
     * Overrides the close animation with a scale-out exit for both Home and Back.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_scale_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_box);

        pager = (ViewPager) findViewById(R.id.aib_horizontalScrollView);
        // If the "currentImage" extra is absent, the gallery opens at index 0.
        currentIndex = getIntent().getIntExtra("currentImage", 0);
        images = getIntent().getStringArrayExtra("images");
        titleStrip = (PagerTitleStrip) findViewById(R.id.aib_pager_strip);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        decorView = (ViewGroup) getWindow().getDecorView();

        // If no "images" array is passed, the single "large_image" URL is wrapped in a one-element
        // array so the pager and all index lookups still work.
        if (images == null) {
            String image = getIntent().getStringExtra("large_image");
            images = new String[1];
            images[0] = image;
        }
        setTitle(TITLE);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        ImageBoxPagerAdapter adapter = new ImageBoxPagerAdapter(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        pager.setBackgroundResource(R.color.background_material_dark);
        pager.setPageMargin(10);
        pager.setOnPageChangeListener(this);

        titleStrip.setTextColor(Color.WHITE);
        titleStrip.setNonPrimaryAlpha(0.2f);
        // Fills indices below currentIndex with nulls. For example, with currentIndex 3 the list
        // becomes [null, null, null], so the next element added lands at index 3.
        addPlaceholders(currentIndex);
        // The bar spans the full width and is 3 dp tall, converted to pixels for this screen.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 3.0F));
        addContentView(progressBar, params);
        // The toolbar from the base class gets a clear icon, and pressing it finishes the activity
        // through the android.R.id.home branch.
        toolbar.setNavigationIcon(R.drawable.abc_ic_clear_mtrl_alpha);
    }

    private void addPlaceholders(int i) {
        for (int j = 0; j < i; j++)
            imageViews.add(null);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_box, menu);
        MenuItem item = menu.findItem(R.id.share);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // Reloads the current page without the cache, using the "large" variant of the URL, for
        // example ".../thumbnail/a.jpg" becomes ".../large/a.jpg".
        if (id == R.id.action_search) {
            ZoomImageView zoomImageView = imageViews.get(pager.getCurrentItem());
            zoomImageView.loadUncached(images[pager.getCurrentItem()].replace("thumbnail", "large"), progressBar);
            result = true;
        } else if (id == R.id.action_save) {
            ZoomImageView zoomImageView = imageViews.get(pager.getCurrentItem());
            int type = zoomImageView.getImageType();
            // While the view reports status 1, a toast asks the user to retry later instead of
            // saving.
            if (zoomImageView.getStatus() == 1)
                Toast.makeText(this, "正在下载，请稍后再试", Toast.LENGTH_LONG).show();
            else try {
                // Saves go to a "lightwb" folder under the public Pictures directory. mkdirs
                // returns false when the folder already exists, and that result is ignored.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/lightwb/";
                File file =  new File(path);
                file.mkdirs();
                // Image type 1 is saved with a .gif extension, and every other type as .jpg.
                String ext = type == 1 ? ".gif" : ".jpg";
                // The file is named after the current time in milliseconds, so two saves in the
                // same millisecond would get the same name.
                boolean success = zoomImageView.savePic(new BufferedOutputStream(new FileOutputStream(path  + new Date().getTime() + ext)));
                if (success)
                    Toast.makeText(this, "图片保存成功，路径为 " + path, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();

            } catch (FileNotFoundException e) {
                // If the file can't be opened, the save fails; the item still counts as handled.
                e.printStackTrace();
                Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
            }
            result = true;
        } else if (id == android.R.id.home) {
            finish();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // action_search is shown and usable only while hasLarge is true.
        menu.findItem(R.id.action_search).setEnabled(hasLarge);
        menu.findItem(R.id.action_search).setVisible(hasLarge);
        return true;
    }

    /**
     * The initial capacity of 9 is only a starting size, and the list grows past it. Entries may
     * be null placeholders, which is why cleanup skips nulls.
     */
    ArrayList<LargeImageView> imageViews = new ArrayList<>(9);

    /**
     * Picks one of three loads. A .gif URL with isGif false loads the "large" GIF in the
     * background. isGif true loads a static "bmiddle" image. Anything else loads "bmiddle"
     * uncached with the progress bar. For example, ".../thumbnail/a.gif" with isGif false becomes
     * ".../large/a.gif".
     */
    private void loadImage(ZoomImageView zoomImageView, int position, boolean isGif) {
        if (images[position].matches(".*\\.gif$") && !isGif) {
            zoomImageView.loadInBackground(images[position].replace("thumbnail", "large"));
        } else if (isGif) {
            zoomImageView.loadStaticImage(images[position].replace("thumbnail", "bmiddle"), progressBar);
        } else {
            zoomImageView.loadUncached(images[position].replace("thumbnail", "bmiddle"), progressBar);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A page with no drawable and status 0 starts loading, and the later load callbacks set
        // hasLarge. A page whose earlier load failed offers the large version. Any other page
        // hides it.
        if (imageViews.get(position).getDrawable() == null &&
                imageViews.get(position).getStatus() == 0)
            loadImage(imageViews.get(position), position, false);
        else if (imageViews.get(position).loadFailed) {
            hasLarge = true;
            invalidateOptionsMenu();
        } else {
            hasLarge = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLoadSucceeded(int position) {
        // Results for pages other than the visible one are ignored, so a page loading off-screen
        // cannot change the menu for the page being viewed.
        if (pager.getCurrentItem() == position) {
            hasLarge = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoadFailed(int position) {
        if (pager.getCurrentItem() == position) {
            hasLarge = true;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onImageSizeChanged(float largeSize, float loadedSize) {
        // A large file bigger than the loaded one enables action_search; an equal or smaller one
        // clears it.
        if (largeSize > loadedSize) {
            hasLarge = true;
            invalidateOptionsMenu();
        } else {
            hasLarge = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onImageLoaded(int width, int height) {
        // Shares the current page's file, which need not be the page that has just loaded.
        ZoomImageView zoomImageView = imageViews.get(pager.getCurrentItem());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The share intent points at the local file behind the current view. Until the menu is
        // created, shareProvider is null and no intent is set.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(zoomImageView.getFileName())));
        if(shareProvider != null)
            shareProvider.setShareIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null placeholders are skipped. Setting the list to null afterwards means any later
        // access to imageViews throws.
        for (ZoomImageView image : imageViews)
            if (image != null)
                image.recycle();
        imageViews = null;
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping frees each view's image but keeps the list, so the same views are recycled
        // again if onDestroy follows.
        for (ZoomImageView image : imageViews)
            if (image != null)
                image.recycle();
        System.gc();
    }

}
