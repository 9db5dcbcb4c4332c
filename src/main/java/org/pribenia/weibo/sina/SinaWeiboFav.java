package org.pribenia.weibo.sina;

/**
 * One favorites entry: the favorited status plus favorited_time, kept as the raw string.
 */
public class SinaWeiboFav {
	private SinaWeibo status;
	private String favorited_time;

	public String getFavorited_time() {
		return favorited_time;
	}

	public SinaWeibo getStatus() {
		return status;
	}

	public void setFavorited_time(String favorited_time) {
		this.favorited_time = favorited_time;
	}

	public void setStatus(SinaWeibo status) {
		this.status = status;
	}

}
