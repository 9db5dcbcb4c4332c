/*
 * Reloads the last saved timeline for one timeline type and puts it into MainActivity's list.
 * doInBackground reads the JSON stored in the private "saved" preferences, parses it with Gson and
 * formats the posts. onSuccess then swaps in a new adapter and clears the activity's loading flag.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.pribenia.weibo.sina.SinaWeibo;

final class CachedWeiboLoader extends BaseWeiboTask {

	MainActivity activity;

	public CachedWeiboLoader(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The caller must pass an actual Integer[] array holding the timeline type, as
		// RefreshWeiboTask does; an Object[] holding Integers would fail this cast. For example,
		// type 3 reads the key "last_weibo_3".
		Integer flag[] = (Integer[])params;
		SharedPreferences sharedPreferences = context.getSharedPreferences("saved", Context.MODE_PRIVATE);
		String lastWeibo = sharedPreferences.getString("last_weibo_" + flag[0], "");
		Type listType = new CachedWeiboTypeToken().getType();
		Gson gson = new Gson();
		List<SinaWeibo> cachedWeibos = gson.fromJson(lastWeibo, listType);
		cachedWeibos = new WeiboTextFormatter(context).formatWeibos(cachedWeibos);
		return cachedWeibos;
	}

	@Override
	protected final void onSuccess(Object obj) {
		List cachedWeibos = (List)obj;
		// A null result leaves the current adapter and the loading flag as they were.
		if (cachedWeibos != null) {
			WeiboListAdapter weiboListAdapter = new WeiboListAdapter(context, cachedWeibos);
			activity.weiboList.setAdapter(weiboListAdapter);
			activity.weiboAdapter = weiboListAdapter;
			activity.loading = false;
		}
	}
}
