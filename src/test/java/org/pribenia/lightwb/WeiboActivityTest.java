/*
 * Tests WeiboActivity, the single-weibo screen, and supplies static helpers that PostUserTest also
 * uses: API clients for alice and bob, parameter building, posting and commenting through the API,
 * and main-looper polling. open starts the screen for a weibo and waits for the first page of
 * comments. header and row render list views for inspection, next checks the following started
 * activity, and contextItem fakes a context-menu click on a list position. Each test sets its data
 * up through the API first, then drives the screen and checks what it shows or starts.
 */
package org.pribenia.lightwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeibo;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import weibostub.WeiboServer;

/** The weibo screen's jobs. */
@RunWith(RobolectricTestRunner.class)
public class WeiboActivityTest {
	/**
	 * Shared with PostUserTest and reassigned in each setUp after the server reset, so they are
	 * only valid once setUp has run.
	 */
	static SinaWeiboAPI alice, bob;

	@BeforeClass
	public static void startServer() {
		WeiboServer.start();
	}

	@Before
	public void setUp() {
		// bob is signed in first and alice last, so alice's token is the one left in the accounts
		// preferences and the app acts as alice.
		WeiboServer.reset();
		bob = api("bob");
		alice = api("alice");
	}

	/** Signs NAME in and stores it as the account in use. */
	static SinaWeiboAPI api(String name) {
		// Each call overwrites the stored account, so the last name signed in is the one the app
		// uses.
		String json = WeiboServer.signIn(name);
		RuntimeEnvironment.getApplication().getSharedPreferences("accounts", 0).edit()
				.putString("accessToken", json).commit();
		return new SinaWeiboAPI(new Gson().fromJson(json, SinaWeiboAccessToken.class));
	}

	static RequestParams params(String... pairs) {
		RequestParams rp = new RequestParams();
		// Arguments are read as key, value pairs; an odd count leaves the last key without a value
		// and indexes past the end.
		for (int i = 0; i < pairs.length; i += 2)
			rp.put(pairs[i], pairs[i + 1]);
		return rp;
	}

	static SinaWeibo weibo(String json) {
		return new Gson().fromJson(json, SinaWeibo.class);
	}

	static SinaWeibo post(SinaWeiboAPI api, String text) {
		return weibo(api.postWeibo(params("status", text)));
	}

	static SinaWeibo postPicture(SinaWeiboAPI api, String text) throws Exception {
		// The picture bytes come from a drawable in the source tree, so the relative path only
		// resolves when the tests run from the project directory.
		return weibo(api.postPicWeibo(params("status", text), Files.readAllBytes(Paths.get("src/main/res/drawable/d_haha.png"))));
	}

	static void comment(SinaWeiboAPI api, SinaWeibo w, String text) {
		api.createComment(params("id", w.getIdstr(), "comment", text));
	}

	/**
	 * Same polling as TaskLayerTest.await, but an interrupt is rethrown as an AssertionError, so
	 * callers need no throws clause.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Intent next(Activity a, Class<?> target) {
		// Takes the next started intent and checks its target class by name.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static SinaWeibo weiboOf(Intent intent) {
		return (SinaWeibo) intent.getSerializableExtra("weibo");
	}

	static WeiboActivity open(SinaWeibo w) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboActivity.class)
				.putExtra("weibo", w).putExtra("position", 3);
		WeiboActivity a = Robolectric.buildActivity(WeiboActivity.class, intent).setup().get();
		// footer.mode reaching 1 is taken to mean the first page of comments has loaded; the tests
		// read the adapter only after that.
		waitFor(() -> a.footer.mode == 1);
		return a;
	}

	static void switchTo(WeiboActivity a, TextView tab) {
		tab.performClick();
		waitFor(() -> a.footer.mode == 1);
	}

	static View header(WeiboActivity a) {
		// The list's own adapter puts the weibo itself at position 0, ahead of the rows, while
		// a.adapter holds only the rows.
		return a.listView.getAdapter().getView(0, null, a.listView);
	}

	static String row(WeiboActivity a, int position) {
		View row = a.adapter.getView(position, null, a.listView);
		return ((TextView) row.findViewById(R.id.limwWeiboContentText)).getText().toString();
	}

	static MenuItem contextItem(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// onContextItemSelected reads the row from this info. The position counts the
				// header, so position 1 is the first comment or repost row.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void opensAWeiboWithItsRetweetPicturesAndCounts() throws Exception {
		SinaWeibo original = postPicture(bob, "原文 [哈哈]");
		alice.repost(params("id", original.getIdstr(), "status", "转一下"));
		comment(bob, original, "c");
		WeiboActivity a = open(alice.getUserTimeline(params("screen_name", "alice")).get(0));
		View header = header(a);
		assertEquals("转一下", ((TextView) header.findViewById(R.id.limwWeiboContentText)).getText().toString());
		Spanned retweet = (Spanned) ((TextView) header.findViewById(R.id.limwRepostText)).getText();
		// The retweet line names the original author and keeps its emoticon as one ImageSpan. The
		// picture belongs to the original, so only the repost image is shown.
		assertEquals("此信息由 @bob 分享\n原文 [哈哈]", retweet.toString());
		assertEquals(1, retweet.getSpans(0, retweet.length(), ImageSpan.class).length);
		assertEquals(View.GONE, header.findViewById(R.id.limwWeiboImage).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.limwRepostImage).getVisibility());
		// bob's comment is on the original, not on alice's repost, so the repost opens with no
		// comments.
		assertEquals("评论0", a.commentCountSwitch.getText().toString());
		assertEquals(0, a.adapter.getCount());
	}

	@Test
	public void switchesBetweenCommentsAndReposts() {
		SinaWeibo w = post(bob, "w");
		comment(bob, w, "c1");
		comment(alice, w, "c2 [哈哈]");
		alice.repost(params("id", w.getIdstr(), "status", "r1"));
		WeiboActivity a = open(w);
		assertEquals(2, a.adapter.getCount());
		// Comments are listed newest first, so alice's later comment heads the list.
		assertEquals("c2 [哈哈]", row(a, 0));
		assertEquals("评论2", a.commentCountSwitch.getText().toString());
		switchTo(a, a.repostCountSwitch);
		assertEquals(1, a.adapter.getCount());
		assertEquals("r1", row(a, 0));
		assertEquals("转发1", a.repostCountText.getText().toString());
		switchTo(a, a.commentCountSwitch);
		assertEquals(2, a.adapter.getCount());
	}

	@Test
	public void loadsTheNextTenWhenScrolledNearTheEnd() {
		SinaWeibo w = post(bob, "w");
		for (int i = 1; i <= 12; i++)
			comment(alice, w, "c" + i);
		WeiboActivity a = open(w);
		assertEquals(10, a.adapter.getCount());
		AbsListView.OnScrollListener scroll = shadowOf(a.listView).getOnScrollListener();
		// 0 + 5 = 5 of 12 items seen leaves the next page unrequested. 5 + 6 = 11 reaches near the
		// end and loads the remaining two, appended with the oldest last.
		scroll.onScroll(a.listView, 0, 5, 12);
		assertFalse(a.commentsTask.running);
		scroll.onScroll(a.listView, 5, 6, 12);
		waitFor(() -> a.adapter.getCount() == 12);
		assertEquals("c2", a.adapter.getWeibo(10).getText());
		assertEquals("c1", row(a, 11));
	}

	@Test
	public void pinsTheCountBarOnceTheListPassesIt() {
		WeiboActivity a = open(post(bob, "w"));
		// as on a device, the bar is attached once the list has its place under the toolbar
		((ViewGroup) a.countBar.getParent()).removeView(a.countBar);
		a.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener scroll = shadowOf(a.listView).getOnScrollListener();
		int[] at = new int[2];
		a.countLayout.getLocationOnScreen(at);
		// screenY is set from the count layout's screen position. With the first visible item at 1
		// the list has passed it, so the bar shows fully opaque and takes over the comment count.
		a.screenY = at[1];
		scroll.onScroll(a.listView, 1, 1, 3);
		assertTrue(a.countBarVisible);
		assertEquals(1f, a.countBar.getAlpha(), 0f);
		assertEquals("评论0", a.commentCountText.getText().toString());
		// Tapping the pinned bar's repost count switches the list to reposts, seen as timelineType
		// 5.
		a.repostCountText.performClick();
		waitFor(() -> a.footer.mode == 1 && a.commentsTask.timelineType == 5);
		// One pixel above the layout's position, with the first item at 0, the bar is hidden and
		// fully transparent.
		a.screenY = at[1] - 1;
		scroll.onScroll(a.listView, 0, 2, 3);
		assertFalse(a.countBarVisible);
		assertEquals(0f, a.countBar.getAlpha(), 0f);
		// the hidden bar lets a tap through to the avatar under it
		View avatar = a.listView.getChildAt(0).findViewById(R.id.limwUserImage);
		avatar.getLocationInWindow(at);
		View window = a.getWindow().getDecorView();
		int x = at[0] + avatar.getWidth() / 2, y = at[1] + avatar.getHeight() / 2;
		// A down and up pair at the avatar's centre, sent through the window, must reach the row
		// under the transparent bar and open that user's page.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		next(a, UserActivity.class);
	}

	@Test
	public void favouritesAndUnfavourites() {
		WeiboActivity a = open(post(bob, "w"));
		shadowOf(a).clickMenuItem(R.id.action_fav);
		// The request runs in the background, and the screen's weibo flips its favorited flag once
		// the server has answered; a second click removes the favourite again.
		waitFor(() -> a.weibo.isFavorited());
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, alice.getMyFav(params()).size());
		shadowOf(a).clickMenuItem(R.id.action_fav);
		waitFor(() -> !a.weibo.isFavorited());
		assertEquals(0, alice.getMyFav(params()).size());
	}

	@Test
	public void repostsFromTheMenu() {
		SinaWeibo w = post(bob, "w");
		WeiboActivity a = open(w);
		shadowOf(a).clickMenuItem(R.id.action_repost);
		Intent intent = next(a, PostActivity.class);
		// Post type 0 with the weibo attached opens the repost composer.
		assertEquals(0, intent.getIntExtra("post_type", -1));
		assertEquals(w.getId(), weiboOf(intent).getId());
	}

	@Test
	public void sendsTheCommentAsTypedAndClearsTheBox() {
		SinaWeibo w = post(bob, "w");
		WeiboActivity a = open(w);
		// The text includes &, = and % to show it arrives exactly as typed; an emptied box marks
		// the send as done.
		a.commentEdit.setText("你好 a&b=c 100%");
		((ViewGroup) a.commentEdit.getParent()).getChildAt(1).performClick();
		waitFor(() -> a.commentEdit.length() == 0);
		assertEquals("你好 a&b=c 100%", alice.getWeiboComments(params("id", w.getIdstr())).get(0).getText());
	}

	@Test
	public void repliesToOrRepostsARowFromItsContextMenu() {
		SinaWeibo w = post(bob, "w");
		comment(bob, w, "c1");
		alice.repost(params("id", w.getIdstr(), "status", "r1"));
		WeiboActivity a = open(w);
		// Position 1 is the first row under the header. On the comments tab it opens the composer
		// with post type 4 and that comment; on the reposts tab the same position gives the repost
		// with type 0.
		assertTrue(a.onContextItemSelected(contextItem(R.id.action_reply_comment, 1)));
		Intent reply = next(a, PostActivity.class);
		assertEquals(4, reply.getIntExtra("post_type", -1));
		assertEquals("c1", weiboOf(reply).getText());
		switchTo(a, a.repostCountSwitch);
		assertTrue(a.onContextItemSelected(contextItem(R.id.action_repost_repost, 1)));
		Intent repost = next(a, PostActivity.class);
		assertEquals(0, repost.getIntExtra("post_type", -1));
		assertEquals("r1", weiboOf(repost).getText());
	}

	@Test
	public void opensTheRetweetAuthorPicturesNamesAndLinks() throws Exception {
		SinaWeibo original = postPicture(bob, "see http://example.com/x");
		WeiboActivity a = open(weibo(alice.repost(params("id", original.getIdstr(), "status", "hi @bob https://example.net/c www.example.org"))));
		View header = header(a);
		// Taps on the retweet, the author avatar and the retweet picture each start a screen: the
		// original weibo, alice's user page, and the image viewer given the original's thumbnail
		// as large_image.
		header.findViewById(R.id.limwRepostLayout).performClick();
		assertEquals(original.getId(), weiboOf(next(a, WeiboActivity.class)).getId());
		header.findViewById(R.id.limwUserImage).performClick();
		assertEquals("alice", next(a, UserActivity.class).getStringExtra("user"));
		header.findViewById(R.id.limwRepostImage).performClick();
		assertEquals(original.getThumbnail_pic(), next(a, ImageBoxActivity.class).getStringExtra("large_image"));
		TextView content = (TextView) header.findViewById(R.id.limwWeiboContentText);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		assertEquals("bob", next(a, UserActivity.class).getStringExtra("user"));
		URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
		assertEquals("https://example.net/c", links[0].getURL());
		assertEquals("http://www.example.org", links[1].getURL());
		TextView retweet = (TextView) header.findViewById(R.id.limwRepostText);
		((Spanned) retweet.getText()).getSpans(0, retweet.length(), URLSpan.class)[0].onClick(retweet);
		// The retweet's link starts an intent carrying the URL as its data.
		assertEquals("http://example.com/x", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void handsTheCountsBackToTheCaller() {
		SinaWeibo w = post(bob, "w");
		comment(bob, w, "c1");
		comment(bob, w, "c2");
		alice.repost(params("id", w.getIdstr()));
		WeiboActivity a = open(w);
		switchTo(a, a.repostCountSwitch);
		// Finishing sets RESULT_OK with the position given at open and the current counts: two
		// comments and one repost, whichever tab is showing.
		a.finish();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(3, result.getIntExtra("position", -1));
		assertEquals(2, result.getIntExtra("comment_count", -1));
		assertEquals(1, result.getIntExtra("repost_count", -1));
	}
}
