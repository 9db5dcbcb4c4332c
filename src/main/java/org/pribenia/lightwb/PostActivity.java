/*
 * Lets the user write text and send it as one of four kinds of post, chosen by the intent's
 * "post_type", with the target taken from its "weibo" extra. onCreate attaches a
 * CounterTextWatcher to the edit box and builds one emoticon button per known code. send then
 * turns postType into a PostSendTask actionType plus the request fields that kind needs, and runs
 * the task, which closes the screen on success.
 */
package org.pribenia.lightwb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.pribenia.weibo.sina.EmoticonLookup;
import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeibo;

/**
 * Writes a new weibo, a repost, a comment or a reply to a comment, as "post_type" says: 0 repost,
 * 1 comment, 2 new weibo (also when absent), 4 reply to the comment given as "weibo".
 */
public class PostActivity extends BaseActivity {

	EditText contentEdit;
	Button lengthButton;
	SinaWeibo weibo;
	int postType;

	/**
	 * The characters left of 140 as the service counts them: a half-width (ASCII) character is
	 * half of one, any other one, and a half left over counts whole. Emoticons count as their text.
	 */
	static int getRemainingLength(EditText edit) {
		// Each char below 128 adds one half and any other char adds two halves; (halves + 1) / 2
		// rounds an odd half up. Example: "ab中" gives 1 + 1 + 2 = 4 halves, 2 counted, 138 left,
		// and a lone "a" gives 1 half, rounded to 1, 139 left. The result goes negative once the
		// text is over the limit.
		String text = edit.getText().toString();
		int halves = 0;
		for (int i = 0; i < text.length(); i++)
			halves += text.charAt(i) < 128 ? 1 : 2;
		return 140 - (halves + 1) / 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		contentEdit = (EditText) findViewById(R.id.apContentEdit);
		lengthButton = (Button) findViewById(R.id.apLengthButton);
		// Null when no "weibo" extra was passed; send reads it only for post types 0, 1 and 4.
		weibo = (SinaWeibo) getIntent().getSerializableExtra("weibo");
		// Any value other than 0, 1 or 4 reaches send's default branch and posts a new weibo.
		postType = getIntent().getIntExtra("post_type", 2);
		contentEdit.addTextChangedListener(new CounterTextWatcher(this));
		// One button per emoticon, tagged with its code, which EmojiClickListener inserts.
		ViewGroup emoticons = (ViewGroup) findViewById(R.id.apEmoticonLayout);
		for (String code : EmoticonLookup.getEmoticons().keySet()) {
			Button button = new Button(this);
			button.setTag(code);
			button.setBackgroundResource(EmoticonLookup.getResId(code));
			button.setOnClickListener(new EmojiClickListener(this));
			// Each button is 36 dp square, converted to pixels by the activity's dpToPx.
			emoticons.addView(button, dpToPx(36), dpToPx(36));
		}
	}

	/**
	 * Called with the tapped send button.
	 */
	public void send(View view) {
		PostSendTask task = new PostSendTask(this, accessToken);
		RequestParams rp = new RequestParams();
		String text = contentEdit.getText().toString();
		// postType (the screen's kinds) and actionType (WeiboSendTask's codes) are numbered
		// differently, so each case maps one to the other: 0 to 2, 1 to 1, 4 to 3, and anything
		// else to 0.
		switch (postType) {
		case 0:
			task.actionType = 2;
			rp.put("id", weibo.getIdstr());
			rp.put("status", text);
			break;
		case 1:
			task.actionType = 1;
			rp.put("id", weibo.getIdstr());
			rp.put("comment", text);
			break;
		case 4:
			task.actionType = 3;
			// For a reply, the shown item is a comment: its own id goes as "cid", and the id of
			// the weibo it belongs to, from getStatus, goes as "id".
			rp.put("cid", weibo.getIdstr());
			rp.put("id", weibo.getStatus().getIdstr());
			rp.put("comment", text);
			break;
		default:
			task.actionType = 0;
			rp.put("status", text);
			break;
		}
		task.setParams(rp);
		// WeiboSendTask.doInBackground ignores its arguments and reads only the params set above.
		task.execute("");
	}
}
