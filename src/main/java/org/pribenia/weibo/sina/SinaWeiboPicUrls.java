package org.pribenia.weibo.sina;

import java.io.Serializable;

/**
 * Either field may be null. SinaWeibo.copyPics uses thumbnail_pic first and falls back to
 * rewriting url.
 */
public class SinaWeiboPicUrls implements Serializable{
	private static final long serialVersionUID = 1L;
	private String thumbnail_pic;
	private String url;
	public String getThumbnail_pic() {
		return thumbnail_pic;
	}
	public String getUrl() {
		return url;
	}
	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}
	public void setUrl(String url) {
		this.url = url;
	}


}
