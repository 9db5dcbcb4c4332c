/*
 * Opens ImageBoxActivity for the activity's main post image with a scale-in transition.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.view.View;

final class MainImageClickListener implements View.OnClickListener {

	final WeiboActivity activity;
	
	MainImageClickListener(WeiboActivity act) {
		activity = act;
	}
	
	@Override
	public final void onClick(View v) {
    	final Intent intent = new Intent(activity, ImageBoxActivity.class);
    	// Sends the post's own thumbnail URL, or the reposted post's thumbnail URL when the post
    	// has none.
    	intent.putExtra("large_image", (activity.weibo.getThumbnail_pic() == null) ? activity.weibo.getRetweeted_status().getThumbnail_pic() : activity.weibo.getThumbnail_pic());
    	activity.startActivity(intent);
    	// Called right after startActivity so that it applies to that launch.
    	activity.overridePendingTransition(R.anim.activity_scale_enter, android.R.anim.fade_out);
		
	}

}
