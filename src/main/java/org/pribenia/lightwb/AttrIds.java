package org.pribenia.lightwb;

/**
 * Styleables of the custom views, as made from res/values/attrs.xml.
 */
public final class AttrIds {
    /**
     * AsyncImageView's one attribute, diskDir (index 0): the disk-cache folder's name.
     */
    public static final int[] AsyncImageView = R.styleable.AsyncImageView;
}
