/*
 * Watches the registration phone field. After each edit, clearPhoneButton becomes visible when the
 * text has characters and GONE when it is empty.
 */
package com.brileno.internpool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear-phone button while the phone field is not empty.
 */
public class PhoneTextWatcher implements TextWatcher {
	private RegActivity activity;

	public PhoneTextWatcher(RegActivity activity) {
		this.activity = activity;
	}

	/**
	 * The before and during callbacks stay empty because only the final text decides the button.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.clearPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
