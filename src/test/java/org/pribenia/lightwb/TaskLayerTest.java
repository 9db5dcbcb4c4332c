/*
 * Exercises the task classes that sit between the screens and the API: WeiboAsyncTask's load modes
 * and hooks, WeiboSendTask, FavoriteTask, DeleteWeiboTask and WeiboTextFormatter, all against
 * WeiboServer with alice's token. Tasks run on background threads. await pumps the main looper
 * until a task's running flag drops, and by then its hooks have been called. Each test resets the
 * server and signs alice in afresh, so posts and favourites never carry over between tests.
 */
package org.pribenia.lightwb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;

import weibostub.WeiboServer;

@RunWith(RobolectricTestRunner.class)
public class TaskLayerTest {

	private Context context;
	private SinaWeiboAccessToken token;
	private SinaWeiboAPI api;

	/** Records which of WeiboAsyncTask's hooks a load reached. */
	static class Recorder extends WeiboAsyncTask<Object, List<SinaWeibo>> {
		final List<String> calls = new ArrayList<>();
		List<SinaWeibo> weibos;

		Recorder(Context context, SinaWeiboAccessToken token) {
			super(context, token);
		}

		@Override
		protected void onSaveResult(List<SinaWeibo> r) {
			calls.add("save");
			weibos = r;
		}

		@Override
		protected void onLoaded(List<SinaWeibo> r) {
			calls.add("loaded");
			weibos = r;
		}

		@Override
		protected void onNewListResult(List<SinaWeibo> r) {
			calls.add("append");
			weibos = r;
		}

		@Override
		protected void onFailure() {
			calls.add("failure");
		}
	}

	@BeforeClass
	public static void startServer() {
		WeiboServer.start();
	}

	@Before
	public void setUp() {
		WeiboServer.reset();
		context = RuntimeEnvironment.getApplication();
		token = new Gson().fromJson(WeiboServer.signIn("alice"), SinaWeiboAccessToken.class);
		api = new SinaWeiboAPI(token);
	}

	/**
	 * Polls the condition while idling the main looper, which delivers the results background
	 * threads posted; it fails after ten seconds instead of hanging.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private String post(String text) {
		RequestParams rp = new RequestParams();
		rp.put("status", text);
		// postWeibo returns the new weibo as raw JSON, which is parsed here only for its id
		// string.
		return new Gson().fromJson(api.postWeibo(rp), SinaWeibo.class).getIdstr();
	}

	private static int emoticons(SinaWeibo weibo) {
		SpannableStringBuilder text = weibo.getSpannedText();
		return text.getSpans(0, text.length(), ImageSpan.class).length;
	}

	@Test
	public void modeChoosesTheHookAndOnlyModeZeroSavesTheList() throws Exception {
		post("早安 [哈哈]");
		SharedPreferences saved = context.getSharedPreferences("saved", 0);
		// one task executed again and again, as the screens do
		Recorder task = new Recorder(context, token);
		// Modes 0 to 3 reach onSaveResult, onLoaded, onNewListResult and no hook. Only mode 0 also
		// writes last_weibo_0 to the "saved" preferences, which are cleared before each run.
		String[][] expected = { { "save" }, { "loaded" }, { "append" }, {} };
		for (int mode = 0; mode < expected.length; mode++) {
			saved.edit().clear().commit();
			task.calls.clear();
			task.mode = mode;
			task.execute("");
			// running is already true when execute returns, so waiting for it to drop cannot pass
			// before the load has even started.
			assertTrue(task.running);
			await(() -> !task.running);
			assertEquals("mode " + mode, Arrays.asList(expected[mode]), task.calls);
			assertEquals("mode " + mode, mode == 0, saved.contains("last_weibo_0"));
		}
		// The list kept from the last mode that delivered one has its emoticon turned into a
		// single ImageSpan, while the plain text stays unchanged.
		assertEquals("早安 [哈哈]", task.weibos.get(0).getSpannedText().toString());
		assertEquals(1, emoticons(task.weibos.get(0)));
	}

	@Test
	public void aFailedLoadOrSendReachesOnFailure() throws Exception {
		// The server does not know this token, so the load fails and only onFailure runs; the send
		// task reports its failure with a toast.
		SinaWeiboAccessToken unknown = new Gson().fromJson("{\"access_token\":\"nobody\"}", SinaWeiboAccessToken.class);
		Recorder task = new Recorder(context, unknown);
		task.mode = 1;
		task.execute("");
		await(() -> !task.running);
		assertEquals(Collections.singletonList("failure"), task.calls);

		WeiboSendTask send = new WeiboSendTask(context, unknown);
		RequestParams rp = new RequestParams();
		rp.put("status", "hi");
		send.setParams(rp);
		send.execute("");
		await(() -> !send.running);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineRefreshShowsTheSavedList() throws Exception {
		post("缓存 [good] [nope]");
		// Storing the token under accounts lets MainActivity start signed in. Its first load also
		// leaves a saved copy, which the later refresh falls back to.
		context.getSharedPreferences("accounts", 0).edit().putString("accessToken", token.parseJson()).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> !activity.timelineTask.running && activity.weiboAdapter.getCount() > 0);
		WeiboListAdapter online = activity.weiboAdapter;
		// the server now refuses every load: the refresh fails and the saved copy is shown
		activity.timelineTask.token = new SinaWeiboAccessToken();
		activity.weiboList.getOnRefreshListener().onRefresh();
		await(() -> activity.weiboAdapter != online);
		assertNotSame(online, activity.weiboAdapter);
		SinaWeibo cached = activity.weiboAdapter.getWeibo(0);
		assertEquals("缓存 [good] [nope]", cached.getSpannedText().toString());
		// Only [good] is a known emoticon, so the cached text gets one ImageSpan and [nope] stays
		// as plain text.
		assertEquals(1, emoticons(cached));
		assertFalse(activity.loading);
	}

	@Test
	public void formatterSpansKnownEmoticonsAndFillsPictureArrays() {
		// The known emoticons [哈哈] and [good] start at 0 and 11: [哈哈] takes 0 to 3, x is at 4 and
		// [nope] takes 5 to 10. A thumbnail_pic is kept, a thumb180 url is rewritten to its
		// thumbnail path, and the retweet's pics field is read as well.
		SinaWeibo weibo = new Gson().fromJson("{\"text\":\"[哈哈]x[nope][good]\","
				+ "\"pic_urls\":[{\"thumbnail_pic\":\"http://p/thumbnail/a.jpg\"},{\"url\":\"http://p/thumb180/b.jpg\"}],"
				+ "\"retweeted_status\":{\"text\":\"转[泪]\",\"pics\":[{\"thumbnail_pic\":\"http://p/thumbnail/c.jpg\"}]}}",
				SinaWeibo.class);
		List<SinaWeibo> list = new WeiboTextFormatter(context).formatWeibos(new ArrayList<>(Arrays.asList(weibo)));
		SpannableStringBuilder text = list.get(0).getSpannedText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		int[] starts = new int[spans.length];
		for (int i = 0; i < spans.length; i++)
			starts[i] = text.getSpanStart(spans[i]);
		Arrays.sort(starts);
		assertArrayEquals(new int[] { 0, 11 }, starts);
		assertArrayEquals(new String[] { "http://p/thumbnail/a.jpg", "http://p/thumbnail/b.jpg" }, weibo.getPicArray());
		assertEquals(1, emoticons(weibo.getRetweeted_status()));
		assertArrayEquals(new String[] { "http://p/thumbnail/c.jpg" }, weibo.getRetweeted_status().getPicArray());
		// A null list passes straight through as null.
		assertNull(new WeiboTextFormatter(context).formatWeibos(null));
	}

	@Test
	public void commentFavouriteAndDeleteTasksReachTheServer() throws Exception {
		String id = post("一条");
		WeiboSendTask send = new WeiboSendTask(context, token);
		// actionType 1 makes the send task post a comment using the id and comment params.
		send.actionType = 1;
		RequestParams rp = new RequestParams();
		rp.put("id", id);
		rp.put("comment", "好");
		send.setParams(rp);
		send.execute("");
		await(() -> !send.running);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		RequestParams show = new RequestParams();
		show.put("id", id);
		assertEquals("好", api.getFullWeiboComments(show).getComments().get(0).getText());

		FavoriteTask fav = new FavoriteTask(context, token);
		RequestParams byId = new RequestParams();
		byId.put("id", id);
		fav.setParams(byId);
		// favorited holds the state before the toggle: false creates the favourite and true
		// removes it. The same task and params serve both runs.
		for (boolean before : new boolean[] { false, true }) {
			fav.favorited = before;
			fav.execute("");
			await(() -> !fav.running);
			assertEquals(before ? 0 : 1, api.getMyFav(new RequestParams()).size());
		}

		DeleteWeiboTask delete = new DeleteWeiboTask(context, token);
		delete.setParams(byId);
		delete.execute("");
		await(() -> !delete.running);
		assertEquals(0, api.getUserTimeline(new RequestParams()).size());
	}
}
