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
		// Recounts after every edit, including pasted text and inserted emoticons.
		activity.lengthButton.setText(String.valueOf(PostActivity.getRemainingLength(activity.contentEdit)));
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {}
}
