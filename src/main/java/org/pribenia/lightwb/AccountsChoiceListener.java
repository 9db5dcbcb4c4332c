package org.pribenia.lightwb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.google.gson.Gson;

import java.util.Map;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

/**
 * The accounts list's contextual menu: deletes the checked accounts from the "accounts"
 * preferences, under every key that holds them, and from the list.
 */
final class AccountsChoiceListener implements AbsListView.MultiChoiceModeListener {

	AccountsActivity activity;

	AccountsChoiceListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		menu.add("删除");
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		SharedPreferences prefs = activity.getSharedPreferences("accounts", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		SparseBooleanArray checked = activity.listView.getCheckedItemPositions();
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (!checked.valueAt(i))
				continue;
			SinaWeiboAccessToken account = activity.adapter.getItem(checked.keyAt(i));
			for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
				String uid = gson.fromJson((String) entry.getValue(), SinaWeiboAccessToken.class).getUid();
				if (uid.equals(account.getUid()))
					editor.remove(entry.getKey());
			}
			activity.adapter.remove(account);
		}
		editor.commit();
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
	}
}
