package org.pribenia.weibo.sina;

import com.google.gson.Gson;

public class SinaWeiboApiException extends Exception {
	private SinaWeiboApiError	mApiError;

	public SinaWeiboApiError getmApiError() {
		return mApiError;
	}

	public void setmApiError(SinaWeiboApiError mApiError) {
		this.mApiError = mApiError;
	}

	/**
	 * Parses the server's JSON error body. The Exception message itself is never set, so read
	 * getmApiError instead.
	 */
	SinaWeiboApiException(String apiErr) {
		mApiError = new Gson().fromJson(apiErr, SinaWeiboApiError.class);
	}
}
