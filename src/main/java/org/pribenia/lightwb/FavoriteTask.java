package org.pribenia.lightwb;

import android.content.Context;

import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;

/**
 * Toggles the favourite of the weibo in its params: favorited is the state before the toggle.
 */
public class FavoriteTask extends BaseWeiboTask<Object, Object> {

	SinaWeiboAccessToken token;
	boolean favorited;

	public FavoriteTask(Context context, SinaWeiboAccessToken token) {
		super(context);
		this.token = token;
	}

	@Override
	protected Object doInBackground(Object... params) {
		SinaWeiboAPI api = new SinaWeiboAPI(token);
		return favorited ? api.removeFav(requestParams) : api.createFav(requestParams);
	}
}
