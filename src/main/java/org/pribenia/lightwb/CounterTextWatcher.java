/*
 * Keeps PostActivity's length button showing the remaining character count. The count is
 * recomputed from the content field after every edit, and the other two callbacks do nothing.
 */
package org.pribenia.lightwb;

import android.text.Editable;
import android.text.TextWatcher;

final class CounterTextWatcher implements TextWatcher {

	PostActivity activity;

	CounterTextWatcher(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		activity.lengthButton.setText(String.valueOf(PostActivity.getRemainingLength(activity.contentEdit)));
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
