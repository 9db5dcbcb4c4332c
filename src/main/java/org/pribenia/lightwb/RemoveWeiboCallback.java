/*
 * After a successful delete, removes the post at the task's position from the main list's adapter
 * and redraws the list.
 */
package org.pribenia.lightwb;

import android.content.Context;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

final class RemoveWeiboCallback extends DeleteWeiboTask {

	MainActivity activity;

	public RemoveWeiboCallback(MainActivity activity, Context context, SinaWeiboAccessToken sinaWeiboAccessToken) {
		super(context, sinaWeiboAccessToken);
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object obj) {
		WeiboListAdapter weiboAdapter = activity.weiboAdapter;
		// position is an int, so remove(int) drops the item by index, not by matching the object.
		weiboAdapter.weibos.remove(position);
		weiboAdapter.notifyDataSetChanged();
	}

}
