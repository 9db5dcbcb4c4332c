/*
 * A send task that clears the activity's comment box once the inherited result toast has been
 * shown.
 */
package org.pribenia.lightwb;

import android.content.Context;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

final class TextPostTask extends WeiboSendTask {
	
	final WeiboActivity activity;

	public TextPostTask(WeiboActivity activity, Context context,
			SinaWeiboAccessToken token) {
		super(context, token);
		this.activity = activity;
	}

	@Override
	public final void showResultToast(String result) {
		super.showResultToast(result);
		// Runs after the super call, so the toast comes first and the box is cleared afterwards.
		activity.commentEdit.setText("");
	}

}
