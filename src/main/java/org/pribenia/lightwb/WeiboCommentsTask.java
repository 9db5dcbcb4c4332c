/*
 * Loads the comments or reposts of the post shown in WeiboActivity and puts them into its list.
 * onSuccess stores the result on the activity, formats the entries, sets endReached when a page
 * comes back empty, and then hands off to the base class. The base class calls onLoaded for mode 1
 * and onNewListResult for mode 2. onLoaded appends a page and refreshes the count text.
 * onNewListResult replaces the list, stores the count and switches which tab looks active.
 * timelineType 4 means comments and 5 means reposts.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.widget.WrapperListAdapter;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;
import org.pribenia.weibo.sina.SinaWeiboComments;

final class WeiboCommentsTask extends WeiboAsyncTask<Object, SinaWeiboComments> {
	
	final WeiboActivity activity;

	public WeiboCommentsTask(WeiboActivity act, Context context,
			SinaWeiboAccessToken token) {
		super(context, token);
		activity = act;
	}
	
	@Override
	protected final void onSuccess(SinaWeiboComments result) {
		activity.comments = result;
		// A new list (mode 2) clears endReached so paging can resume, unless it is empty.
		if (mode == 2)
			activity.endReached = false;
		// The rows show getSpannedText(), which the API result does not fill.
		new WeiboTextFormatter(context).formatWeibos(timelineType == 4 ? result.getComments() : result.getReposts());
        // A list that is present but empty means there are no more pages; a null list is skipped,
        // so only the list the response actually carries is tested.
        if (activity.comments.getComments() != null && activity.comments.getComments().size() == 0)
        	activity.endReached = true;
        if (activity.comments.getReposts() != null && activity.comments.getReposts().size() == 0)
        	activity.endReached = true;
    	// The footer switches to its all-loaded text here in every case, whether or not endReached
    	// was set.
    	activity.footer.setState(1);
		// The base class dispatches on mode: 0 saves, 1 calls onLoaded, 2 calls onNewListResult.
		super.onSuccess(result);
	}

	@Override
	protected final void onLoaded(SinaWeiboComments r) {
		// The list's adapter is a WrapperListAdapter, so the comment adapter is unwrapped before
		// posts are appended to it.
		switch (timelineType) {
		case 4:
			((CommentListAdapter) ((WrapperListAdapter) activity.listView.getAdapter()).getWrappedAdapter())
					.appendWeibos(r.getComments());
			// Shows the server total rather than the page size; for example, a total of 37 gives
			// "评论37", and resultIntent carries the same number back.
			activity.commentCountSwitch.setText("评论" + r.getTotal_number());
			activity.resultIntent.putExtra("comment_count", r.getTotal_number());
			activity.updateCountBar();
			break;
		// Same steps as case 4, using the repost list, the repost switch and the "repost_count"
		// extra.
		case 5:
			((CommentListAdapter) ((WrapperListAdapter) activity.listView.getAdapter()).getWrappedAdapter())
					.appendWeibos(r.getReposts());
			activity.repostCountSwitch.setText("转发" + r.getTotal_number());
			activity.resultIntent.putExtra("repost_count", r.getTotal_number());
			activity.updateCountBar();
			break;

		default:
			break;
		}
	}
	
	@Override
    protected final void onNewListResult(SinaWeiboComments r) {
		// Replaces the list contents (setWeibos), then highlights only the chosen tab's switch and
		// text.
		activity.adapter = ((CommentListAdapter) ((WrapperListAdapter) activity.listView.getAdapter()).getWrappedAdapter());
        switch (timelineType) {
		case 4:
			((CommentListAdapter) ((WrapperListAdapter) activity.listView.getAdapter()).getWrappedAdapter())
					.setWeibos(r.getComments());
			activity.commentCountSwitch.setText("评论" + r.getTotal_number());
			activity.resultIntent.putExtra("comment_count", r.getTotal_number());
			// Unlike onLoaded, this also stores the total in commentCount before updateCountBar
			// runs.
			activity.commentCount = r.getTotal_number();
			activity.updateCountBar();
        	activity.commentCountSwitch.setActive(true);
        	activity.commentCountText.setActive(true);
        	activity.repostCountText.setActive(false);
        	activity.repostCountSwitch.setActive(false);
			break;
		case 5:
			((CommentListAdapter) ((WrapperListAdapter) activity.listView.getAdapter()).getWrappedAdapter())
					.setWeibos(r.getReposts());
			activity.repostCountSwitch.setText("转发" + r.getTotal_number());
			activity.resultIntent.putExtra("repost_count", r.getTotal_number());
			activity.repostCount = r.getTotal_number();
			activity.updateCountBar();
        	// Mirror of case 4: only the repost switch and repost text are made active.
        	activity.commentCountSwitch.setActive(false);
        	activity.commentCountText.setActive(false);
        	activity.repostCountText.setActive(true);
        	activity.repostCountSwitch.setActive(true);
			break;

		default:
			break;
		}
	}

}
