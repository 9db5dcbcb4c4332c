/*
 * Lets the screen that hosts the adapter fill each row's popup menu and handle its choices.
 */
package org.pribenia.lightwb;

import android.view.MenuItem;
import android.widget.PopupMenu;

public interface PopupMenuCallback {
	void onPrepareMenu(PopupMenu menu);
	boolean onMenuItemSelected(MenuItem item, int position, long id);
}
