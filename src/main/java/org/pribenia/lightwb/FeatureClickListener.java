/*
 * On tap, sets the main timeline task to mode 0 with the activity's current listType as the
 * "feature" parameter, then calls refreshTimeline.
 */
package org.pribenia.lightwb;

import android.view.View;

import org.pribenia.weibo.sina.RequestParams;

final class FeatureClickListener implements View.OnClickListener {

	MainActivity activity;


	FeatureClickListener(MainActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void onClick(View view) {
		RequestParams requestParams = new RequestParams();
		// Mode and params must be set before refreshTimeline runs; this is the same setup the
		// pull-to-refresh listener uses.
		activity.timelineTask.mode = 0;
		requestParams.putString("feature", activity.listType);
		activity.timelineTask.setParams(requestParams);
		activity.refreshTimeline();
	}

}
