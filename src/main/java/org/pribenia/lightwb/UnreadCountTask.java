package org.pribenia.lightwb;

import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.UnreadCount;

/**
 * Fetches the unread counts for the drawer's badges. Given a count type (e.g. "cmt"), it first
 * clears that count on the server.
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
		if (types.length > 0) {
			RequestParams rp = new RequestParams();
			rp.put("type", types[0]);
			api.clearUnreadCount(rp);
		}
		RequestParams rp = new RequestParams();
		rp.put("uid", activity.accessToken.getUid());
		return api.getUnreadCount(rp);
	}

	@Override
	protected final void onSuccess(UnreadCount unreadCount) {
		activity.leftMenuAdapter.unreadCount = unreadCount;
		activity.leftMenuAdapter.notifyDataSetChanged();
	}
}
