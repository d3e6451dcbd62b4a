/*
 * The stored activity is never read; the negative button leaves the session and the settings
 * screen as they are.
 */
package com.brileno.internpool;

import android.content.DialogInterface;

/**
 * Logout cancelled: only closes the dialog.
 */
public class LogoutNegativeListener implements DialogInterface.OnClickListener {
	private SettingActivity activity;

	public LogoutNegativeListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
