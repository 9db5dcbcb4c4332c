/*
 * Runs the authorization-code sign-in inside a WebView. The authorize page loads with the app key
 * and REDIRECT_URI, and when the page navigates to that redirect, the WebViewClient takes the code
 * from its query. requestToken then exchanges the code on a background thread through a
 * BaseWeiboTask. On success, the token's JSON goes into the private "accounts" preferences and
 * MainActivity is started; on failure, a long toast is shown.
 */
package org.pribenia.lightwb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.pribenia.weibo.sina.RequestParams;
import org.pribenia.weibo.sina.SinaWeiboAPI;
import org.pribenia.weibo.sina.SinaWeiboAccessToken;
import org.pribenia.weibo.sina.SinaWeiboApiClient;

/**
 * Signs in through the OAuth2 authorize page, trades the code of its redirect for a token in the
 * background, stores the token under its uid and as the current "accessToken", then opens the
 * main screen.
 */
public class SinaLoginActivity extends BaseActivity {

	/**
	 * Must be the same string in the authorize URL and in the token request, since OAuth2 requires
	 * the two redirect_uri values to match.
	 */
	static final String REDIRECT_URI = "https://api.weibo.com/oauth2/default.html";

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL, including the login pages themselves, is left for the WebView to
				// load.
				if (!url.startsWith(REDIRECT_URI))
					return false;
				// The redirect page itself is never loaded, because returning true stops the
				// WebView there; the code is read from the query, e.g. "...default.html?code=abc"
				// gives "abc".
				requestToken(Uri.parse(url).getQueryParameter("code"));
				return true;
			}
		});
		webView.loadUrl("https://api.weibo.com/oauth2/authorize?client_id=" + SinaWeiboApiClient.APP_KEY
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&response_type=code&display=mobile");
	}

	final void requestToken(String code) {
		RequestParams rp = new RequestParams();
		rp.put("client_id", SinaWeiboApiClient.APP_KEY);
		rp.put("grant_type", "authorization_code");
		rp.put("code", code);
		rp.put("redirect_uri", REDIRECT_URI);
		BaseWeiboTask<Object, SinaWeiboAccessToken> task = new BaseWeiboTask<Object, SinaWeiboAccessToken>(this) {
			@Override
			protected SinaWeiboAccessToken doInBackground(Object... params) {
				// The no-argument SinaWeiboAPI is used because no token exists yet; only the
				// parameters built in requestToken are sent.
				return new SinaWeiboAPI().getAccessToken(requestParams);
			}

			@Override
			protected void onSuccess(SinaWeiboAccessToken token) {
				SharedPreferences.Editor editor = getSharedPreferences("accounts", MODE_PRIVATE).edit();
				// The token is stored twice: under the uid, so several accounts can be kept, and
				// under "accessToken" as the account in use. A later login with the same uid
				// overwrites both entries.
				editor.putString(token.getUid(), token.parseJson());
				editor.putString("accessToken", token.parseJson());
				// commit writes synchronously, so the token is stored before MainActivity is
				// started.
				editor.commit();
				Intent intent = new Intent(SinaLoginActivity.this, MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			protected void onFailure() {
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
			}
		};
		task.setParams(rp);
		task.execute();
	}
}
