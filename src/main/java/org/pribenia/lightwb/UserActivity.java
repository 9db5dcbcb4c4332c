/*
 * Shows one user's page, looked up by the screen name in the "user" extra. onCreate starts two
 * tasks with the same params: UserInfoTask fills the header views from the user record, and
 * UserTimelineTask builds a WeiboListAdapter for the list once the weibos arrive. Row taps open
 * WeiboActivity. The popup menu is the one MainActivity inflates, and its actions go through
 * MainActivity.onWeiboMenuItem, with a successful delete removing the row here.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import org.pribenia.android.view.AsyncImageView;
import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeibo;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboUser;

/**
 * The page of the user whose screen name is the "user" extra: the profile from users/show above
 * that user's weibos, whose rows act as on the home screen.
 */
public class UserActivity extends BaseActivity implements PopupMenuCallback,
		AdapterView.OnItemClickListener {

	AsyncImageView userImage;
	TextView userNameText, userInfoText;
	ListView listView;
	/**
	 * Null until UserTimelineTask has loaded; each load replaces it with a new adapter.
	 */
	WeiboListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		userImage = (AsyncImageView) findViewById(R.id.auUserImage);
		userNameText = (TextView) findViewById(R.id.auUserNameText);
		userInfoText = (TextView) findViewById(R.id.auUserInfoText);
		listView = (ListView) findViewById(R.id.auWeiboList);
		listView.setOnItemClickListener(this);
		String screenName = getIntent().getStringExtra("user");
		setTitle(screenName);
		// One RequestParams object is passed to both tasks, so both query by screen_name.
		RequestParams rp = new RequestParams();
		rp.put("screen_name", screenName);
		UserInfoTask infoTask = new UserInfoTask(this);
		infoTask.setParams(rp);
		infoTask.execute("");
		UserTimelineTask timelineTask = new UserTimelineTask(this);
		timelineTask.setParams(rp);
		// Type 1 selects the user's own timeline, which is what this page lists.
		timelineTask.timelineType = 1;
		timelineTask.mode = 1;
		timelineTask.execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WeiboActivity.class);
		intent.putExtra("weibo", adapter.getWeibo(position));
		startActivity(intent);
	}

	@Override
	public void onPrepareMenu(PopupMenu menu) {
		menu.inflate(R.menu.main_popup);
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item, int position, long id) {
		// The DeleteWeiboTask's onSuccess removes the row at the menu's position from the
		// adapter's list and redraws, so the list matches the server after a delete.
		return MainActivity.onWeiboMenuItem(this, adapter, new FavoriteCallback(null, this, accessToken),
				new DeleteWeiboTask(this, accessToken) {
					@Override
					protected void onSuccess(Object result) {
						adapter.weibos.remove(position);
						adapter.notifyDataSetChanged();
					}
				}, item, position, id);
	}

	/**
	 * Loads users/show and fills the profile.
	 */
	static final class UserInfoTask extends BaseWeiboTask<Object, SinaWeiboUser> {

		final UserActivity activity;

		UserInfoTask(UserActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		protected SinaWeiboUser doInBackground(Object... params) {
			// requestParams holds the screen_name that onCreate set.
			return new SinaWeiboAPI(activity.accessToken).getUserInfo(requestParams);
		}

		@Override
		protected void onSuccess(SinaWeiboUser user) {
			activity.userImage.load(user.getProfile_image_url());
			activity.userNameText.setText(user.getScreen_name());
			// Builds three lines: the statuses, friends and followers counts, then the location,
			// then the description.
			activity.userInfoText.setText("微博 " + user.getStatuses_count() + "  关注 "
					+ user.getFriends_count() + "  粉丝 " + user.getFollowers_count() + "\n"
					+ user.getLocation() + "\n" + user.getDescription());
		}
	}

	/**
	 * Loads the user's weibos (type 1, user_timeline) into the list.
	 */
	static final class UserTimelineTask extends WeiboAsyncTask<Object, List<SinaWeibo>> {

		final UserActivity activity;

		UserTimelineTask(UserActivity activity) {
			super(activity, activity.accessToken);
			this.activity = activity;
		}

		@Override
		protected void onLoaded(List<SinaWeibo> weibos) {
			// Stored on the activity so that onItemClick and the menu actions index into the same
			// list the view shows.
			activity.adapter = new WeiboListAdapter(activity, weibos);
			activity.listView.setAdapter(activity.adapter);
		}
	}
}
