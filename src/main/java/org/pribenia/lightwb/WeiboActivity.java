/*
 * Shows one post in full, with its repost, pictures and counts, as a list header. Below it is a
 * paged list of comments (type 4) or reposts (type 5) loaded by one WeiboCommentsTask. Tapping a
 * count in the header picks which list is shown. countBar is a copy of that count row laid over
 * the top of the list, shown and hidden through showCountBar and hideCountBar. The options menu
 * reposts or toggles the favorite, and finish returns the caller's list position.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.regex.Pattern;

import org.pribenia.android.Linkifier;
import org.pribenia.android.view.AsyncImageView;
import org.pribenia.android.view.TextSwitch;
import org.pribenia.android.view.ThumbBoxView;
import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeibo;
import org.pribenia.weibo.sina.SinaWeiboComments;

public class WeiboActivity extends SwipeBackActivity {
	private AsyncImageView userImage, weiboImage, repostImage;
	private TextView weiboContentText, repostText, userNameText, createTimeText;
	private LinearLayout repostLayout;
	/**
	 * The post being shown, formatted once in onCreate; its numeric id keys every comment request.
	 */
	SinaWeibo weibo;
	SinaWeiboComments comments;
	/**
	 * The same task object serves every load; its running flag gates paging and its timelineType
	 * picks the context menu.
	 */
	WeiboCommentsTask commentsTask;
	ListView listView;
	WeiboListAdapter adapter;
	private View headerView;
	EditText commentEdit;
	private ThumbBoxView weiboThumbBox, repostThumbBox;
	RelativeLayout countLayout, countBar;
	LoadingFooter footer;
	TextSwitch commentCountSwitch, commentCountText;
	TextSwitch repostCountSwitch, repostCountText;
	/**
	 * screenY is the list's top edge on screen, taken in onWindowFocusChanged.
	 */
	int commentCount, repostCount, screenY;
	/**
	 * Built in onCreate with the caller's position, or -1 if none was given, and returned by
	 * finish.
	 */
	Intent resultIntent;
	/**
	 * endReached stops loadMoreIfNeeded from asking for more; countBarVisible follows showCountBar
	 * and hideCountBar.
	 */
	boolean endReached = false, countBarVisible = false;
	MenuItem favMenuItem;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change; the bar is attached only on the first call, and later calls
		// just refresh its labels.
		updateCountBar();
		// 获取评论列表位置，用于判断固定栏是否显示
		int[] loc = new int[2];
		listView.getLocationOnScreen(loc);
		screenY = loc[1];
	}
	
	final void updateCountBar() {
		// getParent is null only until the bar is first added, so this block attaches it once.
		if(countBar.getParent() == null) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30));
			// The toolbar is part of the content, so the bar sits below it, over the list's top.
			lp.topMargin = listView.getTop();
			countBar.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));

			// addContentView lays the bar over the existing content instead of putting it into the
			// list.
			addContentView(countBar, lp);
			// It starts fully transparent; showCountBar makes it opaque.
			countBar.setAlpha(0);
		}
		
		// The count layout reuses the header's ids, so these lookups find the copies inside
		// countBar, not the header's own views.
		commentCountText = (TextSwitch) countBar.findViewById(R.id.limwCommentCountText);
		repostCountText = (TextSwitch) countBar.findViewById(R.id.limwRepostCountText);
		
		// Copies the header's texts so both rows show the same counts.
		commentCountText.setText(commentCountSwitch.getText());
		repostCountText.setText(repostCountSwitch.getText());
		
		countBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	// Load the next page when the list is scrolled near its end
	void loadMoreIfNeeded(int type, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean running = commentsTask.running;
		// More pages exist only when the count is above one page of 10. For example, 25 comments
		// on type 4 gives true, while 8 gives false and no paging.
		boolean hasMore = (type == 4 && commentCount > 10) || (type == 5 && repostCount > 10);
		// Loads when fewer than 2 rows lie past the visible ones. For example, with a total of 30,
		// first visible row 20 and 9 visible rows, 30 - 29 = 1, so it loads.
		if(!endReached && hasMore && totalItemCount - (firstVisibleItem + visibleItemCount) < 2 && !running) {
			// setAdapter wrapped the adapter because of the header and footer, so it is unwrapped
			// first. max_id is the last row's id minus 1, which keeps that row out of the next
			// page.
			long maxId = ((CommentListAdapter) ((WrapperListAdapter) listView.getAdapter()).getWrappedAdapter()).getLastWeibo().getId() - 1L;
			loadComments(type, 1, maxId);
		}
	}
	
	// 显示固定栏
	void showCountBar() {
		// Listeners are attached only while the bar is visible, so the invisible bar does not take
		// taps.
		countBar.setClickable(true);
		countBar.setAlpha(1.0F);
		// Same tab types as the header: 5 for reposts, 4 for comments.
		repostCountText.setOnClickListener(new TabClickListener(this, 5));
		commentCountText.setOnClickListener(new TabClickListener(this, 4));
		countBarVisible = true;
	}
	
	// 隐藏固定栏
	void hideCountBar() {
		countBar.setClickable(false);
		countBar.setAlpha(0.0F);
		repostCountText.setOnClickListener(null);
		commentCountText.setOnClickListener(null);
		// setOnClickListener leaves the labels clickable, even with null
		repostCountText.setClickable(false);
		commentCountText.setClickable(false);
		countBarVisible = false;
	}
	
	// 载入评论列表
	final void loadComments(int type, int mode, long maxId) {
		RequestParams rp = new RequestParams();
		rp.putString("id", weibo.getId());
		// A page size of 10 matches the threshold loadMoreIfNeeded tests against.
		rp.putString("count", 10);
		// onCreate passes 0 for the first load; paging passes the last row's id minus 1.
		rp.putString("max_id", maxId);
		commentsTask.setParams(rp);
		// onCreateContextMenu reads timelineType, so it must be set here before any menu opens.
		commentsTask.timelineType = type;
		commentsTask.mode = mode;
		commentsTask.execute("");
		footer.setState(0);
	}
	
	@Override
	public void finish() {
		// Setting the result inside finish means every exit, whether the home button or back,
		// returns the position.
		setResult(RESULT_OK, resultIntent);
		
		super.finish();
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // item.getItemId() contains the id for the item
        // item.getMenuInfo() contains additional details about the menu item
        // or menu group that was pressed
        // (specific to each implementation of the callback).
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        switch (item.getItemId()) {
            case R.id.action_reply_comment:
            	Intent intent1 = new Intent(this, PostActivity.class);
            	// info.position counts the header row, so subtracting 1 gives the adapter index;
            	// the first comment is at position 1 and index 0.
            	intent1.putExtra("weibo", this.adapter.getWeibo(info.position - 1));
            	// post_type 4 goes with the reply action, and 0 goes with both repost actions.
            	intent1.putExtra("post_type", 4);
            	startActivity(intent1);
                return true;
            case R.id.action_repost_repost:
            	Intent intent2 = new Intent(this, PostActivity.class);
            	intent2.putExtra("weibo", this.adapter.getWeibo(info.position - 1));
            	intent2.putExtra("post_type", 0);
            	startActivity(intent2);
            	return true;
            default:
                return false;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);

		listView = (ListView) findViewById(R.id.awWeiboList);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list for its layout params but not attached; it is added as the
		// list header further down.
		headerView = inflater.inflate(R.layout.list_item_main_weibo_c, listView, false);
		weiboContentText = (TextView) headerView.findViewById(R.id.limwWeiboContentText);
		repostText = (TextView) headerView.findViewById(R.id.limwRepostText);
		userNameText = (TextView) headerView.findViewById(R.id.limwUserNameText);
		createTimeText = (TextView) headerView.findViewById(R.id.limwCreateTimeText);
		commentCountSwitch = (TextSwitch) headerView.findViewById(R.id.limwCommentCountText);
		repostCountSwitch = (TextSwitch) headerView.findViewById(R.id.limwRepostCountText);
		userImage = (AsyncImageView) headerView.findViewById(R.id.limwUserImage);
		weiboImage = (AsyncImageView) headerView.findViewById(R.id.limwWeiboImage);
		repostImage = (AsyncImageView) headerView.findViewById(R.id.limwRepostImage);
		repostLayout = (LinearLayout) headerView.findViewById(R.id.limwRepostLayout);
		commentEdit = (EditText) findViewById(R.id.awCommentEdit);
		weiboThumbBox = (ThumbBoxView) headerView.findViewById(R.id.limwThumbBox);
		repostThumbBox = (ThumbBoxView) headerView.findViewById(R.id.limwRepostThumbBox);
		countLayout = (RelativeLayout) headerView.findViewById(R.id.limwCountLayout);
		// accessToken is inherited from the base activity.
		commentsTask = new WeiboCommentsTask(this, this, accessToken);
		// Inflated without a parent; updateCountBar adds it to the window later.
		countBar = (RelativeLayout) inflater.inflate(R.layout.count, null);
		
		resultIntent = new Intent();
		// The caller's position is passed back unchanged, or -1 when none was given.
		resultIntent.putExtra("position", getIntent().getIntExtra("position", -1));
		weibo = (SinaWeibo) getIntent().getSerializableExtra("weibo");
		
		// 格式化微博
		weibo = new WeiboTextFormatter(this).formatWeibo(weibo);
		
		weiboContentText.setText(weibo.getSpannedText());
		userNameText.setText(weibo.getUser().getScreen_name());
		createTimeText.setText(weibo.getCreateTimeAgo() + weibo.getNonHtmlSource());
		userImage.load(weibo.getUser().getProfile_image_url());
		commentCountSwitch.setText("评论" + weibo.getComments_count());
		repostCountSwitch.setText("转发" + weibo.getReposts_count());

		// Load image
		if(weibo.getThumbnail_pic() != null) {
			weiboImage.load(weibo.getFixSize_pic());
		} else {
			weiboImage.setVisibility(View.GONE);
		}
		
		// A post with more than one picture hides the single image and shows the thumbnail grid
		// instead. For example, 3 pictures give the grid, while 1 picture keeps the single image.
		if(weibo.getPicArray() != null && weibo.getPicArray().length > 1) {
			weiboImage.setVisibility(View.GONE);
			weiboThumbBox.setImageUrls(weibo.getPicArray());
			weiboThumbBox.loadImages();
			weiboThumbBox.setVisibility(View.VISIBLE);
		} else {
			weiboThumbBox.setVisibility(View.GONE);
		}

		// 转发的微博
		try {
			// Any exception in this block, such as a null user on the reposted post, is handled in
			// the catch below.
			if(weibo.getRetweeted_status() != null) {
				SinaWeibo repost = weibo.getRetweeted_status();
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append("此信息由 @").append(repost.getUser().getScreen_name()).append(" 分享\n");
				// The gray span covers only the credit line, because it is set before the repost
				// text is appended.
				ssb.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(repost.getSpannedText());
				
				repostText.setText(ssb);
				
				if(weibo.getRetweeted_status().getThumbnail_pic() != null) {
					repostImage.load(weibo.getRetweeted_status().getFixSize_pic());
				} else {
					repostImage.setVisibility(View.GONE);
				}
				
				if(weibo.getRetweeted_status().getPic_urls().size() > 1) {
					repostImage.setVisibility(View.GONE);
					repostThumbBox.setImageUrls(weibo.getRetweeted_status().getPic_urlsArray());
					repostThumbBox.loadImages();
					repostThumbBox.setVisibility(View.VISIBLE);
				} else {
					repostThumbBox.setVisibility(View.GONE);
				}
			} else {
				repostText.setVisibility(View.GONE);
				repostImage.setVisibility(View.GONE);
				repostLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// The repost area then shows the deleted-post text with no image.
			repostImage.setVisibility(View.GONE);
			repostText.setText(getResources().getString(R.string.weibo_deleted));
		}
		
		// Link "@"
		Pattern pattern = Pattern.compile("@[\\w|\\-]+");
		
		Linkifier.linkify(weiboContentText, pattern, "");
		Linkifier.linkify(repostText, pattern, "");

		Linkifier.linkify(weiboContentText, Patterns.WEB_URL, "http://");
		Linkifier.linkify(repostText, Patterns.WEB_URL, "http://");

		// 防止ListView Item响应TextView点击
		weiboContentText.setClickable(false);
		weiboContentText.setLongClickable(false);
		repostText.setClickable(false);
		repostText.setLongClickable(false);
		
		// Add list view header
		listView.addHeaderView(headerView, null, false);
		// The header was added as not selectable, so taps on it are not list items, and no divider
		// is drawn under it.
		listView.setHeaderDividersEnabled(false);
		
		// Add list view footer
		footer = new LoadingFooter(this);
		// The footer is selectable and is followed by a divider.
		listView.addFooterView(footer, null, true);
		listView.setFooterDividersEnabled(true);
		
		// 载入评论列表
		adapter = new CommentListAdapter(this);
		// Setting the adapter after the header and footer makes the list wrap it in a
		// WrapperListAdapter, which loadMoreIfNeeded unwraps.
		listView.setAdapter(adapter);
		
		// Load comments.
		loadComments(4, 2, 0L);
		
		// 注册ContextMenu
		registerForContextMenu(listView);
		
		// 设置评论数/转发数区的背景颜色
		countLayout.setBackgroundColor(getResources().getColor(
				android.R.color.holo_orange_light));
		
		// 获取默认的阴影效果
		shadowDrawable = getResources().getDrawable(R.drawable.drawer_shadow_left);
		
		// 转发数量Text的点击事件
		repostCountSwitch.setOnClickListener(new TabClickListener(this, 5));

		// 评论
		commentCountSwitch.setOnClickListener(new TabClickListener(this, 4));
		
		// 转发文本点击事件
		repostLayout.setOnClickListener(new RetweetClickListener(this));
		
		// 用户头像点击事件
		userImage.setOnClickListener(new UserClickListener(this));
		
		// ListView滚动监听, 更新固定栏
		listView.setOnScrollListener(new ListScrollListener(this));
		
		// 主微博图片点击事件
		weiboImage.setOnClickListener(new MainImageClickListener(this));
		// The repost image shares the main image's click handler type.
		repostImage.setOnClickListener(new MainImageClickListener(this));
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu follows the list now shown: the comments list gets the reply menu and the
		// reposts list gets the repost menu; any other type gets no items.
		switch(commentsTask.timelineType) {
		case 4:
			getMenuInflater().inflate(R.menu.comments, menu);
			break;
		case 5:
			getMenuInflater().inflate(R.menu.repost, menu);
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.weibo, menu);
		
		favMenuItem = menu.findItem(R.id.action_fav);
		// Only an already favorited post switches to the action_fav icon; otherwise the menu's own
		// icon stays.
		if(this.weibo.isFavorited())
			favMenuItem.setIcon(R.drawable.action_fav);
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_repost:
			Intent intent = new Intent(this, PostActivity.class);
			intent.putExtra("post_type", 0);
			intent.putExtra("weibo", weibo);
			startActivity(intent);
			break;
		case R.id.action_fav:
			RequestParams rp = new RequestParams();
			rp.put("id", weibo.getIdstr());
			FavoriteToggleTask task = new FavoriteToggleTask(this, this, accessToken);
			task.setParams(rp);
			// The task gets the post's favorite state at tap time; weibo itself is not updated
			// here.
			task.favorited = weibo.isFavorited();
			task.execute("");
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * Called with the tapped view. RequestParams encodes the comment text when it is sent.
	 */
	public void postComment(View view) {
		TextPostTask task = new TextPostTask(this, this, accessToken);
		RequestParams rp = new RequestParams();
		task.actionType = 1;
		// Uses the string id idstr, like the favorite request, while comment loads use the numeric
		// getId.
		rp.put("id", this.weibo.getIdstr());
		rp.putString("comment_ori", 1);
		rp.put("comment", this.commentEdit.getText().toString());
		task.setParams(rp);
		// The text is read at tap time, and the edit field is left as it is.
		task.execute("");
	}
}
