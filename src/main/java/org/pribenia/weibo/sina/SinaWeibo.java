package org.pribenia.weibo.sina;

import android.text.SpannableStringBuilder;

import org.pribenia.time.DateFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable model for a status, comment or repost. Nested statuses (retweet, reply, parent) are
 * serialized with it, but the spanned text is not.
 */
public class SinaWeibo implements Serializable {
	private static final long	serialVersionUID	= 1L;
	private String				idstr;
	private String				text;
	private String				source;
	private long				id;
	private int					attitudes_count;
	private int					comments_count;
	private String				created_at;
	private boolean				favorited;
	private long				mid;
	private int					reposts_count;
	private boolean				truncated;
	private String				bmiddle_pic;
	private String				original_pic;
	private SinaWeibo			retweeted_status;
	private SinaWeiboUser		user;
	private SinaWeibo			reply_comment;
	private SinaWeibo			status;
	private String				thumbnail_pic;
	private List<SinaWeiboPicUrls>	pics;
	private List<SinaWeiboPicUrls>	pic_urls;
	private String[]				picArray;
	/**
	 * SpannableStringBuilder is not Serializable, so this field is transient. After
	 * deserialization it is null until setSpannedText is called again.
	 */
	private transient SpannableStringBuilder	spannedText;

	/**
	 * Builds one URL per entry, in list order, and returns an empty array for an empty list. It
	 * prefers thumbnail_pic. Otherwise it rewrites the url, e.g. ".../thumb180/a.jpg" becomes
	 * ".../thumbnail/a.jpg". A null entry, or an entry with both fields null, throws
	 * NullPointerException.
	 */
	private String[] copyPics( List<SinaWeiboPicUrls> picUrls) {
		String[] urls = new String[picUrls.size()];
		int i = 0;
		for( SinaWeiboPicUrls pu : picUrls) {
			if (pu.getThumbnail_pic() != null) urls[i] = pu.getThumbnail_pic();
			else urls[i] = pu.getUrl().replace("thumb180", "thumbnail");
			++i;
		}
		return urls;
	}

	public int getAttitudes_count() {
		return attitudes_count;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public int getComments_count() {
		return comments_count;
	}

	/**
	 * Parses created_at on every call, so the relative text stays current.
	 */
	public String getCreateTimeAgo() {
		DateFormatter df = new DateFormatter(getCreated_at());
		return df.formatRelative();
	}

	public String getCreated_at() {
		return created_at;
	}

	/**
	 * GIF thumbnails are returned unchanged, and other images go through getSmall_pic.
	 * thumbnail_pic must be non-null.
	 */
	public String getFixSize_pic() {
		if (thumbnail_pic.matches(".*\\.gif$")) return thumbnail_pic;
		return getSmall_pic();
	}

	public long getId() {
		return id;
	}

	public String getIdstr() {
		return idstr;
	}

	public long getMid() {
		return mid;
	}

	/**
	 * Strips tags non-greedily and prefixes three spaces, e.g. "<a href=x>Phone</a>" becomes "
	 * Phone". source must be non-null.
	 */
	public String getNonHtmlSource() {
		return "   " + getSource().replaceAll("<.+?>", "");
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public String[] getPicArray() {
		return picArray;
	}

	public List<SinaWeiboPicUrls> getPic_urls() {
		return pic_urls;
	}

	/**
	 * Returns the same array as getPicArray, which stays null until processPics or setPicArray
	 * runs.
	 */
	public String[] getPic_urlsArray() {
		return picArray;
	}

	public List<SinaWeiboPicUrls> getPics() {
		return pics;
	}

	public SinaWeibo getReply_comment() {
		return reply_comment;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public SinaWeibo getRetweeted_status() {
		return retweeted_status;
	}

	/**
	 * Replaces every "thumbnail" in the URL, e.g. ".../thumbnail/a.jpg" becomes ".../small/a.jpg".
	 */
	public String getSmall_pic() {
		return thumbnail_pic.replace("thumbnail", "small");

	}

	public String getSource() {
		return source;
	}

	public SpannableStringBuilder getSpannedText() {
		return spannedText;
	}

	public SinaWeibo getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public SinaWeiboUser getUser() {
		return user;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public boolean isTruncated() {
		return truncated;
	}

	/**
	 * Call this after the lists are populated and before reading picArray. pic_urls wins over
	 * pics. If both are null, picArray keeps its previous value.
	 */
	public void processPics() {
		if (pic_urls != null) picArray = copyPics(pic_urls);
		else if (pics != null) picArray = copyPics(pics);
	}

	public void setAttitudes_count( int attitudes_count ) {
		this.attitudes_count = attitudes_count;
	}

	public void setBmiddle_pic( String bmiddle_pic ) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public void setComments_count( int comments_count ) {
		this.comments_count = comments_count;
	}

	public void setCreated_at( String created_at ) {
		this.created_at = created_at;
	}

	public void setFavorited( boolean favorited ) {
		this.favorited = favorited;
	}

	public void setId( long id ) {
		this.id = id;
	}

	public void setIdstr( String idstr ) {
		this.idstr = idstr;
	}

	public void setMid( long mid ) {
		this.mid = mid;
	}

	public void setOriginal_pic( String original_pic ) {
		this.original_pic = original_pic;
	}

	public void setPicArray( String[ ] picArray ) {
		this.picArray = picArray;
	}

	public void setPic_urls( List<SinaWeiboPicUrls> pic_urls ) {
		this.pic_urls = pic_urls;
	}

	public void setPics( List<SinaWeiboPicUrls> pics ) {
		this.pics = pics;
	}

	public void setReply_comment( SinaWeibo reply_comment ) {
		this.reply_comment = reply_comment;
	}

	public void setReposts_count( int reposts_count ) {
		this.reposts_count = reposts_count;
	}

	public void setRetweeted_status( SinaWeibo retweeted_status ) {
		this.retweeted_status = retweeted_status;
	}

	public void setSource( String source ) {
		this.source = source;
	}

	public void setSpannedText( SpannableStringBuilder spannedText ) {
		this.spannedText = spannedText;
	}

	public void setStatus( SinaWeibo status ) {
		this.status = status;
	}

	public void setText( String text ) {
		this.text = text;
	}

	public void setThumbnail_pic( String thumbnail_pic ) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public void setTruncated( boolean truncated ) {
		this.truncated = truncated;
	}

	public void setUser( SinaWeiboUser user ) {
		this.user = user;
	}
}
