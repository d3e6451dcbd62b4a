package com.brileno.internpool;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Registration reply: a new account is logged in at once, as the login screen does.
 */
public class RegisterHandler extends Handler {
	private RegActivity activity;

	public RegisterHandler(RegActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (!AccountReply.failed(activity, msg)) {
			LoginResultHandler.enter(activity, (JSONObject) msg.obj);
		}
	}
}
