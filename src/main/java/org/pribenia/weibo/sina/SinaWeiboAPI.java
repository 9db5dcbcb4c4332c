package org.pribenia.weibo.sina;

import java.io.IOException;
import java.util.List;

/**
 * Paths without a scheme are relative to the client's base address. Endpoints on another host pass
 * a full URL, as the remind and OAuth calls do.
 */
public class SinaWeiboAPI extends SinaWeiboApiClient {
	private static final String	HOT_WEIBO_URL		= "http://hot.weibo.com/?v=2099";

	public SinaWeiboAPI() {
		super();
	}

	public SinaWeiboAPI(SinaWeiboAccessToken token) {
		super(token);
	}

	/**
	 * <b>服务器地址：</b>https://rm.api.weibo.com<br/>
	 * <b>接口地址：</b>/2/remind/set_count.json
	 */
	public String clearUnreadCount( RequestParams params ) {
		// The server response is discarded, so this method always returns null.
		request("https://rm.api.weibo.com/2/remind/set_count.json", "POST", params);
		return null;
	}

	/**
	 * <b>接口地址：</b>/comments/create.json
	 */
	public String createComment( RequestParams params ) {
		return request("comments/create.json", "POST", params);
	}

	/**
	 * <b>接口地址：</b>/favorites/create.json
	 */
	public String createFav( RequestParams params ) {
		return request("favorites/create.json", "POST", params);
	}

	/**
	 * <b>接口地址：</b>/statuses/destroy.json
	 */
	public String deleteWeibo( RequestParams params ) {
		return request("statuses/destroy.json", "POST", params);
	}

	/**
	 * <b>服务器地址：</b>https://api.weibo.com<br/>
	 * <b>接口地址：</b>/oauth2/access_token
	 */
	public SinaWeiboAccessToken getAccessToken( RequestParams params ) {
		// Uses the OAuth host rather than the API path. The parsed token is what a
		// SinaWeiboAPI(SinaWeiboAccessToken) instance needs for the other calls.
		return parseAccessToken(request("https://api.weibo.com/oauth2/access_token",
				"POST", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/mentions.json
	 */
	public List<SinaWeibo> getAtMe( RequestParams params ) {
		return parseSinaWeibo(request("statuses/mentions.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/comments/show.json
	 */
	public SinaWeiboComments getFullWeiboComments( RequestParams params ) {
		// Same endpoint as getWeiboComments, but the result keeps total_number as well as the
		// list.
		return parseFullComment(request("comments/show.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/repost_timeline.json
	 */
	public SinaWeiboComments getFullWeiboReposts( RequestParams params ) {
		// Same endpoint as getWeiboReposts, but the result is parsed into the comments wrapper.
		return parseFullComment(request("statuses/repost_timeline.json",
				"GET", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/home_timeline.json
	 */
	public List<SinaWeibo> getHomeTimeline( RequestParams params ) {
		return parseSinaWeibo(request("statuses/home_timeline.json", "GET", params));
	}

	/**
	 * Goes through the web API, so it can throw IOException, unlike the OAuth calls. It writes
	 * containerid into the caller's params, so reusing that object carries the value into later
	 * requests.
	 */
	public List<SinaWeibo> getHotHourWeibo( RequestParams params ) throws IOException {
		params.put("containerid", "102803");
		return parseSinaWeiboFromWebApi(requestWeb("page/pageJson", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/favorites.json
	 */
	public List<SinaWeibo> getMyFav( RequestParams params ) {
		return parseFav(request("favorites.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/public_timeline.json
	 */
	public List<SinaWeibo> getPublicWeibo( RequestParams params ) {
		return parseSinaWeibo(request("statuses/public_timeline.json",
				"GET", params));
	}

	/**
	 * <b>接口地址：</b>/comments/to_me.json
	 */
	public SinaWeiboComments getToMeComments( RequestParams params ) {
		return parseFullComment(request("comments/to_me.json", "GET", params));
	}

	public List<SinaWeibo> getTopNewsWeibo( RequestParams params ) throws IOException {
		// The containerid selects the feed. This method also modifies the caller's params.
		params.put("containerid", "102803_ctg1_1799_-_ctg1_1799");
		return parseSinaWeiboFromWebApi(requestWeb("page/pageJson", "GET", params));
	}

	public List<SinaWeibo> getTopSWeibo( RequestParams params ) throws IOException {
		// The containerid selects the feed. This method also modifies the caller's params.
		params.put("containerid", "102803_ctg1_2099_-_ctg1_2099");
		return parseSinaWeiboFromWebApi(requestWeb("page/pageJson", "GET", params));
	}

	/**
	 * <b>服务器地址：</b>https://rm.api.weibo.com<br/>
	 * <b>接口地址：</b>/2/remind/unread_count.json
	 */
	public UnreadCount getUnreadCount( RequestParams params ) {
		return parseUnreadCount(request("https://rm.api.weibo.com/2/remind/unread_count.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/users/show.json
	 */
	public SinaWeiboUser getUserInfo( RequestParams params ) {
		return parseUser(request("users/show.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/user_timeline.json
	 */
	public List<SinaWeibo> getUserTimeline( RequestParams params ) {
		return parseSinaWeibo(request("statuses/user_timeline.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/comments/show.json
	 */
	public List<SinaWeibo> getWeiboComments( RequestParams params ) {
		return parseComment(request("comments/show.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/repost_timeline.json
	 */
	public List<SinaWeibo> getWeiboReposts( RequestParams params ) {
		return parseRepost(request("statuses/repost_timeline.json", "GET", params));
	}

	/**
	 * <b>接口地址：</b>/statuses/upload.json
	 */
	public String postPicWeibo( RequestParams params, byte[ ] imageArray ) throws IOException,
	SinaWeiboApiException {
		// The image bytes are sent with the params as an upload rather than through request.
		// Failures surface as checked exceptions.
		return upload("statuses/upload.json", params, imageArray);
	}

	/**
	 * <b>接口地址：</b>/statuses/update.json
	 */
	public String postWeibo( RequestParams params ) {
		return request("statuses/update.json", "POST", params);
	}

	/**
	 * <b>接口地址：</b>/favorites/destroy.json
	 */
	public String removeFav( RequestParams params ) {
		return request("favorites/destroy.json", "POST", params);
	}

	/**
	 * <b>接口地址：</b>/comments/reply.json
	 */
	public String replyComment( RequestParams params ) {
		return request("comments/reply.json", "POST", params);
	}

	/**
	 * <b>接口地址：</b>/statuses/repost.json
	 */
	public String repost( RequestParams params ) {
		return request("statuses/repost.json", "POST", params);
	}
}
