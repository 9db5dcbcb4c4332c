/*
 * Clicking a tab reloads the comments for the tab index given at construction, then scrolls the
 * list back to its top.
 */
package org.pribenia.lightwb;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
	
	final WeiboActivity activity;
	int tabIndex;
	
	TabClickListener(WeiboActivity act, int index) {
		activity = act;
		tabIndex = index;
	}

	@Override
	public final void onClick(View v) {
        activity.loadComments(tabIndex, 2, 0L);	
        activity.listView.smoothScrollToPosition(0);
	}
	
}
