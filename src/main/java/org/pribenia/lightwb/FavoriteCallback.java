/*
 * Reports the outcome of a favorite request on the main screen with a long toast.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.widget.Toast;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

final class FavoriteCallback extends FavoriteTask {

	MainActivity activity;

	public FavoriteCallback(MainActivity activity, Context context, SinaWeiboAccessToken sinaWeiboAccessToken) {
		super(context, sinaWeiboAccessToken);
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object obj) {
		// When favorited is false, the toast says the post was favorited; otherwise it says the
		// favorite was removed.
		if (!favorited)
			Toast.makeText(context, "已收藏", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, "已取消收藏", Toast.LENGTH_LONG).show();
	}
}
