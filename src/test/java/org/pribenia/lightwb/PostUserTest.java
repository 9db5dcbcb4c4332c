/*
 * Drives PostActivity and UserActivity through Robolectric against WeiboServer, reusing
 * WeiboActivityTest's static helpers and its signed-in alice and bob clients. write builds the
 * composer for a target weibo and post type. send types text, taps the send control and waits for
 * the resulting toast. Each test then checks the outcome through alice's API rather than through
 * the screen. remaining applies PostActivity's length rule to a bare EditText. Because setUp signs
 * bob in before alice, alice is the stored account, so everything the app sends appears under
 * alice.
 */
package org.pribenia.lightwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pribenia.lightwb.WeiboActivityTest.alice;
import static org.pribenia.lightwb.WeiboActivityTest.bob;
import static org.pribenia.lightwb.WeiboActivityTest.comment;
import static org.pribenia.lightwb.WeiboActivityTest.params;
import static org.pribenia.lightwb.WeiboActivityTest.post;
import static org.pribenia.lightwb.WeiboActivityTest.waitFor;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribenia.weibo.sina.EmoticonLookup;
import org.pribenia.weibo.sina.SinaWeibo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing (PostActivity) and the user page (UserActivity). */
@RunWith(RobolectricTestRunner.class)
public class PostUserTest {

	@BeforeClass
	public static void startServer() {
		WeiboActivityTest.startServer();
	}

	@Before
	public void setUp() {
		new WeiboActivityTest().setUp();
	}

	/**
	 * Without a weibo no extras are set, so the post type is ignored and the screen composes a new
	 * weibo; the tests pass 0 to repost, 1 to comment and 4 to reply to a comment.
	 */
	static PostActivity write(SinaWeibo weibo, int postType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class);
		if (weibo != null)
			intent.putExtra("weibo", weibo).putExtra("post_type", postType);
		return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
	}

	/**
	 * The send control is taken as the second child of the length button's parent. Waiting for any
	 * toast is how the test knows the background send has finished, whether it succeeded or not.
	 */
	static void send(PostActivity a, String text) {
		a.contentEdit.setText(text);
		((ViewGroup) a.lengthButton.getParent()).getChildAt(1).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	static int remaining(String text) {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setText(text);
		return PostActivity.getRemainingLength(edit);
	}

	@Test
	public void writesAWeiboAndCloses() {
		PostActivity a = write(null, 0);
		send(a, "新微博 #1");
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("新微博 #1", alice.getUserTimeline(params()).get(0).getText());
	}

	@Test
	public void staysOpenWhenSendingFails() {
		PostActivity a = write(null, 2);
		// The server refuses empty text, so the failure toast appears and the screen must stay
		// open for another try.
		send(a, "");
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void reposts() {
		SinaWeibo w = post(bob, "w");
		send(write(w, 0), "转发 a&b");
		assertEquals("转发 a&b", alice.getWeiboReposts(params("id", w.getIdstr())).get(0).getText());
	}

	@Test
	public void comments() {
		SinaWeibo w = post(bob, "w");
		send(write(w, 1), "评论");
		assertEquals("评论", alice.getWeiboComments(params("id", w.getIdstr())).get(0).getText());
	}

	@Test
	public void repliesToAComment() {
		SinaWeibo w = post(bob, "w");
		comment(bob, w, "c");
		// The comment read back is handed to the composer, so its id becomes the reply target that
		// the reply's reply_comment must match.
		SinaWeibo c = alice.getWeiboComments(params("id", w.getIdstr())).get(0);
		send(write(c, 4), "回复");
		SinaWeibo reply = alice.getWeiboComments(params("id", w.getIdstr())).get(0);
		assertEquals("回复", reply.getText());
		assertEquals(c.getId(), reply.getReply_comment().getId());
	}

	@Test
	public void countsTheRemainingLengthWhileTyping() {
		PostActivity a = write(null, 2);
		assertEquals("140", a.lengthButton.getText().toString());
		// Two full-width characters count 2 and two half-width ones count 1, 3 in all: 140 - 3 =
		// 137.
		a.contentEdit.setText("中文ab");
		assertEquals("137", a.lengthButton.getText().toString());
	}

	@Test
	public void remainingLengthCountsHalfWidthAsHalfRoundedUp() {
		// Half-width characters count half, rounded up: "abc" counts ceil(3/2) = 2, leaving 138.
		// "[哈哈]" is two full-width characters plus two brackets, 2 + 1 = 3, leaving 137. 281
		// letters round up to 141, giving -1.
		assertEquals(140, remaining(""));
		assertEquals(139, remaining("a"));
		assertEquals(139, remaining("ab"));
		assertEquals(138, remaining("abc"));
		assertEquals(139, remaining("中"));
		assertEquals(137, remaining("[哈哈]"));
		assertEquals(0, remaining(new String(new char[140]).replace('\0', '中')));
		assertEquals(-1, remaining(new String(new char[281]).replace('\0', 'a')));
	}

	@Test
	public void insertsEmoticonsAtTheCursor() {
		PostActivity a = write(null, 2);
		ViewGroup emoticons = (ViewGroup) a.findViewById(R.id.apEmoticonLayout);
		assertEquals(EmoticonLookup.getEmoticons().size(), emoticons.getChildCount());
		a.contentEdit.setText("ab");
		a.contentEdit.setSelection(1);
		// Emoticon buttons are matched by their tag, which holds the emoticon's text, rather than
		// by their position.
		for (int i = 0; i < emoticons.getChildCount(); i++)
			if ("[哈哈]".equals(emoticons.getChildAt(i).getTag()))
				emoticons.getChildAt(i).performClick();
		Spanned text = a.contentEdit.getText();
		assertEquals("a[哈哈]b", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		// "a[哈哈]b" counts 2 for the full-width characters and 2 for the four half-width ones,
		// leaving 136; the ImageSpan does not change the count.
		assertEquals("136", a.lengthButton.getText().toString());
	}

	@Test
	public void showsAUsersProfileAndWeibos() {
		post(bob, "一");
		post(bob, "二 [哈哈]");
		post(alice, "not bob's");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("user", "bob");
		UserActivity a = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		// The profile and the list arrive separately, so both must be filled in before asserting.
		waitFor(() -> a.listView.getAdapter() != null && a.userNameText.length() > 0);
		assertEquals("bob", a.userNameText.getText().toString());
		assertTrue(a.userInfoText.getText().toString().startsWith("微博 2  关注 1  粉丝 1"));
		// Only bob's two weibos are listed, newest first; alice's post is left out.
		assertEquals(2, a.listView.getAdapter().getCount());
		SinaWeibo first = (SinaWeibo) a.listView.getAdapter().getItem(0);
		assertEquals("二 [哈哈]", first.getSpannedText().toString());
		assertEquals("bob", a.getTitle().toString());
		// rows act as on the home screen: a tap opens the weibo, the popup favourites it
		a.listView.performItemClick(null, 0, first.getId());
		assertEquals(first.getId(), WeiboActivityTest.weiboOf(WeiboActivityTest.next(a, WeiboActivity.class)).getId());
		android.widget.PopupMenu menu = new android.widget.PopupMenu(a, a.listView);
		// The activity prepares the popup menu itself, and its favourite item is fired with the
		// row's id, as a long press would. The request runs in the background, hence the wait on
		// alice's favourites.
		a.onPrepareMenu(menu);
		a.onMenuItemSelected(menu.getMenu().findItem(R.id.action_fav), 0, first.getId());
		waitFor(() -> alice.getMyFav(params()).size() == 1);
	}
}
