/*
 * Prepares weibos for display in place. formatWeibo stores a spanned copy of the text, lets the
 * weibo process its pictures, and then repeats for the retweeted status, if any. spanEmoticons
 * finds every bracketed token and, when EmoticonLookup knows it, covers that range with an
 * ImageSpan of the emoticon drawable at 20 dp; unknown tokens stay as plain text.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pribenia.android.DensityUtil;
import org.pribenia.weibo.sina.EmoticonLookup;
import org.pribenia.weibo.sina.SinaWeibo;

/**
 * Fills what the rows show: the spanned text, with each known [emoticon] drawn as its image, and
 * the picture array, for a weibo and its retweeted status.
 */
public class WeiboTextFormatter {

	/**
	 * Matches "[", then one or more chars that are not brackets, then "]"; so in "a[b[c]" only
	 * "[c]" matches, and "[]" never matches.
	 */
	private static final Pattern EMOTICON = Pattern.compile("\\[[^\\[\\]]+\\]");
	private final Context context;

	public WeiboTextFormatter(Context context) {
		this.context = context;
	}

	public List<SinaWeibo> formatWeibos(List<SinaWeibo> weibos) {
		// A null list is returned as is; otherwise the same list comes back, with its weibos
		// changed in place.
		if (weibos != null) {
			for (SinaWeibo weibo : weibos)
				formatWeibo(weibo);
		}
		return weibos;
	}

	public SinaWeibo formatWeibo(SinaWeibo weibo) {
		weibo.setSpannedText(spanEmoticons(weibo.getText()));
		weibo.processPics();
		if (weibo.getRetweeted_status() != null)
			formatWeibo(weibo.getRetweeted_status());
		return weibo;
	}

	private SpannableStringBuilder spanEmoticons(String text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int size = DensityUtil.dpToPx(context, 20);
		Matcher m = EMOTICON.matcher(text);
		while (m.find()) {
			int id = EmoticonLookup.getResId(m.group());
			// An id of 0 is skipped, which leaves the bracket text visible as typed.
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				// An ImageSpan draws at the drawable's bounds, so they must be set; both sides are
				// the same 20 dp.
				drawable.setBounds(0, 0, size, size);
				// The span runs from m.start() to m.end(), e.g. "hi[abc]" gets one span over 2 to
				// 7, so the image covers the whole token. EXCLUSIVE_EXCLUSIVE keeps text inserted
				// at either end outside the span.
				ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
}
