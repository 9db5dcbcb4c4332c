package org.pribenia.lightwb;

import android.content.Context;

import org.pribenia.android.task.AsyncLoader;
import org.pribenia.weibo.sina.RequestParams;

/**
 * A task of the app: doInBackground runs on the loader's pool; a result reaches onSuccess, an
 * exception thrown by doInBackground reaches onFailure.
 */
public abstract class BaseWeiboTask<Params, Result> extends AsyncLoader<Params, Result> {

	protected Context context;
	protected RequestParams requestParams = new RequestParams();

	public BaseWeiboTask(Context context) {
		this.context = context;
	}

	@Override
	public void onPostExecute(Result data, Exception e) {
		if (e == null) {
			onSuccess(data);
		} else {
			e.printStackTrace();
			onFailure();
		}
	}

	protected void onSuccess(Result result) {
	}

	protected void onFailure() {
	}

	public void setParams(RequestParams params) {
		requestParams = params;
	}
}
