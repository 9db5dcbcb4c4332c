/*
 * Reads the author of the weibo that the given WeiboActivity holds at click time. It then starts
 * UserActivity with that author's screen name as the "user" extra.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.view.View;

/**
 * Opens UserActivity for the author of the weibo that WeiboActivity shows.
 */
final class UserClickListener implements View.OnClickListener {

	final WeiboActivity activity;

	UserClickListener(WeiboActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		final Intent intent = new Intent(activity, UserActivity.class);
		intent.putExtra("user", activity.weibo.getUser().getScreen_name());
		activity.startActivity(intent);
	}
}
