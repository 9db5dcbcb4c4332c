/*
 * Applies the result of a favorite request to WeiboActivity, changing the toast, the menu icon and
 * the post's favorited flag together.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.widget.Toast;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

final class FavoriteToggleTask extends FavoriteTask {
	
	final WeiboActivity activity;

	public FavoriteToggleTask(WeiboActivity activity, Context context,
			SinaWeiboAccessToken token) {
		super(context, token);
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object result) {
        // The inherited favorited flag is read as the state before the request, so false leads to
        // the added message, the filled icon and a flag of true.
        if (!favorited) {
            Toast.makeText(context, "已收藏", Toast.LENGTH_LONG).show();
            activity.favMenuItem.setIcon(R.drawable.action_fav);
            activity.weibo.setFavorited(true);
        } else {
            Toast.makeText(context, "已取消收藏", Toast.LENGTH_LONG).show();
            activity.favMenuItem.setIcon(R.drawable.action_not_fav);
            activity.weibo.setFavorited(false);
        }
    }
}
