package org.pribenia.lightwb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

/**
 * Every screen's base: the current account, read from the "accounts" preferences, and the
 * layout's toolbar (null when it has none) as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

	Toolbar toolbar;
	SinaWeiboAccessToken accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String json = getSharedPreferences("accounts", MODE_PRIVATE).getString("accessToken", null);
		accessToken = new Gson().fromJson(json, SinaWeiboAccessToken.class);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/** The home arrow that setContentView turns on closes the screen, where no menu handles it. */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	public final int dpToPx(float dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
