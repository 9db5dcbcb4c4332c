/*
 * Specialises WeiboSendTask for PostActivity: the inherited success toast is shown first, then the
 * activity is finished. On failure only the base class's toast runs, and the screen stays open
 * with the text still in it.
 */
package org.pribenia.lightwb;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

/**
 * PostActivity's send: the result toast, then the screen closes once the text is sent.
 */
final class PostSendTask extends WeiboSendTask {

	final PostActivity activity;

	PostSendTask(PostActivity activity, SinaWeiboAccessToken token) {
		super(activity, token);
		this.activity = activity;
	}

	@Override
	protected final void onSuccess(String result) {
		super.onSuccess(result);
		activity.finish();
	}
}
