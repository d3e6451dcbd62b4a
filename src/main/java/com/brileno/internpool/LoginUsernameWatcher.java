/*
 * Only afterTextChanged acts, and the two earlier callbacks are empty. After each edit the icon
 * and the clear button get the same visibility: GONE for an empty field, so they take no layout
 * space, and VISIBLE otherwise.
 */
package com.brileno.internpool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the username clear icon and its button while the username is not empty.
 */
public class LoginUsernameWatcher implements TextWatcher {
	private LoginActivity activity;

	public LoginUsernameWatcher(LoginActivity activity) {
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
		int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
		activity.findViewById(R.id.usernameClearIcon).setVisibility(visibility);
		activity.clearUsernameButton.setVisibility(visibility);
	}
}
