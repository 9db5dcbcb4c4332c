/*
 * Shows a popup menu anchored to the tapped view for one row; the adapter's callback fills it, and
 * a MenuItemClickListener routes the choices back.
 */
package org.pribenia.lightwb;

import android.view.View;
import android.widget.PopupMenu;

final class MoreClickListener implements View.OnClickListener {

	final WeiboViewHolder holder;
	final int position;
	
	MoreClickListener(WeiboViewHolder h, int p) {
        holder = h;
        position = p;
    }
	
	@Override
	public final void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(holder.adapter.context, v);
        // The listener is the adapter's context when that context implements PopupMenuCallback.
        holder.adapter.listener.onPrepareMenu(popupMenu);
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
		
	}

}
