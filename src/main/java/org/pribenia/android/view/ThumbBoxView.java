/*
 * Grid of up to nine square thumbnails in three columns. setImageUrls stores the URL array, then
 * loadImages binds each URL in order to a pre-built AsyncImageView and attaches it if needed. It
 * also gives each view a listener that opens the image box at that index, and removes any children
 * past the last URL. The nine views are built once and reused across calls, so their order in the
 * grid matches their array position.
 */
package org.pribenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;

/**
 * 图片预览视图
 */
public class ThumbBoxView extends GridLayout {
    /**
     * 缩略图尺寸
     */
    private int thumbSize = computeThumbSize();
    /**
     * 显示缩略图的视图数组
     */
    private AsyncImageView[] thumbViews = new AsyncImageView[9];
    /**
     * Passed unchanged to each ImageClickListener as the image box's full list.
     */
    String[] imageUrls;

    public ThumbBoxView(Context context) {
        super(context);
        initViews();
    }

    public ThumbBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ThumbBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化图片预览视图
     */
    private void initViews() {
        //设置GridLayout的列数
        setColumnCount(3);
        //初始化9个子视图, 根据图片数量显示子视图
        for (int i = 0; i < 9; i++) {
            AsyncImageView thumbView = new AsyncImageView(getContext());
            // All thumbnails share the "piccache" disk directory.
            thumbView.setDiskDir("piccache");
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Square cells sized by computeThumbSize, in pixels.
            params.width = thumbSize;
            params.height = thumbSize;
            thumbView.setLayoutParams(params);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //将子视图编入数组,便于管理
            thumbViews[i] = thumbView;
        }
    }

    /**
     * 根据屏幕分辨率动态地计算出缩略图尺寸
     *
     * @return 缩略图px尺寸
     */
    private int computeThumbSize() {
        float density = getResources().getDisplayMetrics().density;
        // 80dp converted to px with rounding; density 1.5 gives 120 and density 2 gives 160.
        return (int) (80 * density + 0.5f);
    }

    /**
     * 调用此函数将图片束与GridLayout绑定
     */
    public final void loadImages() {
        // A null array leaves the current children untouched.
        if (imageUrls != null) {
            //为图片预览视图绑定图片
            int index = 0;
            for (String imageUrl : imageUrls) {
                AsyncImageView thumbView = null;
                //获取预定义的子视图
                if (thumbViews != null) thumbView = thumbViews[index];
                thumbView.loadNetwork(imageUrl);
                //如果此子视图没有显示在GridLayout中,就加入进去
                if (thumbView.getParent() == null) {
                    addView(thumbView);
                }
                // The click opens the "bmiddle" form of the thumbnail URL.
                String url = imageUrl.replace("thumbnail", "bmiddle");
                thumbView.setOnClickListener(new ImageClickListener(this, url, index));
                index++;
            }
            // Drops the extra children; for example, 4 URLs with 9 children removes 5, starting
            // from position 4.
            removeViews(index, getChildCount() - index);
        }
    }

    /**
     * @return the imageUrls
     */
    public String[] getImageUrls() {
        return imageUrls;
    }

    /**
     * 设置缩略图的url数组
     *
     * @param imageUrls the imageUrls to set
     */
    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }
}
