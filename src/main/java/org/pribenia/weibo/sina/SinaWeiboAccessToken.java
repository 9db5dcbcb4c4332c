/*
 * Holds the four fields of a token reply, named exactly as the JSON keys so Gson maps them without
 * annotations. There are only getters, so values arrive through Gson. parseJson writes the token
 * back out in the same shape, and toString gives the uid.
 */
package org.pribenia.weibo.sina;

import com.google.gson.Gson;

/**
 * The oauth2/access_token reply, mapped by Gson. It is stored as JSON in the "accounts"
 * preferences and read back with Gson.
 */
public class SinaWeiboAccessToken {
	private String	access_token;
	private long	expires_in;
	private String	remind_in;
	private String	uid;

	public String getAccess_token() {
		return access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getRemind_in() {
		return remind_in;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The token as JSON, in the form Gson reads back into this class.
	 */
	public String parseJson() {
		// Gson writes each non-null field under its field name, so the output uses the reply's own
		// keys and reads back into the same values; null fields are left out.
		return new Gson().toJson(this);
	}

	/**
	 * The account's label in the accounts list: its uid, the only name the reply carries.
	 */
	@Override
	public String toString() {
		return uid;
	}
}
