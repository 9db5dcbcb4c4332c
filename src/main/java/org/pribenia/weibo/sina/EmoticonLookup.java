package org.pribenia.weibo.sina;

import java.util.HashMap;

public final class EmoticonLookup {
	
	private static HashMap<String, Integer> emoticons = new EmoticonMap();
	
	/**
	 * lookup emoticon resource id by the text
	 * @param emoticon
	 * @return the resource id, or 0 if unknown
	 */
	public static int getResId(String emoticon) {
		// Unknown or null text yields 0.
		return emoticons.get(emoticon) != null ? emoticons.get(emoticon) : 0;
	}
	
	/**
	 * get the emoticon map
	 */
	public static HashMap<String, Integer> getEmoticons() {
		// This is the live shared map, so changes affect every lookup.
		return emoticons;
	}
}
