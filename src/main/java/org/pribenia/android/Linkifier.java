/*
 * Finds regex matches in a TextView's text and attaches a clickable span to each one. The span is
 * either a URLSpan whose target has the given prefix normalized or prepended, or an IntentSpan
 * that opens the user screen with the match stripped of '@'. The text, and LinkTouchMovementMethod
 * when needed, are installed only if at least one match was found. The three static factories are
 * marker objects with no members.
 */
package org.pribenia.android;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pribenia.lightwb.UserActivity;

/**
 * SpannableString工具类
 * 
 */
public final class Linkifier {
	/**
	 * 链接工具,找到text中以regex为规则的字符串,并为其设置可点击的span
	 * 
	 * @param text
	 *            要处理的文本
	 * @param p
	 *            匹配的正则表达式
	 * @param prefix
	 *            链接前缀,为空时设置跳转到用户页面的IntentSpan
	 */
	public final static void linkify(TextView text, Pattern p, String prefix) {
		// valueOf returns the text itself when it is already a SpannableString and a copy
		// otherwise, so the spans set on s become visible only through setText below.
		Spannable s = SpannableString.valueOf(text.getText());
		boolean matched = false;

		prefix = prefix.toLowerCase();
		Matcher m = p.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String match = m.group(0);
			// 判断是否有忽略大小写的前缀
			String[] prefixes = new String[] { prefix, "https://" };
			String scheme = null;
			String prefixMatch = null;
			for (int i = 0; i < prefixes.length; i++) {
				prefixMatch = prefixes[i];
				if (match.regionMatches(true, 0, prefixMatch, 0, prefixMatch
						.length())) {
					scheme = prefixMatch;
					// 前缀大小写不一致时替换成小写的前缀
					if (!match.regionMatches(false, 0, prefixMatch, 0,
							prefixMatch.length())) {
						match = prefixMatch
								+ match.substring(prefixMatch.length());
					}
					break;
				}
			}
			if (scheme == null) {
				match = prefix + match;
			}
			if (prefix != "") {
				URLSpan span = new URLSpan(match);
				// The span covers the original start..end range even when match was rewritten, so
				// only the link target changes, not the visible text.
				s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// 点击后跳转到用户页面
				IntentSpan span = new IntentSpan(UserActivity.class, "user",
						match.replace("@", ""));
				s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			matched = true;
		}
		// 如果本文中有链接就设置Text
		if (matched) {
			text.setText(s);
			// 如果存在可以点击的SpannableString就必须用LinkTouchMovementMethod
			MovementMethod movementMethod = text.getMovementMethod();
			// The movement method is replaced only when it isn't already LinkTouchMovementMethod
			// and the view allows clickable links. Without it, the spans would not receive
			// touches.
			if ((movementMethod == null || !(movementMethod instanceof LinkTouchMovementMethod))) {
				if (text.getLinksClickable()) {
					text.setMovementMethod(LinkTouchMovementMethod.getInstance());
				}
			}
		}
	}

	/**
	 * These are shared factory instances; their types declare no members.
	 */
	public static final SpanFactory urlFactory = new UrlSpanFactory();

	public static final SpanFactory topicFactory = new TopicSpanFactory();

	public static final UserLinkFactory userFactory = new UserLinkFactoryImpl();

}
