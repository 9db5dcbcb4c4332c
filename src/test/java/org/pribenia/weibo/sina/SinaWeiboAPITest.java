/*
 * Calls each group of SinaWeiboAPI methods the app uses against WeiboServer, with two signed-in
 * clients, alice and bob, and checks what comes back. The groups are sign-in through the authorize
 * form and code exchange, posting and timelines, paging, comments and replies, favourites,
 * reposts, picture upload, unread counts, the web feeds, user pages, and the error raised for an
 * unknown token. Each test resets the server and signs both users in again, so no state crosses
 * tests.
 */
package org.pribenia.weibo.sina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weibostub.WeiboServer;

/** Each call group of SinaWeiboAPI, as the app calls it, against the Weibo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboAPITest {
	private SinaWeiboAPI alice;
	private SinaWeiboAPI bob;

	@BeforeClass
	public static void startServer() {
		WeiboServer.start();
	}

	@Before
	public void signIn() {
		WeiboServer.reset();
		alice = api(WeiboServer.signIn("alice"));
		bob = api(WeiboServer.signIn("bob"));
	}

	private static SinaWeiboAPI api(String tokenJson) {
		// A fresh client parses the token JSON, and the parsed token builds the signed-in client.
		return new SinaWeiboAPI(new SinaWeiboAPI().parseAccessToken(tokenJson));
	}

	private static RequestParams params(Object... keysAndValues) {
		RequestParams rp = new RequestParams();
		for (int i = 0; i < keysAndValues.length; i += 2)
			rp.putString((String) keysAndValues[i], keysAndValues[i + 1]);
		return rp;
	}

	private SinaWeibo post(SinaWeiboAPI api, String text) {
		api.postWeibo(params("status", text));
		// The new weibo is read back as the newest entry of the poster's own timeline rather than
		// from postWeibo's reply.
		return api.getUserTimeline(params()).get(0);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	@Test
	public void signInTradesTheAuthorizeCodeForAToken() throws Exception {
		String redirect = "https://api.weibo.com/oauth2/default.html";
		// Redirects are not followed, so the 302 and its Location header can be checked. The form
		// names the user to sign in as, and an unused name such as carol is accepted.
		HttpURLConnection form = open("https://api.weibo.com/oauth2/authorize");
		form.setRequestMethod("POST");
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write(("redirect_uri=" + redirect + "&screen_name=carol").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, form.getResponseCode());
		String location = form.getHeaderField("Location");
		assertTrue(location.startsWith(redirect + "?code="));

		RequestParams rp = params("grant_type", "authorization_code", "redirect_uri", redirect,
				"code", location.substring(location.indexOf("code=") + 5));
		SinaWeiboAccessToken token = new SinaWeiboAPI().getAccessToken(rp);
		assertNotNull(token.getUid());
		SinaWeiboUser carol = new SinaWeiboAPI(token).getUserInfo(params("uid", token.getUid()));
		assertEquals("carol", carol.getScreen_name());
	}

	@Test
	public void postedStatusIsInTheTimelinesUntilDeleted() {
		SinaWeibo weibo = post(alice, "hello @bob & all");
		assertEquals("hello @bob & all", weibo.getText());
		assertEquals("alice", weibo.getUser().getScreen_name());
		assertEquals(weibo.getId(), bob.getHomeTimeline(params()).get(0).getId());
		assertEquals(weibo.getId(), bob.getPublicWeibo(params("count", 20)).get(0).getId());
		assertEquals(weibo.getId(), bob.getUserTimeline(params("screen_name", "alice")).get(0).getId());
		// The @bob mention puts the weibo in bob's mentions but not in alice's.
		assertEquals(weibo.getId(), bob.getAtMe(params()).get(0).getId());
		assertTrue(alice.getAtMe(params()).isEmpty());
		// the feature filter: 1 original, 2 with pictures
		assertEquals(1, bob.getHomeTimeline(params("feature", 1)).size());
		assertTrue(bob.getHomeTimeline(params("feature", 2)).isEmpty());

		alice.deleteWeibo(params("id", weibo.getId()));
		assertTrue(bob.getHomeTimeline(params()).isEmpty());
	}

	@Test
	public void timelinesPageByCountAndMaxId() {
		for (int i = 1; i <= 3; i++)
			post(alice, "status " + i);
		// max_id 0 asks for the newest page. The next page asks for max_id one below the last id
		// seen, so it starts strictly after it: three posts give status 3 and 2, then status 1.
		List<SinaWeibo> first = bob.getHomeTimeline(params("count", 2, "max_id", 0));
		assertEquals("status 3", first.get(0).getText());
		assertEquals(2, first.size());
		List<SinaWeibo> next = bob.getHomeTimeline(params("count", 2, "max_id", first.get(1).getId() - 1));
		assertEquals(1, next.size());
		assertEquals("status 1", next.get(0).getText());
	}

	@Test
	public void commentIsShownAndReachesTheAuthorsToMe() {
		SinaWeibo weibo = post(alice, "comment on me");
		bob.createComment(params("id", weibo.getIdstr(), "comment", "first!", "comment_ori", 1));

		SinaWeiboComments shown = alice.getFullWeiboComments(params("id", weibo.getId(), "count", 10, "max_id", 0));
		assertEquals(1, shown.getTotal_number());
		SinaWeibo comment = alice.getWeiboComments(params("id", weibo.getId())).get(0);
		assertEquals("first!", comment.getText());
		assertEquals("bob", comment.getUser().getScreen_name());
		// bob's comment also reaches alice's comments to me, where status links it back to her
		// weibo.
		SinaWeibo toMe = alice.getToMeComments(params()).getComments().get(0);
		assertEquals(comment.getId(), toMe.getId());
		assertEquals(weibo.getId(), toMe.getStatus().getId());

		// cid names the comment being answered. The reply reaches bob's comments to me, with
		// reply_comment pointing at his comment.
		alice.replyComment(params("id", weibo.getId(), "cid", comment.getId(), "comment", "thanks"));
		SinaWeibo reply = bob.getToMeComments(params()).getComments().get(0);
		assertEquals("thanks", reply.getText());
		assertEquals(comment.getId(), reply.getReply_comment().getId());
	}

	@Test
	public void favouritesAreKeptPerUser() {
		SinaWeibo weibo = post(alice, "keep me");
		bob.createFav(params("id", weibo.getIdstr()));
		List<SinaWeibo> favs = bob.getMyFav(params("count", 20, "page", 1));
		assertEquals(weibo.getId(), favs.get(0).getId());
		// bob's list marks the weibo favorited, while alice's view of the same weibo does not.
		assertTrue(favs.get(0).isFavorited());
		assertFalse(alice.getHomeTimeline(params()).get(0).isFavorited());
		assertTrue(alice.getMyFav(params()).isEmpty());

		bob.removeFav(params("id", weibo.getIdstr()));
		assertTrue(bob.getMyFav(params()).isEmpty());
	}

	@Test
	public void repostIsInTheRepostTimeline() {
		SinaWeibo weibo = post(alice, "share me");
		bob.repost(params("id", weibo.getId(), "status", "shared"));

		SinaWeibo repost = bob.getWeiboReposts(params("id", weibo.getId())).get(0);
		assertEquals("shared", repost.getText());
		assertEquals(weibo.getId(), repost.getRetweeted_status().getId());
		assertEquals(1, alice.getFullWeiboReposts(params("id", weibo.getId())).getTotal_number());
		// bob's repost is newest in his home timeline, so the original comes second and carries a
		// reposts count of 1.
		assertEquals(1, bob.getHomeTimeline(params()).get(1).getReposts_count());
	}

	@Test
	public void uploadedPictureIsServedAtItsUrls() throws Exception {
		byte[] image = new byte[3000];
		// A fixed byte pattern makes any change to the upload show up in the byte comparison.
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7);
		alice.postPicWeibo(params("status", "look"), image);

		SinaWeibo weibo = bob.getHomeTimeline(params("feature", 2)).get(0);
		// processPics fills the picture fields. Every size and the array entry must serve exactly
		// the uploaded bytes, with a matching content length.
		weibo.processPics();
		assertEquals(1, weibo.getPicArray().length);
		for (String url : new String[] { weibo.getThumbnail_pic(), weibo.getFixSize_pic(),
				weibo.getBmiddle_pic(), weibo.getOriginal_pic(), weibo.getPicArray()[0] }) {
			HttpURLConnection connection = open(url);
			assertEquals(image.length, connection.getContentLength());
			try (InputStream in = connection.getInputStream()) {
				assertArrayEquals(image, in.readAllBytes());
			}
		}
	}

	@Test
	public void unreadCountsRiseAndClear() {
		SinaWeibo weibo = post(alice, "mine");
		post(bob, "hi @alice");
		bob.createComment(params("id", weibo.getId(), "comment", "nice"));
		RequestParams uid = params("uid", alice.getUserInfo(params("screen_name", "alice")).getIdstr());

		// After bob's mention post and his comment, the status, mention and comment counts each
		// read 1 for alice.
		UnreadCount count = alice.getUnreadCount(uid);
		assertEquals(1, count.getStatus());
		assertEquals(1, count.getMention_status());
		assertEquals(1, count.getCmt());
		// Clearing type cmt resets only the comment count; the status count stays at 1.
		alice.clearUnreadCount(params("type", "cmt"));
		assertEquals(0, alice.getUnreadCount(uid).getCmt());
		assertEquals(1, alice.getUnreadCount(uid).getStatus());
	}

	@Test
	public void webFeedsListStoredStatuses() throws Exception {
		post(alice, "read http://example.com/a?b=1 with @bob");
		SinaWeibo hot = post(bob, "hot one");
		alice.createComment(params("id", hot.getId(), "comment", "wow"));

		List<SinaWeibo> hour = bob.getHotHourWeibo(new RequestParams());
		// The commented weibo ranks first in the hour list, ahead of alice's plain one, and both
		// other feeds list the two stored weibos.
		assertEquals(hot.getId(), hour.get(0).getId());
		assertEquals("read http://example.com/a?b=1 with @bob", hour.get(1).getText());
		assertEquals(2, bob.getTopSWeibo(new RequestParams()).size());
		assertEquals(2, bob.getTopNewsWeibo(new RequestParams()).size());
	}

	@Test
	public void userShowGivesTheUserPage() throws Exception {
		post(bob, "one");
		SinaWeiboUser user = alice.getUserInfo(params("screen_name", "bob"));
		assertEquals("bob", user.getScreen_name());
		assertEquals(1, user.getStatuses_count());
		// The avatar URL is served as a PNG with non-empty content.
		HttpURLConnection avatar = open(user.getProfile_image_url());
		assertEquals("image/png", avatar.getContentType());
		assertTrue(avatar.getContentLength() > 0);
	}

	@Test
	public void badTokenRaisesTheParsedError() {
		SinaWeiboAPI stranger = api("{\"access_token\":\"not-a-token\",\"uid\":\"1\"}");
		// The call must throw a SinaWeiboApiException whose parsed error carries the code and the
		// request path. Returning from the catch ends the test, and reaching the end without an
		// exception fails it.
		try {
			stranger.getHomeTimeline(params());
		} catch (Exception e) {
			assertTrue(e instanceof SinaWeiboApiException);
			SinaWeiboApiError error = ((SinaWeiboApiException) e).getApiError();
			assertEquals(21332, error.getError_code());
			assertEquals("/2/statuses/home_timeline.json", error.getRequest());
			return;
		}
		throw new AssertionError("no SinaWeiboApiException");
	}
}
