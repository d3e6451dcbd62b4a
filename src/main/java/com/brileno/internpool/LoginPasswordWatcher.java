package com.brileno.internpool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * While a password is typed, the hide-password icon and the clear button replace the
 * show-password icon; an empty field brings the show-password icon back.
 */
public class LoginPasswordWatcher implements TextWatcher {
	private LoginActivity activity;

	public LoginPasswordWatcher(LoginActivity activity) {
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
		boolean typed = s.length() > 0;
		activity.findViewById(R.id.hidePasswordIcon).setVisibility(typed ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.showPasswordIcon).setVisibility(typed ? View.GONE : View.VISIBLE);
		activity.clearPasswordButton.setVisibility(typed ? View.VISIBLE : View.GONE);
	}
}
