/*
 * Tests the main timeline screen against WeiboServer with two users signed in: "me" is stored as
 * the app's current account, and "friend" posts, comments and mentions. Each test first builds
 * server data through SinaWeiboAPI, then starts MainActivity. It then waits with waitForList on
 * the activity's timelineTask, its loading flag and its adapter count, idling the main looper
 * while loads run. The tests cover the home list, paging, refresh, the filter spinners, the drawer
 * lists and their unread badges, row popups, results from opened screens, account switching and
 * the fallback to a saved list.
 */
package org.pribenia.lightwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import weibostub.WeiboServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * me's token JSON, kept so it can be stored as the current account.
	 */
	private String meJson;
	private SinaWeiboAPI me, friend;

	@BeforeClass
	public static void startServer() {
		WeiboServer.start();
	}

	@Before
	public void setUp() {
		WeiboServer.reset();
		// Both users are signed in after the reset, but only me is stored in the app; friend
		// exists only on the server.
		meJson = WeiboServer.signIn("me");
		me = api(meJson);
		friend = api(WeiboServer.signIn("friend"));
		storeAccount(meJson);
	}

	private static void storeAccount(String json) {
		// Writes only the current-account key, not the per-uid key that sign-in also writes.
		RuntimeEnvironment.getApplication().getSharedPreferences("accounts", Context.MODE_PRIVATE)
				.edit().putString("accessToken", json).commit();
	}

	private static SinaWeiboAPI api(String json) {
		return new SinaWeiboAPI(new Gson().fromJson(json, SinaWeiboAccessToken.class));
	}

	/**
	 * Takes keys and values in turn, for example params("id", "7", "status", "x"). An odd count
	 * throws ArrayIndexOutOfBoundsException when the last key is read.
	 */
	private static RequestParams params(String... keyValues) {
		RequestParams rp = new RequestParams();
		for (int i = 0; i < keyValues.length; i += 2)
			rp.put(keyValues[i], keyValues[i + 1]);
		return rp;
	}

	private static long post(SinaWeiboAPI api, String text) {
		String json = api.postWeibo(params("status", text));
		// The returned weibo JSON is parsed for its id, so later calls can repost, comment on,
		// favourite or look up that weibo.
		return new Gson().fromJson(json, SinaWeibo.class).getId();
	}

	/**
	 * Runs at most 500 rounds of 20 ms, about ten seconds plus idling, and then makes one final
	 * check. Unlike AccountsTest's await, it fails only after the loop ends.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits until the list of the given type holds count rows and its end has been reached. */
	private static void waitForList(MainActivity a, int type, int count) throws InterruptedException {
		// All four conditions must hold together, so a count left over from the previous list, or
		// one read while the new type's task is still running, does not end the wait early.
		waitFor(() -> a.timelineTask.timelineType == type && !a.timelineTask.running && a.loading
				&& a.weiboAdapter.getCount() == count);
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity a, int position) {
		return a.weiboAdapter.getWeibo(position).getText();
	}

	@Test
	public void homeTimelineShowsOnStart() throws Exception {
		post(friend, "one");
		post(friend, "two");
		MainActivity a = start();
		// The newest weibo comes first, so "two" precedes "one".
		waitForList(a, 0, 2);
		assertEquals("two", text(a, 0));
		assertEquals("one", text(a, 1));
		assertEquals("首页", a.getTitle().toString());
	}

	@Test
	public void withoutAccountOpensSignIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("accounts", 0).edit().clear().commit();
		MainActivity a = start();
		assertEquals(SinaLoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Without an account, nothing is loaded into the list.
		assertEquals(0, a.weiboAdapter.getCount());
	}

	@Test
	public void pullToRefreshLoadsNewWeibos() throws Exception {
		post(friend, "old");
		MainActivity a = start();
		waitForList(a, 0, 1);
		post(friend, "new");
		a.weiboList.getOnRefreshListener().onRefresh();
		waitForList(a, 0, 2);
		assertEquals("new", text(a, 0));
		assertEquals(1, a.weiboList.getOverScrollState());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		for (int i = 1; i <= 25; i++)
			post(friend, "w" + i);
		MainActivity a = start();
		// With 25 weibos, the first page holds 20 and loading is still false, because more remain.
		// Selecting row 19, the last, fetches the remaining 5. Newest first, row 19 is w6, row 20
		// is w5 and row 24 is w1.
		waitFor(() -> !a.timelineTask.running && a.weiboAdapter.getCount() == 20);
		assertFalse(a.loading);
		a.weiboList.setSelection(19);
		waitFor(() -> !a.timelineTask.running && a.weiboAdapter.getCount() == 25);
		assertEquals("w6", text(a, 19));
		assertEquals("w5", text(a, 20));
		assertEquals("w1", text(a, 24));
	}

	@Test
	public void featureSpinnerFiltersAndKeepsBothSpinnersInStep() throws Exception {
		long id = post(friend, "original");
		// The original and its repost give two rows on the home list.
		friend.repost(params("id", String.valueOf(id), "status", "repost"));
		MainActivity a = start();
		waitForList(a, 0, 2);
		// Position 1 leaves only the original. listType records the choice, and the footer spinner
		// moves to match.
		a.headerSpinner.setSelection(1);
		waitForList(a, 0, 1);
		assertEquals(1, a.listType);
		assertEquals("original", text(a, 0));
		assertEquals(1, a.footerSpinner.getSelectedItemPosition());
		// pull to refresh keeps the filter
		a.weiboList.getOnRefreshListener().onRefresh();
		waitForList(a, 0, 1);
		assertEquals("original", text(a, 0));
	}

	private static View badge(MainActivity a, int row) {
		// Builds a fresh row view from the drawer adapter, so it reflects the adapter's current
		// unread counts rather than a stale on-screen row.
		return a.leftMenuAdapter.getView(row, null, a.leftMenu).findViewById(R.id.unreadCount);
	}

	private static void openDrawerRow(MainActivity a, int row) {
		a.leftMenu.performItemClick(null, row, row);
	}

	@Test
	public void drawerOpensEachListAndClearsItsBadge() throws Exception {
		long mine = post(me, "mine");
		long theirs = post(friend, "hello @me");
		// This leaves me with one unread mention and one unread comment.
		friend.createComment(params("id", String.valueOf(mine), "comment", "nice"));
		me.createFav(params("id", String.valueOf(theirs)));
		MainActivity a = start();
		waitForList(a, 0, 2);
		// The unread counts arrive separately from the list, hence this second wait.
		waitFor(() -> a.leftMenuAdapter.unreadCount.getMention_status() == 1
				&& a.leftMenuAdapter.unreadCount.getCmt() == 1);
		// opening home cleared its own badge
		assertEquals(View.GONE, badge(a, 0).getVisibility());
		// Row 2 shows the mention count, and row 4 shows the comment badge.
		assertEquals("1", ((TextView) badge(a, 2)).getText().toString());
		assertEquals(View.VISIBLE, badge(a, 4).getVisibility());

		openDrawerRow(a, 2);
		// Drawer rows and list types are numbered differently: row 1 opens type 1, row 2 type 3,
		// row 3 type 2, row 4 type 6, and rows 6 to 8 open types 7 to 9.
		waitForList(a, 3, 1);
		assertEquals("hello @me", text(a, 0));
		assertEquals("提到我的", a.getTitle().toString());
		waitFor(() -> a.leftMenuAdapter.unreadCount.getMention_status() == 0);
		assertEquals(View.GONE, badge(a, 2).getVisibility());
		assertEquals(View.VISIBLE, badge(a, 4).getVisibility());

		openDrawerRow(a, 4);
		waitForList(a, 6, 1);
		// The comment list swaps in a different adapter.
		assertTrue(a.weiboAdapter instanceof CommentListAdapter);
		assertEquals("nice", text(a, 0));
		waitFor(() -> a.leftMenuAdapter.unreadCount.getCmt() == 0);
		// a comment's row opens the weibo it was made on
		a.weiboList.performItemClick(null, 0, 0);
		// The started intent carries the weibo the comment was made on, whose id is mine.
		assertEquals(mine, ((SinaWeibo) nextStarted(a, WeiboActivity.class).getSerializableExtra("weibo")).getId());
		assertEquals(View.GONE, badge(a, 4).getVisibility());

		openDrawerRow(a, 1);
		waitForList(a, 1, 1);
		assertEquals("mine", text(a, 0));
		openDrawerRow(a, 3);
		waitForList(a, 2, 1);
		assertEquals("hello @me", text(a, 0));
		// the three web feeds
		for (int row = 6; row <= 8; row++) {
			openDrawerRow(a, row);
			// Each feed row opens list type row + 1, titled from menuTitles at the same row, and
			// each feed holds two rows.
			waitForList(a, row + 1, 2);
			assertEquals(a.menuTitles[row], a.getTitle().toString());
		}
	}

	private static PopupMenu popupOfRow(MainActivity a, int position) {
		// The child index equals the list position only while the list is scrolled to the top.
		a.weiboList.getChildAt(position).findViewById(R.id.limwPop).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private static Intent nextStarted(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void rowPopupFavouritesRepostsCommentsAndDeletes() throws Exception {
		post(friend, "theirs");
		long mine = post(me, "mine");
		MainActivity a = start();
		waitForList(a, 0, 2);
		RequestParams none = new RequestParams();

		// Row 1 is "theirs", because "mine" was posted later and sits first. The favourite and
		// unfavourite are confirmed on the server through me's own API.
		popupOfRow(a, 1).getMenu().performIdentifierAction(R.id.action_fav, 0);
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("theirs", me.getMyFav(none).get(0).getText());
		popupOfRow(a, 1).getMenu().performIdentifierAction(R.id.action_unfav, 0);
		waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, me.getMyFav(none).size());

		popupOfRow(a, 1).getMenu().performIdentifierAction(R.id.action_repost, 0);
		Intent repost = nextStarted(a, PostActivity.class);
		// The intents carry post_type 0 for a repost and 1 for a comment; the circle button below
		// uses 2.
		assertEquals(0, repost.getIntExtra("post_type", -1));
		assertEquals("theirs", ((SinaWeibo) repost.getSerializableExtra("weibo")).getText());
		popupOfRow(a, 0).getMenu().performIdentifierAction(R.id.action_comment, 0);
		Intent comment = nextStarted(a, PostActivity.class);
		assertEquals(1, comment.getIntExtra("post_type", -1));
		assertEquals(mine, ((SinaWeibo) comment.getSerializableExtra("weibo")).getId());

		popupOfRow(a, 0).getMenu().performIdentifierAction(R.id.action_delete, 0);
		// Deleting "mine" removes it both from the list and from the server.
		waitFor(() -> a.weiboAdapter.getCount() == 1);
		assertEquals("theirs", text(a, 0));
		assertEquals(0, me.getUserTimeline(none).size());
	}

	@Test
	public void openingAWeiboAndComingBackUpdatesItsCounts() throws Exception {
		post(friend, "first");
		post(friend, "second");
		MainActivity a = start();
		waitForList(a, 0, 2);
		// The row's position travels in the intent so that the returned result can be applied to
		// the same row.
		a.weiboList.performItemClick(a.weiboList.getChildAt(1), 1, a.weiboAdapter.getItemId(1));
		Intent open = nextStarted(a, WeiboActivity.class);
		assertEquals(1, open.getIntExtra("position", -1));
		assertEquals("first", ((SinaWeibo) open.getSerializableExtra("weibo")).getText());

		Intent result = new Intent().putExtra("position", 1).putExtra("comment_count", 3)
				.putExtra("repost_count", 2);
		// The result carries the position and the new counts, and only row 1 is updated from them.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, result);
		assertEquals(3, a.weiboAdapter.getWeibo(1).getComments_count());
		assertEquals(2, a.weiboAdapter.getWeibo(1).getReposts_count());
		assertEquals(0, a.weiboAdapter.getWeibo(0).getComments_count());
	}

	@Test
	public void optionsMenuRefreshesSwitchesAccountAndOpensAbout() throws Exception {
		post(friend, "before");
		MainActivity a = start();
		waitForList(a, 0, 1);
		// me mentions friend after the first load; refreshing picks it up on the home list, which
		// then has two rows.
		post(me, "hi @friend");
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		waitForList(a, 0, 2);

		shadowOf(a).clickMenuItem(R.id.action_accounts);
		Intent accounts = nextStarted(a, AccountsActivity.class);
		String friendJson = WeiboServer.signIn("friend");
		// The accounts screen would have made friend current before returning, so the test stores
		// friend itself and then delivers friend's token JSON as the result.
		storeAccount(friendJson);
		shadowOf(a).receiveResult(accounts, Activity.RESULT_OK, new Intent().putExtra("account", friendJson));
		String friendUid = new Gson().fromJson(friendJson, SinaWeiboAccessToken.class).getUid();
		assertEquals(friendUid, a.accessToken.getUid());
		// the friend's badges now: the mention from me
		waitFor(() -> a.leftMenuAdapter.unreadCount.getMention_status() == 1);
		openDrawerRow(a, 1);
		// Row 1 now lists friend's own weibos, where only "before" was posted by friend.
		waitForList(a, 1, 1);
		assertEquals("before", text(a, 0));

		shadowOf(a).clickMenuItem(R.id.action_about);
		nextStarted(a, AboutActivity.class);
	}

	@Test
	public void failedLoadShowsTheSavedList() throws Exception {
		post(friend, "kept 1");
		post(friend, "kept 2");
		MainActivity first = start();
		waitForList(first, 0, 2);
		// the server forgets everything, the stored token included: every call now fails
		WeiboServer.reset();
		MainActivity a = start();
		// This second activity can only show what the first one saved, since every call to the
		// server now fails; the newest weibo is still first.
		waitForList(a, 0, 2);
		assertEquals("kept 2", text(a, 0));
	}

	@Test
	public void circleButtonWritesANewWeibo() {
		MainActivity a = start();
		a.circleButton.performClick();
		Intent intent = nextStarted(a, PostActivity.class);
		// A new weibo uses post_type 2 and carries no weibo extra.
		assertEquals(2, intent.getIntExtra("post_type", -1));
		assertNull(intent.getSerializableExtra("weibo"));
	}
}
