package org.pribenia.weibo.sina;

/**
 * Counters parsed from remind/unread_count.json. The field names follow the response keys, so keep
 * them unchanged if the response is mapped by field name. Each int defaults to 0, so a counter
 * missing from the response reads as zero unread rather than unknown.
 */
public class UnreadCount {
	private int badge;
	private int cmt;
	private int dm;
	private int follower;
	private int group;
	private int invite;
	private int mention_cmt;
	private int mention_status;
	private int msgbox;
	private int notice;
	private int photo;
	private int private_group;
	private int status;

	public int getBadge() {
		return badge;
	}

	public int getCmt() {
		return cmt;
	}

	public int getDm() {
		return dm;
	}

	public int getFollower() {
		return follower;
	}

	public int getGroup() {
		return group;
	}

	public int getInvite() {
		return invite;
	}

	public int getMention_cmt() {
		return mention_cmt;
	}

	public int getMention_status() {
		return mention_status;
	}

	public int getMsgbox() {
		return msgbox;
	}

	public int getNotice() {
		return notice;
	}

	public int getPhoto() {
		return photo;
	}

	public int getPrivate_group() {
		return private_group;
	}

	public int getStatus() {
		return status;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public void setCmt(int cmt) {
		this.cmt = cmt;
	}

	public void setDm(int dm) {
		this.dm = dm;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setInvite(int invite) {
		this.invite = invite;
	}

	public void setMention_cmt(int mention_cmt) {
		this.mention_cmt = mention_cmt;
	}

	public void setMention_status(int mention_status) {
		this.mention_status = mention_status;
	}

	public void setMsgbox(int msgbox) {
		this.msgbox = msgbox;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public void setPhoto(int photo) {
		this.photo = photo;
	}

	public void setPrivate_group(int private_group) {
		this.private_group = private_group;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
