/*
 * Caches one row's child views and animations so that getView looks them up only once per inflated
 * view; fields the row's layout lacks stay null. The adapter reference lets the click listeners
 * reach posts and the menu callback.
 */
package org.pribenia.lightwb;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import org.pribenia.android.view.AsyncImageView;
import org.pribenia.android.view.ThumbBoxView;

final class WeiboViewHolder {
	
	final WeiboListAdapter adapter;
    View rootLayout, repostLayout;
	
	WeiboViewHolder(WeiboListAdapter adapter) {
		this.adapter = adapter;
	}
	
	AsyncImageView avatar, weiboImage, repostImage;
    TextView userName, contentText, commentCountText, createTimeText, repostCountText,
    repostText;
    ThumbBoxView thumbBox, repostThumbBox;
    Button moreButton;
    Animation enterAnimation;
    ObjectAnimator flipAnimator;
    
}
