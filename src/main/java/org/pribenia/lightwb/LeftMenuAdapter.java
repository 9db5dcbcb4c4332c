/*
 * Builds the rows of the left menu from an array of labels. Row 5 is a divider, inflated from its
 * own layout and disabled. Every other row takes its label from the base ArrayAdapter and an icon
 * chosen by position. Rows 0, 2 and 4 also show an unread badge whose number is read from
 * unreadCount.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.pribenia.weibo.sina.UnreadCount;

final class LeftMenuAdapter<T> extends ArrayAdapter<T> {

	MainActivity activity;

	/**
	 * Badge numbers are read from this object each time a row is built, so calling
	 * notifyDataSetChanged after updating it redraws the badges.
	 */
	UnreadCount unreadCount;

	public LeftMenuAdapter(MainActivity activity, Context context, Object[] objects) {
		super(context, R.layout.list_item_left_menu, R.id.listItemLeftMenuTextView, (T[]) objects);
		unreadCount = new UnreadCount();
		this.activity = activity;
	}

	private void setBadgeCount(TextView textView, int count) {
		// A count of 0 hides the badge rather than showing "0".
		if(unreadCount == null || count == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(count));
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		if (position == 5) {
			itemView = activity.getLayoutInflater().inflate(R.layout.list_item_left_menu_div, null);
		}else {
		// Passing null instead of convertView inflates a fresh row each time, so a recycled
		// divider view is never reused as a normal row.
		itemView = super.getView(position, null, parent);
		ImageView icon = (ImageView) itemView.findViewById(R.id.imageView1);
		TextView unreadCountView = (TextView) itemView.findViewById(R.id.unreadCount);

		// Positions 6 and 7 share the same people icon.
		switch (position) {
		case 0:
			setBadgeCount(unreadCountView, unreadCount.getStatus());
			icon.setImageResource(R.drawable.ic_view_list_white_24dp);
			break;
		case 1:
			icon.setImageResource(R.drawable.ic_account_circle_white_24dp);
			break;
		case 2:
			setBadgeCount(unreadCountView, unreadCount.getMention_status());
			icon.setImageResource(R.drawable.ic_email_white_24dp);
			break;
		case 3:
			icon.setImageResource(R.drawable.action_fav);
			break;
		case 4:
			setBadgeCount(unreadCountView, unreadCount.getCmt());
			icon.setImageResource(R.drawable.ic_comment_white_24dp);
			break;
		case 6:
			icon.setImageResource(R.drawable.ic_people_white_24dp);
			break;
		case 7:
			icon.setImageResource(R.drawable.ic_people_white_24dp);
			break;
		case 8:
			icon.setImageResource(R.drawable.ic_whatshot_white_24dp);
			break;
		default:
			// Positions past 8 have no icon of their own and get resource 0.
			icon.setImageResource(0);
			break;
		}
		}

		return itemView;
	}

	@Override
    public final boolean isEnabled (int position){
        // Disabling row 5 stops the divider from being tapped or selected.
        return position == 5 ? false : super.isEnabled(position);
    }


}
