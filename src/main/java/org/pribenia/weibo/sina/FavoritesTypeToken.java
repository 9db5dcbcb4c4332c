/*
 * Captures List<SinaWeiboFav> so Gson can deserialize the favorites array.
 */
package org.pribenia.weibo.sina;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class FavoritesTypeToken extends TypeToken<List<SinaWeiboFav>> {
}
