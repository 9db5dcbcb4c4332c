/*
 * Reloads the timeline when another spinner entry is picked, and keeps the header and footer
 * spinners on the same position.
 */
package org.pribenia.lightwb;

import android.view.View;
import android.widget.AdapterView;

final class NavigationSelectListener implements
		AdapterView.OnItemSelectedListener {
	MainActivity activity;

	/**
	 * Starts as true and is cleared after the first callback.
	 */
	private boolean firstSelection;

	NavigationSelectListener(MainActivity activity) {
		this.activity = activity;
		firstSelection = true;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// A spinner reports its initial selection once when it is laid out; skipping that first
		// call avoids a reload nobody asked for.
		if (!firstSelection) {
			// Reuses the current timeline type and title, with the chosen position as the last
			// argument.
			activity.loadWeiboList(activity.timelineTask.timelineType,
					(String) activity.getTitle(), true, position);
		}
		firstSelection = false;

		activity.footerSpinner.setSelection(position, true);
		activity.headerSpinner.setSelection(position, true);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}

}
