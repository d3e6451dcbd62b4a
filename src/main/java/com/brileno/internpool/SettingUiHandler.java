package com.brileno.internpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Logout result. Once the server ended the session, the stored USER_* values are dropped, the
 * job home closes and the login opens.
 */
public class SettingUiHandler extends Handler {
	private SettingActivity activity;

	public SettingUiHandler(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (AccountReply.failed(activity.context, msg)) {
			return;
		}
		Toast.makeText(activity.context, activity.lastMessage, Toast.LENGTH_SHORT).show();
		SharedPreferences prefs = activity.context.getSharedPreferences("internpool", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("USER_")) {
				editor.remove(key);
			}
		}
		editor.commit();
		if (JobActivity.currentActivity != null) {
			JobActivity.currentActivity.finish();
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
}
