/*
 * Applies the outcome of a timeline request to MainActivity. onSaveResult installs a new adapter
 * and resets paging, onLoaded appends another page to the current adapter, and onFailure ends the
 * loading display. On failure it either falls back to the cached list or blocks further paging.
 * Each of the three paths clears the refresh menu spinner and sets the footer status to 1.
 */
package org.pribenia.lightwb;

import android.content.Context;

import java.util.List;

import org.pribenia.weibo.sina.SinaWeibo;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;

final class RefreshWeiboTask extends WeiboAsyncTask{

    MainActivity activity;

    public RefreshWeiboTask(MainActivity activity, Context context, SinaWeiboAccessToken token) {
        super(context, token);
        this.activity = activity;
    }

	@Override
	protected final void onFailure() {
		activity.weiboList.setOverScrollState(1);
        activity.setMenuItemLoading(false, activity.optionsMenu, R.id.action_refresh);
        activity.loadCount = 0;
        activity.footer.setStatus(1);
        // Any mode other than 1, such as the 0 used by refreshes, reloads the list saved for this
        // timelineType through CachedWeiboLoader.
        if(mode != 1) {
        	CachedWeiboLoader loader = new CachedWeiboLoader(activity, context);
            loader.execute(new Integer[] { timelineType });
        } else {
            // A failed page stops paging until the list is loaded anew; the footer's relayout
            // would otherwise ask for it again at once.
            activity.loading = true;
        }
    }

	@Override
	protected final void onLoaded(Object result) {
		List<SinaWeibo> weibos = (List)result;
        activity.weiboAdapter.appendWeibos(weibos);
        activity.setMenuItemLoading(false, activity.optionsMenu, R.id.action_refresh);
        activity.footer.setStatus(1);
        // An empty page sets loading to true, which stops further page requests at the end of the
        // list.
        if(weibos.size() == 0) {
            activity.loading = true;
        }
    }

	@Override
	protected final void onSaveResult(Object obj) {
        List<SinaWeibo> weibos = (List)obj;
        WeiboListAdapter weiboListAdapter;
        // Type 6 rows use CommentListAdapter; every other type uses the plain WeiboListAdapter.
        if(timelineType == 6) {
            weiboListAdapter = new CommentListAdapter(context, weibos);
        } else {
            weiboListAdapter = new WeiboListAdapter(context, weibos);
        }

        activity.weiboList.setAdapter(weiboListAdapter);
        activity.weiboAdapter = weiboListAdapter;
        activity.setMenuItemLoading(false, activity.optionsMenu, R.id.action_refresh);
        activity.weiboList.setOverScrollState(1);
        activity.footer.setStatus(1);
        // Clearing loading and loadCount lets paging start again on the new list.
        activity.loading = false;
        activity.loadCount = 0;
    }
}
