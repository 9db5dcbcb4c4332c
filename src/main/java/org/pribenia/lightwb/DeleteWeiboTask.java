package org.pribenia.lightwb;

import android.content.Context;

import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;

/**
 * Deletes the weibo in its params; position is its row in the list.
 */
public class DeleteWeiboTask extends BaseWeiboTask<Object, Object> {

	SinaWeiboAccessToken token;
	int position;

	public DeleteWeiboTask(Context context, SinaWeiboAccessToken token) {
		super(context);
		this.token = token;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return new SinaWeiboAPI(token).deleteWeibo(requestParams);
	}
}
