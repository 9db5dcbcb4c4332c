/*
 * Carries a user's ids, names, avatar URL, profile text and three counts, filled by field name
 * from the API's JSON. Only getters are defined, so instances come from deserialization.
 */
package org.pribenia.weibo.sina;

import java.io.Serializable;

/**
 * A user as statuses and users/show.json give it. Serializable, as SinaWeibo holds one.
 */
public class SinaWeiboUser implements Serializable {
	/**
	 * Fixed, so a serialized user, for example one inside a SinaWeibo Intent extra, still reads
	 * back after fields are added.
	 */
	private static final long	serialVersionUID	= 1L;
	private long				id;
	private String				idstr;
	private String				screen_name;
	private String				name;
	private String				profile_image_url;
	private String				description;
	private String				location;
	private int					followers_count;
	private int					friends_count;
	private int					statuses_count;

	public long getId() {
		return id;
	}

	public String getIdstr() {
		return idstr;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getDescription() {
		return description;
	}

	public String getLocation() {
		return location;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}
}
