/*
 * Captures the generic type List<SinaWeibo> so that Gson can parse cached timelines into that list
 * type.
 */
package org.pribenia.lightwb;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.pribenia.weibo.sina.SinaWeibo;

final class CachedWeiboTypeToken extends TypeToken<List<SinaWeibo>> {
}
