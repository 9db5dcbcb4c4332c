package org.pribenia.lightwb;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
	
	final WeiboActivity activity;
	
	ListScrollListener(WeiboActivity act) {
		activity = act;
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.loadMoreIfNeeded(activity.commentsTask.timelineType, firstVisibleItem, visibleItemCount, totalItemCount);
        // Pins the count bar once its screen y reaches screenY and unpins it when it moves below.
        // A y of 0 is ignored; countBarVisible stops repeated calls.
        int[] loc = new int[2];
        activity.countLayout.getLocationOnScreen(loc);
        if (loc[1] != 0 && !activity.countBarVisible && loc[1] <= activity.screenY) {
        	activity.showCountBar();
        }
        if (loc[1] != 0 && activity.countBarVisible && loc[1] > activity.screenY) {
        	activity.hideCountBar();
        }	
	}
	
}
