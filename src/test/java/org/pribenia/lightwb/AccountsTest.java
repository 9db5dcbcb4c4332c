/*
 * Drives the account screens under Robolectric against the WeiboServer that is started once for
 * the class: sign-in through the authorize page, listing, switching and deleting stored accounts,
 * the about screen, and closing a screen with an edge swipe. The "accounts" preferences hold every
 * account's token JSON under its uid, and the current account's token also under "accessToken".
 * store seeds that layout before an activity is built, and current reads the current uid back.
 * await idles the main looper until background work, such as the sign-in exchange, has reported
 * back.
 */
package org.pribenia.lightwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import weibostub.WeiboServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The same "accounts" preferences file the activities read and write; setUp fetches it again
	 * for each test.
	 */
	private SharedPreferences accounts;
	private final Gson gson = new Gson();

	@BeforeClass
	public static void startServer() {
		// Started once for the whole class; setUp only resets it between tests.
		WeiboServer.start();
	}

	@Before
	public void setUp() {
		// Resetting before each test keeps users and tokens signed in by an earlier test from
		// carrying over.
		WeiboServer.reset();
		accounts = RuntimeEnvironment.getApplication().getSharedPreferences("accounts", 0);
	}

	/**
	 * Polls done and fails after ten seconds. The timeout is only checked while done is still
	 * false, so a condition that turns true on the last pass still passes.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Results posted back to the main looper only run when it is idled here; without this,
			// done would never turn true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Stores each account under its uid, as sign-in does; the first is the current one. */
	private SinaWeiboAccessToken[] store(String... names) {
		SinaWeiboAccessToken[] tokens = new SinaWeiboAccessToken[names.length];
		SharedPreferences.Editor editor = accounts.edit();
		for (int i = 0; i < names.length; i++) {
			// The uid and token come from the server's sign-in JSON, and the token's parseJson
			// string is what gets stored, the same form the app writes.
			tokens[i] = gson.fromJson(WeiboServer.signIn(names[i]), SinaWeiboAccessToken.class);
			editor.putString(tokens[i].getUid(), tokens[i].parseJson());
		}
		// The current account is written after the loop, and commit writes it synchronously so the
		// activity built next sees every key. For example, store("alice", "bob", "carol") leaves
		// four keys: three uids, plus "accessToken" holding alice's token.
		editor.putString("accessToken", tokens[0].parseJson()).commit();
		return tokens;
	}

	private String current() {
		// Fails with a NullPointerException when no current account is stored, because Gson
		// returns null for a null string.
		return gson.fromJson(accounts.getString("accessToken", null), SinaWeiboAccessToken.class).getUid();
	}

	private static String nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity; with none queued this throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** What the browser does on the sign-in page: submits the screen name, gets the redirect. */
	private static String signInOnPage(String page, String name) throws Exception {
		// The request goes straight from the JVM rather than through the WebView. Redirects are
		// not followed, so the 302 and its Location header can be checked and returned as they
		// are.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.weibo.com/oauth2/authorize").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The redirect_uri is copied from the page the activity loaded, so the server
			// redirects to the address the app asked for. The screen name is appended unencoded,
			// so a name must not need URL escaping.
			out.write(("redirect_uri=" + URLEncoder.encode(Uri.parse(page).getQueryParameter("redirect_uri"), "UTF-8")
					+ "&screen_name=" + name).getBytes("UTF-8"));
		}
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void firstStartSignsInThroughTheAuthorizePage() throws Exception {
		// With no account stored, MainActivity finishes at once and starts the sign-in screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(SinaLoginActivity.class.getName(), login.getComponent().getClassName());

		SinaLoginActivity activity = Robolectric.buildActivity(SinaLoginActivity.class, login).setup().get();
		ShadowWebView web = shadowOf(activity.webView);
		String page = web.getLastLoadedUrl();
		assertEquals("code", Uri.parse(page).getQueryParameter("response_type"));
		assertEquals("", Uri.parse(page).getQueryParameter("client_id"));
		// The authorize page itself must load in the WebView (false), while the redirect it leads
		// to must be intercepted (true).
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, page));
		String redirect = signInOnPage(page, "carol");
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, redirect));
		// The activity finishes only after later work completes, so await idles the looper until
		// it has.
		await(activity::isFinishing);

		String uid = current();
		// Sign-in stores the token both under its uid and as the current account, the same layout
		// store produces.
		assertEquals(accounts.getString("accessToken", null), accounts.getString(uid, null));
		RequestParams rp = new RequestParams();
		rp.put("uid", uid);
		SinaWeiboAccessToken token = gson.fromJson(accounts.getString(uid, null), SinaWeiboAccessToken.class);
		// A user-info call made with the stored token shows that the server accepts it and that it
		// belongs to carol.
		assertEquals("carol", new SinaWeiboAPI(token).getUserInfo(rp).getScreen_name());
		assertEquals(MainActivity.class.getName(), nextStarted(activity));
	}

	@Test
	public void accountsListsTheCurrentLastAndATapSwitchesToOne() throws Exception {
		SinaWeiboAccessToken[] tokens = store("alice", "bob", "carol");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_accounts);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class, open).setup().get();
		ListView list = activity.listView;
		assertEquals(3, list.getCount());
		// alice, the current account, is listed last, at position 2 of 3.
		assertEquals(tokens[0].getUid(), ((SinaWeiboAccessToken) list.getItemAtPosition(2)).getUid());

		shadowOf(activity).clickMenuItem(R.id.action_add_account);
		// Consuming the sign-in intent here means it cannot be mistaken for a later start.
		assertEquals(SinaLoginActivity.class.getName(), nextStarted(activity));

		SinaWeiboAccessToken picked = (SinaWeiboAccessToken) list.getItemAtPosition(0);
		// Tapping a row makes that account current and finishes the screen with a result.
		shadowOf(list).performItemClick(0);
		assertTrue(activity.isFinishing());
		assertEquals(picked.getUid(), current());
		// Passing the result intent back to MainActivity stands in for the return from the
		// accounts screen, and the main screen switches its own token from it.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals(picked.getUid(), main.accessToken.getUid());
	}

	@Test
	public void checkedAccountsAreDeletedUnderEveryKey() {
		store("alice", "bob", "carol");
		ActivityController<AccountsActivity> controller = Robolectric.buildActivity(AccountsActivity.class).setup();
		AccountsActivity activity = controller.get();
		ListView list = activity.listView;
		// Position 0 stays unchecked and survives. Positions 1 and 2 include the current account,
		// since it is listed last.
		String kept = ((SinaWeiboAccessToken) list.getItemAtPosition(0)).getUid();
		list.setItemChecked(1, true);
		list.setItemChecked(2, true);
		// The multi-choice action mode lives in a private ListView field with no public getter, so
		// it is read by reflection. Firing its first menu item removes the checked rows.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);

		assertEquals(1, list.getCount());
		assertEquals(kept, ((SinaWeiboAccessToken) list.getItemAtPosition(0)).getUid());
		// Only the kept uid remains: both deleted uids and the "accessToken" key are gone.
		assertEquals(1, accounts.getAll().size());
		assertTrue(accounts.contains(kept));
		// the current account went too; this screen stays rather than opening the sign-in
		assertNull(accounts.getString("accessToken", null));
		// A pause and resume replays the lifecycle with no current account stored.
		controller.pause().resume();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aboutScreenShowsTheVersionAndItsArrowCloses() {
		store("alice");
		// With an account stored, the about screen stays open.
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("关于Lightwb", activity.getTitle().toString());
		assertTrue(((TextView) activity.findViewById(R.id.textView)).getText().toString().contains("v1.5.1"));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		accounts.edit().clear().commit();
		// With the preferences cleared, the same screen starts sign-in instead.
		AboutActivity signedOut = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(SinaLoginActivity.class.getName(), nextStarted(signedOut));
	}

	/**
	 * Sends one gesture at y = 200, all stamped with the same time. A down goes at fromX, then a
	 * move every 20 pixels while x does not exceed toX, then an up at toX. For example, from 5 to
	 * 70 the moves fall at 5, 25, 45 and 65, and the up at 70. If toX is less than fromX, no moves
	 * are sent.
	 */
	private static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		for (float x = fromX; x <= toX; x += 20)
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void aSwipeFromTheLeftEdgeClosesAScreenWithAShadow() {
		store("alice");
		AccountsActivity accountsScreen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		View content = accountsScreen.findViewById(android.R.id.content);
		int width = content.getWidth();
		assertTrue(width > 0);
		// A short swipe from the edge, a fifth of the width, leaves the screen open and returns
		// the content to zero translation.
		swipe(accountsScreen, 5, width / 5f);
		assertFalse(accountsScreen.isFinishing());
		assertEquals(0f, content.getTranslationX(), 0f);
		// A long swipe that starts mid-screen does not close the screen, because it did not begin
		// at the left edge.
		swipe(accountsScreen, width / 2f, width - 5);
		assertFalse(accountsScreen.isFinishing());
		// A swipe from the edge past 70 percent of the width finishes the screen.
		swipe(accountsScreen, 5, width * 0.7f);
		assertTrue(accountsScreen.isFinishing());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// width was measured on the accounts screen and is reused here; the about screen does not
		// react to the same gesture.
		swipe(about, 5, width * 0.7f);
		assertFalse(about.isFinishing());
	}
}
