package org.pribenia.weibo.sina;

import com.google.gson.Gson;

public class SinaWeiboApiException extends Exception {
	private SinaWeiboApiError	apiError;

	public SinaWeiboApiError getApiError() {
		return apiError;
	}

	public void setApiError(SinaWeiboApiError apiError) {
		this.apiError = apiError;
	}

	/**
	 * Parses the server's JSON error body. The Exception message itself is never set, so read
	 * getApiError instead.
	 */
	SinaWeiboApiException(String apiErr) {
		apiError = new Gson().fromJson(apiErr, SinaWeiboApiError.class);
	}
}
