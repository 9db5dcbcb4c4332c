/*
 * Opens UserActivity for a row's author: on click it looks the post up at the stored position
 * through the holder's adapter and sends the author's screen name as the "user" extra.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.view.View;

final class AvatarClickListener implements View.OnClickListener {

	final WeiboViewHolder holder;
	final int position;
    
    AvatarClickListener(WeiboViewHolder h, int p) {
        holder = h;
        position = p;
    }
    
    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(v.getContext(), UserActivity.class);
        intent.putExtra("user", holder.adapter.getWeibo(position).getUser().getScreen_name());
        v.getContext().startActivity(intent);
    }
}
