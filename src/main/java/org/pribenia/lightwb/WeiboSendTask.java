/*
 * A BaseWeiboTask that sends requestParams with the stored token on a background thread, picks the
 * API call by actionType, and returns the reply body as a String. The success and failure handlers
 * each show a short toast through showResultToast, and subclasses such as PostSendTask extend
 * onSuccess.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.widget.Toast;

import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;

/**
 * Sends its params: actionType 0 posts a weibo, 1 comments, 2 reposts, 3 replies to a comment.
 * Either way the user is told the result through showResultToast.
 */
public class WeiboSendTask extends BaseWeiboTask<Object, String> {

	SinaWeiboAccessToken token;
	/**
	 * Set by the caller before execute; 0 and any unrecognised value post a new weibo.
	 */
	int actionType = 0;

	public WeiboSendTask(Context context, SinaWeiboAccessToken token) {
		super(context);
		this.token = token;
	}

	@Override
	protected String doInBackground(Object... params) {
		SinaWeiboAPI api = new SinaWeiboAPI(token);
		switch (actionType) {
		case 1:
			return api.createComment(requestParams);
		case 2:
			return api.repost(requestParams);
		case 3:
			return api.replyComment(requestParams);
		default:
			return api.postWeibo(requestParams);
		}
	}

	@Override
	protected void onSuccess(String result) {
		showResultToast("发送成功");
	}

	@Override
	protected void onFailure() {
		showResultToast("发送失败");
	}

	public void showResultToast(String result) {
		// context is inherited from BaseWeiboTask, which receives it through the constructor's
		// super call.
		Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
	}
}
