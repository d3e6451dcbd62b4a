package com.brileno.internpool;

import org.json.JSONObject;

/**
 * Ends the session on the server. The reply's res and msg are kept in lastValue and lastMessage
 * for uiHandler: 1 no reply, 2 refused, 3 done.
 */
public class SettingLogoutTask implements Runnable {
	private SettingActivity activity;

	public SettingLogoutTask(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		JSONObject reply = activity.netClient.post(activity.context, "ipapi/logout");
		activity.lastValue = reply.optString("res");
		activity.lastMessage = reply.optString("msg");
		activity.uiHandler.obtainMessage(reply.length() <= 0 ? 1 : activity.lastValue.equals("1") ? 3 : 2,
				activity.lastMessage).sendToTarget();
	}
}
