package org.pribenia.lightwb;

import android.content.Intent;

/**
 * A screen that needs an account: with none stored it opens the sign-in screen instead, unless
 * autoLoginDisabled is set.
 */
public class AccountBaseActivity extends SwipeBackActivity {

	boolean autoLoginDisabled = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (!autoLoginDisabled
				&& getSharedPreferences("accounts", MODE_PRIVATE).getString("accessToken", null) == null) {
			startActivity(new Intent(this, SinaLoginActivity.class));
			finish();
		}
	}
}
