package com.brileno.internpool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the button that clears the password while the password field is not empty.
 */
public class PasswordTextWatcher implements TextWatcher {
	private RegActivity activity;

	public PasswordTextWatcher(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.clearCodeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
