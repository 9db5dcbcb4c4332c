/*
 * Runs with MainActivity's token on a background thread. One call clears a count type, a second
 * fetches the unread counts for the signed-in uid, and the result is handed to the left menu
 * adapter, which then redraws.
 */
package org.pribenia.lightwb;

import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.UnreadCount;

/**
 * Clears the given count type (e.g. "cmt") on the server, then fetches the unread counts for the
 * drawer's badges.
 */
final class UnreadCountTask extends BaseWeiboTask<String, UnreadCount> {

	final MainActivity activity;

	UnreadCountTask(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected final UnreadCount doInBackground(String... types) {
		SinaWeiboAPI api = new SinaWeiboAPI(activity.accessToken);
		RequestParams clear = new RequestParams();
		// types must hold at least one element; only the first is used.
		clear.put("type", types[0]);
		// The clear comes before the fetch, so the counts read back are taken after the clear.
		api.clearUnreadCount(clear);
		RequestParams rp = new RequestParams();
		rp.put("uid", activity.accessToken.getUid());
		return api.getUnreadCount(rp);
	}

	@Override
	protected final void onSuccess(UnreadCount unreadCount) {
		activity.leftMenuAdapter.unreadCount = unreadCount;
		// The field is set first, so the redraw that notifyDataSetChanged triggers sees the new
		// counts.
		activity.leftMenuAdapter.notifyDataSetChanged();
	}
}
