package org.pribenia.weibo.sina;

import java.util.List;

/**
 * Shared by the comment, repost and to-me endpoints. A list the response does not fill stays null,
 * and total_number is kept separately from the list sizes.
 */
public class SinaWeiboComments {
	private List<SinaWeibo> comments;
	private List<SinaWeibo> reposts;
	private int total_number;

	public List<SinaWeibo> getComments() {
		return comments;
	}

	public List<SinaWeibo> getReposts() {
		return reposts;
	}

	public int getTotal_number() {
		return total_number;
	}

	public void setComments(List<SinaWeibo> comments) {
		this.comments = comments;
	}

	public void setReposts(List<SinaWeibo> reposts) {
		this.reposts = reposts;
	}

	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}
}
