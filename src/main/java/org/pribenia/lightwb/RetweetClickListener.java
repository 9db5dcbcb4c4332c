/*
 * Reads the retweeted status of the weibo that the given WeiboActivity holds at click time. It
 * then starts another WeiboActivity with that status as the "weibo" extra.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.view.View;

/**
 * Opens the retweeted weibo in its own WeiboActivity.
 */
final class RetweetClickListener implements View.OnClickListener {

	final WeiboActivity activity;

	RetweetClickListener(WeiboActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		final Intent intent = new Intent(activity, WeiboActivity.class);
		intent.putExtra("weibo", activity.weibo.getRetweeted_status());
		activity.startActivity(intent);
	}
}
