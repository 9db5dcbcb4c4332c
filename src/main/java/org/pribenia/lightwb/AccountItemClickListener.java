/*
 * Handles a tap on an account row. The row's token is saved as JSON under "accessToken" in the
 * private "accounts" preferences. The same JSON is then handed back to the caller as the "account"
 * extra with RESULT_OK, and the accounts screen closes.
 */
package org.pribenia.lightwb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {

	AccountsActivity activity;

	AccountItemClickListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be SinaWeiboAccessToken objects, or this cast throws
		// ClassCastException.
		SinaWeiboAccessToken token = (SinaWeiboAccessToken) parent.getItemAtPosition(position);
		SharedPreferences settings = activity.getSharedPreferences("accounts", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("accessToken", token.parseJson());
		// commit() writes synchronously, so the token is stored before the result is delivered.
		editor.commit();
		Intent intent = new Intent(view.getContext(),MainActivity.class);
		intent.putExtra("account", token.parseJson());
		// The intent carries the same token JSON that was stored.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
