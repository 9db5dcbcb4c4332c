/*
 * Inserts an emoticon at the cursor of PostActivity's content field when an emoticon button is
 * tapped. The button's tag holds the emoticon text, and EmoticonLookup maps that text to a
 * drawable. The drawable is sized to a 20 dp square and attached as an image span over the
 * inserted text.
 */
package org.pribenia.lightwb;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;

import org.pribenia.weibo.sina.EmoticonLookup;

final class EmojiClickListener implements View.OnClickListener {

	PostActivity activity;

	EmojiClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Button button = (Button)view;
		CharSequence text = (CharSequence)button.getTag();
		int resId = EmoticonLookup.getResId(text.toString());
		// When the lookup gives 0, the tap inserts nothing.
		if(resId != 0)
		{
			Drawable drawable = activity.getResources().getDrawable(resId);
			// Bounds must be set before the span is built, or the image would be drawn with empty
			// bounds.
			drawable.setBounds(0, 0, activity.dpToPx(20), activity.dpToPx(20));
			// The image covers the emoticon text, so the Editable still holds the plain text.
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			SpannableString ss = new SpannableString(text);
			ss.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// getSelectionStart gives the cursor, or the start of a selection; insert adds the
			// emoticon there without replacing any selected text.
			int index = activity.contentEdit.getSelectionStart();
			activity.contentEdit.getText().insert(index, ss);
		}
	}
}
