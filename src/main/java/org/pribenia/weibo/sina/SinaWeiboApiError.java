/*
 * Gson fills these three fields by name from an error reply; error_code stays 0 when the key is
 * absent, and the strings stay null.
 */
package org.pribenia.weibo.sina;

/**
 * The JSON body of a failed API call, e.g.
 * {"error":"invalid_access_token","error_code":21332,"request":"/2/statuses/home_timeline.json"}.
 */
public class SinaWeiboApiError {
	private String	error;
	private int		error_code;
	private String	request;

	public String getError() {
		return error;
	}

	public int getError_code() {
		return error_code;
	}

	public String getRequest() {
		return request;
	}
}
