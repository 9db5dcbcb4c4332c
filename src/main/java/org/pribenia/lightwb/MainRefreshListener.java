/*
 * On pull-to-refresh, sets the main timeline task to mode 0 with the current listType as the
 * "feature" parameter and reloads. This does the same as FeatureClickListener's tap handler.
 */
package org.pribenia.lightwb;

import org.pribenia.android.view.RefreshListener;
import org.pribenia.weibo.sina.RequestParams;

final class MainRefreshListener implements RefreshListener {

	MainActivity activity;

	MainRefreshListener(MainActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void onRefresh()

	{
		RequestParams requestParams = new RequestParams();
		activity.timelineTask.mode = 0;
		requestParams.putString("feature", activity.listType);
		activity.timelineTask.setParams(requestParams);
		activity.refreshTimeline();
	}
	
}
