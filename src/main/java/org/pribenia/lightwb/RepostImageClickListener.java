/*
 * Opens ImageBoxActivity for one row's reposted image, sending the reposted post's thumbnail URL
 * as "large_image".
 */
package org.pribenia.lightwb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class RepostImageClickListener implements View.OnClickListener {
	
    final WeiboViewHolder holder;
    final int position;
    
    RepostImageClickListener(WeiboViewHolder h, int p) {
        holder = h;
        position = p;
    }
    
    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent(v.getContext(), ImageBoxActivity.class);
        intent.putExtra("large_image", holder.adapter.getWeibo(position).getRetweeted_status().getThumbnail_pic());
        // The scale-in transition that follows is applied through the adapter's context cast to
        // Activity, so the adapter has to be built with an Activity context.
        v.getContext().startActivity(intent);
        ((Activity)holder.adapter.context).overridePendingTransition(R.anim.activity_scale_enter, android.R.anim.fade_out);
    }
}
