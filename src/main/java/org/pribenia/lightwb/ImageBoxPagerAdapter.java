package org.pribenia.lightwb;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.pribenia.android.view.LargeImageView;

/**
 * The pages of ImageBoxActivity: one LargeImageView for each url in images, kept in imageViews at
 * its position. Only the start page loads here; the others load when they are selected.
 */
final class ImageBoxPagerAdapter extends PagerAdapter {
    final ImageBoxActivity activity;

    ImageBoxPagerAdapter(ImageBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.images.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (position + 1) + "/" + activity.images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LargeImageView view = new LargeImageView(activity, position);
        view.setOnCheckedListener(activity);
        view.setOnImageLoaded(activity);
        container.addView(view);
        while (activity.imageViews.size() <= position)
            activity.imageViews.add(null);
        activity.imageViews.set(position, view);
        if (position == activity.currentIndex)
            activity.onPageSelected(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
