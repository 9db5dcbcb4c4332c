/*
 * Forwards a popup menu choice to the adapter's PopupMenuCallback, adding the row position and
 * item id held by the owning MoreClickListener.
 */
package org.pribenia.lightwb;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	
	final MoreClickListener owner;
	
	MenuItemClickListener(MoreClickListener l) {
		owner = l;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// The callback's return value tells PopupMenu whether the click was handled.
		return owner.holder.adapter.listener.onMenuItemSelected(item, owner.position,
                owner.holder.adapter.getItemId(owner.position));
	}
	
}
