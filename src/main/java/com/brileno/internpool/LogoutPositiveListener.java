package com.brileno.internpool;

import android.content.DialogInterface;

import com.brileno.internpool.util.NetworkHelper;

/**
 * Logout confirmed: ends the session on the server, or reports that the network is down.
 */
public class LogoutPositiveListener implements DialogInterface.OnClickListener {
	private SettingActivity activity;

	public LogoutPositiveListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!new NetworkHelper().isNetworkAvailable(activity.context)) {
			activity.uiHandler.sendEmptyMessage(4);
		} else {
			new Thread(activity.logoutTask).start();
		}
	}
}
